/*
 * Parses an AVI file's RIFF headers to find its stream formats and its movi data list, then plays
 * it by decoding chunks one at a time. Chunks whose id passes the audio test become PCM frames
 * written to mAudioTrack. All other chunks become 24-bit pixel frames, turned into bitmaps and
 * posted to videoViewer on the main thread. openAviFile must run first: it leaves the input stream
 * at the first movi subchunk, and the reading methods then advance that same stream. Playback
 * state is static, so playAvi, Pause, Resume, Stop and the reader thread share wholeSize,
 * isPaused, stopRequested and the last frame.
 */
package com.example.majd.avwave.MediaPlayer;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.example.majd.avwave.Constant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class AviFile extends MediaPlay {

    private FileInputStream iStream;
    private FileOutputStream oStream;

    private IOState ioState;
    /**
     * acualDataSize is the movi list size minus its 4-byte type, the end bound for chunk reading;
     * frameCounter counts audio frames taken from the current chunk; hdrlSize is the declared hdrl
     * list size, used to skip that list's tail.
     */
    private long acualDataSize, avihSize, frameCounter, hdrlSize;
    /**
     * Set once the movi list is found, so that readFrames maps raw integer samples onto roughly
     * -1.0 to 1.0.
     */
    private double floatOffset, floatScale;
    private static final int BUFFER_SIZE = 4096;
    /**
     * Read cursor into buffer; when bufferPointer reaches bytesRead, readSample refills buffer
     * from the stream.
     */
    private int bufferPointer, bytesRead;
    /**
     * Each constant is compared against a 4-byte value read with getLE, so it holds the chunk
     * bytes read as a little-endian int.
     */
    private static final int
            RIFF_CHUNK_ID = 0x46464952,

            LIST_CHUNK_ID = 0x5453494C,

            AVIH_CHUNK_ID = 0x68697661,

            STRH_CHUNK_ID = 0x68727473,

            STRF_CHUNK_ID = 0x66727473,

            RIFF_TYPE_ID = 0x20495641,

            LIST_HDRL_TYPE = 0x6C726468,

            LIST_STRL_TYPE = 0x6C727473,

            LIST_MOVI_TYPE = 0x69766F6D,

            FCC_TYPE_VIDS = 0x73646976,

            FCC_TYPE_AUDS = 0x73647561;


    AvihHeader avih;
    ArrayList<StrhHeader> strhStreamsArray;
    public StrfImageStream imgStream;
    public StrfAudioStream audioStream;

    /**
     * Scratch space for header parsing and for readSample; doWork replaces it with an array sized
     * to each audio chunk, so readSample then refills by up to a whole chunk at once.
     */
    public byte[] buffer;
    /**
     * Bytes of movi data consumed so far, counting each chunk's 8-byte header and padding; the
     * reader thread loops until it reaches acualDataSize.
     */
    private static long wholeSize = 0;
    // Volatile: the reader thread spins on it and must see the main thread's pause and resume.
    private static volatile boolean isPaused = false, isStoped = false;
    /**
     * Last video frame built by doWork, returned through getScreenShot.
     */
    private static Bitmap bitmap;
    /**
     * Static, so the listener set by the most recent playAvi is the one Stop calls.
     */
    private static OnStop stopListener = null;
    private static boolean stopRequested = false;
    /**
     * Only openAviFile builds instances, and it fills in every header before returning one.
     */
    private AviFile() {
        avih = new AvihHeader();
        strhStreamsArray = new ArrayList<>();
        imgStream = new StrfImageStream();
        audioStream = new StrfAudioStream();
        buffer = new byte[BUFFER_SIZE];
    }

    private enum IOState {
        READING, WRITING, CLOSED;
    }

    private static class AvihHeader {

        private int streams, imageWidth, imageHeight;

        public AvihHeader() {
        }
    }

    public static class StrhHeader {

        public int fccType, rate, length;

    }

    public static class StrfImageStream {

        public long biWidth, biHeight;
        public int biSizeImage;

    }

    public static class StrfAudioStream {

        /**
         * numFrames is not read from the header; doWork sets it for each audio chunk, and
         * readFrames stops when frameCounter reaches it.
         */
        private long numFrames, sampleRate;
        private int blockAlign, numChannels, bytesPerSample, byteRate;

    }


    /**
     * Reads in this order: the 12-byte RIFF header, the hdrl LIST header, avih, then one strl list
     * per stream, skips what remains of hdrl, and scans for the movi list. It throws FileException
     * on bad ids or short reads. It returns in READING state, with the stream positioned just
     * after the movi type.
     */
    public static AviFile openAviFile(File file) throws IOException, FileException {

        AviFile aviFile = new AviFile();
        aviFile.iStream = new FileInputStream(file);
        long streamPosition = 0;
        int readed = aviFile.iStream.read(aviFile.buffer, 0, 12);

        if (readed != 12) {
            throw new FileException("Not enough Avi file bytes for header");
        }

        long riffChunkID = getLE(aviFile.buffer, 0, 4);
        long riffTypeID = getLE(aviFile.buffer, 8, 4);

        if (riffChunkID != RIFF_CHUNK_ID) {
            throw new FileException("Invalid Avi Header data, incorrect riff chunk ID");
        }
        if (riffTypeID != RIFF_TYPE_ID) {
            throw new FileException("Invalid AVI Header data, incorrect riff type ID");
        }


        readed = aviFile.iStream.read(aviFile.buffer, 0, 12);

        long chunkId = getLE(aviFile.buffer, 0, 4);
        long chunckSize = getLE(aviFile.buffer, 4, 4);
        long chunkType = getLE(aviFile.buffer, 8, 4);

        // Remembered so the bytes of hdrl not parsed below can be skipped once the stream headers
        // are read.
        aviFile.hdrlSize = chunckSize;

        // streamPosition counts the hdrl payload consumed, starting with the 4-byte hdrl type that
        // was just read.
        streamPosition = streamPosition + 4;


        if (chunkId != LIST_CHUNK_ID) {
            throw new FileException("chunk that follow the riff header doesn't match a list ");
        }


        if (chunkType != LIST_HDRL_TYPE) {
            throw new FileException("first chunk doesn't seem to be hdrl chunk");
        }

        readed = aviFile.iStream.read(aviFile.buffer, 0, 8);

        if (readed != 8) {
            throw new FileException("not enough data for avih chunk");
        }

        chunkId = getLE(aviFile.buffer, 0, 4);
        aviFile.avihSize = getLE(aviFile.buffer, 4, 4);


        // Chunk data is padded to an even length, and the 8-byte chunk header is added; for
        // example, avihSize 56 adds 64 and avihSize 57 adds 66.
        streamPosition = streamPosition + ((aviFile.avihSize % 2 == 1) ? aviFile.avihSize + 1 : aviFile.avihSize) + 8;



        if (chunkId != AVIH_CHUNK_ID) {

            throw new FileException("first hdrl chunk is not the avih chunk");

        }

        // readAvihData reads the fixed fields and skips the rest of avih, so the next read starts
        // at the first chunk after it.
        aviFile.avih = readAvihData(aviFile);

        int streamsReaded = 0;



        // Each pass reads one chunk header; an strl list is walked until its strf is handled,
        // which counts one stream. The loop stops when the count equals avih.streams.
        outerloop:

        do {
            readed = aviFile.iStream.read(aviFile.buffer, 0, 12);

            if (readed == -1) {

                throw new FileException("reach end of file without finding strl");

            }

            if (readed != 12) {

                throw new FileException("No enough data for strl");

            }
            chunkId = getLE(aviFile.buffer, 0, 4);
            chunckSize = getLE(aviFile.buffer, 4, 4);
            // Padded length: a declared size of 25 takes 26 bytes in the file.
            long newChunkSize = (chunckSize % 2 == 1) ? chunckSize + 1 : chunckSize;


            chunkType = getLE(aviFile.buffer, 8, 4);
            streamPosition = streamPosition + newChunkSize + 8;

            if (chunkId == LIST_CHUNK_ID) {
                if (chunkType != LIST_STRL_TYPE) {
                    aviFile.iStream.skip(newChunkSize);
                } else {
                    // The strl type has already been read, so 4 bytes are taken off before
                    // subchunks are counted against it.
                    long strlBytesLeft = newChunkSize - 4;
                    boolean findstrh = false;
                    while(true) {
                        readed = aviFile.iStream.read(aviFile.buffer, 0, 8);
                        if (readed == -1) {
                            throw new FileException("reached end of file");
                        }
                        if (readed != 8) {
                            throw new FileException("not enough data for strh");
                        }

                        chunkId = getLE(aviFile.buffer, 0, 4);
                        chunckSize = getLE(aviFile.buffer, 4, 4);
                        long subChunkSize = (chunckSize % 2 == 1) ? chunckSize + 1 : chunckSize;
                        // Tracks what is left of this strl after each subchunk and its 8-byte
                        // header, so the bytes after strf can be skipped.
                        strlBytesLeft = strlBytesLeft - subChunkSize - 8;
                        if (chunkId == STRH_CHUNK_ID) {
                            StrhHeader sh = readStrhData(aviFile, subChunkSize);
                            aviFile.strhStreamsArray.add(sh);


                            findstrh = true;
                            continue;
                        } else if (chunkId == STRF_CHUNK_ID) {

                            if (!findstrh) {
                                throw new FileException("strf found before strh");
                            }
                            // Index streamsReaded pairs this strf with the strh that the same strl
                            // added, so each strl is expected to carry one strh before its strf.
                            if (aviFile.strhStreamsArray.get(streamsReaded).fccType == FCC_TYPE_VIDS) {
                                currVideoFrameRate = aviFile.strhStreamsArray.get(streamsReaded).rate;
                                aviFile.imgStream = readImageStream(aviFile, subChunkSize);
                            } else if (aviFile.strhStreamsArray.get(streamsReaded).fccType == FCC_TYPE_AUDS) {
                                aviFile.audioStream = readAudioStream(aviFile, subChunkSize);
                            } else {
                                throw new FileException("unsupported data found");
                            }

                            // Skips any subchunks that follow strf in this strl, so the next outer
                            // pass starts at the next chunk.
                            if (strlBytesLeft > 0) {
                                aviFile.iStream.skip(strlBytesLeft);
                            }

                            streamsReaded++;

                            continue outerloop;
                        } else {
                            aviFile.iStream.skip(subChunkSize);
                        }
                    }
                }

            } else {
                aviFile.iStream.skip(newChunkSize);
            }

        }while(streamsReaded!=aviFile.avih.streams);


        // Example: hdrlSize 300, avih 56 and one strl of 116 give 4 + 64 + 124 = 192 bytes
        // consumed, so 108 are skipped.
        long hdrlBytesLeft = (aviFile.hdrlSize%2==1) ? aviFile.hdrlSize+1 :aviFile.hdrlSize;

        hdrlBytesLeft = hdrlBytesLeft - streamPosition;

        if (hdrlBytesLeft > 0) {
            aviFile.iStream.skip(hdrlBytesLeft);
        }


        // Scans the chunks after hdrl until a LIST of movi type is found; other chunks are skipped
        // whole.
        while(true){

            readed = aviFile.iStream.read(aviFile.buffer, 0, 12);

            if(readed==-1){
                throw new FileException("No Movi Chunk data found!");
            }

            if(readed!=12){
                throw new FileException("no enough space for data!");
            }

            chunckSize = getLE(aviFile.buffer,4 ,4);

            chunkType = getLE(aviFile.buffer, 8,4);

            long bytesToSkip = (chunckSize%2 == 1)? chunckSize+1:chunckSize;

            // The 12 bytes just read include the 4-byte list type, which is part of the chunk
            // size.
            bytesToSkip = bytesToSkip-4;

            if(chunkType==LIST_MOVI_TYPE){
                aviFile.acualDataSize = chunckSize -4;
                // For samples wider than 8 bits, values are signed: 16-bit gives scale 32768, so
                // -32768 maps to -1.0. For 8-bit they are unsigned: offset -1 and scale 127.5 map
                // 0 to -1.0 and 255 to 1.0.
                if (aviFile.audioStream.bytesPerSample * 8 > 8) {

                    aviFile.floatOffset = 0.0;
                    aviFile.floatScale = 1 << ((aviFile.audioStream.bytesPerSample * 8) - 1);

                } else {

                    aviFile.floatOffset = -1.0;
                    aviFile.floatScale = 0.5 * ((1 << (aviFile.audioStream.bytesPerSample * 8)) - 1);
                }

                // Makes the first readSample refill buffer from the first movi subchunk.
                aviFile.bufferPointer = 0;
                aviFile.bytesRead = 0;
                aviFile.frameCounter = 0;

                aviFile.ioState = IOState.READING;



                return aviFile;
            }
            else {

                aviFile.iStream.skip(bytesToSkip);
            }

        }



    }

    /**
     * Starts playback of one file and returns at once. A posted task seeks to offset seconds and
     * unpauses, while a background thread decodes chunks until the movi data is used up or
     * stopRequested is set. Exceptions are printed, not thrown.
     */
    public static void playAvi(String path){

        try {
            isStoped = false;
            stopRequested = false;
            wholeSize = 0;
            // The reader thread waits until the posted seek below is done.
            isPaused = true;



                final AviFile avi = openAviFile(new File(path));
            // A Handler built with no argument uses the calling thread's Looper, so playAvi has to
            // be called on a thread that has one; the task runs there after 5 ms.
            Handler h = new Handler();
            h.postDelayed(new Runnable() {

                @Override
                public void run() {
                    isPaused = true;
                    // While offset is nonzero, doWork writes no audio and posts no frame, so the
                    // chunk consumed here makes no output before seekTo skips ahead.
                    AviFile.doWork(avi);
                    avi.seekTo((int)offset);
                    offset = 0;
                    isPaused = false;
                }
            }, 5);

            // The audio track uses the rate and channel count from the audio strf, at the speed
            // set in Constant.vPlaySpeed.
            AudioTrackInit((int) avi.audioStream.sampleRate, avi.audioStream.numChannels, Constant.vPlaySpeed);

                mAudioTrack.play();
                Thread t = new Thread(new Runnable() {

                    @Override
                    public void run() {


                        // Spins without decoding while isPaused is true, which also holds it until
                        // the posted seek has finished.
                        while (wholeSize < avi.acualDataSize) {


                            if (!isPaused) {
                                doWork(avi);
                            }

                            if (wholeSize >= avi.acualDataSize) {

                                try {
                                    avi.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                break;
                            }
                            if (stopRequested) {
                                break;
                            }

                        }
                    }
                });
                // Priority 4 is one step below Thread.NORM_PRIORITY.
                t.setPriority(4);

                t.start();
                // Lets Stop close the file through the static listener.
                avi.setOnStopListener(new OnStop() {
                    @Override
                    public void onStop() {
                        try {
                            avi.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });

        }catch(Exception e){
            System.out.print(e);
        }

    }

    /**
     * Clears the pause flag the reader thread polls and restarts the audio track; exceptions are
     * swallowed.
     */
    public static void Resume(){
        try {
                isPaused = false;
                mAudioTrack.play();
        }catch(Exception e){

        }

    }

    /**
     * The reader thread stops decoding at its next check, and the audio track is paused with it.
     */
    public static void  Pause(){
        try {
            isPaused = true;
            mAudioTrack.pause();
        }catch(Exception e){

        }

    }

    /**
     * Makes the reader thread leave its loop, resets position and seek offset, releases the audio
     * track and closes the file through the listener; exceptions are swallowed.
     */
    public static void Stop(){
        try {
            wholeSize = 0;
            isStoped = true;
            stopRequested = true;
            offset = 0;
            mAudioTrack.stop();
            mAudioTrack.release();
            stopListener.onStop();
        }catch (Exception e){

        }

    }

    /**
     * Skips forward sec seconds from the current stream position by reading chunk headers and
     * skipping their data, adding each to wholeSize. Zero is a no-op.
     */
    public void seekTo(int sec){



        if(sec==0){
            return;
        }
        int counter = 0;
        try {
            int numBlocks = 0;
            for (int i = 0; i < strhStreamsArray.size(); i++) {
                if (strhStreamsArray.get(i).fccType == AviFile.FCC_TYPE_VIDS) {
                        int rate;
                    // A rate that is a multiple of 1000 is divided by 1000: 25000 gives 25, while
                    // 30 stays 30.
                    if(strhStreamsArray.get(i).rate%1000 != 0) {
                        rate = strhStreamsArray.get(i).rate;
                    }else{
                        rate = strhStreamsArray.get(i).rate/1000;
                    }

                    // A derived rate outside 0 to 60 leaves the position unchanged.
                    if(rate<0||rate>60){
                        return;
                    }
                    numBlocks = sec * rate;
                    break;
                }
            }

            // Skips 2 * numBlocks - 1 chunks; for example, sec 3 at rate 25 gives 75 blocks and
            // skips 149 chunks.
            while (counter < ((2*numBlocks)-1)) {

                iStream.read(buffer, 0, 8);

                long size = getLE(buffer, 4, 4);

                size = ((size % 2 == 1) ? size + 1 : size);
               wholeSize = wholeSize+size+8;
                iStream.skip(size);

                counter++;


            }
        }catch(IOException e){

        }
    }



    /**
     * Consumes exactly one movi chunk from the stream and advances wholeSize by its padded size
     * plus 8. Audio goes to mAudioTrack; anything else is drawn as a frame. Exceptions are
     * swallowed, so a failed chunk is just dropped.
     */
    public static void doWork(AviFile avi){
        try {
            int numChannels = avi.audioStream.numChannels;
            // Bytes per audio frame; 16-bit stereo gives 4.
            int blockA = avi.audioStream.bytesPerSample * avi.audioStream.numChannels;
            double[] buffer = new double[numChannels];
            int fCount = 0;

            avi.iStream.read(avi.buffer, 0, 8);

            long id = getLE(avi.buffer, 0, 4);
            long size = getLE(avi.buffer, 4, 4);

            size = ((size % 2 == 1) ? size + 1 : size);
            // A chunk that would run past the movi data, or that cannot fit an int array, sets
            // wholeSize to the end so the reader loop stops.
            if (size > avi.acualDataSize - wholeSize - 8 || size > Integer.MAX_VALUE) {
                wholeSize = avi.acualDataSize;
                return;
            }
            wholeSize = wholeSize + size + 8;


            // Only the upper 16 bits of the chunk id are compared, which selects the audio path.
            if ((id >> 16) == 0x6277) {
                short[] sSound = new short[numChannels];
                avi.buffer = new byte[(int) size];
                // With 4 bytes per frame, a 4096-byte chunk gives 1024 frames; frameCounter is
                // reset so readFrames counts them afresh.
                avi.audioStream.numFrames = (int) (size / blockA);
                avi.frameCounter = 0;

                while (fCount < size) {

                    int framesRead = avi.readFrames(buffer, 1);
                    if (framesRead == 0) {
                        break;
                    }
                    fCount = fCount + (framesRead * avi.audioStream.bytesPerSample * numChannels);

                    for (int i = 0; i < buffer.length; i++) {

                        // Scales the roughly -1.0 to 1.0 value to 16 bits; for example, 0.5
                        // becomes 16383.
                        sSound[i] = (short) (buffer[i] * Short.MAX_VALUE);
                    }
                    if(offset==0){
                        mAudioTrack.write(sSound, 0, sSound.length);
                    }
                }



            } else {


                int width = avi.avih.imageWidth;
                int height = avi.avih.imageHeight;
                // A frame needs 3 bytes per pixel of the avih size; a smaller chunk, or a zero or
                // negative dimension, is skipped without drawing.
                if (width <= 0 || height <= 0 || (long) width * height * 3 > size) {
                    avi.iStream.skip(size);
                    return;
                }
                int[] nData = new int[width * height];
                byte[] byteArray = new byte[width * height * 3];
                avi.iStream.read(byteArray, 0, byteArray.length);
                if (size > byteArray.length) {
                    avi.iStream.skip(size - byteArray.length);
                }

                int idx = 0;
                for (int j = 0; j < height; ++j) {
                    for (int i = 0; i < width; ++i) {

                        // Pixel bytes are taken in blue, green, red order into opaque ARGB. A
                        // negative biHeight keeps rows top-down; otherwise row j is written to
                        // height - j - 1.
                        nData[((((int) avi.imgStream.biHeight < 0 ? j : height - j - 1) * width) + i)] = 0xff000000 | (byteArray[idx+2] & 0xff) << 16 | (byteArray[idx+1] & 0xff) << 8 | (byteArray[idx] & 0xff);
                        idx += 3;
                    }
                }




                // Built here on the reader thread; only the view update is handed to the main
                // looper.
                final Bitmap frame = Bitmap.createBitmap(nData, width, height, Bitmap.Config.ARGB_8888);
                bitmap = frame;
                // doWork runs on the reader thread, so the view gets the frame on the UI thread.
                if(offset==0)
                 new Handler(Looper.getMainLooper()).post(new Runnable() {
                     @Override
                     public void run() {
                         videoViewer.setImageBitmap(frame);
                     }
                 });
            }
        }catch(Exception e){

        }
    }


    /**
     * Reads the fixed avih fields: stream count at byte 24, and frame width and height at 32 and
     * 36.
     */
    private static AvihHeader readAvihData(AviFile aviFile) throws IOException, FileException {

        AvihHeader av = new AvihHeader();

        int readed = aviFile.iStream.read(aviFile.buffer, 0, 56);    // avih data: 14 four-byte fields = 56 bytes


        if (readed != 56) {

            throw new FileException("no enough data for avih chunk");

        }

        av.streams = (int) getLE(aviFile.buffer, 24, 4);

        av.imageWidth = (int) getLE(aviFile.buffer, 32, 4);

        av.imageHeight = (int) getLE(aviFile.buffer, 36, 4);

        // More than two streams is rejected, since only one image strf and one audio strf are
        // kept.
        if (av.streams > 2) {

            throw new FileException("num of srtreams more than two unsupprted");

        }

        // Skips the padded rest of avih after the 56 bytes read, so the stream lands on the next
        // chunk header.
        long numDataRemaining = (aviFile.avihSize % 2 == 1) ? aviFile.avihSize + 1 : aviFile.avihSize;

        numDataRemaining = numDataRemaining - readed;

        if (numDataRemaining > 0) {

            aviFile.iStream.skip(numDataRemaining);

            System.out.print(numDataRemaining);
        }

        return av;

    }

    /**
     * Takes fccType, rate and length from bytes 0, 24 and 32 of a 56-byte read, then skips up to
     * the end of the padded subchunk.
     */
    private static StrhHeader readStrhData(AviFile aviFile, long size) throws IOException {

        StrhHeader strh = new StrhHeader();

        int readed = aviFile.iStream.read(aviFile.buffer, 0, 56);

        if (size - readed != 0) {

            aviFile.iStream.skip(size - readed);

        }

        strh.fccType = (int) getLE(aviFile.buffer, 0, 4);

        strh.rate = (int) getLE(aviFile.buffer, 24, 4);

        strh.length = (int) getLE(aviFile.buffer, 32, 4);

        return strh;

    }

    /**
     * Reads 40 bytes, taking width, height (negative means top-down rows) and image size from
     * bytes 4, 8 and 20, then skips the rest of the subchunk.
     */
    private static StrfImageStream readImageStream(AviFile aviFile, long size) throws IOException {

        StrfImageStream imgdata = new StrfImageStream();
        int readed = aviFile.iStream.read(aviFile.buffer, 0, 40);
        if (size - readed != 0) {

            aviFile.iStream.skip(size - readed);

        }

        imgdata.biWidth = getLE(aviFile.buffer, 4, 4);

        imgdata.biHeight = getLE(aviFile.buffer, 8, 4);

        imgdata.biSizeImage = (int) getLE(aviFile.buffer, 20, 4);

        return imgdata;
    }

    /**
     * Reads 16 bytes: channels at byte 2, sample rate at 4, byte rate at 8 and bits per sample at
     * 14; blockAlign is computed, not read.
     */
    private static StrfAudioStream readAudioStream(AviFile aviFile, long size) throws IOException {

        StrfAudioStream aData = new StrfAudioStream();

        int readed = aviFile.iStream.read(aviFile.buffer, 0, 16);

        if (size - readed != 0) {

            aviFile.iStream.skip(size - readed);
        }

        aData.numChannels = (int) getLE(aviFile.buffer, 2, 2);

        aData.sampleRate = getLE(aviFile.buffer, 4, 4);

        aData.byteRate = (int) getLE(aviFile.buffer, 8, 4);

        // Bits per sample are rounded up to whole bytes: 12 bits gives (12 + 7) / 8 = 2.
        aData.bytesPerSample = ((int) getLE(aviFile.buffer, 14, 2) + 7) / 8;

        aData.blockAlign = aData.bytesPerSample * aData.numChannels;

        return aData;
    }




    /**
     * Assembles numBytes bytes, least significant first, by starting at the last byte and shifting
     * left. Bytes 0x01 0x02 0x00 0x00 give 0x0201, which is 513. Four-byte values stay unsigned in
     * the long.
     */
    private static long getLE(byte[] buffer, int pos, int numBytes) {

        int index = pos + numBytes - 1;

        long val = buffer[index--] & 0xFF;

        for (int b = 0; b < numBytes - 1; b++)
        {

            val = (val << 8) + (buffer[index--] & 0xFF);

        }
        return val;
    }

    /**
     * Writes the low byte first; 0x1234 over 2 bytes becomes 0x34 then 0x12.
     */
    private static void putLE(long val, byte[] buffer, int pos, int numBytes) {

        for (int b = 0; b < numBytes; ++b) {

            buffer[pos] = (byte) (val & 0xFF);

            val >>= 8;
            pos++;
        }
    }

    /**
     * Reads width * height * 3 bytes from the current stream position, so the caller must first
     * place the stream at pixel data. It converts them the same way doWork does.
     */
    public Bitmap readFrame(int width, int height) throws IOException, FileException {


        int[] nData = new int[width * height];
        byte[] byteArray = new byte[width * height * 3];


        iStream.read(byteArray, 0, width * height*3);

        int idx = 0;

        for (int j = 0; j < height; ++j) {
            for (int i = 0; i < width; ++i) {

                nData[((((int) imgStream.biHeight < 0 ? j : height - j - 1) * width) + i)] = 0xff000000 | (byteArray[idx+2] & 0xff) << 16 | (byteArray[idx+1] & 0xff) << 8 | (byteArray[idx] & 0xff);
                idx += 3;
            }
        }


        Bitmap bitmap = Bitmap.createBitmap(nData, width, height, Bitmap.Config.ARGB_8888);

        return bitmap;
    }

    /**
     * Builds one little-endian sample of bytesPerSample bytes, refilling buffer when it is used
     * up. It throws FileException at end of stream.
     */
    private long readSample() throws IOException, FileException {

        long val = 0;

        for (int b = 0; b < audioStream.bytesPerSample; b++) {

            if (bufferPointer == bytesRead) {

                int read = iStream.read(buffer, 0, buffer.length);

                if (read == -1) {

                    throw new FileException("Not enough data available");

                }

                bytesRead = read;
                bufferPointer = 0;
            }

            int v = buffer[bufferPointer];


            // Every byte but the last is masked to unsigned, while the last keeps its sign to
            // sign-extend the result. For 16-bit, 0x00 0x80 gives -32768. A 1-byte sample stays
            // unsigned, 0 to 255.
            if (b < (audioStream.bytesPerSample - 1) || audioStream.bytesPerSample == 1) {
                v &= 0xFF;
            }

            val += v << (b * 8);
            bufferPointer++;
        }

        return val;
    }

    /**
     * Opens the AVI and writes a 44-byte header, then copies the data of every chunk passing the
     * same id test that doWork uses for audio into output. It returns true only if everything
     * completes without an exception.
     */
    public static boolean extractSound(String path, File output, long length) {
        boolean result = false;
        try {
            long readedSize = 0;
            AviFile avi = openAviFile(new File(path));
            FileOutputStream fos = new FileOutputStream(output);
            // The data size in the header is computed from length, not from the bytes actually
            // copied: 44100 Hz at block align 4 for length 10 gives 1,764,000.
            long dataSize = (avi.audioStream.sampleRate * avi.audioStream.blockAlign) * length;
            // The RIFF size is the data size plus the 36 bytes of header that follow the size
            // field, rounded up to even.
            long riffSize = 8 + dataSize + 16 + 8 + 4;
            if (riffSize % 2 == 1) {
                riffSize++;
            }
            putLE(RIFF_CHUNK_ID, avi.buffer, 0, 4);
            putLE(riffSize, avi.buffer, 4, 4);
            putLE(0x45564157, avi.buffer, 8, 4);
            fos.write(avi.buffer, 0, 12);

            // A 16-byte format block follows: the value 1, channels, sample rate, byte rate, block
            // align and bits per sample.
            putLE(0x20746d66, avi.buffer, 0, 4);
            putLE(16, avi.buffer, 4, 4);
            putLE(1, avi.buffer, 8, 2);
            putLE(avi.audioStream.numChannels, avi.buffer, 10, 2);
            putLE(avi.audioStream.sampleRate, avi.buffer, 12, 4);
            putLE(avi.audioStream.byteRate, avi.buffer, 16, 4);
            putLE(avi.audioStream.blockAlign, avi.buffer, 20, 2);
            putLE(avi.audioStream.bytesPerSample * 8, avi.buffer, 22, 2);
            fos.write(avi.buffer, 0, 24);

            putLE(0x61746164, avi.buffer, 0, 4);
            putLE(dataSize, avi.buffer, 4, 4);
            fos.write(avi.buffer, 0, 8);

            while (readedSize < avi.acualDataSize) {

                avi.iStream.read(avi.buffer, 0, 8);

                long id = getLE(avi.buffer, 0, 4);
                long size = getLE(avi.buffer, 4, 4);
                long s = ((size % 2 == 1) ? size + 1 : size);
                // The copy stops at the first chunk that would run past the movi data or exceed an
                // int.
                if (s > avi.acualDataSize - readedSize - 8 || s > Integer.MAX_VALUE) {
                    break;
                }
                readedSize = readedSize + s + 8;
                // Copies the chunk's padded bytes unchanged; other chunks are skipped.
                if ((id >> 16) == 0x6277) {
                    byte[] buff = new byte[(int) s];
                    avi.iStream.read(buff, 0, (int) s);
                    fos.write(buff);

                } else {
                    avi.iStream.skip(s);
                }
            }

            avi.close();
            fos.close();
            result = true;

        } catch (Exception e) {

        }
        return result;
    }

    public int readFrames(double[] sampleBuffer, int numFramesToRead) throws IOException, FileException {
        return readFrames(sampleBuffer, 0, numFramesToRead);
    }

    /**
     * Fills sampleBuffer from offset with numChannels values per frame. It returns fewer than
     * numFramesToRead once frameCounter reaches numFrames, and needs READING state.
     */
    public int readFrames(double[] sampleBuffer, int offset, int numFramesToRead) throws IOException, FileException {

        if (ioState != IOState.READING)

            throw new IOException("Cannot read from WavFile instance");

        for (int f = 0; f < numFramesToRead; f++) {

            if (frameCounter == audioStream.numFrames)
                return f;

            for (int c = 0; c < audioStream.numChannels; c++) {
                // Each raw sample is mapped through the scale and offset chosen in openAviFile.
                sampleBuffer[offset] = floatOffset + readSample() / floatScale;
                offset++;
            }

            frameCounter++;
        }

        return numFramesToRead;
    }

    /**
     * Can be called more than once: each stream is nulled after closing, so later calls only set
     * the state.
     */
    public void close() throws IOException {

        if (iStream != null) {
            iStream.close();
            iStream = null;
        }


        if (oStream != null) {

            // Bytes still held in buffer up to bufferPointer are written before the output stream
            // closes.
            if (bufferPointer > 0) {

                oStream.write(buffer, 0, bufferPointer);
            }

            oStream.close();
            oStream = null;
        }

        ioState = IOState.CLOSED;
    }

    /**
     * Built from the last frame doWork stored; before any frame is decoded, bitmap is null.
     */
    public static Bitmap getScreenShot(){
        Bitmap copy = Bitmap.createBitmap(bitmap);
        return copy;
    }

    interface OnStop{

        void onStop();
    }
    public void setOnStopListener(OnStop listener){
        stopListener = listener;
    }

}
