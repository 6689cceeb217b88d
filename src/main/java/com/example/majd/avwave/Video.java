/*
 * A Media subtype for a video item that adds a resolution string, an integer id and an optional
 * thumbnail Bitmap. The thumbnail is set only by the longer constructor or by setbImageResourses.
 */
package com.example.majd.avwave;

import android.graphics.Bitmap;

public class Video extends Media {
    private String resolution;
    /**
     * Stays null after the shorter constructor, so callers of getbImageResourses must handle a
     * missing thumbnail.
     */
    private Bitmap bImageResourses = null;
    int id;

    public Video(String title, String data, long duration, String date, String resolution,String format, int id , long lsize) {
        super(title, data, duration, date,format,lsize);
        this.resolution = resolution;
        this.id = id;
    }

    public Video(String title, String data, long duration, String size, String date ,
                 String res, String format, int id, long lsize, Bitmap imageResources) {
        super(title, data, duration, date, format, lsize);
        this.resolution = res;
        bImageResourses = imageResources;
        this.id = id;
    }

    public String getResolution() {
        return resolution;
    }

    public Bitmap getbImageResourses() {
        return bImageResourses;
    }
    public void setbImageResourses(Bitmap b){bImageResourses = b;}

    public int getID() {return id;}
}
