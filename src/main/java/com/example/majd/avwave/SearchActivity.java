/*
 * Searches the global track or video list, chosen by Constant.isAudio, as the user types. Each
 * text change clears the matching found list, refills it with case-insensitive substring matches
 * and binds a new adapter over it. Constant.searchMode stays true while the screen is open; the
 * back button and the back key both call closeDataMangment, which clears the found lists and the
 * flag. In audio mode, tapping a result starts it on the shared player much as the playlist screen
 * does, but with startSongFrom 1.
 */
package com.example.majd.avwave;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class SearchActivity extends AppCompatActivity
{

    private ListView myList;
    private EditText searchText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        myList = (ListView)findViewById(R.id.search_listView);

        searchText = (EditText)findViewById(R.id.searchEditText);
        // The watcher is attached before the list has an adapter; rows appear only after the first
        // text change.
        searchText.addTextChangedListener(textWatcher);

        // Stays true until closeDataMangment resets it.
        Constant.searchMode = true;


        ImageButton backButton = (ImageButton)findViewById(R.id.searchBackButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                closeDataMangment();
            }
        });


        // if the search on audio browser
        if(Constant.isAudio) {

            /**
             * On item click
             * */

            myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // Rows come from Constant.audioFound, so the stored position indexes the search
                // results, not Constant.tracksArray.
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {


                    final Music item = (Music)adapterView.getItemAtPosition(position);
                    MusicActivity.playAndInfoText.setText(item.getName());
                    MusicActivity.playPause.setImageResource(R.mipmap.pause_ico);
                    MusicActivity.scrollButton.clearAnimation();
                    MusicActivity.scrollButton.setVisibility(View.GONE);
                    Constant.isAudioPlay = true;
                    Constant.currentPosition = position;
                    Constant.currentObject = item;
                    Constant.audioExpandObject = item;
                    Constant.audioExpandPosition = position;
                    Constant.isPlayAll = false;
                    // Same order as the playlist screen: the source is set, then stop and release,
                    // then play. No end-of-track handler is registered here, and startSongFrom is
                    // 1.
                    Constant.mp.setDataSource(item.getData());
                    Constant.mp.stop();
                    Constant.mp.release();
                    Constant.mp.play();
                    MusicActivity.isAudioStopOn = true;
                    Constant.startSongFrom = 1;
                }
            });
        }

    }

    /**
     * Search in audios text changed
     * */

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // Keeps the raw query in Constant.coloredText on each change.
            Constant.coloredText = searchText.getText().toString();
            TextView  empText = (TextView)findViewById(R.id.search_nothing_found);

            if (Constant.isAudio) {
                // The found list is cleared before the search refills it, so results never pile up
                // across keystrokes; a new adapter is bound each time.
                Constant.audioFound.clear();
                audioSearch();
                applyAudioAdapter(Constant.audioFound,myList);
            }else {
                Constant.videoFound.clear();
                videoSearch();
                applyVideoAdapter(Constant.videoFound,myList);
            }
            // The "nothing found" view shows whenever the current adapter has no rows.
            myList.setEmptyView(empText);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Search audios names and auther
     * */

    private void audioSearch() {

        // Matches when either the lowercased name or the author contains the lowercased query,
        // e.g. the query "Ro" matches the author "rock band".
        for (int i = 0; i < Constant.tracksArray.size(); i++) {
            String name = Constant.tracksArray.get(i).getName().toLowerCase();
            String auther = Constant.tracksArray.get(i).getAuther().toLowerCase();
            String search = searchText.getText().toString().toLowerCase();

            if (name.contains(search) || auther.contains(search)) {
                Constant.audioFound.add(Constant.tracksArray.get(i));
            }

        }

    }

    /**
     * Search video names
     * */

    private void videoSearch() {

        // Videos are matched on name only, with the same lowercase containment test.
        for (int i = 0; i < Constant.videoArray.size(); i++) {
            String name = Constant.videoArray.get(i).getName().toLowerCase();
            String search = searchText.getText().toString().toLowerCase();

            if (name.contains(search)) {
                Constant.videoFound.add(Constant.videoArray.get(i));
            }

        }

    }

    /**
     * apply the adapter on audio ListView
     * */

    private void applyAudioAdapter(ArrayList<Music> list, ListView listView) {
        AudioAdapter myAdapter = new AudioAdapter(SearchActivity.this, list);

        listView.setAdapter(myAdapter);
    }

    /**
     * apply the adapter on video ListView
     * */

    private void applyVideoAdapter(ArrayList<Video> list, ListView listView) {
        VideoAdapter myAdapter = new VideoAdapter(SearchActivity.this, list, true);

        listView.setAdapter(myAdapter);

    }


    /**
     * clear search list array and close the search mode
     * */

    private void closeDataMangment()
    {
        // Clears both result lists and leaves search mode before finishing.
        Constant.audioFound.clear();
        Constant.videoFound.clear();
        Constant.searchMode = false;
        finish();
    }

    @Override
    public void onBackPressed() {

        // The back key takes the same path as the on-screen back button.
        closeDataMangment();
    }

}
