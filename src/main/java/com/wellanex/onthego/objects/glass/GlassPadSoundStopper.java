/*
 * Keeps a static, process-wide list of GlassPadView instances so their audio can be stopped and
 * their scale reset together. Views stay referenced until removed or cleared.
 */
package com.wellanex.onthego.objects.glass;

import com.wellanex.onthego.glass.view.GlassPadView;

import java.util.ArrayList;

public class GlassPadSoundStopper {
    private static ArrayList<GlassPadView> views = new ArrayList<>();

    public static void clear() {
        views.clear();
    }
    public static void addView(GlassPadView v) {
        // contains relies on equals, so a view already in the list is not added twice.
        if (!views.contains(v)) {
            views.add(v);
        }
    }

    public static void removeView(GlassPadView view) {
        views.remove(view);
    }

    public static void stopAudio() {
        for (GlassPadView v : views) {
            v.stopPlayingAudio();
        }
    }

    public static void resetScale() {
        for (GlassPadView v : views) {
            v.setScaleX(1.0f);
            v.setScaleY(1.0f);
            v.invalidate();
        }
    }
}
