/*
 * Part of the backend stand-in (see Backend.java): classes, their members and study notes, and notebooks of sentences.
 */
package onthego.backend;

class Classes {
    final Backend b;

    Classes(Backend b) {
        this.b = b;
    }
}
