/*
 * Supplies album pages to a ViewPager and reacts to page changes by playing the selected page's
 * audio and updating the title. getItem builds an ImagePageFragment for each position from
 * activity.imageFiles, and getCount reports activity.imageCount. onPageSelected records the
 * position and prepares the shared MediaPlayer. It then plays that page's cached audio slot and
 * shows the page number. Only the first selection plays on a separate thread. Both onPageSelected
 * and that thread lock this adapter, so a new selection waits for the first playback setup to
 * finish.
 */
package com.belvira.www;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.IOException;

class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {

    final AlbumActivity activity;

    public ScreenSlidePagerAdapter(final AlbumActivity activity, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;

        try {
            Log.d("AlbumActivity", "getItem  position : " + position);
            fragment = new ImagePageFragment(
                    activity, activity.imageFiles[position].getAbsolutePath(), position,
                    activity.imageWidth, activity.imageHeight);

        } catch (Exception ex) {
        }

        return fragment;

    }

    @Override
    public synchronized void onPageSelected(int position) {

        /** Update the Current Position **/
        activity.currentPosition = position;
        // Audio slots cycle through three cache files, matching the index % 3 slot that SmgHandler
        // writes when it decodes a page; position 4 plays AudioFile1.aac.
        final String AUDIO_LOCATION = activity.getCacheDir().getAbsolutePath() + "/AudioFile" + (position % 3)
                + ".aac";

        /** Detect whether Media Object initialized or Reset **/
        if (activity.audioReset == false) {
            activity.mediaPlayer.reset();
        } else {
            activity.audioReset = false;
            activity.mediaPlayer = new MediaPlayer();
            activity.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }

        Log.d("AlbumActivity", " firstFilePlayed = " + activity.firstFilePlayed);

        if (activity.firstFilePlayed) {

            try (FileInputStream fileInputStream = new FileInputStream(AUDIO_LOCATION)) {
                activity.mediaPlayer.setDataSource(fileInputStream.getFD());
                activity.mediaPlayer.prepare();

                /** Start the Media Object **/
                activity.mediaPlayer.start();
                Log.d("AlbumActivity", "Audio Started in onPageSelected");
            } catch (IllegalArgumentException e) {
                e.printStackTrace();

            } catch (IllegalStateException e) {
                e.printStackTrace();

            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Only the first selection takes this branch; every later one plays on the calling
            // thread in the branch above.
            activity.firstFilePlayed = true;
            /** Play the first file on a background thread **/
            new Thread(new Runnable() {
                public void run() {
                    // A selection made meanwhile waits, so the shared player is not reset midway.
                    synchronized (ScreenSlidePagerAdapter.this) {
                        // The stream closes when the block ends, after setDataSource has taken the
                        // descriptor and prepare has read from it.
                        try (FileInputStream fileInputStream = new FileInputStream(AUDIO_LOCATION)) {
                            activity.mediaPlayer.setDataSource(fileInputStream.getFD());
                            activity.mediaPlayer.prepare();

                            /** Start the Media Object **/
                            activity.mediaPlayer.start();

                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();

                        } catch (IllegalStateException e) {
                            e.printStackTrace();

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }).start();
        }

        // Recorded even if playback failed.
        activity.currentAudioPath = AUDIO_LOCATION;
        TextView albumTitleTextView = (TextView) activity.findViewById(R.id.albumTitleTextView);
        // Shown one-based: position 0 in a five-image album reads "1 of 5".
        albumTitleTextView.setText((position + 1) + " of " + activity.imageCount);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Runs repeatedly while a swipe is in progress, so showAudioFadeUpdate(true) is called
        // many times per page change.
        activity.showAudioFadeUpdate(true);
    }

    @Override
    public int getCount() {
        return activity.imageCount;
    }

}
