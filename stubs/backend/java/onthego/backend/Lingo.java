/*
 * Part of the backend stand-in (see Backend.java): Lingo bots, their reviews and drills, and the Lingo Finder's sentence search.
 */
package onthego.backend;

import org.json.JSONArray;

import java.util.Locale;

class Lingo {
    final Backend b;

    Lingo(Backend b) {
        this.b = b;
        // Studyflows (issue 15): a flow's sentences are its Lingo bot's expressions; the flow wizard's word check.
        b.on("/get_lingo_expressions", "40", true, q -> {
            JSONArray expressions = b.studyflows.topicExpressions(Studyflows.num(q, "topic_id"));
            return expressions == null ? q.fail("01") : q.ok(expressions);
        });
        b.on("POST /lingo/filter_sentences", "41", true, q -> {
            JSONArray sentences = new JSONArray(q.get("sentences").isEmpty() ? "[]" : q.get("sentences"));
            for (int i = 0; i < sentences.length(); i++) {
                for (String word : sentences.optString(i).toLowerCase(Locale.US).split("[^a-z]+")) {
                    if (OBSCENE.contains(word)) return q.ok(1);
                }
            }
            return q.ok(0);
        });
    }

    /** Words the filter refuses. */
    static final java.util.Set<String> OBSCENE = java.util.Set.of("fuck", "fucking", "shit", "bitch", "asshole", "bastard", "cunt", "dick");
}
