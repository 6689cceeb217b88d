/*
 * Lists the shared playlists with two extra rows in front, "create playlist" at position 0 and
 * "favorite" at position 1, and adds the current track or selection to the row the user taps.
 * onCreate inserts those two rows straight into Constant.playlistArray, so they also appear in the
 * adapter, and closeDataMangement takes them out again before the activity finishes. Picking
 * favorite or a playlist, and pressing back, each end in closeDataMangement. Which tracks get
 * added is decided from shared Constant state in a fixed priority: select mode first, then audio
 * expand mode, then the current tab or search mode.
 */
package com.example.majd.avwave;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

//this activity used when there is a need to add items to external playlist


public class AddToActivity extends AppCompatActivity {

    private ListView list;
    AddtoAdapter adapter;
    /**
     * Set only when the create-playlist popup is opened; closeDataMangement reads it to re-sort
     * the playlists once on the way out.
     */
    private boolean newPlaylistCreated = false; //JUST MAKE SORT ONCE
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_to);

        toolbar = (Toolbar) findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);


        list = (ListView) findViewById(R.id.addTo_listView);
        // The adapter wraps Constant.playlistArray itself, so the two inserts below change what
        // the list shows.
        adapter = new AddtoAdapter(this, Constant.playlistArray);

        // A recreated activity skips the insert, relying on the shared list still holding the two
        // rows from the first start.
        if (savedInstanceState == null){
            Constant.playlistArray.add(0,new Playlist(getString(R.string.creatPlaylist),R.mipmap.addto_playlist));
            Constant.playlistArray.add(1,new Playlist(getString(R.string.favorite),R.mipmap.addto_favorite));

        }

        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {


                // Positions 0 and 1 are the inserted rows; every position from 2 up is a real
                // playlist index in Constant.playlistArray. For example, with maxNoOfPlaylist 10
                // and a size of 12, there are 10 real playlists, so creation is refused.
                if (position == 0) {
                    // The size includes the two header rows.
                    if (Constant.playlistArray.size() - 2 >= Constant.maxNoOfPlaylist) {
                        Toast.makeText(AddToActivity.this, getString(R.string.maximumNoOfPlaylists), Toast.LENGTH_SHORT).show();
                    } else {
                        // The activity stays open here and closeDataMangement is not called, so
                        // after creating a playlist the user can still tap it as a target.
                        MusicActivity.playListPopupWindow(AddToActivity.this, true);
                        newPlaylistCreated = true;
                    }
                } else if (position == 1) {
                    // addToFavorite has already called finish through closeDataMangement, but
                    // finish does not stop execution, so the favorite sort still runs.
                    AddToActivity.this.addToFavorite();
                    MusicActivity.applyFavoriteSorrtBy();
                } else {
                    // The position is passed through unchanged because the header rows sit in the
                    // same list, so it already indexes the tapped playlist.
                    AddToActivity.this.addToPlaylist(position);

                }

            }
        });


    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    /**
     * favoriteArrayIndex stores positions in tracksArray, not tracks, so each branch resolves the
     * track with indexOf first. In select mode, counter counts only newly added favorites: with 3
     * tracks selected and 1 already a favorite, counter ends at 2 and the added toast is shown.
     */
    private void addToFavorite() {
        if (Constant.visibleSelect) {
            int counter = 0;
            for (int j = 0; j < Constant.selectedItems.size(); j++) {
                int index = Constant.tracksArray.indexOf(Constant.selectedItems.get(j));
                if (!Constant.favoriteArrayIndex.contains(index)) {
                    Constant.favoriteArrayIndex.add(index);
                    Constant.tracksArray.get(index).setIsFavorite(true);
                    counter++;
                }
            }


            if (counter == 0) {
                Toast.makeText(this, getString(R.string.allItemsAreInFavorite), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, getString(R.string.addedToFavorite), Toast.LENGTH_SHORT).show();
            }
        } else if (Constant.audioExpandMode) {
            // In expand mode the star checkbox in AudioExpandActivity is also ticked, so that
            // screen matches the new state.
            int index = Constant.tracksArray.indexOf(Constant.audioExpandObject);
            if(!Constant.tracksArray.get(index).getIsFavorite()) {
                Constant.tracksArray.get(index).setIsFavorite(true);
                Constant.favoriteArrayIndex.add(index);
                AudioExpandActivity.favoriteStarBox.setChecked(true);
                // favoriteArray is appended to only on the favorite tab.
                if (Constant.tabType == Constant.FAVORITE_TAB) {
                    Constant.favoriteArray.add(Constant.audioExpandObject);
                }
                Toast.makeText(this, getString(R.string.addedToFavorite), Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(this, getString(R.string.alreadyInFavorite), Toast.LENGTH_SHORT).show();
            }
        } else if (Constant.tabType == Constant.TRACKS_TAB || Constant.searchMode) {

            int index = Constant.tracksArray.indexOf(Constant.currentObject);
            if(!Constant.tracksArray.get(index).getIsFavorite()) {
                Constant.tracksArray.get(index).setIsFavorite(true);
                Constant.favoriteArrayIndex.add(index);
                if (Constant.tabType == Constant.FAVORITE_TAB) {
                    Constant.favoriteArray.add(Constant.currentObject);
                }
                Toast.makeText(this, getString(R.string.addedToFavorite), Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(this, getString(R.string.alreadyInFavorite), Toast.LENGTH_SHORT).show();
            }
        } else if (Constant.tabType == Constant.FAVORITE_TAB) {
            Toast.makeText(this, getString(R.string.alreadyInFavorite), Toast.LENGTH_SHORT).show();
        }

        // This runs on every branch, including when none of them matched.
        closeDataMangement();
    }

    private void addToPlaylist(int position) {
        // A full playlist is rejected up front and the activity still closes below. Duplicates are
        // not checked, so a track can be added more than once.
        if (Constant.playlistArray.get(position).getPlayList().size() >= Constant.maxNoOfPlaylistTracks) {
            Toast.makeText(AddToActivity.this, Constant.playlistArray.get(position).getPlayListName() + " " +
                    getString(R.string.isFull), Toast.LENGTH_SHORT).show();
        } else {

            if (Constant.visibleSelect) {
                // Example: with maxNoOfPlaylistTracks 100, size 97 and 5 selected, freeSlots is 3.
                // Three tracks are added, the check fails at j = 3, "added 3 of 5" is shown, and
                // the loop breaks.
                int freeSlots = Constant.maxNoOfPlaylistTracks - Constant.playlistArray.get(position).getPlayList().size();
                int j;
                for (j = 0; j < Constant.selectedItems.size(); j++) {
                    if (Constant.playlistArray.get(position).getPlayList().size() >= Constant.maxNoOfPlaylistTracks) {
                        Toast.makeText(AddToActivity.this, getString(R.string.added) + " " + freeSlots + " " + getString(R.string.of) + " " +
                                Constant.selectedItems.size(), Toast.LENGTH_SHORT).show();
                        break;
                    } else {
                        Constant.playlistArray.get(position).getPlayList()
                                .add(Constant.selectedItems.get(j));
                    }
                }
                // j reaches the selection size only when the loop ran without breaking. After a
                // break, the failure toast follows the count toast.
                if (j >= Constant.selectedItems.size()) {
                    Toast.makeText(AddToActivity.this, getString(R.string.addedTo) + " " + Constant.playlistArray.get(position).getPlayListName(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(AddToActivity.this, getString(R.string.failedToAddAllTracksPLIsFull), Toast.LENGTH_SHORT).show();
                }


            } else if (Constant.audioExpandMode) {
                Constant.playlistArray.get(position).getPlayList().add(Constant.audioExpandObject);
                Toast.makeText(this, getString(R.string.addedTo) + " " + Constant.playlistArray.get(position).getPlayListName(), Toast.LENGTH_SHORT).show();
            } else {

                if (Constant.tabType == Constant.TRACKS_TAB || Constant.searchMode) {
                    Constant.playlistArray.get(position).getPlayList().add(Constant.currentObject);

                } else if (Constant.tabType == Constant.FAVORITE_TAB) {
                    // On the favorite tab the track is looked up by currentPosition in
                    // favoriteArray rather than through currentObject.
                    Constant.playlistArray.get(position).getPlayList().add(Constant.favoriteArray.get(Constant.currentPosition));
                }

                Toast.makeText(this, getString(R.string.addedTo) + " " + Constant.playlistArray.get(position).getPlayListName(), Toast.LENGTH_SHORT).show();
            }
        }
        // Closes after every outcome, including the full-playlist toast.
        closeDataMangement();


    }

    private void closeDataMangement() {
        // drop the "create playlist" and "favorite" entries added in onCreate
        Constant.playlistArray.remove(0);
        // After the first removal the favorite row has shifted to index 0, so the same index is
        // removed twice.
        Constant.playlistArray.remove(0);
        // Leaving select mode clears the selection and turns visibleoption back on, so
        // AudioAdapter shows the row option buttons again.
        if (Constant.visibleSelect) {
            Constant.selectedItems.clear();
            Constant.visibleSelect = false;
            Constant.visibleoption = true;
        }
        if (newPlaylistCreated) {
            MusicActivity.applyPlaylistSortBy();
        }


        this.finish();
    }

    /**
     * Back is routed through the same cleanup instead of super, so the header rows are always
     * removed; the finish in closeDataMangement closes the activity.
     */
    @Override
    public void onBackPressed() {
        closeDataMangement();
    }
}
