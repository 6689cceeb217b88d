/*
 * Tests the expanded audio player: its title and controls, the album list swiped in over the
 * visualizer, audio focus, the options menu, the details screen, the visualizer drawing, and the
 * random, repeat and favourite state. Each test adds samples through Host, and open then plays a
 * row of the Tracks tab and opens AudioExpandActivity, waiting until playback has begun. Helpers
 * read the outcome back: playing matches the shared MediaPlayer's data source to a file, rows
 * names the album list's entries, touch sends a gesture, and pixels counts drawn colours. The
 * Capture shadow, registered through @Config, records the last Visualizer given a listener so that
 * capture can push waveform and FFT data to it.
 */
package com.example.majd.avwave;

import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ExpandedPlayerTest.Capture.class)
public class ExpandedPlayerTest extends Host {

    /** A device's Visualizer has a capture size range; remembers the last one given a listener. */
    @Implements(Visualizer.class)
    public static class Capture extends ShadowVisualizer {
        /**
         * Set on each setDataCaptureListener call; because it is static, capture() reaches the
         * Visualizer from the latest call without needing a reference from the app.
         */
        static Capture last;

        @Implementation
        protected static int[] getCaptureSizeRange() {
            // The app can read a capture size range of 128 to 1024 bytes.
            return new int[]{128, 1024};
        }

        @Override
        @Implementation
        protected int setDataCaptureListener(Visualizer.OnDataCaptureListener l, int rate, boolean wave, boolean fft) {
            // Recorded before delegating, so the superclass still stores the listener and
            // triggerDataCapture reaches it.
            last = this;
            return super.setDataCaptureListener(l, rate, wave, fft);
        }
    }

