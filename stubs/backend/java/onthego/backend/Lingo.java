/*
 * Part of the backend stand-in (see Backend.java): Lingo bots, their reviews and drills, and the Lingo Finder's sentence search.
 */
package onthego.backend;

class Lingo {
    final Backend b;

    Lingo(Backend b) {
        this.b = b;
    }
}
