/*
 * Robolectric tests of the album. Before each test three smg files are written: red, green and
 * blue JPEGs, each with a four-byte sound that starts with its index. Every media source is also
 * reported as 60 s long. openAlbum reaches the album through the camera screen's button. The tests
 * check paging with its sound and fade, a swipe while the first sound prepares, the edit round
 * trip, and the message shown when no editor exists.
 */
package com.belvira.www;

import static com.belvira.www.CameraTest.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumTest {

    /**
     * Written in this order with rising names, so page 0 is red and page 2 is blue.
     */
    static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};
    byte[][] jpegs = new byte[3][];
    byte[][] sounds = new byte[3][];
    ActivityController<AlbumActivity> controller;
    AlbumActivity album;

    static byte[] jpeg(int color) {
        // A solid colour survives JPEG compression only approximately, so pixels are checked
        // against thresholds.
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        return bytes.toByteArray();
    }

    /**
     * The same layout ImageSaveTask writes, so the album reads files like those the camera saves.
     */
    static File writeSmg(byte[] image, byte[] sound) throws IOException {
        File file = MainActivity.createOutputFile(1);
        FileOutputStream out = new FileOutputStream(file);
        out.write("smg     ".getBytes());
        out.write(MainActivity.intToBytes(image.length));
        out.write(MainActivity.intToBytes(sound.length));
        out.write(image);
        out.write(sound);
        out.close();
        return file;
    }

    static byte[] read(String path) throws IOException {
        return Files.readAllBytes(new File(path).toPath());
    }

    String title() {
        return ((TextView) album.findViewById(R.id.albumTitleTextView)).getText().toString();
    }

    ShadowMediaPlayer player() {
        return shadowOf(album.mediaPlayer);
    }

    @Before
    public void writeAlbum() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // A duration of 60000 ms and no preparation delay.
                return new ShadowMediaPlayer.MediaInfo(60000, 0);
            }
        });
        for (int i = 0; i < 3; i++) {
            jpegs[i] = jpeg(COLORS[i]);
            sounds[i] = new byte[]{(byte) i, 1, 2, 3};
            writeSmg(jpegs[i], sounds[i]);
        }
    }

    void openAlbum() {
        // Registered, so no login screen is started in between.
        MainActivity camera = CameraTest.startApp(true);
        camera.findViewById(R.id.albumButton).performClick();
        Intent intent = shadowOf(camera).getNextStartedActivityForResult().intent;
        // setup takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(AlbumActivity.class, intent).setup();
        album = controller.get();
    }

    @Test
    public void albumPagesThroughPicturesPlayingTheirSound() throws Exception {
        openAlbum();
        assertEquals("1 of 3", title());
        ViewPager pager = (ViewPager) album.findViewById(R.id.pager);
        // Taken before any swipe, so child 0 is the first page's view.
        final ImageView shown = (ImageView) pager.getChildAt(0).findViewById(R.id.albumImageView);
        final String firstPath = album.imageFiles[0].getAbsolutePath();
        final String secondPath = album.imageFiles[1].getAbsolutePath();
        // Both pages that the pager holds are decoded, and the first is shown.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The three conditions are checked together, and idleUntil keeps idling until all
                // hold rather than idling once.
                return player().isReallyPlaying() && album.imageCache.get(secondPath) != null
                        && ((BitmapDrawable) shown.getDrawable()).getBitmap() == album.imageCache.get(firstPath);
            }
        });
        assertArrayEquals(sounds[0], read(album.currentAudioPath));
        Bitmap first = album.imageCache.get(firstPath);
        // Red above 200 and green below 50 allows for JPEG drift while ruling out the green and
        // the blue pages.
        assertTrue(Color.red(first.getPixel(10, 10)) > 200 && Color.green(first.getPixel(10, 10)) < 50);

        pager.beginFakeDrag();
        // A negative drag of 60% of the width moves toward the next page and passes halfway, so
        // ending the drag settles on page 2.
        pager.fakeDragBy(-pager.getWidth() * 0.6f);
        assertEquals(0.2f, player().getLeftVolume(), 0.01f);
        pager.endFakeDrag();
        assertEquals("2 of 3", title());
        assertTrue(player().isReallyPlaying());
        assertArrayEquals(sounds[1], read(album.currentAudioPath));
        // One second is past the 500 ms restore delay.
        shadowOf(album.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1f, player().getLeftVolume(), 0.01f);
    }

    @Test
    public void swipeWhileTheFirstSoundPreparesPlaysTheSwipedPage() throws Exception {
        // The provider runs on the main thread only for the swiped page, so the thread tells the
        // two preparations apart.
        final CountDownLatch preparing = new CountDownLatch(1);
        final DataSource[] swiped = new DataSource[1];
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    swiped[0] = source;
                } else {
                    // The first page's sound is still preparing when the user swipes.
                    preparing.countDown();
                    try {
                        // Keeps the first page's preparation running while the swipe happens.
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
                return new ShadowMediaPlayer.MediaInfo(60000, 0);
            }
        });
        openAlbum();
        assertTrue(preparing.await(5, TimeUnit.SECONDS));
        ViewPager pager = (ViewPager) album.findViewById(R.id.pager);
        pager.beginFakeDrag();
        pager.fakeDragBy(-pager.getWidth() * 0.6f);
        pager.endFakeDrag();
        // Real waiting, longer than the 300 ms sleep, so the first preparation has finished before
        // the checks.
        Thread.sleep(600);
        assertEquals("2 of 3", title());
        // The late first preparation must not take the player back to page 1's source.
        assertEquals(swiped[0], player().getDataSource());
        assertTrue(player().isReallyPlaying());
    }

    @Test
    public void editedPictureIsSavedWithThePageSound() throws Exception {
        openAlbum();
        album.findViewById(R.id.editButton).performClick();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(album).peekNextStartedActivityForResult() != null;
            }
        });
        Intent editor = shadowOf(album).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_EDIT, editor.getAction());
        // The editor gets a file holding exactly page 0's JPEG.
        assertArrayEquals(jpegs[0], read(editor.getData().getPath()));

        File edited = new File(album.getCacheDir(), "edited.jpg");
        byte[] editedJpeg = jpeg(Color.YELLOW);
        Files.write(edited.toPath(), editedJpeg);
        // Pausing releases the player, as leaving for the editor would, so playback at the end
        // shows that the album started it again.
        controller.pause();
        shadowOf(album).receiveResult(editor, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(edited)));
        controller.resume();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The merged file is the newest, so the album ends on the last of four pages.
                return "4 of 4".equals(title());
            }
        });
        byte[] merged = read(album.imageFiles[3].getAbsolutePath());
        // The image starts at byte 16, after eight header bytes and two four-byte lengths.
        assertArrayEquals(editedJpeg, Arrays.copyOfRange(merged, 16, 16 + editedJpeg.length));
        assertArrayEquals(sounds[0], Arrays.copyOfRange(merged, 16 + editedJpeg.length, merged.length));
        assertArrayEquals(sounds[0], read(album.currentAudioPath));
        assertTrue(player().isReallyPlaying());
    }

    @Test
    public void editWithoutAnEditorSaysSo() throws Exception {
        // Makes startActivity fail for intents that no activity resolves, so no editor is found.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        openAlbum();
        album.findViewById(R.id.editButton).performClick();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        assertEquals("Cannot open the photo editor", ShadowToast.getTextOfLatestToast());
    }
}
