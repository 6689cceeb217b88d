package com.example.majd.avwave.SaveLoadDirectory;

import com.example.majd.avwave.Constant;
import com.example.majd.avwave.Playlist;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * Writes the playlists and favourites into the app's data folder, storage/emulated/0/Avdata, as
 * serialized lists. LoadData reads them back.
 */
public class SaveData {

    static final String FOLDER = "storage/emulated/0/Avdata";
    static final String PLAYLIST_FILE = "playlists.data";
    static final String FAVORITE_FILE = "favorites.data";

    public static void savePlaylistData() {
        // Only the user's playlists (no image of their own): not Add to's two header rows.
        ArrayList<Playlist> playlists = new ArrayList<>();
        for (Playlist playlist : Constant.playlistArray)
            if (playlist.getImageResourceId() == -1)
                playlists.add(playlist);
        save(PLAYLIST_FILE, playlists);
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
