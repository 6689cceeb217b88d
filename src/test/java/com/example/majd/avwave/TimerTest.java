/*
 * Robolectric tests of the sleep timer. A duration is set on the selection screen and tracks are
 * picked in a chosen order; the Timer activity then loops those tracks until the set time has run.
 * The static helpers select, start, shown and click form the path through both screens. The tests
 * follow time through Host.idle, audio focus changes, pause, seek, recreation, an unreadable file
 * and the visualizer. They check the song name, the elapsed-time text, Timer.Songs and whether the
 * activity finishes.
 */
package com.example.majd.avwave;

import android.media.AudioManager;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;

import static com.example.majd.avwave.ExpandedPlayerTest.pixels;
import static com.example.majd.avwave.ExpandedPlayerTest.text;
import static com.example.majd.avwave.ExpandedPlayerTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ExpandedPlayerTest.Capture.class)
public class TimerTest extends Host {

    /**
     * Adds three samples and opens the timer selection screen from the music menu.
     */
    static TimerSelection select() throws Exception {
        Host.addSamples("Alpha.wav", "Bravo.mp3", "Charlie.m4a");
        MusicActivity music = Host.startMusic();
        shadowOf(music).clickMenuItem(R.id.menuTimer);
        return Host.next(music);
    }

    /** Picks the Tracks rows in the given order and starts the timer with the duration set. */
    static Timer start(TimerSelection selection, int... rows) {
        ListView list = selection.findViewById(R.id.timer_select_listView);
        // Rows are clicked in the order given, and that is the play order: rows 2 and 1 play
        // Charlie, then Bravo.
        for (int row : rows)
            list.performItemClick(list.getChildAt(row), row, row);
        selection.findViewById(R.id.timer_select_start).performClick();
        assertTrue(selection.isFinishing());
        return Host.next(selection);
    }

    /**
     * Reads the hour, minute and second fields as they are drawn, unpadded, such as "0:1:0" for
     * the one-minute default.
     */
    static String shown(View root) {
        return text(root, R.id.hour_text) + ":" + text(root, R.id.minute_text) + ":" + text(root, R.id.second_text);
    }

    static void click(View root, int id, int times) {
        for (int i = 0; i < times; i++)
            root.findViewById(id).performClick();
    }

    @Test
    public void timerLoopsTheChosenSongsPausesSeeksAndEndsWhenTimeIsUp() throws Exception {
        TimerSelection selection = select();
        // Five seconds added to the one-minute default give 65 s, the 00:01:05 shown when the
        // timer ends.
        click(selection.getWindow().getDecorView(), R.id.second_up, 5);
        Timer timer = start(selection, 2, 1);
        View root = timer.getWindow().getDecorView();
        assertEquals("Charlie", text(root, R.id.songName_timer));
        assertEquals("0:03", text(root, R.id.full_length_timer));
        // Charlie lasts 3 s, so after 3.1 s the next picked track plays, and after another 3.1 s
        // the list wraps back to Charlie.
        Host.idle(3100);
        assertEquals("Bravo", text(root, R.id.songName_timer));
        Host.idle(3100);
        assertEquals("Charlie", text(root, R.id.songName_timer));

        View pause = timer.findViewById(R.id.timer_relative_button);
        AudioManager audio = timer.getSystemService(AudioManager.class);
        // The listener registered with the AudioManager is called directly to simulate focus
        // changes.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        // A transient loss pauses without abandoning focus, and a gain resumes.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals(timer.getString(R.string.resume), text(root, R.id.pause_res_text));
        assertNotEquals(focus, shadowOf(audio).getLastAbandonedAudioFocusListener());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(timer.getString(R.string.pause), text(root, R.id.pause_res_text));
        // While paused by a focus loss, one click resumes and a second click pauses again.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        pause.performClick();
        assertEquals(timer.getString(R.string.pause), text(root, R.id.pause_res_text));
        pause.performClick();
        assertEquals(timer.getString(R.string.resume), text(root, R.id.pause_res_text));
        String elapsed = text(root, R.id.timer_timer);
        // Paused time does not count: the elapsed text and the song stay the same over 5 s.
        Host.idle(5000);
        assertEquals(elapsed, text(root, R.id.timer_timer));
        assertEquals("Charlie", text(root, R.id.songName_timer));
        pause.performClick();
        assertEquals(timer.getString(R.string.pause), text(root, R.id.pause_res_text));

        SeekBar bar = timer.findViewById(R.id.seekBar_timer);
        // Touching at 70 % of the bar's width seeks near the end of Charlie's 3 s, so within 1.1 s
        // Bravo plays.
        touch(bar, bar.getWidth() * 0.7f, bar.getWidth() * 0.7f);
        Host.idle(1100);
        assertEquals("Bravo", text(root, R.id.songName_timer));

        // Counted time before this line is 3.1 + 3.1 + 1.1 = 7.3 s. After 55 s more that is 62.3
        // s, short of 65 s; after 3 s more it is 65.3 s and the timer ends.
        Host.idle(55000);
        assertFalse(timer.isFinishing());
        Host.idle(3000);
        assertTrue(timer.isFinishing());
        assertEquals("00:01:05", text(root, R.id.timer_timer));
    }

