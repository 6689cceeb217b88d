/*
 * Robolectric tests of the video list and the full-screen video player. MP4 files play through an
 * Android MediaPlayer shown in a texture view; a create listener catches that player so tests can
 * check its state. AVI files play through the app's MediaPlay, which draws frames into an image
 * view and writes sound to MediaPlay.mAudioTrack, recorded here by the Recorder shadow. The tests
 * cover the controls, screenshots, sharing, details and delete, the end of a video under each
 * preference, AVI sound and seeking, and the resume point the list offers later.
 */
package com.example.majd.avwave;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.majd.avwave.MediaPlayer.AviFile;
import com.example.majd.avwave.MediaPlayer.MediaPlay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static com.example.majd.avwave.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest extends Host {

    /**
     * The MediaPlayer created last, set by the create listener; each new player the app makes
     * replaces it.
     */
    private MediaPlayer player;
    /**
     * A relative path, so it resolves against the working directory of the test run.
     */
    private static final File SHOTS = new File("storage/emulated/0/DCIM/AVScreenshots");

    @Before
    public void setUp() throws Exception {
        // Registered before each test so that every MediaPlayer the app creates is captured.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player = created);
    }

    /**
     * Opens the video list from the music menu and builds it from the intent the music screen
     * started. The controller is returned so the resume test can drive the list's pause, stop and
     * restart.
     */
    private static ActivityController<VideoActivity> videos() {
        MusicActivity music = Host.startMusic();
        shadowOf(music).clickMenuItem(R.id.menuVideo);
        return Robolectric.buildActivity(VideoActivity.class, shadowOf(music).getNextStartedActivity()).setup();
    }

    /**
     * Clicks a visible row and returns the player activity it started.
     */
    private static VideoExpandActivity open(VideoActivity videos, int row) {
        ((ListView) videos.findViewById(R.id.video_listView)).getChildAt(row).performClick();
        return Host.next(videos);
    }

    private static void click(VideoExpandActivity player, int id) {
        player.findViewById(id).performClick();
    }

    /** A pixel in Echo.avi's colour band, which changes with each frame; upright as ffmpeg decodes it. */
    private static int aviPixel(VideoExpandActivity player) {
        // Returns 0 until the image view holds a BitmapDrawable, so waitFor can poll until a given
        // frame is shown.
        ImageView image = player.findViewById(R.id.video_expand_image_view);
        return image.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(2, 9) : 0;
    }

    private static void seek(VideoExpandActivity player, int ms) {
        SeekBar bar = player.findViewById(R.id.video_seekBar);
        // setProgress alone does not call onStopTrackingTouch, which only a lifting finger would.
        // The listener is called by hand so the player seeks to the progress, in ms.
        bar.setProgress(ms);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        Host.idle(10);
    }

    /** A copy of Delta.mp4 whose header says 30 s, long enough for a resume point. */
    private static File addLongVideo() throws Exception {
        byte[] bytes = Files.readAllBytes(new File(Host.SAMPLES, "Delta.mp4").toPath());
        // The text search finds the mvhd box, and ByteBuffer is big-endian like MP4. In that box,
        // offset 16 from the type holds the timescale and offset 20 the duration, so writing
        // timescale × 30 makes the duration 30 s.
        int mvhd = new String(bytes, "ISO-8859-1").indexOf("mvhd");
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        buffer.putInt(mvhd + 20, buffer.getInt(mvhd + 16) * 30);
        File file = new File(Host.MUSIC, "Golf.mp4");
        Host.MUSIC.mkdirs();
        Files.write(file.toPath(), bytes);
        return Host.addMedia(file, "Tester");
    }

    @Test
    public void watchMp4AndAviWithTheControls() throws Exception {
        Host.addSamples("Delta.mp4", "Echo.avi");
        VideoExpandActivity p = open(videos().get(), 0);
        View texture = p.findViewById(R.id.video_expand_video_view);
        Host.idle(300);
        // The MP4 plays on its own after 300 ms, in the visible texture view.
        assertTrue(player.isPlaying());
        assertEquals(View.VISIBLE, texture.getVisibility());

        click(p, R.id.video_playPause);
        assertFalse(player.isPlaying());
        // Seeking while paused moves the position to exactly 1500 ms.
        seek(p, 1500);
        assertEquals(1500, player.getCurrentPosition());
        click(p, R.id.video_playPause);
        assertTrue(player.isPlaying());
        click(p, R.id.video_expand_rotateLeft);  // restart
        Host.idle(60);
        assertTrue(player.getCurrentPosition() < 100);

        // Full screen toggles the texture's width between MATCH_PARENT and its normal size. Rotate
        // right toggles between landscape and portrait.
        click(p, R.id.video_expand_fullScreen);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, texture.getLayoutParams().width);
        click(p, R.id.video_expand_fullScreen);
        assertTrue(texture.getLayoutParams().width != ViewGroup.LayoutParams.MATCH_PARENT);
        click(p, R.id.video_expand_rotateRight);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, p.getRequestedOrientation());
        click(p, R.id.video_expand_rotateRight);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, p.getRequestedOrientation());

        // Lock hides the controls and makes back do nothing until the screen is unlocked.
        click(p, R.id.video_expand_lock);
        assertEquals(View.GONE, p.findViewById(R.id.video_cotrollers_layout).getVisibility());
        p.onBackPressed();
        assertFalse(p.isFinishing());
        click(p, R.id.video_expand_lock);
        assertEquals(View.VISIBLE, p.findViewById(R.id.video_cotrollers_layout).getVisibility());

        // Next plays Echo, an AVI. That hides the texture view, draws into the image view and
        // plays sound through MediaPlay.mAudioTrack.
        click(p, R.id.video_rightController);
        assertEquals("Echo", Constant.videoExpandObject.getName());
        assertEquals(View.GONE, texture.getVisibility());
        waitFor(() -> aviPixel(p) == 0xff00ff8c);  // a pixel of Echo.avi's last frame
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, MediaPlay.mAudioTrack.getPlayState());
        // Play/pause on an AVI pauses its AudioTrack.
        click(p, R.id.video_playPause);
        assertEquals(AudioTrack.PLAYSTATE_PAUSED, MediaPlay.mAudioTrack.getPlayState());

        // Previous returns to Delta and shows the texture view again, and then back closes the
        // player.
        click(p, R.id.video_leftController);
        assertEquals("Delta", Constant.videoExpandObject.getName());
        assertEquals(View.VISIBLE, texture.getVisibility());
        p.onBackPressed();
        assertTrue(p.isFinishing());
    }

    @Test
    public void screenshotsGoToDcim() throws Exception {
        Host.addSamples("Delta.mp4", "Echo.avi");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        VideoExpandActivity p = open(videos().get(), 0);
        Host.idle(300);
        click(p, R.id.video_playPause);
        // Seeks to 1000 ms, the time at which the metadata retriever is given a frame later.
        seek(p, 1000);
        click(p, R.id.video_screenShoot);  // no frame there yet: nothing saved, no "saved" toast
        Host.idle(2000);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        // MediaMetadataRetriever times are in microseconds, so 1000000 µs is the 1000 ms seeked
        // to. The 8×6 bitmap becomes the saved JPEG, 8 pixels wide.
        ShadowMediaMetadataRetriever.addFrame(new File(Host.MUSIC, "Delta.mp4").getAbsolutePath(), 1000000L,
                Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888));
        click(p, R.id.video_screenShoot);
        Host.idle(2000);
        assertEquals(p.getString(R.string.captured), ShadowToast.getTextOfLatestToast());
        Bitmap shot = BitmapFactory.decodeFile(new File(SHOTS, "Delta_screenshot.jpg").getPath());
        assertEquals(8, shot.getWidth());

        click(p, R.id.video_playPause);
        // For the AVI the screenshot is of its frame, 16 wide once the last frame is shown. A
        // second shot keeps the first file and adds a 0 suffix.
        click(p, R.id.video_rightController);
        waitFor(() -> aviPixel(p) == 0xff00ff8c);
        click(p, R.id.video_screenShoot);
        click(p, R.id.video_screenShoot);
        assertEquals(16, BitmapFactory.decodeFile(new File(SHOTS, "Echo_screenshot.jpg").getPath()).getWidth());
        assertTrue(new File(SHOTS, "Echo_screenshot0.jpg").exists());
        p.onBackPressed();

        // With smart screenshots off, the saved image matches the image view's width instead of
        // the frame's.
        prefs.edit().putBoolean("smart_screen_shot", false).commit();
        VideoExpandActivity full = open(videos().get(), 1);
        ImageView image = full.findViewById(R.id.video_expand_image_view);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        click(full, R.id.video_screenShoot);
        assertEquals(image.getWidth(), BitmapFactory.decodeFile(new File(SHOTS, "Echo_screenshot1.jpg").getPath()).getWidth());
    }

    @Test
    public void shareDetailsAndDeleteFromThePlayer() throws Exception {
        Host.addSamples("Delta.mp4", "Echo.avi");
        VideoActivity videos = videos().get();
        VideoExpandActivity p = open(videos, 0);
        // Share wraps a send intent for the playing file in a chooser.
        click(p, R.id.video_expand_share);
        Intent chooser = shadowOf(p).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.toString().endsWith("Delta.mp4"));

        // Details lists the name Delta as line2 of its first row.
        click(p, R.id.video_expand_details);
        DetailsActivity details = Host.next(p);
        ListView rows = details.findViewById(R.id.details_list);
        assertEquals("Delta", ((Map<?, ?>) rows.getAdapter().getItem(0)).get("line2"));

        // Delete from the menu, once confirmed, removes the file, closes the player and leaves
        // only Echo in the list.
        shadowOf(p).clickMenuItem(R.id.videoExpandMenuDelete);
        Host.ok();
        assertFalse(new File(Host.MUSIC, "Delta.mp4").exists());
        assertTrue(p.isFinishing());
        assertEquals("Echo", Host.names((ListView) videos.findViewById(R.id.video_listView)));
    }

    @Test
    public void endOfVideoClosesRepeatsOrPlaysNext() throws Exception {
        Host.addSamples("Delta.mp4", "Echo.avi");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        VideoExpandActivity p = open(videos().get(), 0);
        // Delta is listed as 0:02, so with default settings the player has closed at its end by
        // 3.1 s.
        Host.idle(3100);
        assertTrue(p.isFinishing());

        // With repeat on, the end restarts Delta from near 0 instead of closing.
        prefs.edit().putBoolean("video_auto_repeat", true).commit();
        p = open(videos().get(), 0);
        Host.idle(3100);
        assertFalse(p.isFinishing());
        assertEquals("Delta", Constant.videoExpandObject.getName());
        assertTrue(player.isPlaying() && player.getCurrentPosition() < 500);
        p.onBackPressed();

        // With auto-play next on, the end moves on to Echo.
        prefs.edit().putBoolean("video_auto_repeat", false).putBoolean("video_auto_play", true).commit();
        p = open(videos().get(), 0);
        Host.idle(3100);
        assertFalse(p.isFinishing());
        assertEquals("Echo", Constant.videoExpandObject.getName());
        p.onBackPressed();

        // Play all, Z-A: the MP4 is last, and its player is released at the end, as on a device.
        prefs.edit().putBoolean("video_auto_play", false).commit();
        VideoActivity videos = videos().get();
        videos.findViewById(R.id.sortBy_textBox_V).performClick();
        // EMULATE makes the shadow player act like a device on calls made in an invalid state,
        // such as after release.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> {
            player = created;
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        });
        videos.findViewById(R.id.playAll_textBox_V).performClick();
        p = Host.next(videos);
        // Echo plays first in Z-A order and Delta 3.1 s later. After Delta's end the player closes
        // with isVideoPlay cleared.
        Host.idle(3100);
        assertEquals("Delta", Constant.videoExpandObject.getName());
        Host.idle(3100);
        assertTrue(p.isFinishing());
        assertFalse(Constant.isVideoPlay);

        // Play all with the sound in the background: the end restarts the last clip.
        prefs.edit().putBoolean("video_in_background", true).commit();
        videos = videos().get();
        videos.findViewById(R.id.playAll_textBox_V).performClick();
        // Built and then paused directly, so the player runs with its activity in the background
        // for 6.2 s.
        p = Robolectric.buildActivity(VideoExpandActivity.class, shadowOf(videos).getNextStartedActivity())
                .setup().pause().get();
        Host.idle(6200);
        assertEquals("Delta", Constant.videoExpandObject.getName());
        assertFalse(p.isFinishing());
    }

    /** The host's AudioTrack, keeping the samples that the AVI player writes. */
    @Implements(AudioTrack.class)
    public static class Recorder extends ShadowAudioTrack {
        /**
         * A synchronized list, since samples can be added by the player while the test reads the
         * size.
         */
        static final List<Short> samples = Collections.synchronizedList(new ArrayList<>());

        @Implementation
        protected int write(short[] data, int offset, int size) {
            for (int i = 0; i < size; i++)
                samples.add(data[offset + i]);
            return size;
        }
    }

    /** The samples written are the end of the file's PCM, in order (scaled by 32767/32768). */
    private static void assertPlayedTheEndOf(short[] pcm) {
        // Compares the n recorded samples with the last n of the file, within 1 for the scaling.
        // If 6 × 1024 were skipped, recorded sample i is checked against pcm[6144 + i].
        int n = Recorder.samples.size();
        for (int i = 0; i < n; i++)
            assertEquals(pcm[pcm.length - n + i], Recorder.samples.get(i), 1);
    }

    @Test
    @Config(shadows = Recorder.class)
    public void aviPlaysUprightWithItsOwnSoundAndGoesOnAfterASeek() throws Exception {
        File avi = Host.addSamples("Echo.avi").get(0);
        File wav = new File(Host.MUSIC, "Echo.wav");
        // The AVI's sound is extracted to a WAV for reference. Its 44-byte header is skipped and
        // the 16-bit little-endian samples are read into pcm.
        AviFile.extractSound(avi.getPath(), wav, 2);
        byte[] bytes = Files.readAllBytes(wav.toPath());
        short[] pcm = new short[(bytes.length - 44) / 2];
        ByteBuffer.wrap(bytes, 44, pcm.length * 2).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(pcm);
        // Cleared before playback so only this test's samples count.
        Recorder.samples.clear();

        VideoExpandActivity p = open(videos().get(), 0);
        ImageView image = p.findViewById(R.id.video_expand_image_view);
        new MediaPlay("").setVideoHolder(new ImageView(p) {  // as on a device, only the UI thread may set it
            @Override
            public void setImageBitmap(Bitmap bitmap) {
                if (Looper.myLooper() != Looper.getMainLooper())
                    throw new IllegalStateException("Only the original thread that created a view hierarchy can touch its views.");
                image.setImageBitmap(bitmap);
            }
        });
        // Waits until every sample has been written and the last frame is shown. The holder
        // swapped in above throws if a frame is set from any thread other than the main one.
        waitFor(() -> Recorder.samples.size() == pcm.length && aviPixel(p) == 0xff00ff8c);
        assertPlayedTheEndOf(pcm);

        Recorder.samples.clear();
        seek(p, 1000);  // 50 %: one second is 2 * 5 chunks, here 4 frames and 6 sound chunks of 1024 samples
        // The seek skips 6 × 1024 samples, so that many fewer are written.
        waitFor(() -> Recorder.samples.size() == pcm.length - 6 * 1024);
        assertPlayedTheEndOf(pcm);
        // Playback goes on after the seek.
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, MediaPlay.mAudioTrack.getPlayState());
    }

    /**
     * The timeout ends the test if playback never reaches the last frame.
     */
    @Test(timeout = 60000)
    public void aviWithoutAVideoRateSeeksAndPlaysOn() throws Exception {
        byte[] bytes = Files.readAllBytes(new File(Host.SAMPLES, "Echo.avi").toPath());
        // In the little-endian AVI header, the stream header that starts with "vids" has its rate
        // 24 bytes in. Writing 0 there leaves the video stream without a rate.
        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).putInt(new String(bytes, "ISO-8859-1").indexOf("vids") + 24, 0);
        File file = new File(Host.MUSIC, "Foxtrot.avi");
        Host.MUSIC.mkdirs();
        Files.write(file.toPath(), bytes);
        Host.addMedia(file, "Tester");
        VideoExpandActivity p = open(videos().get(), 0);
        Host.idle(100);
        seek(p, 1000);  // no rate to count the frames by: it goes on from the start
        waitFor(() -> aviPixel(p) == 0xff00ff8c);
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, MediaPlay.mAudioTrack.getPlayState());
    }

    @Test
    public void resumePointIsKeptInsideItsWindowAndRestored() throws Exception {
        // Golf.mp4 claims 30 s, long enough to leave a resume point.
        addLongVideo();
        ActivityController<VideoActivity> videos = videos();
        View banner = videos.get().findViewById(R.id.resume_Video_main_layout);
        VideoExpandActivity p = open(videos.get(), 0);
        // The list is paused and stopped, as when the player covers it, and 11.5 s are played
        // before going back.
        videos.pause().stop();
        Host.idle(11500);
        p.onBackPressed();
        // On return the list shows the resume banner with Golf's title.
        videos.restart().resume();
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("Golf", ((TextView) videos.get().findViewById(R.id.resume_video_title)).getText().toString());
        videos.pause().stop();

        // A fresh list, after the file is added again, still shows the banner. Clicking it resumes
        // at 12 s or later rather than at the start.
        addLongVideo();
        videos = videos();
        banner = videos.get().findViewById(R.id.resume_Video_main_layout);
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        p = Host.next(videos.get());
        Host.idle(300);
        assertTrue(player.isPlaying() && player.getCurrentPosition() >= 12000);
        p.onBackPressed();
        videos.pause().stop().restart().resume();
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Close hides the banner.
        videos.get().findViewById(R.id.resume_video_close).performClick();
        assertEquals(View.GONE, banner.getVisibility());

        // Leaving at 20 s of 30, or after 5 s of play, brings no banner back.
        p = open(videos.get(), 0);
        seek(p, 20000);
        p.onBackPressed();
        videos.pause().stop().restart().resume();
        assertEquals(View.GONE, banner.getVisibility());
        p = open(videos.get(), 0);
        Host.idle(5000);
        p.onBackPressed();
        videos.pause().stop().restart().resume();
        assertEquals(View.GONE, banner.getVisibility());
    }
}
