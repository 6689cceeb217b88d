/*
 * Wraps a byte array in a public field that the constructor fills without copying.
 */
package com.example.majd.avwave.visualizer;

public class AudioData {

    public byte[] bytes;

    public AudioData(final byte[] bytes){
        this.bytes = bytes;
    }
}
