package com.example.majd.avwave.lame.mp3;

/**
 * Channel mode of the MP3 stream. Each name matches a constant of jump3r's own MPEGMode, which
 * LameEncoder maps it to.
 */
public enum MPEGMode {
    STEREO
}
