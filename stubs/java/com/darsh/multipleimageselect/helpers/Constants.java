// Stand-in for MultipleImageSelect's helpers.Constants (com.darsh.multipleimageselect), which no
// registry here serves: the selection limit and the intent extra names the app uses.
package com.darsh.multipleimageselect.helpers;

public class Constants {
    /** Extra (int) with the most images the picker may return. */
    public static final String INTENT_EXTRA_LIMIT = "limit";
    /** Extra (ArrayList of models.Image) with the picked images. */
    public static final String INTENT_EXTRA_IMAGES = "images";

    /** The most images the picker lets the user select; callers set it before opening the picker. */
    public static int limit = 10;
}
