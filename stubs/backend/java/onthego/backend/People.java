/*
 * Part of the backend stand-in (see Backend.java): profiles, blocks, friends, notifications and messages.
 */
package onthego.backend;

class People {
    final Backend b;

    People(Backend b) {
        this.b = b;
    }
}
