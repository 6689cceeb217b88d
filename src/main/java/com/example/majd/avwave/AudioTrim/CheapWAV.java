package com.example.majd.avwave.AudioTrim;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads a RIFF/WAVE file and treats its PCM data as frames of SAMPLES_PER_FRAME samples, so a
 * range of frames can be copied into a new WAV file.
 */
public class CheapWAV {

    private static final int SAMPLES_PER_FRAME = 1024;

    private File file;
    private byte[] fmt;         // body of the "fmt " chunk, copied as is into the output
    private int sampleRate;
    private int blockAlign;     // bytes per sample of all channels
    private long dataOffset;
    private long dataSize;

    public void ReadFile(File inputFile) throws IOException {
        file = inputFile;
        RandomAccessFile in = new RandomAccessFile(file, "r");
        try {
            byte[] h = new byte[12];
            in.readFully(h);
            if (!new String(h, 0, 4, "US-ASCII").equals("RIFF") || !new String(h, 8, 4, "US-ASCII").equals("WAVE"))
                throw new IOException("Not a WAV file: " + file);
            // Walks the chunks (each padded to an even size) until the data chunk.
            while (in.getFilePointer() + 8 <= in.length()) {
                in.readFully(h, 0, 8);
                String id = new String(h, 0, 4, "US-ASCII");
                long size = ByteBuffer.wrap(h, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xFFFFFFFFL;
                long next = in.getFilePointer() + size + (size & 1);
                if (id.equals("fmt ")) {
                    fmt = new byte[(int) size];
                    in.readFully(fmt);
                    ByteBuffer b = ByteBuffer.wrap(fmt).order(ByteOrder.LITTLE_ENDIAN);
                    sampleRate = b.getInt(4);
                    blockAlign = b.getShort(12);
                } else if (id.equals("data")) {
                    dataOffset = in.getFilePointer();
                    dataSize = Math.min(size, in.length() - dataOffset);
                    break;
                }
                in.seek(next);
            }
        } finally {
            in.close();
        }
        if (fmt == null || dataOffset == 0 || blockAlign <= 0)
            throw new IOException("Bad WAV file: " + file);
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getSamplesPerFrame() {
        return SAMPLES_PER_FRAME;
    }

    /** Writes numFrames frames from startFrame on (cut at the end of the data) as a new WAV. */
    public void WriteFile(File outputFile, int startFrame, int numFrames) throws IOException {
        long frameBytes = (long) SAMPLES_PER_FRAME * blockAlign;
        long start = Math.min(startFrame * frameBytes, dataSize);
        long len = Math.min(numFrames * frameBytes, dataSize - start);
        long pad = len & 1;     // chunks have an even size
        ByteBuffer h = ByteBuffer.allocate(28 + fmt.length).order(ByteOrder.LITTLE_ENDIAN);
        h.put("RIFF".getBytes("US-ASCII")).putInt((int) (20 + fmt.length + len + pad));
        h.put("WAVEfmt ".getBytes("US-ASCII")).putInt(fmt.length).put(fmt);
        h.put("data".getBytes("US-ASCII")).putInt((int) len);

        RandomAccessFile in = new RandomAccessFile(file, "r");
        FileOutputStream out = new FileOutputStream(outputFile);
        try {
            out.write(h.array());
            in.seek(dataOffset + start);
            byte[] buffer = new byte[65536];
            while (len > 0) {
                int n = in.read(buffer, 0, (int) Math.min(buffer.length, len));
                if (n < 0) break;
                out.write(buffer, 0, n);
                len -= n;
            }
            if (pad != 0) out.write(0);
        } finally {
            in.close();
            out.close();
        }
    }
}
