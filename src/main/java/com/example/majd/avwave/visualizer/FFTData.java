/*
 * Holds a byte array, storing the caller's array reference itself rather than a copy.
 */
package com.example.majd.avwave.visualizer;

public class FFTData {
    public byte[] bytes;

    public FFTData(final byte[] bytes){
        this.bytes = bytes;
    }
}
