package com.example.majd.avwave.AudioTrim;

import org.mp4parser.boxes.sampleentry.AudioSampleEntry;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.muxer.tracks.ClippedTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Reads the audio track of an MP4/M4A file with mp4parser. Each AAC frame is one MP4 sample of 1024
 * audio samples, so a range of frames is written as a clipped copy of that track.
 */
public class CheapAAC {

    private static final int SAMPLES_PER_FRAME = 1024;

    private Track track;
    private int sampleRate;

    public void ReadFile(File inputFile) throws IOException {
        List<Track> tracks = MovieCreator.build(inputFile.getPath()).getTracks();
        for (Track t : tracks) {
            if ("soun".equals(t.getHandler()) && t.getSampleEntries().get(0) instanceof AudioSampleEntry) {
                track = t;
                sampleRate = (int) ((AudioSampleEntry) t.getSampleEntries().get(0)).getSampleRate();
                return;
            }
        }
        throw new IOException("No audio track in " + inputFile);
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getSamplesPerFrame() {
        return SAMPLES_PER_FRAME;
    }

    /** Writes numFrames frames from startFrame on (cut at the last frame) as a new M4A file. */
    public void WriteFile(File outputFile, int startFrame, int numFrames) throws IOException {
        if (track == null)
            throw new IOException("No audio track read");
        int count = track.getSamples().size();
        Movie movie = new Movie();
        movie.addTrack(new ClippedTrack(track, Math.min(startFrame, count), Math.min((long) startFrame + numFrames, count)));
        FileOutputStream out = new FileOutputStream(outputFile);
        try {
            new DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
        } finally {
            out.close();
        }
    }
}
