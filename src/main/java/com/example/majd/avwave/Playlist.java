/*
 * Holds a named list of Music items, its image resource id and its creation time in milliseconds.
 * getPlayList returns the list itself, so callers add and remove songs on it directly.
 */
package com.example.majd.avwave;

import android.support.v7.app.AppCompatActivity;

import java.io.Serializable;
import java.util.ArrayList;

public class Playlist extends AppCompatActivity implements Serializable{


    private String playListName;
    private int mImageResourceId;
    private long date;
    private ArrayList<Music> playList = new ArrayList<>();

    public Playlist(String name) {
        playListName = name;
        date = System.currentTimeMillis();
        // -1 marks a playlist created without an image.
        mImageResourceId = -1;
    }

    public Playlist(String name,int imageId) {
        playListName = name;
        date = System.currentTimeMillis();
        mImageResourceId = imageId;
    }

    public String getPlayListName() {
        return playListName;
    }

    /**
     * Returns the raw millisecond count as a decimal string, not a formatted date.
     */
    public String getDate() {
        return String.valueOf(date);
    }

    public ArrayList<Music> getPlayList() {
        return playList;
    }

    public void setPlayListName(String name) {
        playListName = name;
    }

    public void setPlayListImage(int mImageResourceId) {
        this.mImageResourceId = mImageResourceId;
    }

    public int getImageResourceId() {
        return mImageResourceId;
    }

}
