package com.example.majd.avwave.SaveLoadDirectory;

import com.example.majd.avwave.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

/**
 * Writes the playlists and favourites into the app's data folder, storage/emulated/0/Avdata, as
 * serialized lists. LoadData reads them back.
 */
public class SaveData {

    static final String FOLDER = "storage/emulated/0/Avdata";
    static final String PLAYLIST_FILE = "playlists.data";
    static final String FAVORITE_FILE = "favorites.data";

    public static void savePlaylistData() {
        save(PLAYLIST_FILE, Constant.playlistArray);
    }

    public static void saveFavoriteData() {
        save(FAVORITE_FILE, Constant.favoriteArray);
    }

    private static void save(String name, Object list) {
        File dir = new File(FOLDER);
        dir.mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, name)))) {
            out.writeObject(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
