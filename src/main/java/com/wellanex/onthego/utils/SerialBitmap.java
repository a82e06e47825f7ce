/*
 * Makes a Bitmap serializable by writing it as PNG bytes in a custom writeObject and decoding them
 * in readObject; the field is transient, so default serialization skips it.
 */
package com.wellanex.onthego.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SerialBitmap implements Serializable {
    public transient Bitmap bitmap;

    public SerialBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
    public SerialBitmap(){}

    private void writeObject(ObjectOutputStream out) throws IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 0 is ignored; bitmap must be non-null here.
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);

        byte[] byteArray = stream.toByteArray();

        // No length prefix is written: readObject reads to the end of this object's data.
        out.write(byteArray, 0, byteArray.length);
    }

    private void readObject(ObjectInputStream in)throws IOException, ClassNotFoundException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        int nRead;
        // Reads byte by byte up to the end of this object's written data; BitmapFactory returns
        // null if the bytes do not decode.
        while ((nRead = in.read()) != -1) {
            buffer.write(nRead);
        }
        byte[] data = buffer.toByteArray();

        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