    /**
     * The two colours pixels() counts in the visualizer test, one for the waveform and one for the
     * spectrum.
     */
    static final int WAVE_COLOR = Color.rgb(222, 92, 143), FFT_COLOR = Color.rgb(56, 138, 252);

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of 10 ms sleep and 1 ms of looper time, a finer step than
        // Host.waitFor's, and then fails if the condition is still false.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            Host.idle(1);
        }
        assertTrue(condition.getAsBoolean());
    }

    static void touch(View v, float... xs) {
        long t = SystemClock.uptimeMillis();
        // Events are 20 ms apart at mid height: the first is DOWN, the last UP and the rest MOVE,
        // so touch(v, 300, 200, 50) is a leftward swipe and two equal xs make a tap; a single x
        // sends only DOWN.
        for (int i = 0; i < xs.length; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, i == 0 ? MotionEvent.ACTION_DOWN
                    : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, xs[i], v.getHeight() / 2f, 0));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String rows(ListView list) {
        StringBuilder b = new StringBuilder();
        // Starts after the header views, so the spinner row at the top is skipped and only Music
        // items are named.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++)
            b.append(((Music) list.getAdapter().getItem(i)).getName()).append(' ');
        return b.toString().trim();
    }

    static boolean playing(File file) {
        MediaPlayer player = Constant.mp.getMediaPlayer();
        // True only when the MediaPlayer is playing and its data source is this file's absolute
        // path, the form in which Host.addMedia registered it.
        return player.isPlaying() && shadowOf(player).getDataSource().equals(DataSource.toDataSource(file.getAbsolutePath()));
    }

    /** Copies a sample to dir/name and lists it with the given artist (its album is the folder's name). */
    static File add(String sample, File dir, String name, String artist) throws Exception {
        // Files.copy is called without a replace option, so the target must not exist yet.
        dir.mkdirs();
        File file = new File(dir, name);
        Files.copy(new File(Host.SAMPLES, sample).toPath(), file.toPath());
        // Host.addMedia takes the album from the parent folder's name, so dir decides the album.
        return Host.addMedia(file, artist);
    }

    /** Plays row `row` of the Tracks tab and taps the bottom bar. */
    static AudioExpandActivity open(int row) throws Exception {
        MusicActivity music = Host.startMusic();
        // Lets the track list fill before its child is clicked.
        Host.idle(50);
        ListView list = music.findViewById(R.id.tracks_listView);
        list.performItemClick(list.getChildAt(row), row, row);
        music.findViewById(R.id.playAndInfo_layout).performClick();
        AudioExpandActivity expand = Host.next(music);
        // Playback can start after the activity is up, so this waits for it.
        await(() -> Constant.mp.getMediaPlayer().isPlaying());
        return expand;
    }

    /** Has the capture of the last Visualizer deliver a sine waveform and a loud spectrum. */
    static void capture() {
        Capture.last.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] b) {
                for (int i = 0; i < b.length; i++)
                    b[i] = (byte) (128 + 100 * Math.sin(i / 10.0));
                return Visualizer.SUCCESS;
            }

            @Override
            public int getFft(byte[] b) {
                Arrays.fill(b, (byte) 100);
                return Visualizer.SUCCESS;
            }
        });
        // Delivers one capture with these buffers to the listener set through
        // setDataCaptureListener.
        Capture.last.triggerDataCapture();
    }

    /** Pixels of the view, drawn into a bitmap, that have about the given colour. */
    static int pixels(View v, int rgb) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        int[] all = new int[b.getWidth() * b.getHeight()];
        b.getPixels(all, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        int n = 0;
        for (int p : all)
            if (Color.alpha(p) > 0 && Math.abs(Color.red(p) - Color.red(rgb)) + Math.abs(Color.green(p) - Color.green(rgb))
                    + Math.abs(Color.blue(p) - Color.blue(rgb)) < 8)
                n++;
        return n;
    }

    @Test
    public void expandedPlayerShowsTheTrackAndControlsIt() throws Exception {
        List<File> files = Host.addSamples("Alpha.wav", "Bravo.mp3", "Charlie.m4a");
        // Row 1 of Alpha, Bravo and Charlie is Bravo.
        AudioExpandActivity expand = open(1);
        View root = expand.getWindow().getDecorView();
        assertEquals("Bravo", text(root, R.id.songName_expand));
        assertEquals("Tester", text(root, R.id.songMaker_expand));
        assertEquals("0:03", text(root, R.id.full_time_length));
        assertTrue(playing(files.get(1)));
        Host.idle(100);
        View edge = expand.findViewById(R.id.expand_edge);
        // While the track plays, the edge has some colour other than the grey checked after the
        // pause.
        assertNotEquals(0xFF323232, ((ColorDrawable) edge.getBackground()).getColor());

        expand.findViewById(R.id.play_action_expand).performClick();
        // Pausing takes effect within the click: the MediaPlayer stops and the edge turns grey.
        assertFalse(Constant.mp.getMediaPlayer().isPlaying());
        assertEquals(0xFF323232, ((ColorDrawable) edge.getBackground()).getColor());
        int paused = Constant.mp.getMediaPlayer().getCurrentPosition();
        expand.findViewById(R.id.play_action_expand).performClick();
        Host.idle(20);
        assertTrue(playing(files.get(1)));
        // Resuming continues from the paused position rather than starting over.
        assertTrue(Constant.mp.getMediaPlayer().getCurrentPosition() > paused);

        SeekBar bar = expand.findViewById(R.id.audio_seekbar);
        // DOWN and UP at the same point make a tap at 70% of the bar's width, which must seek to
        // about 2000 ms.
        touch(bar, bar.getWidth() * 0.7f, bar.getWidth() * 0.7f);
        Host.idle(20);
        assertEquals(2000, Constant.mp.getMediaPlayer().getCurrentPosition(), 50);

        // Next and previous change the title at once, while the new file's playback is awaited.
        expand.findViewById(R.id.playlist_right_expand).performClick();
        assertEquals("Charlie", text(root, R.id.songName_expand));
        await(() -> playing(files.get(2)));
        expand.findViewById(R.id.playlist_left_expand).performClick();
        assertEquals("Bravo", text(root, R.id.songName_expand));
        await(() -> playing(files.get(1)));
    }

    @Test
    public void albumListSwipesInListsTheAlbumOrArtistAndPlaysATappedRow() throws Exception {
        Host.addSamples("Alpha.wav", "Bravo.mp3");
        add("Charlie.m4a", Host.MUSIC, "Charlie.m4a", "Other");
        // Charlie gets another artist and Zulu another folder, so the album and artist views
        // differ: the Music album holds Alpha, Bravo and Charlie, while Tester's tracks are Alpha,
        // Bravo and Zulu.
        File zulu = add("Bravo.mp3", new File(Host.STORAGE, "emulated/0/Podcasts"), "Zulu.mp3", "Tester");
        AudioExpandActivity expand = open(1);
        ListView album = expand.findViewById(R.id.album_listView);
        View visualizer = expand.findViewById(R.id.visualizerView);

        // A right-to-left swipe over the visualizer replaces it with the album list.
        touch(visualizer, 300, 200, 50);
        Host.idle(1000);
        assertEquals(View.VISIBLE, album.getVisibility());
        assertEquals(View.GONE, visualizer.getVisibility());
        assertEquals("Alpha Bravo Charlie", rows(album));

        // The spinner sits in the list's header, child 0, and its selected text is drawn in white.
        Spinner spinner = album.getChildAt(0).findViewById(R.id.spinner);
        assertEquals(Color.WHITE, ((TextView) spinner.getSelectedView()).getCurrentTextColor());
        spinner.performClick();
        ListView choices = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(expand.getString(R.string.artist), choices.getAdapter().getItem(1));
        // Position 1 is the artist choice, after which the list shows the playing track's artist
        // instead of its album.
        choices.performItemClick(null, 1, 1);
        Host.idle(100);
        assertEquals("Alpha Bravo Zulu", rows(album));

        CheckBox star = expand.findViewById(R.id.favoriteBox);
        star.performClick();
        // Position 3 counts the header as 0, so it is Zulu; the star that was set for Bravo is
        // cleared for the new track.
        album.performItemClick(null, 3, 3);
        assertEquals("Zulu", text(expand.getWindow().getDecorView(), R.id.songName_expand));
        assertFalse(star.isChecked());
        await(() -> playing(zulu));
        // Previous moves to Charlie, whose artist is Other, and the list follows the new track,
        // showing only Charlie.
        expand.findViewById(R.id.playlist_left_expand).performClick();
        assertEquals("Charlie", rows(album));

        // A left-to-right swipe brings the visualizer back.
        touch(album, 50, 200, 300);
        Host.idle(1000);
        assertEquals(View.GONE, album.getVisibility());
        assertEquals(View.VISIBLE, visualizer.getVisibility());
    }

    @Test
    public void aWavTrackRegainingFocusEndsWhenItsTimeIsUp() throws Exception {
        Host.addSamples("Alpha.wav", "Bravo.mp3");
        MusicActivity music = Host.startMusic();
        ListView list = music.findViewById(R.id.tracks_listView);
        list.performItemClick(list.getChildAt(0), 0, 0);
        music.findViewById(R.id.playAndInfo_layout).performClick();
        AudioExpandActivity expand = Host.next(music);
        // Two seconds into the 3 s Alpha.wav, a transient loss of focus comes, and 5 s of looper
        // time then pass.
        Host.idle(2000);
        expand.AudioFocusListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        Host.idle(5000);
        // Once focus returns, another 1.1 s on top of the 2 s played runs past the track's end, so
        // the player moves on to Bravo, the next row.
        expand.AudioFocusListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        Host.idle(1100);
        assertEquals("Bravo", text(expand.getWindow().getDecorView(), R.id.songName_expand));
    }

    @Test
    public void menuAddsSharesSearchesEditsOpensSettingsAndDeletes() throws Exception {
        Host.addSamples("Alpha.wav", "Bravo.mp3", "Charlie.m4a");
        AudioExpandActivity expand = open(1);

        // Each item starts an activity, and getNextStartedActivity takes it off the queue, so
        // every check must follow its own click.
        shadowOf(expand).clickMenuItem(R.id.menuExpandAdd);
        assertEquals(AddToActivity.class.getName(), shadowOf(expand).getNextStartedActivity().getComponent().getClassName());
        shadowOf(expand).clickMenuItem(R.id.menuExpandSettings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(expand).getNextStartedActivity().getComponent().getClassName());
        shadowOf(expand).clickMenuItem(R.id.menuExpandShare);
        Intent chooser = shadowOf(expand).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share goes through a chooser whose wrapped intent carries a stream Uri for
        // Bravo.mp3.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("Bravo.mp3"));

        shadowOf(expand).clickMenuItem(R.id.menuExpandSearchOnline);
        Intent search = shadowOf(expand).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEARCH, search.getAction());
        // The query is the artist followed by the title, and starting the search also pauses
        // playback.
        assertEquals("Tester Bravo", search.getStringExtra(SearchManager.QUERY));
        assertFalse(Constant.mp.getMediaPlayer().isPlaying());
        shadowOf(expand).clickMenuItem(R.id.edit);
        assertEquals(Editor.class.getName(), shadowOf(expand).getNextStartedActivity().getComponent().getClassName());

        shadowOf(expand).clickMenuItem(R.id.menuExpandDelete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(100);
        assertFalse(new File(Host.MUSIC, "Bravo.mp3").exists());
        assertTrue(expand.isFinishing());
        assertEquals("Alpha Charlie", Constant.tracksArray.stream().map(Music::getName).collect(Collectors.joining(" ")));
    }

    @Test
    public void detailsListTheCurrentTrack() throws Exception {
        Host.addSamples("Alpha.wav", "Bravo.mp3");
        AudioExpandActivity expand = open(1);
        shadowOf(expand).clickMenuItem(R.id.menuExpandDetails);
        DetailsActivity details = Host.next(expand);
        ListView list = details.findViewById(R.id.details_list);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            b.append(((Map<?, ?>) list.getAdapter().getItem(i)).get("line2")).append('|');
        File bravo = new File(Host.MUSIC, "Bravo.mp3");
        assertTrue(b.toString(), b.toString().startsWith("Bravo|Tester|Music|"));
        assertTrue(b.toString(), b.toString().contains("|audio/mpeg|0.01 MB|"));
        assertTrue(b.toString(), b.toString().endsWith("|" + bravo.getAbsolutePath() + "|"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void visualizerDrawsTheCapturedWaveformAndSpectrum() throws Exception {
        // Frames then come with the clock instead of moving it (the titles' marquee asks for frames).
        ShadowChoreographer.setPaused(true);
        Host.addSamples("Bravo.mp3");
        AudioExpandActivity expand = open(0);
        Host.idle(100);
        View view = expand.findViewById(R.id.visualizerView);
        // Before any capture, the view draws neither colour.
        assertEquals(0, pixels(view, WAVE_COLOR) + pixels(view, FFT_COLOR));
        capture();
        assertTrue(pixels(view, WAVE_COLOR) > 100);
        // One capture must draw more than 100 pixels of each colour.
        assertTrue(pixels(view, FFT_COLOR) > 100);
    }

    @Test
    public void randomRepeatAndStarKeepTheirState() throws Exception {
        File charlie = Host.addSamples("Alpha.wav", "Bravo.mp3", "Charlie.m4a").get(2);
        AudioExpandActivity expand = open(1);
        CheckBox star = expand.findViewById(R.id.favoriteBox);
        // Pauses first, so the following presses only change the current track.
        expand.findViewById(R.id.play_action_expand).performClick();

        expand.findViewById(R.id.playlist_right_expand).performClick();
        star.performClick();
        expand.findViewById(R.id.playlist_left_expand).performClick();
        assertFalse(star.isChecked());
        star.performClick();
        // Indices into Constant.tracksArray in the order starred: Charlie at 2, then Bravo at 1.
        assertEquals("[2, 1]", Constant.favoriteArrayIndex.toString());
        star.performClick();
        // Unstarring removes only that index and clears the track's favourite flag.
        assertEquals("[2]", Constant.favoriteArrayIndex.toString());
        assertFalse(Constant.tracksArray.get(1).getIsFavorite());
        expand.findViewById(R.id.playlist_right_expand).performClick();
        // The star shows the state of whichever track is current.
        assertTrue(star.isChecked());
        assertTrue(Constant.tracksArray.get(2).getIsFavorite());

        expand.findViewById(R.id.random_expand).performClick();
        expand.findViewById(R.id.repeat_expand).performClick();
        assertTrue(Constant.isRandom && Constant.isRepeat);
        expand.findViewById(R.id.random_expand).performClick();
        assertFalse(Constant.isRandom);

        // With repeat on, the end of the track plays it again.
        expand.findViewById(R.id.play_action_expand).performClick();
        await(() -> playing(charlie));
        // 3.1 s of looper time runs past the end of Charlie; with repeat on, the same track stays
        // current and restarts near 0.
        Host.idle(3100);
        assertEquals("Charlie", text(expand.getWindow().getDecorView(), R.id.songName_expand));
        await(() -> playing(charlie) && Constant.mp.getMediaPlayer().getCurrentPosition() < 500);
    }
}
