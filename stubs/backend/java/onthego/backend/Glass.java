/*
 * Part of the backend stand-in (see Backend.java): Glass Notes (pads left at places) and schools.
 */
package onthego.backend;

class Glass {
    final Backend b;

    Glass(Backend b) {
        this.b = b;
    }
}
