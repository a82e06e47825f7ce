package com.wellanex.onthego.utils;

import java.io.Serializable;

/**
 * A range of character positions in a text, lower inclusive and upper exclusive, as
 * Matcher.start()/end() give them. Used for tagged users and classes, e-mails and links.
 * Serializable because the posts and comments that hold these ranges are.
 */
public class MSRange implements Serializable {
    private static final long serialVersionUID = 1L;

    private int lower;
    private int upper;

    public MSRange(int lower, int upper) {
        this.lower = lower;
        this.upper = upper;
    }

    public int getLower() {
        return lower;
    }

    public void setLower(int lower) {
        this.lower = lower;
    }

    public int getUpper() {
        return upper;
    }

    public void setUpper(int upper) {
        this.upper = upper;
    }

    /**
     * True when the two ranges share at least one position.
     */
    public boolean intersects(MSRange other) {
        return lower < other.upper && other.lower < upper;
    }

    /**
     * True when the edit between a and b (in either order) touches this range. The text watchers
     * pass (start + before, start + before - count). A deletion (a == b) ends at a, and touches
     * this range when a is after its first character and no later than just after its last:
     * deleting any character of "@name" breaks the tag, deleting next to it does not. Typed text
     * (a != b) goes in at the larger of the two, and touches this range only inside it: typing
     * right after "@name " keeps the tag.
     */
    public boolean intersects(int a, int b) {
        int at = Math.max(a, b);
        if (a == b) {
            return at > lower && at <= upper;
        }
        return at > lower && at < upper;
    }
}
