// Stand-in for com.leocardz.link.preview.library.TextCrawler (Leo Cardz's link preview library),
// which no package registry serves. makePreview finds the first web address in the text, fetches
// the page with HttpURLConnection on a background thread (following redirects), and reads its
// title (og:title, else <title>), its image (og:image, or the address itself when it is an image)
// and its host name. onPre and onPos are called on the main thread; isNull is true when the page
// could not be read.
package com.leocardz.link.preview.library;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * makePreview calls onPre at once on the caller's thread, runs crawl on a new thread, and posts
 * onPos back to the main looper. crawl always returns a SourceContent, and isNull is true exactly
 * when it stopped before setting finalUrl: no address was found in the text, the status was 400 or
 * more, or an exception came before the response was accepted. Redirects are followed by hand for
 * at most five hops, each resolved against the current URL. A page body is decoded in the
 * Content-Type charset, else UTF-8, from roughly its first 512 KiB.
 */
public class TextCrawler {

    private static final String TAG = "TextCrawler";
    private static final int MAX_REDIRECTS = 5;
    private static final int MAX_PAGE_BYTES = 512 * 1024;
    private static final int TIMEOUT_MS = 10000;

    private static final Pattern URL_IN_TEXT = Pattern.compile(
            "(?i)\\b((?:https?://|www\\.)[^\\s<>\"]+|[a-z0-9.-]+\\.[a-z]{2,}(?:/[^\\s<>\"]*)?)");
    private static final Pattern TITLE_TAG = Pattern.compile("(?is)<title[^>]*>(.*?)</title>");
    private static final Pattern META_TAG = Pattern.compile("(?is)<meta\\s[^>]*>");
    private static final Pattern ATTRIBUTE = Pattern.compile(
            "(?is)([a-z_:.-]+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)'|([^\\s\"'>]+))");
    private static final Pattern CHARSET = Pattern.compile("(?i)charset=\"?([\\w.:-]+)");
    private static final Pattern NUMERIC_ENTITY = Pattern.compile("&#(x?)([0-9a-fA-F]+);");

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public TextCrawler() {
    }

    public void makePreview(final LinkPreviewCallback callback, final String text) {
        callback.onPre();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final SourceContent content = crawl(text);
                final boolean isNull = content.getFinalUrl().isEmpty();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onPos(content, isNull);
                    }
                });
            }
        }, TAG).start();
    }

    private SourceContent crawl(String text) {
        SourceContent content = new SourceContent();
        String address = firstUrl(text);
        if (address == null) {
            return content;
        }
        content.setUrl(address);
        HttpURLConnection connection = null;
        try {
            URL url = new URL(address);
            for (int hop = 0; ; hop++) {
                connection = (HttpURLConnection) url.openConnection();
                connection.setInstanceFollowRedirects(false);
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android) LinkPreview");
                int code = connection.getResponseCode();
                String location = connection.getHeaderField("Location");
                if (code >= 300 && code < 400 && location != null && hop < MAX_REDIRECTS) {
                    url = new URL(url, location);
                    connection.disconnect();
                    continue;
                }
                if (code >= 400) {
                    return content;
                }
                break;
            }
            content.setFinalUrl(url.toString());
            content.setCannonicalUrl(url.getHost());
            String contentType = connection.getContentType();
            if (contentType != null && contentType.toLowerCase(Locale.US).startsWith("image/")) {
                List<String> images = new ArrayList<>();
                images.add(url.toString());
                content.setImages(images);
                return content;
            }
            String html = read(connection.getInputStream(), charsetOf(contentType));
            readPage(html, url, content);
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "could not read " + address + ": " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return content;
    }

    private static String firstUrl(String text) {
        if (text == null) {
            return null;
        }
        Matcher m = URL_IN_TEXT.matcher(text);
        if (!m.find()) {
            return null;
        }
        String found = m.group(1).replaceAll("[.,;:!?)\\]]+$", "");
        if (!found.toLowerCase(Locale.US).startsWith("http://")
                && !found.toLowerCase(Locale.US).startsWith("https://")) {
            found = "http://" + found;
        }
        return found;
    }

    private static void readPage(String html, URL base, SourceContent content) {
        String ogTitle = null;
        String ogImage = null;
        Matcher meta = META_TAG.matcher(html);
        while (meta.find()) {
            String key = null;
            String value = null;
            Matcher attr = ATTRIBUTE.matcher(meta.group());
            while (attr.find()) {
                String name = attr.group(1).toLowerCase(Locale.US);
                String v = attr.group(3) != null ? attr.group(3)
                        : attr.group(4) != null ? attr.group(4) : attr.group(5);
                if (name.equals("property") || name.equals("name")) {
                    key = v.toLowerCase(Locale.US);
                } else if (name.equals("content")) {
                    value = v;
                }
            }
            if (key == null || value == null) {
                continue;
            }
            if (key.equals("og:title") && ogTitle == null) {
                ogTitle = value;
            } else if (key.equals("og:image") && ogImage == null) {
                ogImage = value;
            }
        }
        String title = ogTitle;
        if (title == null) {
            Matcher t = TITLE_TAG.matcher(html);
            if (t.find()) {
                title = t.group(1);
            }
        }
        if (title != null) {
            content.setTitle(decodeEntities(title).replaceAll("\\s+", " ").trim());
        }
        if (ogImage != null && !ogImage.trim().isEmpty()) {
            List<String> images = new ArrayList<>();
            try {
                images.add(new URL(base, decodeEntities(ogImage.trim())).toString());
            } catch (IOException e) {
                images.add(ogImage.trim());
            }
            content.setImages(images);
        }
    }

    private static Charset charsetOf(String contentType) {
        if (contentType != null) {
            Matcher m = CHARSET.matcher(contentType);
            if (m.find()) {
                try {
                    return Charset.forName(m.group(1));
                } catch (RuntimeException ignored) {
                    // an unknown charset name: fall back to UTF-8
                }
            }
        }
        return Charset.forName("UTF-8");
    }

    private static String read(InputStream in, Charset charset) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while (out.size() < MAX_PAGE_BYTES && (n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), charset);
        } finally {
            in.close();
        }
    }

    private static String decodeEntities(String s) {
        Matcher m = NUMERIC_ENTITY.matcher(s);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            int code;
            try {
                code = Integer.parseInt(m.group(2), m.group(1).isEmpty() ? 10 : 16);
            } catch (NumberFormatException e) {
                continue;
            }
            if (!Character.isValidCodePoint(code)) {
                continue;
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(new String(Character.toChars(code))));
        }
        m.appendTail(sb);
        return sb.toString().replace("&quot;", "\"").replace("&#39;", "'").replace("&apos;", "'")
                .replace("&lt;", "<").replace("&gt;", ">").replace("&nbsp;", " ").replace("&amp;", "&");
    }
}
