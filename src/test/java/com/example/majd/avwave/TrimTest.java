/*
 * Robolectric tests of trimming in the editor for WAV, MP3 and M4A samples. For each track the
 * editor is opened, the range set to seconds 1 to 2 and the preview played. The trimmed file's
 * length must then be 1 s within one frame. Too-short and unchanged ranges must be refused with
 * toasts. A second test calls WaveFile.Trim directly with an end past the data.
 */
package com.example.majd.avwave;

import android.widget.ImageButton;

import com.example.majd.avwave.AudioTrim.CheapMP3;
import com.example.majd.avwave.MediaPlayer.WaveFile;
import com.yahoo.mobile.client.android.util.rangeseekbar.RangeSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrimTest extends Host {

    @Test
    public void trimsWavMp3AndM4aToTheSelectedRange() throws Exception {
        Host.addSamples("Alpha.wav", "Bravo.mp3", "Charlie.m4a");
        MusicActivity music = Host.startMusic();
        String[] names = {"Alpha_Trim.wav", "Bravo_Trim.mp3", "Charlie_Trim.m4a"};
        // Format codes passed to ConvertTest.openEditor for each row, in the same order as names.
        int[] formats = {0, 1, 3};
        // Tolerances of one frame in ms, written as samples per frame over samples per ms; for
        // MP3, 1152 / 44.1 ≈ 26.1 ms.
        double[] frameMs = {1024 / 8.0, 1152 / 44.1, 1024 / 44.1};
        Editor editor = null;
        RangeSeekBar<Integer> bar = null;
        for (int row = 0; row < 3; row++) {
            editor = ConvertTest.openEditor(music, row, formats[row]);
            bar = editor.findViewById(R.id.dual_seekBar_editor);
            bar.setSelectedMinValue(1);
            bar.setSelectedMaxValue(2);
            ImageButton play = editor.findViewById(R.id.play_button_editor);
            play.performClick();
            Host.idle(50);
            // The preview starts at the range start, 1000 ms within 100. After 1 s more the button
            // shows the play icon again, so playback stopped at the range end.
            assertEquals(1000, Constant.mp.getCurrentMilliTime(), 100);
            Host.idle(1000);
            assertEquals(R.mipmap.play_ico_white, shadowOf(play.getDrawable()).getCreatedFromResId());

            editor.findViewById(R.id.trim_button_editor).performClick();
            ConvertTest.confirmAndWait();
            File trimmed = new File(Host.MUSIC, names[row]);
            // The byte count times 8 gives bits, and 32 kb/s is 32 bits per ms, so 4000 bytes give
            // 1000 ms.
            long ms = trimmed.length() * 8 / 32;
            // An MP3 decoder drops the first frames (their bit reservoir is cut off): Bravo is 32 kb/s.
            if (row == 1)
                new CheapMP3().ReadFile(trimmed);
            else
                ms = Host.durationMs(trimmed, names[row].substring(names[row].length() - 3));
            assertEquals(1000, ms, frameMs[row]);
        }

        // A minimum equal to the maximum leaves an empty range, refused as too short. The range 0
        // to 3 covers the whole 3 s file, refused as unchanged.
        bar.setSelectedMinValue(2);
        editor.findViewById(R.id.trim_button_editor).performClick();
        assertEquals(editor.getString(R.string.LengthIsTooShort), ShadowToast.getTextOfLatestToast());
        bar.setSelectedMinValue(0);
        bar.setSelectedMaxValue(3);
        editor.findViewById(R.id.trim_button_editor).performClick();
        assertEquals(editor.getString(R.string.noChangesWasFound), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wavTrimEndingPastTheDataStopsAtItsEnd() throws Exception {
        File alpha = Host.addSamples("Alpha.wav").get(0);
        // Trims from second 1 to second 5 of a 3 s file.
        WaveFile.Trim(RuntimeEnvironment.getApplication(), alpha.getPath(), "Alpha", 1, 5);
        // Alpha is 3 s of 8 kHz 16-bit mono: the header and the last 2 s.
        assertEquals(44 + 32000, new File(Host.MUSIC, "Alpha_Trim.wav").length());
    }
}
