package com.example.majd.avwave.MediaPlayer;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Writes the first audio track of a media file (a video such as MP4, or an AAC file) to a WAV
 * file, decoded to 16-bit PCM by the platform's MediaCodec.
 */
public class AudioFromVideo {

    private static final long TIMEOUT_US = 10000;
    /**
     * Rounds of TIMEOUT_US in a row without progress after which a stalled codec is given up on.
     */
    private static final int MAX_IDLE = 500;

    private final String videoPath;
    private final String wavPath;
    private final int sec;

    /**
     * sec is the duration the WAV header announces, as in WaveFile.writeHeader.
     */
    public AudioFromVideo(String videoPath, String wavPath, int sec) {
        this.videoPath = videoPath;
        this.wavPath = wavPath;
        this.sec = sec;
    }

    /**
     * Does the whole extraction on the calling thread. A failure is printed, as Converter does for
     * its other steps.
     */
    public void start() {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;
        try {
            extractor.setDataSource(videoPath);
            MediaFormat format = null;
            for (int i = 0; i < extractor.getTrackCount() && format == null; i++) {
                if (extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                    extractor.selectTrack(i);
                    format = extractor.getTrackFormat(i);
                }
            }
            if (format == null) {
                throw new IOException("No audio track in " + videoPath);
            }
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, 0);
            codec.start();
            try (FileOutputStream out = new FileOutputStream(wavPath)) {
                decode(extractor, codec, out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            extractor.release();
            if (codec != null) {
                codec.release();
            }
        }
    }

    private void decode(MediaExtractor extractor, MediaCodec codec, FileOutputStream out) throws IOException {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean inputDone = false;
        boolean headerWritten = false;
        byte[] chunk = new byte[0];
        int idle = 0;
        while (idle++ < MAX_IDLE) {
            if (!inputDone) {
                int index = codec.dequeueInputBuffer(TIMEOUT_US);
                if (index >= 0) {
                    idle = 0;
                    int size = extractor.readSampleData(codec.getInputBuffer(index), 0);
                    inputDone = size < 0;
                    if (inputDone) {
                        codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    } else {
                        codec.queueInputBuffer(index, 0, size, extractor.getSampleTime(), 0);
                        extractor.advance();
                    }
                }
            }
            int index = codec.dequeueOutputBuffer(info, TIMEOUT_US);
            if (index < 0) {
                continue;
            }
            idle = 0;
            if (!headerWritten) {
                // The decoder's own format: it can differ from the track's, e.g. HE-AAC doubles
                // the rate.
                MediaFormat format = codec.getOutputFormat();
                WaveFile.writeHeader(out, format.getInteger(MediaFormat.KEY_SAMPLE_RATE),
                        format.getInteger(MediaFormat.KEY_CHANNEL_COUNT), 16, sec);
                headerWritten = true;
            }
            ByteBuffer buffer = codec.getOutputBuffer(index);
            if (chunk.length < info.size) {
                chunk = new byte[info.size];
            }
            buffer.position(info.offset);
            buffer.get(chunk, 0, info.size);
            out.write(chunk, 0, info.size);
            codec.releaseOutputBuffer(index, false);
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                return;
            }
        }
        throw new IOException("The decoder stopped producing output for " + videoPath);
    }
}
