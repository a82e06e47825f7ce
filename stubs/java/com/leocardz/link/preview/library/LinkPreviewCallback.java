// Stand-in for com.leocardz.link.preview.library.LinkPreviewCallback (Leo Cardz's link preview
// library), which no package registry serves: told before a preview is fetched (onPre) and after
// (onPos, with isNull true when nothing could be read from the page).
package com.leocardz.link.preview.library;

public interface LinkPreviewCallback {

    void onPre();

    void onPos(SourceContent sourceContent, boolean isNull);
}
