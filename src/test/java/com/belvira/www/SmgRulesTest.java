/*
 * Robolectric tests that check how BitmapUtils picks a sample size and how SmgHandler reads an smg
 * file built by AlbumTest.writeSmg. The handler tests run against a real AlbumActivity set up by
 * Robolectric, so its cache directory exists for the extracted sound. Both handler tests also
 * require that no descriptor for the file stays open afterwards, whether reading succeeds or
 * fails.
 */
package com.belvira.www;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SmgRulesTest {

    /** How often this process holds the file open **/
    static int timesOpen(File file) throws IOException {
        int count = 0;
        // Each entry in /proc/self/fd is a link to one of this process's open files, and
        // getCanonicalFile resolves it, so this depends on a Linux-style procfs.
        for (File descriptor : new File("/proc/self/fd").listFiles()) {
            if (descriptor.getCanonicalFile().equals(file.getCanonicalFile())) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void sampleSizeFollowsTheSmallerRatio() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 4000;
        options.outHeight = 3000;
        // For 4000x3000 against 1000x1000 the ratios are 4 and 3, and 3 is expected, so the
        // smaller ratio wins and need not be a power of two.
        assertEquals(3, BitmapUtils.calculateInSampleSize(options, 1000, 1000));
        assertEquals(1, BitmapUtils.calculateInSampleSize(options, 4000, 3000));
    }

    @Test
    public void lengthsAreReadBackAndTheSoundCachedInItsSlot() throws IOException {
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        // The int is written low byte first, so 0x01020304 becomes 4, 3, 2, 1.
        assertArrayEquals(new byte[]{4, 3, 2, 1}, MainActivity.intToBytes(0x01020304));
        byte[] sound = {5, 6};
        File file = AlbumTest.writeSmg(new byte[300], sound);

        SmgHandler handler = new SmgHandler(album, file.getAbsolutePath(), 4);
        assertEquals(300, handler.imageLength);
        assertEquals(2, handler.audioLength);
        assertArrayEquals(sound, Files.readAllBytes(new File(album.getCacheDir(), "AudioFile1.aac").toPath()));
        // Zero here means the handler closed the file once it had read both parts.
        assertEquals(0, timesOpen(file));
    }

    @Test
    public void headerLongerThanTheFileIsRefused() throws IOException {
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        File file = AlbumTest.writeSmg(new byte[10], new byte[0]);
        byte[] bytes = Files.readAllBytes(file.toPath());
        // Byte 8 is set to 11, one more than the 10 image bytes written, which must make the
        // handler reject the header.
        bytes[8] = 11;
        Files.write(file.toPath(), bytes);
        try {
            new SmgHandler(album, file.getAbsolutePath(), 0);
            fail();
        } catch (IOException expected) {
            assertEquals("Invalid smg header lengths", expected.getMessage());
        }
        // The refusal path must close the file too.
        assertEquals(0, timesOpen(file));
    }
}
