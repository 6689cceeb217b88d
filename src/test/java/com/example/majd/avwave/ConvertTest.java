/*
 * Drives the app's audio conversion and video audio extraction end to end under Robolectric and
 * checks the files written to the Music folder. Each test copies samples in through Host, reaches
 * the Editor through openEditor or a VideoExpandActivity through openVideo, and then convert or
 * extract ticks a format checkbox and calls confirmAndWait, which blocks until the progress dialog
 * has closed. Outputs are checked by format: assertWav reads the WAV header and data, assertMp3
 * decodes with LameDecoder, and assertAdts walks the AAC frames. For the m4a and mp4 cases,
 * addAudioTrack is called first so the shadow extractor has PCM to hand back.
 */
package com.example.majd.avwave;

import android.app.Dialog;
import android.content.DialogInterface;
import android.media.AudioTrack;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.example.majd.avwave.MediaPlayer.MediaPlay;
import com.example.majd.avwave.MediaPlayer.WaveFile;
import com.example.majd.avwave.lame.lowlevel.LameDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConvertTest extends Host {

    /** Plays row `row` of the Tracks tab and opens the editor from the expanded player's menu. */
    static Editor openEditor(MusicActivity music, int row, int format) throws Exception {
        ListView list = music.findViewById(R.id.tracks_listView);
        list.performItemClick(list.getChildAt(row), row, row);
        // Waits up to 100 ticks, about 2 s of sleep plus 2 s of looper time, until the shared
        // player reports the expected format and, for any format but 0, its MediaPlayer is
        // playing; the loop stops without failing if that never happens, so a later step fails
        // instead.
        for (int i = 0; i < 100 && !(Constant.mp.getFormat() == format
                && (format == 0 || Constant.mp.getMediaPlayer().isPlaying())); i++)
            tick();
        // Tapping the bottom bar starts the expanded player, which Host.next creates and resumes;
        // its menu then starts the Editor the same way.
        music.findViewById(R.id.playAndInfo_layout).performClick();
        AudioExpandActivity expand = Host.next(music);
        shadowOf(expand).clickMenuItem(R.id.edit);
        return Host.next(expand);
    }

    /**
     * One polling step: 20 ms of real sleep lets background work go on, then 20 ms of main-looper
     * time runs what it posted.
     */
    static void tick() throws InterruptedException {
        Thread.sleep(20);
        Host.idle(20);
    }

    /** Clicks OK in the latest dialog, then waits for the progress dialog it opens to close. */
    static void confirmAndWait() throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The OK click is posted, so the looper has to run before the progress dialog it opens
        // becomes the latest dialog.
        Host.idle(10);
        Dialog progress = ShadowDialog.getLatestDialog();
        // Polls up to 500 ticks, about 10 s of sleep, and the assertion below fails if the
        // progress dialog is still showing.
        for (int i = 0; i < 500 && progress.isShowing(); i++)
            tick();
        assertFalse(progress.isShowing());
    }

    private static void convert(Editor editor, int checkBox, String title) throws Exception {
        // The click toggles the checkbox, so one Editor can be reused across calls by ticking a
        // different checkbox each time; the title typed into the dialog becomes the output's file
        // name in the Music folder.
        editor.findViewById(checkBox).performClick();
        editor.findViewById(R.id.convert_button).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.title_editor_editText)).setText(title);
        confirmAndWait();
    }

    private static void extract(VideoExpandActivity video, int checkBox) throws Exception {
        // The dialog only exists after the menu click has been handled, so the looper runs for 10
        // ms before its checkbox is looked up.
        shadowOf(video).clickMenuItem(R.id.videoExpandMenuExtractAudio);
        Host.idle(10);
        ShadowDialog.getLatestDialog().findViewById(checkBox).performClick();
        confirmAndWait();
        // An extraction counts as finished only once its completion toast has been shown.
        assertEquals(video.getString(R.string.extractCompleted), ShadowToast.getTextOfLatestToast());
    }

    static byte[] pcm(File wav) throws Exception {
        // WaveFile.close() is static and takes no file, so the data bytes are read before it is
        // called.
        byte[] b = WaveFile.open(wav).getInputStream().readAllBytes();
        WaveFile.close();
        return b;
    }

    static void assertWav(File file, int rate, int ms) throws Exception {
        WaveFile wave = WaveFile.open(file);
        WaveFile.close();
        assertEquals(rate, wave.getSampleRate());
        assertEquals(1, wave.getNumChannels());
        // Two bytes per mono frame: for 8000 Hz and 3000 ms this expects 24000 frames and about
        // 48000 data bytes, with a tolerance of rate / 2 = 4000 bytes.
        assertEquals(rate * ms / 1000, wave.getNumFrames());
        assertEquals(rate * ms / 500, pcm(file).length, rate / 2);
    }

    static void assertMp3(File file, int rate, int ms) throws Exception {
        LameDecoder decoder = new LameDecoder(file.getPath());
        decoder.close();
        assertEquals(rate, decoder.getSampleRate());
        assertEquals(1, decoder.getChannels());
        // The duration comes from decoding the whole file in Host.durationMs and must be within
        // 250 ms of ms.
        assertEquals(ms, Host.durationMs(file, "mp3"), 250);
    }

    /** Checks that the file is a run of ADTS frames and that their payloads joined are `payload`. */
    static void assertAdts(File file, byte[] payload) throws Exception {
        byte[] b = Files.readAllBytes(file.toPath());
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        for (int pos = 0, len; pos < b.length; pos += len) {
            // Each frame must start with the ADTS sync bits, 0xFF followed by a byte whose top
            // four bits are set and whose two layer bits are zero; the mask ignores the version
            // bit and the protection-absent bit.
            assertTrue(b[pos] == (byte) 0xFF && (b[pos + 1] & 0xF6) == 0xF0);
            // The 13-bit frame length, header included, spans the low 2 bits of byte 3, all of
            // byte 4 and the top 3 bits of byte 5; a frame of length 135 yields 128 payload bytes
            // after a 7-byte header, which assumes no CRC.
            len = (b[pos + 3] & 3) << 11 | (b[pos + 4] & 0xFF) << 3 | (b[pos + 5] & 0xFF) >> 5;
            joined.write(b, pos + 7, len - 7);
        }
        // The payloads are joined in file order, so a dropped, duplicated or reordered frame makes
        // this comparison fail.
        assertArrayEquals(payload, joined.toByteArray());
    }

    /** The host's extractor serves `pcm` as the audio track; its passthrough codec "decodes" it as is. */
    private static void addAudioTrack(File file, int rate, byte[] pcm) {
        DataSource source = DataSource.toDataSource(file.getAbsolutePath());
        // A small video track is registered first, so the audio track is not the first one the
        // extractor lists for this path.
        ShadowMediaExtractor.addTrack(source, MediaFormat.createVideoFormat("video/avc", 96, 64), new byte[16]);
        ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat("audio/mp4a-latm", rate, 1), pcm);
    }

    private static byte[] tone(int rate, int ms) {
        // Signed 16-bit little-endian mono samples of a 440 Hz sine at amplitude 8000; tone(8000,
        // 2000) gives 16000 samples in 32000 bytes.
        byte[] b = new byte[rate * ms / 1000 * 2];
        for (int i = 0; i < b.length / 2; i++) {
            short s = (short) (8000 * Math.sin(i * 2 * Math.PI * 440 / rate));
            b[2 * i] = (byte) s;
            b[2 * i + 1] = (byte) (s >> 8);
        }
        return b;
    }

    @Test
    public void convertsWavToMp3AndAacAndTheMp3BackToWav() throws Exception {
        File alpha = Host.addSamples("Alpha.wav").get(0);
        MusicActivity music = Host.startMusic();
        Editor editor = openEditor(music, 0, 0);
        ((Spinner) editor.findViewById(R.id.bitrate_spinner)).setSelection(5);  // 128 kb/s VBR
        // Lets the spinner's selection callback run before the conversion starts.
        Host.idle(100);
        convert(editor, R.id.checkbox1_editor, "Round");
        File mp3 = new File(Host.MUSIC, "Round.mp3");
        // The MP3 must keep the source's 8000 Hz mono and its length of about 3 s.
        assertMp3(mp3, 8000, 3000);
        convert(editor, R.id.checkbox2_editor, "Alpha");
        assertAdts(new File(Host.MUSIC, "Alpha.aac"), pcm(alpha));

        // The new MP3 appears in the Tracks tab only after a refresh reads MediaStore again, where
        // it becomes row 1.
        Host.addMedia(mp3, "Tester");
        shadowOf(music).clickMenuItem(R.id.menuRefresh);
        Host.idle(5000);
        // With format 1, openEditor also waits until the MediaPlayer is playing.
        editor = openEditor(music, 1, 1);
        convert(editor, R.id.checkbox1_editor, "Round");
        assertWav(new File(Host.MUSIC, "Round.wav"), 8000, 3000);
    }

    @Test
    public void convertsM4aToWavAndMp3() throws Exception {
        byte[] pcm = tone(44100, 3000);
        addAudioTrack(Host.addSamples("Charlie.m4a").get(0), 44100, pcm);
        Editor editor = openEditor(Host.startMusic(), 0, 3);
        convert(editor, R.id.checkbox1_editor, "Charlie");
        File wav = new File(Host.MUSIC, "Charlie.wav");
        assertWav(wav, 44100, 3000);
        // The WAV's data must be the extractor's PCM byte for byte.
        assertArrayEquals(pcm, pcm(wav));
        convert(editor, R.id.checkbox2_editor, "Charlie");
        assertMp3(new File(Host.MUSIC, "Charlie.mp3"), 44100, 3000);
    }

    /**
     * Opens the video list from the launcher's menu, taps row `row` and returns the video player
     * that the tap starts.
     */
    private static VideoExpandActivity openVideo(int row) {
        MusicActivity music = Host.startMusic();
        shadowOf(music).clickMenuItem(R.id.menuVideo);
        VideoActivity videos = Host.next(music);
        ((ListView) videos.findViewById(R.id.video_listView)).getChildAt(row).performClick();
        return Host.next(videos);
    }

    @Test
    public void extractsMp4AudioToWavMp3AndAac() throws Exception {
        byte[] pcm = tone(8000, 2000);
        addAudioTrack(Host.addSamples("Delta.mp4").get(0), 8000, pcm);
        VideoExpandActivity video = openVideo(0);
        extract(video, R.id.wav_checkbox);
        File wav = new File(Host.MUSIC, "Delta.wav");
        assertWav(wav, 8000, 2000);
        assertArrayEquals(pcm, pcm(wav));
        extract(video, R.id.mp3_checkbox);
        assertMp3(new File(Host.MUSIC, "Delta.mp3"), 8000, 2000);
        extract(video, R.id.aac_checkbox);
        assertAdts(new File(Host.MUSIC, "Delta.aac"), pcm);
    }

    @Test
    public void aacExtractionOfAVideoWithoutSoundEnds() throws Exception {
        // No addAudioTrack here, so the extractor has no track for Delta.mp4; the progress dialog
        // must still close, and no AAC file may be written.
        Host.addSamples("Delta.mp4");
        VideoExpandActivity video = openVideo(0);
        shadowOf(video).clickMenuItem(R.id.videoExpandMenuExtractAudio);
        Host.idle(10);
        ShadowDialog.getLatestDialog().findViewById(R.id.aac_checkbox).performClick();
        confirmAndWait();
        assertFalse(new File(Host.MUSIC, "Delta.aac").exists());
    }

    @Test
    public void extractsAviSoundToWavMp3AndAac() throws Exception {
        Host.addSamples("Echo.avi");
        VideoExpandActivity video = openVideo(0);
        Host.idle(100);
        extract(video, R.id.wav_checkbox);  // while it plays: it goes on from the bar's second
        Host.idle(10);
        // The playback AudioTrack shared through MediaPlay must still be playing after the
        // extraction.
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, MediaPlay.mAudioTrack.getPlayState());
        File wav = new File(Host.MUSIC, "Echo.wav");
        assertWav(wav, 8000, 2000);
        extract(video, R.id.mp3_checkbox);
        assertMp3(new File(Host.MUSIC, "Echo.mp3"), 8000, 2000);
        extract(video, R.id.aac_checkbox);
        // The AVI's AAC payloads must equal the PCM of the WAV extracted from the same file.
        assertAdts(new File(Host.MUSIC, "Echo.aac"), pcm(wav));
    }
}
