/*
 * Robolectric tests that check the media readers and the trim writers on sample files read from
 * Host.SAMPLES. The first test patches or cuts sample bytes and expects each damaged WAV or AVI
 * file to be refused with a FileException. The second test checks how seconds become frames and
 * that a trim running past the last frame stops at the end. Damaged copies are built with with()
 * and Arrays.copyOf, then saved with write() into files that the TemporaryFolder rule creates and
 * deletes for each test.
 */
package com.example.majd.avwave;

import com.example.majd.avwave.AudioTrim.CheapAAC;
import com.example.majd.avwave.AudioTrim.CheapMP3;
import com.example.majd.avwave.AudioTrim.CheapWAV;
import com.example.majd.avwave.AudioTrim.Util;
import com.example.majd.avwave.MediaPlayer.AviFile;
import com.example.majd.avwave.MediaPlayer.FileException;
import com.example.majd.avwave.MediaPlayer.WaveFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

@RunWith(RobolectricTestRunner.class)
public class MediaFileTest extends Host {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static byte[] sample(String name) throws Exception {
        return Files.readAllBytes(new File(Host.SAMPLES, name).toPath());
    }

    /**
     * Works on a clone, so the same sample array can feed every bad variant. Each character
     * becomes one byte, so the text is written as ASCII. It throws if the text runs past the end
     * of the array.
     */
    private static byte[] with(byte[] b, int at, String text) {
        byte[] c = b.clone();
        for (int i = 0; i < text.length(); i++)
            c[at + i] = (byte) text.charAt(i);
        return c;
    }

    private File write(byte[] b) throws Exception {
        File f = tmp.newFile();
        Files.write(f.toPath(), b);
        return f;
    }

    @Test
    public void wavAndAviReadersRefuseMalformedFiles() throws Exception {
        byte[] wav = sample("Alpha.wav");
        // Cut short, wrong RIFF id, wrong type, no fmt chunk, data before fmt, no channels.
        for (byte[] bad : new byte[][]{Arrays.copyOf(wav, 8), with(wav, 0, "RIFX"), with(wav, 8, "AVI "),
                Arrays.copyOf(wav, 12), with(wav, 12, "data"), with(wav, 22, "\0\0")}) {
            File f = write(bad);
            assertThrows(FileException.class, () -> WaveFile.open(f));
        }
        byte[] avi = sample("Echo.avi");
        // Cut short, wrong RIFF id, wrong type, no LIST, no hdrl, no avih.
        for (byte[] bad : new byte[][]{Arrays.copyOf(avi, 8), with(avi, 0, "RIFX"), with(avi, 8, "WAVE"),
                with(avi, 12, "JUNK"), with(avi, 20, "movi"), with(avi, 24, "strh")}) {
            File f = write(bad);
            assertThrows(FileException.class, () -> AviFile.openAviFile(f));
        }
    }

    @Test
    public void trimRangeRoundsToFramesAndStopsAtTheEnd() throws Exception {
        // Expected values are consistent with rounding to the nearest frame: 44100 / 1152 = 38.28
        // gives 38, and 8000 / 1024 = 7.81 gives 8.
        assertEquals(38, Util.secondsToFrames(1, 44100, 1152));
        assertEquals(8, Util.secondsToFrames(1, 8000, 1024));
        assertEquals(0, Util.secondsToFrames(0, 8000, 1024));

        // Alpha has 24000 samples: from frame 20 (sample 20480) only 3520 are left.
        CheapWAV wav = new CheapWAV();
        wav.ReadFile(new File(Host.SAMPLES, "Alpha.wav"));
        File out = tmp.newFile();
        // Ten frames from frame 20 would be 10240 samples, but only 24000 - 20480 = 3520 remain,
        // so the written file holds just that remainder.
        wav.WriteFile(out, 20, 10);
        assertEquals(3520, WaveFile.open(out).getNumFrames());
        // The reader is closed through a static call on the class, not on the object returned by
        // open.
        WaveFile.close();

        // Bravo has 116 audio frames.
        CheapMP3 mp3 = new CheapMP3();
        mp3.ReadFile(new File(Host.SAMPLES, "Bravo.mp3"));
        File all = tmp.newFile();
        // Frames 110 to 129 are asked for, but only 110 to 115 exist, so the output must match a
        // six-frame request byte for byte.
        mp3.WriteFile(out, 110, 20);
        mp3.WriteFile(all, 110, 6);
        assertArrayEquals(Files.readAllBytes(all.toPath()), Files.readAllBytes(out.toPath()));

        // Charlie has 131 AAC frames.
        CheapAAC aac = new CheapAAC();
        aac.ReadFile(new File(Host.SAMPLES, "Charlie.m4a"));
        aac.WriteFile(out, 125, 20);
        aac.WriteFile(all, 125, 6);
        // The AAC outputs are compared by the duration Host.durationMs reports, not by their
        // bytes.
        assertEquals(Host.durationMs(all, "m4a"), Host.durationMs(out, "m4a"));
    }
}
