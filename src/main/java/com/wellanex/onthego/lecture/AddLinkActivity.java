/*
 * Lets the user enter a video link and a web link, fetches a preview of each with a TextCrawler,
 * and hands both links back to the caller as the activity result, along with each preview's title
 * and first image. Each EditText gets a LinkWathcer that, on every text change, either starts a
 * preview, clears that link's title and image, or disables the done item. The watchers and preview
 * callbacks write the shared fields mMenusEnabled, videoTitle/videoImage and webTitle/webImage.
 * onPrepareOptionsMenu reads mMenusEnabled after each invalidateOptionsMenu. In edit mode the
 * intent seeds both links and their stored previews.
 */
package com.wellanex.onthego.lecture;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.leocardz.link.preview.library.LinkPreviewCallback;
import com.leocardz.link.preview.library.SourceContent;
import com.leocardz.link.preview.library.TextCrawler;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.utils.Utils;

public class AddLinkActivity extends BaseActivity {
    @Bind(R.id.aal_videolink_edittext)
    EditText mVideoLinkEt;
    @Bind(R.id.aal_weblink_edittext)
    EditText mWebLinkEt;

    /**
     * Whether the done menu item is enabled; it starts false, is set by the watchers and their
     * preview callbacks, and is applied in onPrepareOptionsMenu.
     */
    private boolean mMenusEnabled;
    /**
     * One crawler per field, so each link's preview runs through its own TextCrawler.
     */
    private TextCrawler videoCrawler, webCrawler;

    private String videoTitle, videoImage;
    private String webTitle, webImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_link);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ButterKnife.bind(this);
        mMenusEnabled = false;

        Intent intent = getIntent();
        videoCrawler = new TextCrawler();
        webCrawler = new TextCrawler();

        // Start with no preview data, so a new link returns empty strings rather than nothing in
        // the result extras.
        videoTitle = videoImage = "";
        webTitle = webImage = "";

        // In edit mode the earlier links and previews come from the intent; setText runs here
        // before the watchers are attached, so it does not start a crawl.
        if (intent.getBooleanExtra("edit", false)) {
            String videoLink = intent.getStringExtra("video");
            mVideoLinkEt.setText(videoLink);
            videoTitle = intent.getStringExtra("videoTitle");
            videoImage = intent.getStringExtra("videoImage");
            String webLink = intent.getStringExtra("web");
            mWebLinkEt.setText(webLink);
            webTitle = intent.getStringExtra("webTitle");
            webImage = intent.getStringExtra("webImage");
        }

        mVideoLinkEt.addTextChangedListener(new LinkWathcer(mVideoLinkEt));
        mWebLinkEt.addTextChangedListener(new LinkWathcer(mWebLinkEt));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_lecture_link, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The done icon is greyed when disabled; mutate() keeps the color filter off the drawable
        // state shared with other uses of the same resource.
        MenuItem doneMenu = menu.findItem(R.id.mall_done);
        Drawable drawable = getResources().getDrawable(R.mipmap.ic_done);
        if (!mMenusEnabled) {
            drawable.mutate().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
        }

        doneMenu.setEnabled(mMenusEnabled);
        doneMenu.setIcon(drawable);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        // Returns both links as typed, plus the stored titles and images, under the same extra
        // keys onCreate reads in edit mode, with RESULT_OK.
        if (id == R.id.mall_done) {
            String videoLink = mVideoLinkEt.getText().toString(), webLink = mWebLinkEt.getText().toString();

            Intent i = new Intent();
            i.putExtra("video", videoLink);
            i.putExtra("videoTitle", videoTitle);
            i.putExtra("videoImage", videoImage);
            i.putExtra("web", webLink);
            i.putExtra("webTitle", webTitle);
            i.putExtra("webImage", webImage);

            setResult(Activity.RESULT_OK, i);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Watches one of the two EditTexts; urlEditText tells the callbacks which link's preview
     * fields to update.
     */
    class LinkWathcer implements TextWatcher {
        private EditText urlEditText;

        public LinkWathcer(EditText urlEditText) {
            this.urlEditText = urlEditText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }


        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            String crawlUrl = s.toString();

            String url = Utils.findUrl(crawlUrl);

            // A preview starts only when the whole text equals what Utils.findUrl returns for it;
            // if findUrl returns just the link part, text with extra words around a link falls to
            // the last branch and disables done.
            if (crawlUrl.equals(url)) {
                TextCrawler theCrawler;
                if (urlEditText.equals(mVideoLinkEt)) {
                    theCrawler = videoCrawler;
                } else {
                    theCrawler = webCrawler;
                }

                theCrawler.makePreview(new LinkPreviewCallback() {
                    @Override
                    public void onPre() {

                    }

                    @Override
                    public void onPos(SourceContent sourceContent,
                                      boolean isNull) {
                        // A null result or an empty final URL disables done; otherwise done is
                        // enabled and the title and first image are stored for the field this
                        // watcher owns.
                        if (isNull || sourceContent.getFinalUrl().equals("")) {
                            mMenusEnabled = false;
                        } else {
                            mMenusEnabled = true;

                            if (urlEditText.equals(mVideoLinkEt)) {
                                videoTitle = sourceContent.getTitle();
                                // An empty or missing image list makes this throw; the catch and
                                // the null check below both leave an empty string, never null.
                                try {
                                    videoImage = sourceContent.getImages().get(0);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    videoImage = "";
                                }

                                if (videoImage == null) {
                                    videoImage = "";
                                }
                            } else {
                                webTitle = sourceContent.getTitle();
                                try {
                                    webImage = sourceContent.getImages().get(0);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    webImage = "";
                                }

                                if (webImage == null) {
                                    webImage = "";
                                }
                            }
                        }

                        // Rebuilds the menu once this callback has set mMenusEnabled, separately
                        // from the invalidate at the end of onTextChanged.
                        invalidateOptionsMenu();
                    }
                }, crawlUrl);
            } else if (s.toString().equals("")) {
                // reset title & image url
                if (urlEditText.equals(mVideoLinkEt)) {
                    videoTitle = "";
                    videoImage = "";
                } else {
                    webTitle = "";
                    webImage = "";
                }

                // Clearing one field keeps done enabled while the other still has a title; for
                // example, clearing the video with webTitle set still leaves done enabled.
                if (webTitle.equals("") && videoTitle.equals("")) {
                    mMenusEnabled = false;
                } else {
                    mMenusEnabled = true;
                }
            } else {
                // Text that is neither empty nor exactly a found URL disables done.
                mMenusEnabled = false;
            }

            // Rebuilds the menu so onPrepareOptionsMenu applies the new mMenusEnabled.
            invalidateOptionsMenu();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
