package com.example.majd.avwave;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

/**
 * Lists the playlists with a remove button on each row. AddtoAdapter does the removal while
 * Constant.playlistRemoveMode is on, and closes this screen when no playlist is left.
 */
public class PlaylistRemove extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_to);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);

        Constant.playlistRemoveMode = true;
        ListView listView = (ListView) findViewById(R.id.addTo_listView);
        listView.setAdapter(new AddtoAdapter(this, Constant.playlistArray));
    }

    // Cleared as the screen leaves, before MusicActivity.onResume rebinds the Playlist tab's rows.
    @Override
    protected void onPause() {
        if (isFinishing())
            Constant.playlistRemoveMode = false;
        super.onPause();
    }
}
