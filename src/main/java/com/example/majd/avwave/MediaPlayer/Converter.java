/*
 * Converts one media file, given by path, into WAV, MP3 or AAC in the device music folder, pulling
 * the audio track out of AVI and MP4-style videos when needed. The caller sets the source with
 * setDataSource, the source format with setFormat or autoSetFormat, and a listener, then calls
 * Convert, which picks one Convert… method from the source and target pair. Each such method picks
 * the output file names on the calling thread, then starts a worker thread that decodes, extracts
 * or encodes, reports each stage to the listener, indexes the result and reports completion.
 * Two-stage conversions go through one fixed temporary WAV in the Avdata folder, deleted once the
 * second stage ends. Worker threads read path, output, tempOutput, bitRate and isVBR from fields
 * as they run, so these must stay unchanged until onConvertFinish arrives.
 */
package com.example.majd.avwave.MediaPlayer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.example.majd.avwave.Constant;
import com.example.majd.avwave.lame.lowlevel.LameDecoder;
import com.example.majd.avwave.lame.lowlevel.LameEncoder;
import com.example.majd.avwave.lame.mp3.MPEGMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class Converter {

    /**
     * Stage codes passed to the listener's onProcessStart and onProcessEnd, so a UI can tell which
     * step of a conversion is running.
     */
    public static final int DECODING = 0;
    public static final int ENCODING = 1;
    public static final int EXTRACT = 2;

    /**
     * Source file path from setDataSource; every conversion reads it on its worker thread.
     */
    private String path;
    /**
     * Final destination chosen by CreateOutputFile; also the file that IndexOutputFile announces
     * to the media scanner.
     */
    private File output = null;
    /**
     * Bits per second; encodeWavToMp3 divides by 1000, so the default 128000 reaches LAME as 128.
     * Setters and overloads change it for all later conversions, not just the next one.
     */
    private int bitRate = 128000;
    private boolean isVBR = false;
    /**
     * Intermediate WAV for two-stage conversions; its name is fixed, so only one exists at a time.
     */
    private File tempOutput = null;
    /**
     * Uses the same codes as Convert's distFormat, MediaPlay's format codes. It stays WAV_FORMAT
     * until setFormat matches something.
     */
    private int currentFormat = MediaPlay.WAV_FORMAT;
    /**
     * Called unconditionally from worker threads, so it must be set before any conversion starts.
     */
    private OnConvertFinishListener finishListener;
    /**
     * Used only to send the media-scan broadcast.
     */
    private Context context;

    /**
     * Creates the Music and Avdata folders if they are missing, so that output and temp files
     * later have a parent directory.
     */
    public Converter(Context context) {

        this.context = context;

        File dir = new File("storage/emulated/0/Music");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        dir = new File("storage/emulated/0/Avdata");
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * distFormat uses the currentFormat codes, but only WAV, MP3 and AAC are handled. Any other
     * target, or a source equal to the target, returns without starting a thread or calling the
     * listener.
     */
    public void Convert(String name, final long millis, int distFormat) {

        // millis is the source duration; each path truncates it to whole seconds before decoding.
        // Example: source MP3 with distFormat AAC goes to ConvertMp3ToAAC.
        switch (distFormat) {

            case MediaPlay.WAV_FORMAT:

                // ANOTHER_VIDEO_FORMAT reuses the MP4 path, which reads the audio track through
                // AudioFromVideo rather than the AVI extractor.
                if (currentFormat == MediaPlay.MP3_FORMAT)
                    ConvertMp3ToWave(name, millis);
                else if (currentFormat == MediaPlay.AAC_FORMAT)
                    ConvertAACToWave(name, millis);
                else if (currentFormat == MediaPlay.MP4_FORMAT)
                    ConvertMp4ToWave(name, millis);
                else if (currentFormat == MediaPlay.AVI_FORMAT)
                    ConvertAviToWave(name, millis);
                else if (currentFormat == MediaPlay.ANOTHER_VIDEO_FORMAT)
                    ConvertMp4ToWave(name, millis);

                break;

            case MediaPlay.MP3_FORMAT:

                if (currentFormat == MediaPlay.WAV_FORMAT)
                    ConvertWaveToMp3(name);
                else if (currentFormat == MediaPlay.AAC_FORMAT)
                    ConvertAACToMp3(name, millis);
                else if (currentFormat == MediaPlay.MP4_FORMAT)
                    ConvertMp4ToMp3(name, millis);
                else if (currentFormat == MediaPlay.AVI_FORMAT)
                    ConvertAviToMp3(name, millis);
                else if (currentFormat == MediaPlay.ANOTHER_VIDEO_FORMAT)
                    ConvertMp4ToMp3(name, millis);

                break;

            case MediaPlay.AAC_FORMAT:

                if (currentFormat == MediaPlay.WAV_FORMAT)
                    ConvertWaveToAAC(name);
                else if (currentFormat == MediaPlay.MP3_FORMAT)
                    ConvertMp3ToAAC(name, millis);
                else if (currentFormat == MediaPlay.MP4_FORMAT)
                    ConvertMp4ToAAC(name, millis);
                else if (currentFormat == MediaPlay.AVI_FORMAT)
                    ConvertAviToAAC(name, millis);
                else if (currentFormat == MediaPlay.ANOTHER_VIDEO_FORMAT)
                    ConvertMp4ToAAC(name, millis);

                break;
        }
    }

    public void ConvertAviToWave(String name, final long millis) {

        // The AVI extractor writes straight into the final .wav, so no temp file is needed here.
        CreateOutputFile(name, ".wav");
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                finishListener.onProcessStart(EXTRACT);
                AviFile.extractSound(path, output, milliToSec(millis));
                // Indexing happens before onProcessEnd, so the file is already announced when the
                // listener hears the stage ended.
                IndexOutputFile();
                finishListener.onProcessEnd(EXTRACT);
                finishListener.onConvertFinish();
            }
        });

        t.setPriority(Thread.MAX_PRIORITY);
        t.start();

    }

    public void ConvertAviToAAC(String name, final long millis) {

        // The first call chooses the final .aac name; the second, with no extension, only resets
        // tempOutput. Since they set different fields, their order does not matter.
        CreateOutputFile(name, ".aac");
        CreateOutputFile(null, null);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                finishListener.onProcessStart(EXTRACT);
                AviFile.extractSound(path, tempOutput, milliToSec(millis));
                finishListener.onProcessEnd(EXTRACT);
                finishListener.onProcessStart(ENCODING);
                // AAC encoding runs only on API 18 and up; on older devices the stages and finish
                // are still reported, but no AAC data is written.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                    encodeWavToAAC(tempOutput);
                IndexOutputFile();
                clearTempFile();
                finishListener.onProcessEnd(ENCODING);
                finishListener.onConvertFinish();
            }
        });

        t.setPriority(Thread.MAX_PRIORITY);
        t.start();

    }

    public void ConvertMp3ToWave(String name, final long millis) {

        CreateOutputFile(name, ".wav");
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                finishListener.onProcessStart(DECODING);
                // The duration in seconds goes to decodeMp3ToWav, which needs it for the WAV
                // header written before any samples.
                decodeMp3ToWav(path, output, milliToSec(millis));
                finishListener.onProcessEnd(DECODING);
                IndexOutputFile();
                finishListener.onConvertFinish();
            }
        });

        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }

    public void ConvertMp3ToAAC(String name, final long millis) {

        CreateOutputFile(null, null);
        CreateOutputFile(name, ".aac");
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                finishListener.onProcessStart(DECODING);
                decodeMp3ToWav(path, tempOutput, milliToSec(millis));
                finishListener.onProcessEnd(DECODING);
                finishListener.onProcessStart(ENCODING);
                // Decoding above runs on any API level, while this encoding step needs API 18.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    encodeWavToAAC(tempOutput);
                }
                finishListener.onProcessEnd(ENCODING);
                IndexOutputFile();
                // The temp WAV is deleted only after encoding has read it and the output has been
                // indexed.
                clearTempFile();
                finishListener.onConvertFinish();
            }
        });

        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }

    public void ConvertWaveToMp3(String name) {

        CreateOutputFile(name, ".mp3");
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                finishListener.onProcessStart(ENCODING);
                // The source is read directly as a WAV, so no temp file is involved.
                encodeWavToMp3(new File(path));
                IndexOutputFile();
                finishListener.onProcessEnd(ENCODING);
                finishListener.onConvertFinish();
            }
        });

        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }

    /**
     * Stores bitrate and VBR in fields before delegating, so they also apply to any later MP3
     * conversion.
     */
    public void ConvertWaveToMp3(String name, int bitrate, boolean isVBR) {
        bitRate = bitrate;
        this.isVBR = isVBR;
        ConvertWaveToMp3(name);
    }

    public void ConvertAACToMp3(String name, final long millis) {

        CreateOutputFile(name, ".mp3");
        CreateOutputFile(null, null);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                finishListener.onProcessStart(DECODING);
                // The AAC decoder takes seconds as an int, so the long from milliToSec is narrowed
                // here.
                decodeAACToWav(path, tempOutput.getAbsolutePath(), (int) milliToSec(millis));
                finishListener.onProcessEnd(DECODING);
                finishListener.onProcessStart(ENCODING);
                encodeWavToMp3(tempOutput);
                clearTempFile();
                IndexOutputFile();
                finishListener.onProcessEnd(ENCODING);
                finishListener.onConvertFinish();
            }
        });

        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }

    public void ConvertMp4ToMp3(String name, final long millis) {

        CreateOutputFile(name, ".mp3");
        CreateOutputFile(null, null);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                finishListener.onProcessStart(DECODING);
                // Decoding needs API 16; below that the temp file is never filled, yet MP3
                // encoding is still attempted on it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    decodeMp4ToWav(path, tempOutput.getAbsolutePath(), (int) milliToSec(millis));
                finishListener.onProcessEnd(DECODING);
                finishListener.onProcessStart(ENCODING);
                encodeWavToMp3(tempOutput);
                clearTempFile();
                IndexOutputFile();
                finishListener.onProcessEnd(ENCODING);
                finishListener.onConvertFinish();
            }
        });

        t.setPriority(Thread.MAX_PRIORITY);
        t.start();

    }

    public void ConvertAviToMp3(String name, final long millis) {

        CreateOutputFile(name, ".mp3");
        CreateOutputFile(null, null);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                finishListener.onProcessStart(EXTRACT);
                // The same extractor as ConvertAviToWave, but aimed at the temp file so it can be
                // re-encoded to MP3 afterwards.
                AviFile.extractSound(path, tempOutput, milliToSec(millis));
                finishListener.onProcessEnd(EXTRACT);
                finishListener.onProcessStart(ENCODING);
                encodeWavToMp3(tempOutput);
                clearTempFile();
                IndexOutputFile();
                finishListener.onProcessEnd(ENCODING);
                finishListener.onConvertFinish();
            }
        });

        t.setPriority(Thread.MAX_PRIORITY);
        t.start();

    }

    /**
     * Sets the shared bitRate used by encodeWavToAAC, then runs the normal MP3-to-AAC path.
     */
    public void ConvertMp3ToAAC(String name, long millis, int bitRate) {
        this.bitRate = bitRate;
        ConvertMp3ToAAC(name, millis);
    }

    public void ConvertWaveToAAC(String name, int bitRate) {
        this.bitRate = bitRate;
        ConvertWaveToAAC(name);
    }

    /**
     * encodeWavToAAC is guarded for API 18; on older devices only the listener calls and indexing
     * happen.
     */
    public void ConvertWaveToAAC(String name) {

        CreateOutputFile(name, ".aac");
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                finishListener.onProcessStart(ENCODING);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                    encodeWavToAAC(new File(path));
                IndexOutputFile();
                finishListener.onProcessEnd(ENCODING);
                finishListener.onConvertFinish();
            }
        });

        t.setPriority(Thread.MAX_PRIORITY);
        t.start();

    }

    public void ConvertAACToWave(String name, final long millis) {

        CreateOutputFile(name, ".wav");
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                finishListener.onProcessStart(DECODING);
                // Decodes straight into the final .wav path; no temp stage.
                decodeAACToWav(path, output.getAbsolutePath(), (int) milliToSec(millis));
                IndexOutputFile();
                finishListener.onProcessEnd(DECODING);
                finishListener.onConvertFinish();
            }
        });

        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }

    public void ConvertMp4ToWave(String name, final long millis) {
        CreateOutputFile(name, ".wav");
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                finishListener.onProcessStart(DECODING);
                // AudioFromVideo needs API 16, so on older devices the .wav is indexed without
                // being written.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    decodeMp4ToWav(path, output.getAbsolutePath(), (int) milliToSec(millis));
                IndexOutputFile();
                finishListener.onProcessEnd(DECODING);
                finishListener.onConvertFinish();
            }
        });

        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }

    public void ConvertMp4ToAAC(String name, final long millis) {

        CreateOutputFile(null, null);
        CreateOutputFile(name, ".aac");
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                finishListener.onProcessStart(DECODING);
                // Both stages share the API 18 guard, so on older devices neither the temp file
                // nor the AAC is produced.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                    decodeMp4ToWav(path, tempOutput.getAbsolutePath(), (int) milliToSec(millis));
                finishListener.onProcessEnd(DECODING);
                finishListener.onProcessStart(ENCODING);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                    encodeWavToAAC(tempOutput);
                IndexOutputFile();
                clearTempFile();
                finishListener.onProcessEnd(ENCODING);
                finishListener.onConvertFinish();
            }
        });

        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void encodeWavToAAC(File inputWavFile) {

        // If the WAV cannot be opened, the method returns before creating an encoder, leaving the
        // output unwritten.
        WaveFile wf = null;
        try {
            wf = WaveFile.open(inputWavFile);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // The sample rate, channel count and bit depth come from the WAV header, so the AAC
        // matches the source layout; only the bitrate comes from this object.
        AACEncoder encoder = new AACEncoder(bitRate, (int) wf.getSampleRate(), wf.getNumChannels(), wf.getBitsPerSample());
        encoder.setOutputPath(output.getAbsolutePath());
        // prepare must come before encode. stop runs even after an IOException, so the encoder is
        // always stopped once prepared.
        encoder.prepare();
        try {
            encoder.encode(wf.getInputStream(), (int) wf.getSampleRate());
        } catch (IOException e) {
            e.printStackTrace();
        }
        encoder.stop();

    }

    private void decodeAACToWav(String inputAACFilePath, String outputPath, int sec) {


        AACDecoder decoder = new AACDecoder();
        decoder.setOutputPath(outputPath);
        // Decoding needs API 16; below that only the output path is set and nothing is written.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            decoder.decode(inputAACFilePath, sec);

    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void decodeMp4ToWav(String inputPath, String outputPath, int sec) {

        // sec is handed to AudioFromVideo together with both paths; start runs the extraction.
        AudioFromVideo afv = new AudioFromVideo(inputPath, outputPath, sec);
        afv.start();
    }

    private void encodeWavToMp3(File inputWavFile) {

        try {

            WaveFile wavFile = WaveFile.open(inputWavFile);
            // This local stream shadows the field of the same name, which is why the File is
            // reached as this.output.
            FileOutputStream output = new FileOutputStream(this.output);
            // Example: bitRate 128000 becomes 128 here. The mode is fixed to STEREO, while the
            // channel count, rate and bit depth come from the WAV header.
            LameEncoder encoder = new LameEncoder(wavFile.getNumChannels(), (int) wavFile.getSampleRate(), wavFile.getBitsPerSample(), bitRate / 1000, MPEGMode.STEREO, 1, isVBR, false);
            // PCM is read 1152 bytes at a time, and each chunk's encoded bytes go to the 2048-byte
            // mp3buffer, whose count tells how much to write.
            byte[] buffer = new byte[1152];
            byte[] mp3buffer = new byte[2048];
            int bytesRead = 0;
            while (bytesRead != -1) {
                bytesRead = wavFile.getInputStream().read(buffer, 0, buffer.length);
                int bytesEncoded = encoder.encodeBuffer(buffer, 0, bytesRead, mp3buffer);
                output.write(mp3buffer, 0, bytesEncoded);
            }
            // The encoder, the MP3 stream and the WAV input are closed in that order once reading
            // reaches end of stream.
            encoder.close();
            output.close();
            wavFile.getInputStream().close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void decodeMp3ToWav(String inputPath, File output, long sec) {

        try {

            LameDecoder d = new LameDecoder(inputPath);
            // The buffer is sized by the decoder, so each decode call fills one full frame's worth
            // of PCM.
            ByteBuffer buffer = ByteBuffer.allocate(d.getOutputBufferSize());
            FileOutputStream fos = new FileOutputStream(output);
            // The header goes out before any samples, with the decoder's rate and channels, 16-bit
            // depth, and the duration sec, the only length known at this point.
            WaveFile.writeHeader(fos, d.getSampleRate(), d.getChannels(), 16, sec);
            // decode returns false when no more frames remain, which ends the loop.
            while (d.decode(buffer)) {
                fos.write(buffer.array());
            }
            d.close();
            fos.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Without an extension this sets the temp file; otherwise it picks a free name in the music folder.
    private void CreateOutputFile(String name, String extension) {

        if (extension == null) {
            // A fixed name means every two-stage conversion reuses and overwrites the same temp
            // file.
            String path = "storage/emulated/0/Avdata/%ly$temp";
            tempOutput = new File(path);
            return;
        }

        String path = "storage/emulated/0/Music/";
        // Example: name "song", ".mp3" gives song.mp3. If that exists, "song (0).mp3" is tried,
        // then "song (1).mp3", until a free name is found.
        output = new File(path + "/" + name + extension);
        int i = 0;
        while (output.exists()) {
            output = new File(path + "/" + name + " (" + i + ")" + extension);
            i++;
        }

    }

    /**
     * Always announces the final output, never the temp file, so the media library picks up the
     * new file.
     */
    private void IndexOutputFile() {

        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(output);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);

    }

    private void clearTempFile() {
        // The boolean result of delete is ignored, so a failed delete goes unnoticed.
        tempOutput.delete();
    }

    /**
     * Must be called before Convert; the worker threads read this field when they run.
     */
    public void setDataSource(String input) {
        path = input;
    }

    /**
     * Integer division truncates: 2999 ms gives 2 seconds.
     */
    private long milliToSec(long milli) {
        return milli / 1000;
    }

    public void setOnConvertFinishListener(OnConvertFinishListener listener) {
        finishListener = listener;
    }

    /**
     * Acts only when Constant.isAudio is true. It prefers the audio object's format, falls back to
     * the video object, and leaves currentFormat unchanged if both are null.
     */
    public void autoSetFormat() {
        if (Constant.isAudio) {
            if (Constant.audioExpandObject != null) {
                setFormat(Constant.audioExpandObject.getFormat());
            } else if (Constant.videoExpandObject != null)
                setFormat(Constant.videoExpandObject.getFormat());
        }
    }

    /**
     * format must not be null. The exact MIME types are tested before the "video/" prefix, so
     * "video/mp4" maps to MP4, while e.g. "video/x-matroska" maps to ANOTHER_VIDEO_FORMAT. Any
     * other string keeps the previous format.
     */
    public void setFormat(String format) {

        if (format.equals("audio/x-wav"))
            currentFormat = MediaPlay.WAV_FORMAT;
        else if (format.equals("audio/mpeg"))
            currentFormat = MediaPlay.MP3_FORMAT;
        else if (format.equals("audio/mp4"))
            currentFormat = MediaPlay.AAC_FORMAT;
        else if (format.equals("video/avi"))
            currentFormat = MediaPlay.AVI_FORMAT;
        else if (format.equals("video/mp4"))
            currentFormat = MediaPlay.MP4_FORMAT;
        else if (format.startsWith("video/"))
            currentFormat = MediaPlay.ANOTHER_VIDEO_FORMAT;
    }

    /**
     * In bits per second, used by both the MP3 and AAC encoders until changed again.
     */
    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    /**
     * Sets both MP3 encoder options at once; they persist across later conversions.
     */
    public void setData(int bitRate, boolean isVbr) {

        this.bitRate = bitRate;
        this.isVBR = isVbr;
    }

    /**
     * Every callback runs on the conversion's worker thread, not on the thread that called
     * Convert. The process argument is one of DECODING, ENCODING or EXTRACT.
     */
    public interface OnConvertFinishListener {
        void onConvertFinish();

        void onProcessStart(int process);

        void onProcessEnd(int process);
    }
}
