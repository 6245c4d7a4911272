/*
 * Reads an smg album file, a 16-byte header followed by image bytes and then audio bytes, and
 * gives access to both parts. The constructor opens the file, reads and checks the header, and
 * loads both segments into memory. It then writes the audio into one of three cache slots chosen
 * by index % 3, where ScreenSlidePagerAdapter plays it. decodeBitmap and writeTempImage then work
 * on the image bytes already held in memory.
 */
package com.belvira.www;

import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class SmgHandler {

    public String path;
    public File file;
    public InputStream inputStream;
    public ExifInterface exif;
    public int imageLength;
    public int audioLength;
    public byte[] imageBytes;
    public byte[] audioBytes;
    final AlbumActivity activity;
    private int index;

    public SmgHandler(AlbumActivity activity, String path, int index) throws IOException {

        this.activity = activity;
        this.path = path;
        this.file = new File(this.path);
        this.inputStream = new BufferedInputStream(new FileInputStream(this.file));
        this.exif = new ExifInterface(this.path);
        this.index = index;

        // readHeader must run first: it consumes the 16 header bytes and sets the two lengths the
        // arrays are sized from, or throws when the lengths cannot fit the file.
        readHeader();
        imageBytes = new byte[imageLength];
        audioBytes = new byte[audioLength];
        inputStream.read(imageBytes);
        inputStream.read(audioBytes);
        inputStream.close();


        /** Extract the Audio into File for later retrieval **/
        int audioSlot = this.index%3;
        // Slots repeat every three indexes, so indexes 2 and 5 share AudioFile2.aac and whichever
        // is decoded later overwrites it.
        String AUDIO_PATH = activity.getCacheDir().getAbsolutePath() + "/AudioFile" +
                audioSlot + ".aac";
        FileOutputStream audioWriter = new FileOutputStream(AUDIO_PATH);
        audioWriter.write(audioBytes);
        audioWriter.close();

    }

    private void readHeader() throws IOException {

        /** Header Memory **/
        byte[] bytes = new byte[4];

        // The first two reads skip the 8-byte name header, and the third holds the image length.
        inputStream.read(bytes);
        inputStream.read(bytes);
        inputStream.read(bytes);

        /** Swapping Endianness **/
        swapEndianness(bytes);

        // The bytes were reversed just before this, and ByteBuffer reads big-endian by default, so
        // the stored length is read as little-endian.
        imageLength = ByteBuffer.wrap(bytes).getInt();
        inputStream.read(bytes);

        swapEndianness(bytes);
        audioLength = ByteBuffer.wrap(bytes).getInt();

        Log.d("SmgHandler", "image Length " + imageLength + " -- audio length " + audioLength);

        /** Lengths must fit within the data following the 16-byte header **/
        long available = this.file.length() - 16;
        // Longs keep the sum from overflowing, since two lengths of 2,000,000,000 would wrap as
        // ints. A 1216-byte file leaves 1200 bytes, so lengths of 1000 and 200 pass but 1000 and
        // 300 throw.
        if (imageLength < 0 || audioLength < 0
                || (long) imageLength + (long) audioLength > available) {
            inputStream.close();
            throw new IOException("Invalid smg header lengths");
        }
    }

    public Bitmap decodeBitmap(int imageWidth, int imageHeight) {
        return BitmapUtils.decodeSampledBitmap(this.imageBytes, imageHeight, imageWidth);
    }

    public String writeTempImage() throws IOException {
        // Every call writes the same cache file, so each call overwrites the temporary image from
        // the one before.
        String FILE_PATH = activity.getCacheDir().getAbsolutePath() + "/temp.jpg";
        FileOutputStream imageWriter = new FileOutputStream(FILE_PATH);
        imageWriter.write(this.imageBytes);
        imageWriter.close();
        return FILE_PATH;
    }

    /**
     * Reverses the four bytes in place, so 01 02 03 04 becomes 04 03 02 01; data must hold at
     * least four bytes.
     */
    void swapEndianness(byte[] data) {

        int val;
        val = data[0];
        data[0] = data[3];
        data[3] = (byte) val;
        val = data[1];
        data[1] = data[2];
        data[2] = (byte) val;
    }
}
