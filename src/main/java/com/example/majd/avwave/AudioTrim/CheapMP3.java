package com.example.majd.avwave.AudioTrim;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads an MPEG audio Layer III file and indexes its frames by their headers, so a range of frames
 * can be copied into a new MP3 file. A leading ID3v2 tag and Xing/Info/VBRI frame are skipped.
 */
public class CheapMP3 {

    private static final int[] BITRATES_V1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] BITRATES_V2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    /** Indexed by the header's version bits (0 = MPEG-2.5, 2 = MPEG-2, 3 = MPEG-1) and rate bits. */
    private static final int[][] SAMPLE_RATES = {{11025, 12000, 8000}, {}, {22050, 24000, 16000}, {44100, 48000, 32000}};

    private byte[] data;
    private final List<Integer> frameOffsets = new ArrayList<>();
    private final List<Integer> frameLengths = new ArrayList<>();
    private int sampleRate;
    private int samplesPerFrame;

    public void ReadFile(File inputFile) throws IOException {
        data = new byte[(int) inputFile.length()];
        DataInputStream in = new DataInputStream(new FileInputStream(inputFile));
        try {
            in.readFully(data);
        } finally {
            in.close();
        }

        int pos = 0;
        // ID3v2 tags: "ID3", version, flags (0x10 = footer follows), then a 28-bit syncsafe size.
        while (pos + 10 <= data.length && tagAt(pos, "ID3")) {
            int size = (data[pos + 6] & 0x7F) << 21 | (data[pos + 7] & 0x7F) << 14 | (data[pos + 8] & 0x7F) << 7 | (data[pos + 9] & 0x7F);
            pos += 10 + size + ((data[pos + 5] & 0x10) != 0 ? 10 : 0);
        }
        while (pos + 4 <= data.length) {
            int len = frameLength(pos);
            if (len <= 0 || pos + len > data.length) {
                pos++;      // not a frame header: look for the next sync word
                continue;
            }
            if (samplesPerFrame == 0) {
                int version = (data[pos + 1] >> 3) & 3;
                boolean mono = (data[pos + 3] & 0xC0) == 0xC0;
                sampleRate = SAMPLE_RATES[version][(data[pos + 2] >> 2) & 3];
                samplesPerFrame = version == 3 ? 1152 : 576;
                // The first frame may be a Xing/Info or VBRI header that holds no audio. Xing/Info
                // follows the side information, VBRI sits 32 bytes after the header.
                int side = 4 + (version == 3 ? (mono ? 17 : 32) : (mono ? 9 : 17));
                if (len >= 40 && (tagAt(pos + side, "Xing") || tagAt(pos + side, "Info") || tagAt(pos + 36, "VBRI"))) {
                    pos += len;
                    continue;
                }
            }
            frameOffsets.add(pos);
            frameLengths.add(len);
            pos += len;
        }
        if (samplesPerFrame == 0)
            throw new IOException("No MP3 frames in " + inputFile);
    }

    /** Length in bytes of the Layer III frame whose header starts at pos, or 0 if there is none. */
    private int frameLength(int pos) {
        int b1 = data[pos + 1] & 0xFF, b2 = data[pos + 2] & 0xFF;
        int version = (b1 >> 3) & 3, bitrateIndex = b2 >> 4, rateIndex = (b2 >> 2) & 3;
        if ((data[pos] & 0xFF) != 0xFF || (b1 & 0xE0) != 0xE0 || version == 1 || ((b1 >> 1) & 3) != 1
                || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3)
            return 0;
        int rate = SAMPLE_RATES[version][rateIndex];
        int padding = (b2 >> 1) & 1;
        if (version == 3)
            return 144000 * BITRATES_V1[bitrateIndex] / rate + padding;
        return 72000 * BITRATES_V2[bitrateIndex] / rate + padding;
    }

    private boolean tagAt(int pos, String tag) {
        for (int i = 0; i < tag.length(); i++)
            if (data[pos + i] != tag.charAt(i)) return false;
        return true;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getSamplesPerFrame() {
        return samplesPerFrame;
    }

    /** Copies numFrames frames from startFrame on (cut at the last frame) into a new MP3 file. */
    public void WriteFile(File outputFile, int startFrame, int numFrames) throws IOException {
        FileOutputStream out = new FileOutputStream(outputFile);
        try {
            int end = Math.min(startFrame + numFrames, frameOffsets.size());
            for (int i = startFrame; i < end; i++)
                out.write(data, frameOffsets.get(i), frameLengths.get(i));
        } finally {
            out.close();
        }
    }
}
