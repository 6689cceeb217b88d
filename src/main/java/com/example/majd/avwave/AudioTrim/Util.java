package com.example.majd.avwave.AudioTrim;

public class Util {

    /**
     * Number of whole frames, rounded to the nearest one, that the given seconds of audio take at
     * sampleRate with samplesPerFrame samples in each frame.
     */
    public static int secondsToFrames(double seconds, int sampleRate, int samplesPerFrame) {
        return (int) (seconds * sampleRate / samplesPerFrame + 0.5);
    }
}
