/*
 * Part of the backend stand-in (see Backend.java): Lingo bots, their reviews and favourites, Lingo Finder.
 */
package onthego.backend;

import org.json.JSONArray;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

class Lingo {
    /** Words the obscene-content filter refuses. */
    static final List<String> OBSCENE = Arrays.asList("fuck", "fucking", "shit", "bitch", "asshole", "bastard", "cunt", "dick");
    final Backend b;

    Lingo(Backend b) {
        this.b = b;
        // Glass Notes (issue 11): the obscene-content check of a pad's notes. data 1: something in sentences is refused.
        b.on("POST /lingo/filter_sentences", "32", true, q -> {
            JSONArray sentences = new JSONArray(q.get("sentences").isEmpty() ? "[]" : q.get("sentences"));
            for (int i = 0; i < sentences.length(); i++)
                for (String word : sentences.optString(i).toLowerCase(Locale.US).split("[^a-z]+"))
                    if (OBSCENE.contains(word)) return q.ok(1);
            return q.ok(0);
        });
    }
}
