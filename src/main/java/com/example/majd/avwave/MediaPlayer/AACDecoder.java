package com.example.majd.avwave.MediaPlayer;

/**
 * Decodes an AAC (or MP4 audio) file to a WAV file. The work is AudioFromVideo's: both take the
 * file's audio track through MediaExtractor and MediaCodec.
 */
public class AACDecoder {

    private String outputPath;

    public void setOutputPath(String path) {
        outputPath = path;
    }

    /**
     * sec is the duration the WAV header announces, as in WaveFile.writeHeader.
     */
    public void decode(String inputPath, int sec) {
        new AudioFromVideo(inputPath, outputPath, sec).start();
    }
}
