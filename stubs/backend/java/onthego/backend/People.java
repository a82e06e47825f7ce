/*
 * Part of the backend stand-in (see Backend.java): profiles, blocks, friends, notifications and messages.
 * Action codes no caller checks are this stub's own choice: update_theme 37.
 */
package onthego.backend;

class People {
    final Backend b;

    People(Backend b) {
        this.b = b;
        b.on("POST /v1.3/update_bio", "36", true, q -> {
            q.user.put("bio", q.get("bio"));
            return q.ok(null);
        });
        b.on("/v1.3/get_share_by_user_id", "11", true, q -> q.ok(new org.json.JSONArray()));
    }
}
