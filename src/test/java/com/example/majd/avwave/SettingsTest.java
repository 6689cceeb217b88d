/*
 * Robolectric tests of the settings screen opened from the music menu. Helpers find a preference's
 * row by key in the preference ListView and scroll it into view, then tap it, read its summary or
 * switch, or touch its speed slider. Each test checks the three places a setting lives: the
 * Constant field the app reads, the default SharedPreferences, and the row's widget. Reset must
 * restore all three, and the two video end-of-playback switches must turn each other off.
 */
package com.example.majd.avwave;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends Host {

    /**
     * The settings activity, its preference list and the default SharedPreferences, set up again
     * before each test.
     */
    private Activity settings;
    private ListView list;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        MusicActivity music = Host.startMusic();
        shadowOf(music).clickMenuItem(R.id.menuSettings);
        settings = Host.next(music);
        list = settings.findViewById(android.R.id.list);
        prefs = PreferenceManager.getDefaultSharedPreferences(settings);
    }

    /** The row of the preference with that key, scrolled into view. */
    private View row(String key) {
        // Scans the adapter's Preference items in order. setSelection plus a short idle lays the
        // row out, and subtracting the first visible position turns the adapter position into a
        // child index: position 9 with 6 first visible is child 3. An unknown key fails the test
        // with that key as the message.
        for (int i = 0; i < list.getCount(); i++)
            if (key.equals(((Preference) list.getItemAtPosition(i)).getKey())) {
                list.setSelection(i);
                Host.idle(20);
                return list.getChildAt(i - list.getFirstVisiblePosition());
            }
        throw new AssertionError(key);
    }

    private void tap(String key) {
        View row = row(key);
        // The position is read back from the view so the click reports the row's real adapter
        // position. The idle(0) then runs what the click posted.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, position);
        Host.idle(0);
    }

    private String summary(String key) {
        return ((TextView) row(key).findViewById(android.R.id.summary)).getText().toString();
    }

    private boolean checked(String key) {
        return ((Switch) row(key).findViewById(android.R.id.switch_widget)).isChecked();
    }

    /** Touches the speed slider of that row at the given fraction of its track, as a finger would. */
    private void slide(String key, float fraction) {
        SeekBar bar = row(key).findViewById(android.R.id.progress);
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        // x is in window coordinates: the bar's left edge, plus its left padding, plus the
        // fraction of the track between the paddings, so 0.8 lands four fifths along. y is the
        // bar's vertical centre.
        float x = at[0] + bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        float y = at[1] + bar.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        // Down and up come 50 ms apart at the same point and are sent through the activity, so
        // normal touch dispatch reaches the SeekBar.
        settings.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        settings.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        Host.idle(20);
    }

    @Test
    public void switchesAndSpeedSlidersChangeAndPersistThenResetAndAbout() {
        tap("play_in_background");
        assertTrue(Constant.musicInBackground);
        assertTrue(prefs.getBoolean("play_in_background", false));
        assertTrue(checked("play_in_background"));

        // The speed is stored as a slider step. The asserted pairs are step 2 = 0.9x, step 3 =
        // 1.0x (the default) and step 8 = 1.5x.
        assertEquals("1.0x", summary("audio_playSpeed"));
        slide("audio_playSpeed", 0.8f);
        assertEquals(1.5, Constant.playSpeed, 1e-9);
        assertEquals(8, prefs.getInt("audio_playSpeed", -1));
        assertEquals("1.5x", summary("audio_playSpeed"));
        slide("video_playSpeed", 0.2f);
        assertEquals(0.9, Constant.vPlaySpeed, 1e-9);
        assertEquals(2, prefs.getInt("video_playSpeed", -1));

        // Reset asks first, and its positive button restores the defaults.
        tap("reset_settings");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(0);
        assertEquals("Settings restored to their defaults", ShadowToast.getTextOfLatestToast());
        assertFalse(Constant.musicInBackground);
        assertFalse(prefs.getBoolean("play_in_background", true));
        assertFalse(checked("play_in_background"));
        assertEquals(1.0, Constant.playSpeed, 1e-9);
        assertEquals(3, prefs.getInt("audio_playSpeed", -1));
        assertEquals("1.0x", summary("audio_playSpeed"));
        assertEquals(3, prefs.getInt("video_playSpeed", -1));

        tap("about_pref");
        Activity about = Host.next(settings);
        // The About row opens AppInfo, whose text shows the app name and version.
        assertEquals(AppInfo.class, about.getClass());
        assertEquals("AV Wave 1.0", ((TextView) about.findViewById(R.id.delete_clear_textView)).getText().toString());
    }

    @Test
    public void videoAutoNextAndAutoRepeatExcludeEachOther() {
        tap("video_auto_play");
        assertTrue(Constant.autoVideoPlayNext);
        // Turning repeat on turns auto-next off in Constant, in the switch and in the stored
        // preference. Turning auto-next back on does the same to repeat.
        tap("video_auto_repeat");
        assertTrue(Constant.isVideoAutoRepeat);
        assertFalse(Constant.autoVideoPlayNext);
        assertFalse(checked("video_auto_play"));
        assertFalse(prefs.getBoolean("video_auto_play", true));
        tap("video_auto_play");
        assertTrue(Constant.autoVideoPlayNext);
        assertFalse(Constant.isVideoAutoRepeat);
        assertFalse(prefs.getBoolean("video_auto_repeat", true));
    }
}
