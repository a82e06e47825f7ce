// Stand-in for com.leocardz.link.preview.library.SourceContent (Leo Cardz's link preview library),
// which no package registry serves: what a link preview shows, read from a page by TextCrawler or
// filled in by the app from its own data. Serializable, since the app writes it into parcels.
package com.leocardz.link.preview.library;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SourceContent implements Serializable {

    private static final long serialVersionUID = 1L;

    private String url = "";
    private String finalUrl = "";
    private String cannonicalUrl = "";
    private String title = "";
    private List<String> images = new ArrayList<>();

    public SourceContent() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** The address the page was read from after redirects; "" when it could not be read. */
    public String getFinalUrl() {
        return finalUrl;
    }

    void setFinalUrl(String finalUrl) {
        this.finalUrl = finalUrl;
    }

    /** The page's host name, e.g. "www.example.com". */
    public String getCannonicalUrl() {
        return cannonicalUrl;
    }

    public void setCannonicalUrl(String cannonicalUrl) {
        this.cannonicalUrl = cannonicalUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }
}
