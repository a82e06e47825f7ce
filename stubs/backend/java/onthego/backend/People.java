/*
 * Part of the backend stand-in (see Backend.java): profiles, blocks, friends, notifications and messages.
 */
package onthego.backend;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class People {
    final Backend b;
    /** Whom each user has taken out of their friend suggestions (exclude_friend), by user id. */
    final Map<Integer, Set<Integer>> excluded = new HashMap<>();

    People(Backend b) {
        this.b = b;

        // Search (issue 9): the friend search's and the friends tab's "exclude" (exclude_id: the user to leave out).
        b.on("/exclude_friend", "42", true, q -> {
            int me = Backend.me(q), other = q.get("exclude_id").matches("\\d+") ? Integer.parseInt(q.get("exclude_id")) : 0;
            if (!b.users.containsKey(other) || other == me) return q.fail("01");
            excluded.computeIfAbsent(me, k -> new HashSet<>()).add(other);
            return q.ok(null);
        });
    }
}
