/*
 * Robolectric tests of the music library screen, built on the shared Host helpers, that check the
 * static Constant state and the shadowed players. They cover listing, sorting and refreshing
 * tracks; playback from rows and from the bottom bar; audio focus loss; swipes between tabs; next,
 * previous and random selection over tracks and playlists; and WAV playback resumed from an
 * offset. The popup, favourite and drag helpers simulate menu clicks and touch gestures. MP3 and
 * AAC playback is checked through the shadow of the shared MediaPlayer, and WAV playback through
 * MediaPlay.mAudioTrack.
 */
package com.example.majd.avwave;

import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.PlaybackParams;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.example.majd.avwave.MediaPlayer.MediaPlay;
import com.example.majd.avwave.MediaPlayer.WaveFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import static com.example.majd.avwave.Host.names;
import static com.example.majd.avwave.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioLibraryTest extends Host {

    /** Opens the menu of the given row and clicks its item-th entry. */
    static void popup(ListView list, int row, int item) {
        Host.idle(100);
        // A ListView's children are only its visible rows, so the adapter position is shifted by
        // the first visible position.
        list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.audio_list_button).performClick();
        View view = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup's content wraps its menu in view groups, so the loop descends through first
        // children until it finds the ListView of entries.
        while (!(view instanceof ListView))
            view = ((ViewGroup) view).getChildAt(0);
        ((ListView) view).performItemClick(((ListView) view).getChildAt(item), item, item);
    }

    /** Track menu -> Add to -> Favourite. */
    static void favourite(MusicActivity activity, int row) {
        popup(activity.findViewById(R.id.tracks_listView), row, 0);
        ListView rows = ((AddToActivity) Host.next(activity)).findViewById(R.id.addTo_listView);
        rows.performItemClick(rows.getChildAt(1), 1, 1);
    }

    @Test
    public void tracksTabListsSortsAndPlays() throws Exception {
        Host.addSamples("Bravo.mp3", "Alpha.wav", "Charlie.m4a");
        MusicActivity activity = Host.startMusic();
        ListView list = activity.findViewById(R.id.tracks_listView);
        assertEquals("Alpha Bravo Charlie", names(list));

        // Each click moves to the next sort order, and three clicks come back to name order. The
        // files were added as Bravo, Alpha, Charlie, so newest first is Charlie, Alpha, Bravo.
        Button sort = activity.findViewById(R.id.sortBy_textBox);
        sort.performClick();
        assertEquals("Charlie Bravo Alpha", names(list));
        sort.performClick();
        assertEquals("Charlie Alpha Bravo", names(list));  // date added: newest first
        sort.performClick();
        assertEquals("Alpha Bravo Charlie", names(list));

        // Row 1 in name order is Bravo.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Host.idle(100);
        assertEquals("Bravo", Constant.audioExpandObject.getName());
        assertTrue(Constant.isAudioPlay);
    }

    @Test
    public void refreshShowsNewFilesAndEmptyTextShowsWhenNothing() throws Exception {
        MusicActivity activity = Host.startMusic();
        ListView list = activity.findViewById(R.id.tracks_listView);
        View empty = activity.findViewById(R.id.empty_text);
        // No files exist yet, so the empty text shows.
        assertEquals(View.VISIBLE, empty.getVisibility());

        Host.addSamples("Alpha.wav");
        // The new file appears only after the refresh menu item runs, along with the completion
        // toast.
        shadowOf(activity).clickMenuItem(R.id.menuRefresh);
        Host.idle(4500);
        assertEquals("Alpha", names(list));
        assertEquals(1, list.getChildCount());
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(activity.getString(R.string.refreshCompleted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playsFromListAndBottomBar() throws Exception {
        Host.addSamples("Alpha.wav", "Bravo.mp3", "Charlie.m4a");
        // Thirty copies named Z10 to Z39 sort after the three samples and make the list long
        // enough to scroll later in the test.
        for (int i = 10; i < 40; i++)
            Host.addMedia(Files.copy(Host.SAMPLES.toPath().resolve("Alpha.wav"), Host.MUSIC.toPath().resolve("Z" + i + ".wav")).toFile(), "Tester");
        MusicActivity activity = Host.startMusic();
        ListView list = activity.findViewById(R.id.tracks_listView);
        // Both MP3 and AAC go through this one MediaPlayer, while WAV is checked through
        // mAudioTrack instead.
        ShadowMediaPlayer player = shadowOf(Constant.mp.getMediaPlayer());
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitFor(() -> Constant.mp.getFormat() == MediaPlay.WAV_FORMAT
                && MediaPlay.mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING);

        list.performItemClick(list.getChildAt(1), 1, 1);
        waitFor(() -> Constant.mp.getFormat() == MediaPlay.MP3_FORMAT && player.getState() == State.STARTED);
        // The shadow records the focus request, and its listener is called directly further down
        // to simulate losing focus.
        ShadowAudioManager.AudioFocusRequest focus = shadowOf(activity.getSystemService(AudioManager.class)).getLastAudioFocusRequest();
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, focus.durationHint);

        View playPause = activity.findViewById(R.id.play_action);
        playPause.performClick();
        waitFor(() -> player.getState() == State.PAUSED && !Constant.isAudioPlay);
        playPause.performClick();
        waitFor(() -> player.getState() == State.STARTED && Constant.isAudioPlay);

        // Right moves on from Bravo to Charlie, and left goes back to Bravo.
        activity.findViewById(R.id.playlist_right_action).performClick();
        waitFor(() -> Constant.mp.getFormat() == MediaPlay.AAC_FORMAT && player.getState() == State.STARTED);
        assertEquals("Charlie", Constant.audioExpandObject.getName());
        activity.findViewById(R.id.playlist_left_action).performClick();
        waitFor(() -> Constant.mp.getFormat() == MediaPlay.MP3_FORMAT && player.getState() == State.STARTED);
        assertEquals("Bravo", Constant.audioExpandObject.getName());

        // No waitFor is used here because stopping takes effect at once.
        activity.findViewById(R.id.stop_action).performClick();
        assertFalse(Constant.isAudioPlay);
        assertEquals(State.IDLE, player.getState());

        activity.findViewById(R.id.playAll_textBox).performClick();
        waitFor(() -> Constant.mp.getFormat() == MediaPlay.WAV_FORMAT
                && MediaPlay.mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING);
        assertEquals("Alpha", Constant.audioExpandObject.getName());
        assertTrue(Constant.isPlayAll && Constant.isAudioPlay);
        focus.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(Constant.isAudioPlay);

        // Dragging from near the bottom to near the top scrolls the list away from the playing
        // row. The scroll-to-now-playing button then shows and brings row 0 back.
        drag(list, list.getWidth() / 2f, list.getHeight() - 10, list.getWidth() / 2f, 10, 50);
        Host.idle(2000);
        assertTrue(list.getFirstVisiblePosition() > 0);
        View scroll = activity.findViewById(R.id.scrollToNowPlay);
        assertEquals(View.VISIBLE, scroll.getVisibility());
        scroll.performClick();
        Host.idle(2000);
        assertEquals(0, list.getFirstVisiblePosition());
    }

    /**
     * Sends a down event, five evenly spaced moves over ms milliseconds, then an up event. All
     * events share down time t, so they form one gesture.
     */
    static void drag(View view, float x0, float y0, float x1, float y1, int ms) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 5; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + ms * i / 5, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    @Test
    public void swipeOnTrackListChangesTab() throws Exception {
        Host.addSamples("Alpha.wav", "Bravo.mp3");
        MusicActivity activity = Host.startMusic();
        ListView list = activity.findViewById(R.id.tracks_listView);
        // Right to left moves from the tracks tab to favourites. Left to right moves back, and
        // then on to playlists.
        drag(list, list.getWidth() * 3 / 4, 40, 10, 40, 50);
        assertEquals(Constant.FAVORITE_TAB, Constant.tabType);
        drag(list, 10, 40, list.getWidth() * 3 / 4, 40, 50);
        assertEquals(Constant.TRACKS_TAB, Constant.tabType);
        drag(list, 10, 40, list.getWidth() * 3 / 4, 40, 50);
        assertEquals(Constant.PLAYLIST_TAB, Constant.tabType);
    }

    @Test
    public void nextAndPreviousWrapAndRandomStaysInTheList() throws Exception {
        Host.addSamples("Alpha.wav", "Bravo.mp3", "Charlie.m4a");
        Host.startMusic();
        Music alpha = Constant.tracksArray.get(0), bravo = Constant.tracksArray.get(1), charlie = Constant.tracksArray.get(2);
        Constant.audioExpandObject = charlie;
        // Wrap worked through: next from Charlie, the last track, gives Alpha; previous from Alpha
        // gives Charlie; previous again gives Bravo.
        MusicActivity.playNextBackAdapt(1);
        assertSame(alpha, Constant.audioExpandObject);
        MusicActivity.playNextBackAdapt(-1);
        assertSame(charlie, Constant.audioExpandObject);
        MusicActivity.playNextBackAdapt(-1);
        assertSame(bravo, Constant.audioExpandObject);

        Playlist mix = new Playlist("Mix");
        mix.getPlayList().add(charlie);
        mix.getPlayList().add(alpha);
        Constant.playlistArray.add(mix);
        // As the assertions show, with startSongFrom at 0 the steps follow Mix's order, Charlie
        // then Alpha. So next from Alpha wraps to Charlie, and previous returns to Alpha at
        // position 1.
        Constant.startSongFrom = 0;
        Constant.audioExpandObject = alpha;
        MusicActivity.playNextBackAdapt(1);
        assertSame(charlie, Constant.audioExpandObject);
        MusicActivity.playNextBackAdapt(-1);
        assertSame(alpha, Constant.audioExpandObject);
        assertEquals(1, Constant.audioExpandPosition);

        assertEquals(new HashSet<>(mix.getPlayList()), randomPicks());

        // With the playlist emptied, next from Bravo falls back to the tracks list and sets
        // startSongFrom to 1. Random picks then come from all tracks, even after startSongFrom is
        // set back to 0.
        mix.getPlayList().clear();
        Constant.audioExpandObject = bravo;
        MusicActivity.playNextBackAdapt(1);
        assertSame(charlie, Constant.audioExpandObject);
        assertEquals(1, Constant.startSongFrom);
        assertEquals(new HashSet<>(Constant.tracksArray), randomPicks());
        Constant.startSongFrom = 0;  // random from the emptied playlist
        assertEquals(new HashSet<>(Constant.tracksArray), randomPicks());
    }

    private static Set<Music> randomPicks() {
        // Forty random steps are taken. If picks were uniform over three candidates, the chance of
        // missing one would be about 3·(2/3)^40, under one in a million. isRandom is reset
        // afterwards so later steps go in order again.
        Constant.isRandom = true;
        Set<Music> picked = new HashSet<>();
        for (int i = 0; i < 40; i++) {
            MusicActivity.playNextBackAdapt(1);
            picked.add(Constant.audioExpandObject);
        }
        Constant.isRandom = false;
        return picked;
    }

    @Test
    public void wavResumedFromASecondPlaysToTheEndOfItsDataAndClosesIt() throws Exception {
        File alpha = Host.addSamples("Alpha.wav").get(0);
        // An offset of 1 starts the WAV a second in. Play returns only after the data is used up,
        // leaving no frames and a closed stream.
        Constant.mp.setOffset(1);
        WaveFile.Play(alpha.getPath());
        assertEquals(0, WaveFile.wavFile.getFramesRemaining());
        assertNull(WaveFile.wavFile.getInputStream());
    }
}
