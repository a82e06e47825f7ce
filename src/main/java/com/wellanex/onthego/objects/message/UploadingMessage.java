/*
 * A locally created message being sent, adding the decoded photo bitmap and the setters that
 * sendMessage uses to fill the placeholder before its request starts.
 */
package com.wellanex.onthego.objects.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.wellanex.onthego.objects.emoticon.Emoticon;
import com.wellanex.onthego.utils.object_cache.EmoticonCacheManager;

public class UploadingMessage extends Message {
    private Bitmap photoBitmap;

    public UploadingMessage(String message) {
        super(message);
    }

    public void setPhotoDir(String photoDir){
        this.photoDir = photoDir;
        // The photo string is Base64 image data: it is decoded to a bitmap and the ratio becomes
        // height over width, so an 800 by 600 image gives 0.75.
        if(!photoDir.equals("")){
            byte[] data = Base64.decode(photoDir, Base64.DEFAULT);
            photoBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            photoRatio = 0.75f;
            photoRatio = (float)photoBitmap.getHeight()/photoBitmap.getWidth();
        }
    }

    public void setSoundDir(String soundDir){
        this.soundDir = soundDir;
    }

    public Bitmap getPhotoBitmap() {
        return photoBitmap;
    }

    public void setEmoticonId(final Context context, final int emoticonId){
        // Id 0 means no emoticon; otherwise the cache callback sets the emoticon field whenever
        // the lookup finishes, possibly after this method returns.
        if(emoticonId == 0) return;

        EmoticonCacheManager emoticonCacheManager = new EmoticonCacheManager(context);
        emoticonCacheManager.getEmoticon(emoticonId, new EmoticonCacheManager.OnEmoticonLoaded() {
            @Override
            public void onEmoticonLoaded(Emoticon newEmoticon) {
                emoticon = newEmoticon;
            }
        });
    }
}
