package com.example.majd.avwave.MediaPlayer;

/**
 * Thrown when a WAV or AVI file does not have the layout its reader expects.
 */
public class FileException extends Exception {

    public FileException() {
        super();
    }

    public FileException(String message) {
        super(message);
    }
}
