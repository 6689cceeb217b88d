/*
 * Parses a RIFF/WAVE header to find the format and data chunks, then streams samples as doubles
 * into an AudioTrack for playback, copies a time range into a new WAV file, and writes headers for
 * new recordings. State is shared through static fields: wavFile holds the most recently opened
 * instance and buffer is one byte array reused for reading and header writing, so open must run
 * before Play's reading, Trim's copy, seekTo or close act on a file. Pause adds elapsed time to
 * the inherited offset, releases the track and closes the file, which makes the playing loop fail
 * and end. Resume then runs Play on a new thread, which seeks forward by offset seconds.
 */
package com.example.majd.avwave.MediaPlayer;

import android.content.Context;
import android.content.Intent;
import android.media.AudioTrack;
import android.net.Uri;

import com.example.majd.avwave.Constant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class WaveFile extends MediaPlay {

    // IO Specific items
    private IOState ioState;
    private FileInputStream iStream;
    private FileOutputStream oStream;

    // Buffers
    private int bufferPointer;
    private int bytesRead;
    /**
     * Static and shared by every instance; each constructor call replaces it, so opening a new
     * file discards whatever an earlier instance had buffered.
     */
    public static byte[] buffer;

    // Wave Specific
    private long numFrames;
    private long frameCounter;
    private int bytesPerSample;
    private double floatScale;
    private double floatOffset;

    // Format Chunk
    private int numChannels;
    private long sampleRate;
    private int blockAlign;
    private int bitsPerSample;
    private long byteRate;


    // Constants
    private static final int BUFFER_SIZE = 4096;
    /**
     * The four chunk IDs are compared with the first four bytes of a chunk read as a little-endian
     * value by getLE, and putLE writes them back in the same order.
     */
    private static final int FMT_CHUNK_ID = 0x20746D66;
    private static final int DATA_CHUNK_ID = 0x61746164;
    private static final int RIFF_CHUNK_ID = 0x46464952;
    private static final int RIFF_TYPE_ID = 0x45564157;

    /**
     * Set by open and used by every static method here, so only one file can be active at a time.
     */
    public static WaveFile wavFile;

    private enum IOState {READING, WRITING, CLOSED}

    // Getters

    public int getNumChannels() {
        return numChannels;
    }

    public long getNumFrames() {
        return numFrames;
    }

    public long getByteRate() {
        return byteRate;
    }

    public long getFramesRemaining() {
        return numFrames - frameCounter;
    }

    public long getSampleRate() {
        return sampleRate;
    }

    public int getBitsPerSample() {
        return bitsPerSample;
    }

    public int getBlockAlign() {
        return blockAlign;
    }

    public int getBytesPerSample() {
        return bytesPerSample;
    }

    // Instances are created through open()
    private WaveFile() {
        buffer = new byte[BUFFER_SIZE];
    }

    // Opens a WAV file for reading
    public static WaveFile open(File file) throws IOException, FileException {
        wavFile = new WaveFile();
        wavFile.iStream = new FileInputStream(file);

        // Read the first 12 bytes of the file
        int bytesRead = wavFile.iStream.read(buffer, 0, 12);
        if (bytesRead != 12) {
            throw new FileException();
        }

        // Extract parts from the header
        long chunkID = getLE(buffer, 0, 4);
        long riffType = getLE(buffer, 8, 4);

        // Check the header bytes contains the correct signature
        if (chunkID != RIFF_CHUNK_ID) {
            throw new FileException("Invalid Wav Header data, incorrect riff chunk ID");
        }
        if (riffType != RIFF_TYPE_ID) {
            throw new FileException("Invalid Wav Header data, incorrect riff type ID");
        }

        boolean foundFormat = false;

        // Search for the Format and Data Chunks
        while (true) {
            // Read the first 8 bytes of the chunk (ID and chunk size)
            bytesRead = wavFile.iStream.read(buffer, 0, 8);
            if (bytesRead == -1) {
                throw new FileException("Reached end of file without finding format chunk");
            }

            // Extract the chunk ID and Size
            chunkID = getLE(buffer, 0, 4);
            long chunkSize = getLE(buffer, 4, 4);

            // Word align the chunk size
            // chunkSize specifies the number of bytes holding data. However,
            // the data should be word aligned (2 bytes) so we need to calculate
            // the actual number of bytes in the chunk
            long numChunkBytes = (chunkSize % 2 == 1) ? chunkSize + 1 : chunkSize;

            if (chunkID == FMT_CHUNK_ID) {
                foundFormat = true;
                // Read in the header info
                bytesRead = wavFile.iStream.read(buffer, 0, 16);

                // Extract the format information
                wavFile.numChannels = (int) getLE(buffer, 2, 2);
                wavFile.sampleRate = getLE(buffer, 4, 4);
                wavFile.byteRate = getLE(buffer, 8, 4);
                wavFile.blockAlign = (int) getLE(buffer, 12, 2);
                wavFile.bitsPerSample = (int) getLE(buffer, 14, 2);

                if (wavFile.numChannels == 0) {
                    throw new FileException("Number of channels specified in header is equal to zero");
                }
                if (wavFile.blockAlign == 0) {
                    throw new FileException("Block Align specified in header is equal to zero");
                }
                if (wavFile.bitsPerSample < 2) {
                    throw new FileException("Valid Bits specified in header is less than 2");
                }
                if (wavFile.bitsPerSample > 64) {
                    throw new FileException("Valid Bits specified in header is greater than 64, this is greater than a long can hold");
                }

                // Calculate the number of bytes required to hold 1 sample
                wavFile.bytesPerSample = (wavFile.bitsPerSample + 7) / 8;

                // Account for number of format bytes and then skip over
                // any extra format bytes
                numChunkBytes -= 16;
                if (numChunkBytes > 0) wavFile.iStream.skip(numChunkBytes);
            } else if (chunkID == DATA_CHUNK_ID) {
                // Check if we've found the format chunk,
                // If not, throw an exception as we need the format information
                // before we can read the data chunk
                if (foundFormat == false) {
                    throw new FileException("Data chunk found before Format chunk");
                }

                // Check that the chunkSize (wave data length) is a multiple of the
                // block align (bytes per frame)
                if (chunkSize % wavFile.blockAlign != 0) {
                    throw new FileException("Data Chunk size is not multiple of Block Align");
                }

                // Calculate the number of frames
                wavFile.numFrames = chunkSize / wavFile.blockAlign;

                break;
            } else {
                // If an unknown chunk ID is found, just skip over the chunk data
                wavFile.iStream.skip(numChunkBytes);
            }
        }

        // Above 8 bits samples are signed, so 16 bits divides by 32768 and maps to [-1, 1); 8-bit
        // samples are unsigned, so 0 to 255 divided by 127.5 and shifted by -1 also maps to -1 to
        // 1.
        if (wavFile.bitsPerSample > 8) {
            wavFile.floatOffset = 0;
            wavFile.floatScale = 1 << (wavFile.bitsPerSample - 1);
        } else {
            wavFile.floatOffset = -1;
            wavFile.floatScale = 0.5 * ((1 << wavFile.bitsPerSample) - 1);
        }

        wavFile.bufferPointer = 0;
        wavFile.bytesRead = 0;
        wavFile.frameCounter = 0;
        wavFile.ioState = IOState.READING;

        return wavFile;
    }


    // Get and Put nBytes from a Buffer

    /**
     * Gets (in Little Endian form) numBytes into long from buffer starting at pos
     */
    private static long getLE(byte[] buffer, int pos, int numBytes) {
        // Points pos at the last byte, then walks backwards shifting each lower byte in; for two
        // bytes 0x44, 0xAC this gives 0xAC, then 0xAC << 8 + 0x44 = 44100.
        numBytes--;
        pos += numBytes;

        long val = buffer[pos] & 0xFF;
        for (int b = 0; b < numBytes; b++) val = (val << 8) + (buffer[--pos] & 0xFF);

        return val;
    }

    /**
     * Writes the low byte first, so 44100 over four bytes becomes 0x44, 0xAC, 0, 0, the order
     * getLE reads back.
     */
    private static void putLE(long val, byte[] buffer, int pos, int numBytes) {
        for (int b = 0; b < numBytes; b++) {
            buffer[pos] = (byte) (val & 0xFF);
            val >>= 8;
            pos++;
        }
    }


    /**
     * Returns false only if the file cannot be opened; once playback has begun it returns true,
     * even when the loop ends by an exception.
     */
    public static boolean Play(String filePath) {
        boolean done = false;
        try {
            WaveFile.open(new File(filePath));
        } catch (Exception ex) {
            return done;
        }
        try {
            int numChannels = wavFile.getNumChannels();
            long numFrames = wavFile.getNumFrames();
            int bitsPerSample = wavFile.getBitsPerSample();
            int blockAlign = wavFile.getBlockAlign();
            int sampleRate = (int) wavFile.getSampleRate();
            // offset is used in seconds: with offset 2, blockAlign 4 and 44100 Hz this skips
            // 352800 bytes past the data chunk header.
            wavFile.seekTo((int) (offset * blockAlign * sampleRate));
            AudioTrackInit(sampleRate, numChannels, Constant.playSpeed);
            // The frames still to play become the marker, so onMarkerReached fires at the last
            // frame and hands the track to onTrackFinish.
            int counter = (int) (numFrames - offset * sampleRate);
            mAudioTrack.setNotificationMarkerPosition(counter);
            mAudioTrack.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {
                @Override
                public void onMarkerReached(AudioTrack track) {
                    onTrackFinish.onFinish(track);
                }

                @Override
                public void onPeriodicNotification(AudioTrack track) {
                }
            });
            mAudioTrack.play();
            // Convert sample, one frame at a time
            double[] tmp = new double[numChannels];
            short[] convertTmp = new short[tmp.length];

            int frameNr = 0;
            int n = 0;
            do {
                n = wavFile.readFrames(tmp, 1);

                for (int i = 0; i < tmp.length; i++)
                    convertTmp[i] = (short) (tmp[i] * Short.MAX_VALUE);
                mAudioTrack.write(convertTmp, 0, convertTmp.length);
                frameNr++;
            } while (n != 0);
            wavFile.close();
            done = true;
        } catch (Exception ex) {
            done = true;
        }
        return done;
    }

    public static void Pause() {
        try {
            // Moves offset past the time just played so the next Play seeks on from there.
            offset += MediaPlay.getLastStartPlayTime();
            setCurrentTime(MediaPlay.getLastStartPlayTime());
            mAudioTrack.pause();
            // The track is released and the file closed, so the playing thread stops; playing
            // again needs a new track and file, which Play creates.
            mAudioTrack.release();
            close();
        } catch (Exception ex) {
        }
    }

    /**
     * startPoint and endPoint are seconds, multiplied by sample rate to get frames.
     */
    public static void Trim(Context context, String filePath, String name,
                            long startPoint, long endPoint) {
        try {
            open(new File(filePath));
            String uri = "storage/emulated/0/Music/";
            File file_avwave = new File(uri);
            if (!file_avwave.exists())
                file_avwave.mkdirs();
            File file = new File(uri + "/" + name + "_Trim" + ".wav");
            int i = 1;
            // Avoids overwriting: an existing name_Trim.wav leads to name_Trim (1).wav, then (2)
            // and so on.
            while (file.exists()) {
                file = new File(uri + "/" + name + "_Trim (" + i++ + ").wav");
            }
            FileOutputStream fos = new FileOutputStream(file);
            // Byte length of the range: 44100 Hz, blockAlign 4 and 10 seconds give 1764000 bytes.
            long numSample = wavFile.getSampleRate() * wavFile.getBlockAlign() * (endPoint - startPoint);
            // The RIFF size covers everything after its first 8 bytes: 4 for the type, 24 for the
            // format chunk and 8 for the data header, so it is the data length plus 36.
            long size = 8 + numSample + 16 + 8 + 4;
            if (size % 2 == 1) size++;

            //write header
            putLE(RIFF_CHUNK_ID, buffer, 0, 4);
            putLE(size, buffer, 4, 4);
            putLE(RIFF_TYPE_ID, buffer, 8, 4);
            fos.write(buffer, 0, 12);

            putLE(FMT_CHUNK_ID, buffer, 0, 4);
            // A 16-byte format chunk with format code 1, plain PCM, then the source file's own
            // format values.
            putLE(16, buffer, 4, 4);
            putLE(1, buffer, 8, 2);
            putLE(wavFile.getNumChannels(), buffer, 10, 2);
            putLE(wavFile.getSampleRate(), buffer, 12, 4);
            putLE(wavFile.getByteRate(), buffer, 16, 4);
            putLE(wavFile.getBlockAlign(), buffer, 20, 2);
            putLE(wavFile.getBitsPerSample(), buffer, 22, 2);
            fos.write(buffer, 0, 24);
            putLE(DATA_CHUNK_ID, buffer, 0, 4);
            putLE(numSample, buffer, 4, 4);
            fos.write(buffer, 0, 8);
            //read data
            wavFile.seekTo((int) (wavFile.getBlockAlign() * startPoint * wavFile.getSampleRate()));
            long currentSample = 0;
            // Copies raw bytes in buffer-sized blocks, cutting the last block so exactly numSample
            // bytes are written.
            while (currentSample <= numSample) {
                int n = wavFile.iStream.read(buffer, 0, BUFFER_SIZE);
                if (n == -1) break;
                if (currentSample + n > numSample) {
                    fos.write(buffer, 0, (int) (numSample - currentSample));
                } else {
                    fos.write(buffer, 0, n);
                }

                currentSample += n;
            }
            wavFile.close();
            fos.close();
            // Asks the media scanner to index the new file so other apps can find it.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(Uri.fromFile(file));
            context.sendBroadcast(mediaScanIntent);
        } catch (Exception ex) {
            ex.getStackTrace();
        }
    }

    public static void Resume(final String path) {
        // Play blocks in its write loop until the file ends, so it runs on its own thread.
        Thread thread=new Thread(new Runnable() {
            @Override
            public void run() {
                Play(path);
            }
        });
        thread.start();
    }

    public static void Stop() {
        // Only the position is reset; the next Play starts at the beginning of the file.
        offset = 0;
    }

    // Reads a single sample
    private long readSample() throws IOException, FileException {
        long val = 0;

        for (int b = 0; b < bytesPerSample; b++) {
            if (bufferPointer == bytesRead) {
                int read = iStream.read(buffer, 0, BUFFER_SIZE);
                if (read == -1) throw new FileException("Not enough data available");
                bytesRead = read;
                bufferPointer = 0;
            }

            int v = buffer[bufferPointer];
            // All bytes except the top one are masked to unsigned, so the top byte keeps its sign
            // and multi-byte samples come out signed: 0x00, 0x80 gives -32768; single-byte samples
            // stay unsigned.
            if (b < bytesPerSample - 1 || bytesPerSample == 1) v &= 0xFF;
            val += v << (b * 8);

            bufferPointer++;
        }

        return val;
    }

    public int readFrames(double[] sampleBuffer, int numFramesToRead) throws IOException, FileException {
        return readFrames(sampleBuffer, 0, numFramesToRead);
    }

    /**
     * Fills sampleBuffer with interleaved channel values starting at this offset parameter, which
     * shadows the inherited one.
     */
    public int readFrames(double[] sampleBuffer, int offset, int numFramesToRead) throws IOException, FileException {
        if (ioState != IOState.READING) throw new IOException("Cannot read from WavFile instance");

        for (int f = 0; f < numFramesToRead; f++) {
            // At the end of the data it returns the frames read so far, so a request for 1 frame
            // returns 0, which ends Play's loop.
            if (frameCounter == numFrames) return f;

            for (int c = 0; c < numChannels; c++) {
                sampleBuffer[offset] = floatOffset + readSample() / floatScale;

                offset++;
            }

            frameCounter++;
        }

        return numFramesToRead;
    }

    /**
     * num is in bytes; frameCounter advances by num / blockAlign so readFrames still stops at the
     * end of the data chunk.
     */
    public void seekTo(long num) throws IOException {
        iStream.skip(num);
        frameCounter += num / blockAlign;
    }

    /**
     * Acts on the static wavFile rather than an instance; any failure is ignored, and the CLOSED
     * state makes later reads throw.
     */
    public static void close() {
        try {
            // Close the input stream and set to null
            wavFile.iStream.close();
            wavFile.iStream = null;

            if (wavFile.oStream != null) {
                // Write out anything still in the local buffer
                if (wavFile.bufferPointer > 0) wavFile.oStream.write(buffer, 0, wavFile.bufferPointer);

                //  Close the stream and set to null

                wavFile.oStream.close();
                wavFile.oStream = null;
            }

            // Flag that the stream is closed
            wavFile.ioState = IOState.CLOSED;
        } catch (Exception ex) {
            // Do nothing
        }
    }

    public FileInputStream getInputStream() {
        return iStream;
    }

    /**
     * duration is in seconds and the header is 44 bytes: 44100 Hz, 2 channels, 16 bits and 5
     * seconds give 882000 data bytes, byte rate 176400 and block align 4.
     */
    public static void writeHeader(FileOutputStream os, int sampleRate, int numChannels, int bitsPerSample, long duration) {
        try {
            //write header
            byte[] header = new byte[4096];
            putLE(RIFF_CHUNK_ID, header, 0, 4);
            long numSample = sampleRate * duration * numChannels * bitsPerSample / 8;
            long size = 8 + numSample + 16 + 8 + 4;
            putLE(size, header, 4, 4);
            putLE(RIFF_TYPE_ID, header, 8, 4);
            os.write(header, 0, 12);

            putLE(FMT_CHUNK_ID, header, 0, 4);
            putLE(16, header, 4, 4);
            putLE(1, header, 8, 2);
            putLE(numChannels, header, 10, 2);
            putLE(sampleRate, header, 12, 4);
            putLE((sampleRate * numChannels * bitsPerSample / 8), header, 16, 4);
            putLE((numChannels * bitsPerSample / 8), header, 20, 2);
            putLE(bitsPerSample, header, 22, 2);
            os.write(header, 0, 24);
            putLE(DATA_CHUNK_ID, header, 0, 4);
            putLE(numSample, header, 4, 4);
            os.write(header, 0, 8);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
