/*
 * Part of the backend stand-in (see Backend.java): lectures, their comments, and instructors.
 */
package onthego.backend;

class Lectures {
    final Backend b;

    Lectures(Backend b) {
        this.b = b;
    }
}
