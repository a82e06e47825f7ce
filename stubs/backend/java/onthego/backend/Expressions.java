/*
 * Part of the backend stand-in (see Backend.java): useful expressions with their comments and translations, search, guides.
 */
package onthego.backend;

class Expressions {
    final Backend b;

    Expressions(Backend b) {
        this.b = b;
    }
}
