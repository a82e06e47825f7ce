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
     * True when an edit of the text touches this range. The text watchers pass (start + before,
     * start + before - count): a is where the edit ends in the old text, and a == b for a
     * deletion. Typing (or replacing) at a position strictly inside the range breaks it; typing
     * just before or after it does not, so a reply prefix or tag survives text typed after it. A
     * deletion breaks it when it removes a character of it: deleting any character of "@name"
     * breaks the tag, deleting next to it does not.
     */
    public boolean intersects(int a, int b) {
        if (a == b) {
            return a > lower && a <= upper;
        }
        return a > lower && a < upper;
    }
}
