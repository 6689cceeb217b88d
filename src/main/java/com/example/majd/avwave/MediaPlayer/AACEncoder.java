package com.example.majd.avwave.MediaPlayer;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Encodes PCM to an AAC-LC file with the platform's MediaCodec encoder. Each encoded frame is
 * written behind a 7-byte ADTS header, which makes the raw stream a playable .aac file.
 */
public class AACEncoder {

    private static final String MIME = MediaFormat.MIMETYPE_AUDIO_AAC;
    private static final long TIMEOUT_US = 10000;
    /**
     * Rounds of TIMEOUT_US in a row without progress after which a stalled codec is given up on.
     */
    private static final int MAX_IDLE = 500;
    /**
     * ADTS stores the sample rate as an index into this list.
     */
    private static final int[] ADTS_RATES =
            {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};

    private final int bitRate;
    private final int sampleRate;
    private final int channels;
    private final int bytesPerSample;
    private String outputPath;
    private MediaCodec codec;
    private FileOutputStream output;

    /**
     * bitsPerSample is the width of the PCM that encode reads; the encoder itself is fed 16 bits.
     */
    public AACEncoder(int bitRate, int sampleRate, int channels, int bitsPerSample) {
        this.bitRate = bitRate;
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.bytesPerSample = (bitsPerSample + 7) / 8;
    }

    public void setOutputPath(String path) {
        outputPath = path;
    }

    /**
     * Opens the output and starts the encoder. A failure is printed; encode then reports that the
     * encoder is not prepared.
     */
    public void prepare() {
        try {
            output = new FileOutputStream(outputPath);
            MediaFormat format = MediaFormat.createAudioFormat(MIME, sampleRate, channels);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
            codec = MediaCodec.createEncoderByType(MIME);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
        } catch (Exception e) {
            e.printStackTrace();
            codec = null;
        }
    }

    /**
     * Encodes interleaved little-endian PCM from pcm until it ends. sampleRate only times the
     * frames.
     */
    public void encode(InputStream pcm, int sampleRate) throws IOException {
        if (codec == null) {
            throw new IOException("The AAC encoder is not prepared");
        }
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        byte[] raw = new byte[0];
        long framesQueued = 0;
        boolean inputDone = false;
        int idle = 0;
        while (idle++ < MAX_IDLE) {
            if (!inputDone) {
                int index = codec.dequeueInputBuffer(TIMEOUT_US);
                if (index >= 0) {
                    idle = 0;
                    ByteBuffer buffer = codec.getInputBuffer(index);
                    // As many whole frames as fit in the buffer once narrowed to 16 bits.
                    int frameBytes = channels * bytesPerSample;
                    int wanted = buffer.remaining() / (2 * channels) * frameBytes;
                    if (raw.length < wanted) {
                        raw = new byte[wanted];
                    }
                    int frames = read(pcm, raw, wanted) / frameBytes;
                    // Keeps the top two bytes of each sample; 8-bit samples are unsigned.
                    for (int i = 0; i < frames * frameBytes; i += bytesPerSample) {
                        buffer.put(bytesPerSample == 1 ? 0 : raw[i + bytesPerSample - 2]);
                        buffer.put((byte) (bytesPerSample == 1 ? raw[i] ^ 0x80 : raw[i + bytesPerSample - 1]));
                    }
                    inputDone = frames == 0;
                    codec.queueInputBuffer(index, 0, frames * 2 * channels, framesQueued * 1000000L / sampleRate,
                            inputDone ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                    framesQueued += frames;
                }
            }
            int index = codec.dequeueOutputBuffer(info, TIMEOUT_US);
            if (index < 0) {
                continue;
            }
            idle = 0;
            // The codec config buffer (the AudioSpecificConfig) is not audio; ADTS headers replace it.
            if (info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                byte[] frame = new byte[7 + info.size];
                writeAdtsHeader(frame);
                ByteBuffer buffer = codec.getOutputBuffer(index);
                buffer.position(info.offset);
                buffer.get(frame, 7, info.size);
                output.write(frame);
            }
            codec.releaseOutputBuffer(index, false);
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                return;
            }
        }
        throw new IOException("The AAC encoder stopped producing output");
    }

    /**
     * Releases the encoder and closes the output, whether or not encode succeeded.
     */
    public void stop() {
        try {
            if (codec != null) {
                codec.stop();
                codec.release();
                codec = null;
            }
            if (output != null) {
                output.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ADTS header without CRC for an AAC-LC frame of frame.length bytes, header included.
     */
    private void writeAdtsHeader(byte[] frame) {
        int rateIndex = 0;
        while (rateIndex < ADTS_RATES.length - 1 && ADTS_RATES[rateIndex] > sampleRate) {
            rateIndex++;
        }
        int length = frame.length;
        frame[0] = (byte) 0xFF;
        // Sync word end, MPEG-4, layer 0, no CRC.
        frame[1] = (byte) 0xF1;
        // Audio object type 2 (AAC LC), stored minus one.
        frame[2] = (byte) ((1 << 6) | (rateIndex << 2) | (channels >> 2));
        frame[3] = (byte) (((channels & 3) << 6) | (length >> 11));
        frame[4] = (byte) (length >> 3);
        // Buffer fullness 0x7FF (variable rate) across bytes 5 and 6, then one raw data block.
        frame[5] = (byte) (((length & 7) << 5) | 0x1F);
        frame[6] = (byte) 0xFC;
    }

    /**
     * Reads until len bytes are in or the stream ends; returns how many were read.
     */
    private static int read(InputStream in, byte[] b, int len) throws IOException {
        int n = 0;
        int r;
        while (n < len && (r = in.read(b, n, len - n)) > 0) {
            n += r;
        }
        return n;
    }
}
