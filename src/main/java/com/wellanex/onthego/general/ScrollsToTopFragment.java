/*
 * Base fragment that makes every subclass implement scrollToTop.
 */
package com.wellanex.onthego.general;

import android.support.v4.app.Fragment;

public abstract class ScrollsToTopFragment extends Fragment {
    public abstract void scrollToTop();
}
