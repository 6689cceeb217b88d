/*
 * Extends Media with an artist, an album, an image resource id and a favourite flag. equalsTo
 * checks the fields one by one, and compare orders items by title, so an instance can serve as a
 * Comparator when sorting lists of Music.
 */
package com.example.majd.avwave;

import java.io.Serializable;
import java.util.Comparator;

public class Music extends Media implements Serializable, Comparator<Music> {

    private String artist;
    private String album;
    private int mImageResourseId;
    private boolean isFavorite = false;

    /**
     * Without an image id, the item gets the music_ico_7 drawable.
     */
    public Music(String title, String data, long duration, String date, String artist,
                 String album, String format, long lSize) {
        super(title, data, duration, date, format, lSize);
        this.artist = artist;
        this.album =album;
        mImageResourseId = R.drawable.music_ico_7;
    }

    public Music(String title, String data, long duration, String date, String artist,
                 String album, String format, long lsize, int imageId) {
        super(title, data, duration, date, format, lsize);
        this.artist = artist;
        this.album = album;
        mImageResourseId = imageId;
    }

    public String getAuther() {
        return artist;
    }

    public void setAuther(String artist) {
        this.artist = artist;
    }

    public int getImageResourceId() {
        return mImageResourseId;
    }

    public boolean getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(boolean state) {
        isFavorite = state;
    }

    public String getAlbum() {
        return album;
    }

    /**
     * Compares the eight descriptive fields but ignores the selection flag, the favourite flag and
     * the image id. Each string field of this object must be non-null, since equals is called on
     * it.
     */
    public boolean equalsTo(Music obj) {

        return this.title.equals(obj.title) && this.artist.equals(obj.artist) &&
                this.album.equals(obj.album) && this.duration == obj.duration &&
                this.longSize == obj.longSize && this.date.equals(obj.date) &&
                this.data.equals(obj.data) && this.format.equals(obj.format);

    }

    @Override
    public int compare(Music o1, Music o2) {
        return o1.getName().compareTo(o2.getName());
    }
}
