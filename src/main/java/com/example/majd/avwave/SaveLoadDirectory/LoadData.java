/*
 * Restores the playlists and favourites that SaveData serialized, each by clearing its list in
 * Constant and then appending whatever the file holds.
 */
package com.example.majd.avwave.SaveLoadDirectory;

import com.example.majd.avwave.Constant;
import com.example.majd.avwave.Music;
import com.example.majd.avwave.Playlist;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;

/**
 * Reads the lists SaveData wrote back into Constant. A missing or unreadable file leaves its list
 * empty.
 */
public class LoadData {

    public static void loadPlaylistData() {
        // Cleared first, so a reload never keeps stale entries and calling it twice does not
        // duplicate rows.
        Constant.playlistArray.clear();
        ArrayList<Playlist> list = load(SaveData.PLAYLIST_FILE);
        if (list != null)
            Constant.playlistArray.addAll(list);
    }

    public static void loadFavoriteData() {
        Constant.favoriteArray.clear();
        ArrayList<Music> list = load(SaveData.FAVORITE_FILE);
        if (list != null)
            Constant.favoriteArray.addAll(list);
    }

    @SuppressWarnings("unchecked")
    private static <T> ArrayList<T> load(String name) {
        File file = new File(SaveData.FOLDER, name);
        if (!file.exists())
            return null;
        // Any exception while opening or deserializing is printed and reported as null, the same
        // as a missing file.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (ArrayList<T>) in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
