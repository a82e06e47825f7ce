// Stand-in for AndroidVideoCache's HttpProxyCacheServer (com.danikula:videocache), which no registry
// here serves. Instead of a local proxy that caches while it streams, it keeps finished downloads in
// a cache folder: getProxyUrl hands out the cached file when the whole video is there, and otherwise
// the original URL while it fetches a copy in the background (one fetch per URL at a time). The
// folder is trimmed to maxCacheSize, least recently used first. Only the members the app calls.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Unlike the library, which caches a video only as a player reads it through the proxy address,
 * calling getProxyUrl here for an uncached http or https URL starts a full background download at
 * once, even if the video is never played. Meanwhile the player streams straight from the network.
 */
public class HttpProxyCacheServer {
    private static final String TAG = "HttpProxyCacheServer";
    private static final String PARTIAL_SUFFIX = ".download";

    private final File cacheDir;
    private final long maxCacheSize;
    private final Set<String> downloading = new HashSet<>();
    private final ExecutorService executor = Executors.newFixedThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "video-cache");
            thread.setDaemon(true);
            return thread;
        }
    });

    private HttpProxyCacheServer(File cacheDir, long maxCacheSize) {
        this.cacheDir = cacheDir;
        this.maxCacheSize = maxCacheSize;
    }

    /**
     * The address to play the video from: the cached file's URI when the video is fully cached,
     * else the original URL (a download to the cache starts for http and https URLs).
     */
    public String getProxyUrl(String url) {
        File file = cacheFile(url);
        if (file.exists()) {
            file.setLastModified(System.currentTimeMillis());
            return Uri.fromFile(file).toString();
        }
        if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
            download(url);
        }
        return url;
    }

    /** Whether the whole video at this URL is in the cache. */
    public boolean isCached(String url) {
        return cacheFile(url).exists();
    }

    private File cacheFile(String url) {
        String name = md5(url == null ? "" : url);
        String path = url == null ? "" : Uri.parse(url).getLastPathSegment();
        if (path != null) {
            int dot = path.lastIndexOf('.');
            if (dot >= 0 && path.length() - dot <= 5) {
                name += path.substring(dot);
            }
        }
        return new File(cacheDir, name);
    }

    private void download(final String url) {
        synchronized (downloading) {
            if (!downloading.add(url)) {
                return;
            }
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    fetch(url);
                } catch (IOException e) {
                    Log.w(TAG, "Caching " + url + " failed: " + e);
                } finally {
                    synchronized (downloading) {
                        downloading.remove(url);
                    }
                }
            }
        });
    }

    private void fetch(String url) throws IOException {
        File target = cacheFile(url);
        File partial = new File(cacheDir, target.getName() + PARTIAL_SUFFIX);
        if (!cacheDir.isDirectory() && !cacheDir.mkdirs()) {
            throw new IOException("cannot create " + cacheDir);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            long expected = connection.getContentLength();
            long written = 0;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(partial);
            try {
                byte[] buffer = new byte[16 * 1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    written += n;
                }
            } finally {
                out.close();
                in.close();
            }
            if (expected >= 0 && written != expected) {
                throw new IOException("got " + written + " of " + expected + " bytes");
            }
            if (!partial.renameTo(target)) {
                throw new IOException("cannot move " + partial + " to " + target);
            }
            trim();
        } finally {
            connection.disconnect();
            partial.delete();
        }
    }

    /** Deletes the least recently used complete files until the folder fits maxCacheSize. */
    private synchronized void trim() {
        File[] files = cacheDir.listFiles();
        if (files == null) return;
        long total = 0;
        for (File file : files) {
            if (!file.getName().endsWith(PARTIAL_SUFFIX)) total += file.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File file : files) {
            if (total <= maxCacheSize) break;
            if (file.getName().endsWith(PARTIAL_SUFFIX)) continue;
            long length = file.length();
            if (file.delete()) total -= length;
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final class Builder {
        private static final long DEFAULT_MAX_SIZE = 512L * 1024 * 1024;

        private final File cacheDir;
        private long maxCacheSize = DEFAULT_MAX_SIZE;

        public Builder(Context context) {
            File base = context.getExternalCacheDir();
            if (base == null) base = context.getCacheDir();
            cacheDir = new File(base, "video-cache");
        }

        public Builder maxCacheSize(long maxSize) {
            maxCacheSize = maxSize;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(cacheDir, maxCacheSize);
        }
    }
}
