package com.wellanex.onthego.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;

/**
 * Disk cache of bitmaps keyed by URL (video frames used as thumbnails). Each entry is a JPEG in
 * the app's cache folder, named by the MD5 of its key, so the system may delete entries when it
 * needs space.
 */
public class FileCache {
    private static final String FOLDER = "video_frames";

    private File cacheDir;

    public FileCache(Context context) {
        cacheDir = new File(context.getCacheDir(), FOLDER);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    /**
     * The file for key. It may not exist yet.
     */
    public File getFile(String key) {
        return new File(cacheDir, fileName(key));
    }

    /**
     * The cached bitmap for key, or null when there is none.
     */
    public Bitmap getImage(String key) {
        File file = getFile(key);
        if (!file.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /**
     * Stores the bitmap under key. A null bitmap is ignored.
     */
    public void putImage(String key, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        File file = getFile(key);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Deletes every cached entry.
     */
    public void clear() {
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            file.delete();
        }
    }

    private static String fileName(String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(key.getBytes("UTF-8"));
            StringBuilder name = new StringBuilder();
            for (byte b : hash) {
                name.append(String.format("%02x", b));
            }
            return name.toString();
        } catch (Exception e) {
            return String.valueOf(key.hashCode());
        }
    }
}
