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
     * True when an edit of the text touches this range. The text watchers pass onTextChanged's
     * (start, before, count): the old text's [start, start + before) is replaced by count
     * characters, and a is where the edit ends in the old text. Typing (or replacing) with a
     * strictly inside the range breaks it; typing just before or after it does not, so a reply
     * prefix or tag survives text typed after it (and the reply's setText, which replaces the
     * whole text, keeps the tags in it). A deletion (count 0) breaks it when it removes a
     * character of it, wherever the deletion starts or ends: deleting any character of "@name",
     * or a selection running into or past it, breaks the tag; deleting next to it does not.
     */
    public boolean intersects(int start, int before, int count) {
        int a = start + before;
        if (count == 0) {
            return start < upper && a > lower;
        }
        return a > lower && a < upper;
    }
}
