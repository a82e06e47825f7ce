/*
 * Picasso Target base that adds a public, mutable canceled flag for subclasses.
 */
package com.wellanex.onthego.utils.ui;

import com.squareup.picasso.Target;

public abstract class CancelableTarget implements Target {
    public boolean canceled = false;
}
