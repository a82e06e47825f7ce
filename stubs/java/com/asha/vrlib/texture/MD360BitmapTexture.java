// Stand-in for MD360Player4Android's texture.MD360BitmapTexture (com.asha.vrlib), which no registry
// here serves: only the callback through which the app hands the panorama bitmap to the library.
package com.asha.vrlib.texture;

import android.graphics.Bitmap;

public class MD360BitmapTexture {
    private MD360BitmapTexture() {
    }

    public interface Callback {
        /** The bitmap to show as the panorama. */
        void texture(Bitmap bitmap);
    }
}