    @Test
    public void aRecreatedTimerLeavesNoOldPlayerOrCountdownAndAnUnreadableSongEndsIt() throws Exception {
        TimerSelection selection = select();
        // ShadowMediaPlayer throws this IOException when Bravo's path is given as a data source,
        // which makes the second track unreadable.
        ShadowMediaPlayer.addException(DataSource.toDataSource(new File(Host.MUSIC, "Bravo.mp3").getAbsolutePath()),
                new IOException());
        Timer timer = start(selection, 2, 1);
        View old = timer.getWindow().getDecorView();
        Host.idle(1000);
        String elapsed = text(old, R.id.timer_timer);
        // The activity is recreated after 1 s, keeping a reference to the old decor view. Its
        // texts must not change afterwards, which shows the old countdown and player no longer
        // run.
        timer.recreate();
        Host.idle(2500);
        assertEquals(elapsed, text(old, R.id.timer_timer));
        assertEquals("Charlie", text(old, R.id.songName_timer));
        // By 3.5 s after recreation, more than Charlie's 3 s, Timer.Songs is empty: the unreadable
        // Bravo has ended the timer.
        Host.idle(1000);
        assertTrue(Timer.Songs.isEmpty());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void visualizerDrawsTheCapturedSpectrumAndCancelCloses() throws Exception {
        // NATIVE graphics mode makes drawing produce real pixels for ExpandedPlayerTest.pixels to
        // count.
        ShadowChoreographer.setPaused(true);
        Timer timer = start(select(), 1);
        Host.idle(100);
        View view = timer.findViewById(R.id.visualizerView_timer);
        // There are no spectrum pixels before a capture. After ExpandedPlayerTest.capture(), more
        // than 100 pixels have FFT_COLOR.
        assertEquals(0, pixels(view, ExpandedPlayerTest.FFT_COLOR));
        ExpandedPlayerTest.capture();
        assertTrue(pixels(view, ExpandedPlayerTest.FFT_COLOR) > 100);

        // Cancel finishes the activity and clears Timer.Songs.
        timer.findViewById(R.id.cancel_timer).performClick();
        assertTrue(timer.isFinishing());
        assertTrue(Timer.Songs.isEmpty());
    }

    @Test
    public void durationButtonsWrapAndKeepAtLeastOneMinute() throws Exception {
        TimerSelection selection = select();
        View root = selection.getWindow().getDecorView();
        // Hours wrap between 0 and 3 in both directions.
        assertEquals("0:1:0", shown(root));
        click(root, R.id.hour_down, 1);
        assertEquals("3:1:0", shown(root));
        click(root, R.id.hour_up, 1);
        assertEquals("0:1:0", shown(root));
        // While the hour is 0, minutes wrap between 1 and 59, so the total never drops below one
        // minute. With hour 1, minute 0 is allowed, and 60 ups bring it back to 0.
        click(root, R.id.minute_down, 1);
        assertEquals("0:59:0", shown(root));
        click(root, R.id.minute_up, 1);
        assertEquals("0:1:0", shown(root));
        click(root, R.id.hour_up, 1);
        click(root, R.id.minute_down, 1);
        assertEquals("1:0:0", shown(root));
        click(root, R.id.minute_up, 60);
        assertEquals("1:0:0", shown(root));
        // Dropping the hour to 0 while minutes are 0 raises the minutes to 1.
        click(root, R.id.hour_down, 1);
        assertEquals("0:1:0", shown(root));
        // Six long clicks on minute_up come back to 1 minute.
        for (int i = 0; i < 6; i++)
            root.findViewById(R.id.minute_up).performLongClick();
        assertEquals("0:1:0", shown(root));

        // Seconds wrap between 0 and 59, by click and by long click.
        click(root, R.id.second_down, 1);
        assertEquals("0:1:59", shown(root));
        click(root, R.id.second_up, 1);
        assertEquals("0:1:0", shown(root));
        root.findViewById(R.id.second_down).performLongClick();
        assertEquals("0:1:59", shown(root));
        root.findViewById(R.id.second_up).performLongClick();
        assertEquals("0:1:0", shown(root));
        root.findViewById(R.id.minute_down).performLongClick();
        assertEquals("0:59:0", shown(root));

        // Start with no tracks picked only shows a toast and keeps the screen open.
        selection.findViewById(R.id.timer_select_start).performClick();
        assertEquals(selection.getString(R.string.noSelectedItems), ShadowToast.getTextOfLatestToast());
        assertFalse(selection.isFinishing());
    }
}
