/*
 * Part of the backend stand-in (see Backend.java): study flows, their comments and ratings.
 */
package onthego.backend;

class Studyflows {
    final Backend b;

    Studyflows(Backend b) {
        this.b = b;
    }
}
