/*
 * Part of the backend stand-in (see Backend.java): the whiteboard's posts, daily builds, their comments, likes and saves, emoticons.
 */
package onthego.backend;

class Posts {
    final Backend b;

    Posts(Backend b) {
        this.b = b;
    }
}
