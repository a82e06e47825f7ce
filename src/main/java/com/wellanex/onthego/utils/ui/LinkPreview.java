package com.wellanex.onthego.utils.ui;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.leocardz.link.preview.library.LinkPreviewCallback;
import com.leocardz.link.preview.library.SourceContent;
import com.leocardz.link.preview.library.TextCrawler;
import com.squareup.picasso.Picasso;
import com.wellanex.onthego.R;

import java.util.List;

/**
 * A card showing a web page's first image, title and domain. setUrl fetches them with the link
 * preview crawler; setPreview shows an already fetched preview. Callers that show something
 * other than a web page (a shared post or lecture) fill the public views themselves after
 * resetPreview.
 *
 * Subclasses with their own layout override initViews() to call initViews(layout) and bind; the
 * layout must hold the three ids bound here.
 */
public class LinkPreview extends LinearLayout {
    @Bind(R.id.vlp_imageview) public ImageView imageView;
    @Bind(R.id.vlp_title_textview) public TextView titleTv;
    @Bind(R.id.vlp_domain_textview) public TextView domainTv;

    private OnLinkLoaded onLinkLoaded;
    /** The url of the latest setUrl call. A crawl for an older url is ignored when it returns. */
    private String currentUrl;

    public LinkPreview(Context context) {
        super(context);
        initViews();
    }

    public LinkPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LinkPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    protected void initViews() {
        initViews(R.layout.view_link_preview);
        ButterKnife.bind(this);
    }

    protected void initViews(int layoutRes) {
        inflate(getContext(), layoutRes, this);
    }

    public void setOnLinkLoaded(OnLinkLoaded onLinkLoaded) {
        this.onLinkLoaded = onLinkLoaded;
    }

    /**
     * Clears the image and texts, and drops any crawl still running for an earlier url.
     */
    public void resetPreview() {
        currentUrl = null;
        Picasso.with(getContext()).cancelRequest(imageView);
        imageView.setImageDrawable(null);
        titleTv.setText("");
        domainTv.setText("");
    }

    /**
     * Fetches the page at url and shows its preview. The OnLinkLoaded listener gets the result
     * when the page was read; nothing changes when it could not be.
     */
    public void setUrl(final String url) {
        resetPreview();
        if (url == null || url.equals("")) {
            return;
        }
        currentUrl = url;
        domainTv.setText(domainOf(url));

        new TextCrawler().makePreview(new LinkPreviewCallback() {
            @Override
            public void onPre() {
            }

            @Override
            public void onPos(SourceContent sourceContent, boolean isNull) {
                if (!url.equals(currentUrl)) {
                    return;
                }
                if (isNull || sourceContent == null || sourceContent.getFinalUrl() == null
                        || sourceContent.getFinalUrl().equals("")) {
                    return;
                }
                setPreview(sourceContent);
                if (onLinkLoaded != null) {
                    onLinkLoaded.linkLoaded(sourceContent);
                }
            }
        }, url);
    }

    /**
     * Shows a fetched preview: its first image, its title and its domain.
     */
    public void setPreview(SourceContent preview) {
        if (preview == null) {
            return;
        }
        titleTv.setText(preview.getTitle());

        String domain = preview.getCannonicalUrl();
        if (domain == null || domain.equals("")) {
            domain = domainOf(preview.getFinalUrl());
        }
        domainTv.setText(domain);

        List<String> images = preview.getImages();
        if (images != null && images.size() > 0 && images.get(0) != null && !images.get(0).equals("")) {
            Picasso.with(getContext()).load(images.get(0)).fit().centerCrop().into(imageView);
        } else {
            imageView.setImageDrawable(null);
        }
    }

    private static String domainOf(String url) {
        if (url == null) {
            return "";
        }
        String withScheme = url.contains("://") ? url : "http://" + url;
        String host = Uri.parse(withScheme).getHost();
        return host == null ? url : host;
    }

    public interface OnLinkLoaded {
        void linkLoaded(SourceContent sourceContent);
    }
}
