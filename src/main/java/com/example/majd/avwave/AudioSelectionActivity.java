/*
 * Lets the user pick several audio tracks or videos from lists held in static fields of Constant
 * and then add them to a playlist, share them or delete them; when Constant.addingFromPlaylist is
 * set, the only action is appending the picked tracks to the current playlist. Constant.isAudio
 * chooses the mode and Constant.videoGridView chooses list or grid for video. onCreate builds the
 * adapter in startListDetector, then audioVideoDetector attaches it, clears old selection flags,
 * scrolls to Constant.scrollToItem and preselects that item. A selection lives both in each item's
 * selected flag and in Constant.selectedItems or Constant.vSelectedItems. closeDataMangment resets
 * that shared state and finishes the activity.
 */
package com.example.majd.avwave;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class AudioSelectionActivity extends AppCompatActivity {


    private Toolbar toolbar;
    private ImageButton addButton ;
    private ImageButton deleteButton;
    private ImageButton shareButton;
    private AudioAdapter audioAdapter;
    private VideoAdapter videoAdapter;
    private GridView myGridList;
    private TextView done;
    /**
     * Static and reassigned by applyAudioAdapter and applyVideoAdapter; in grid mode it still
     * points at the hidden list view.
     */
    static ListView myList ;
    /**
     * Same view as the local selectAll in onCreate, kept static so applySelectAllRemoteRefresh can
     * update its checked state.
     */
    static CheckBox getSelectAll;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_selection);
        toolbar = (Toolbar) findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        done = (TextView) findViewById(R.id.selectionDone);
        addButton = (ImageButton) findViewById(R.id.selection_add);
        CheckBox selectAll = (CheckBox) findViewById(R.id.selectAll);
        getSelectAll = (CheckBox) findViewById(R.id.selectAll);
        deleteButton = (ImageButton) findViewById(R.id.selection_delete);
        shareButton = (ImageButton) findViewById(R.id.selection_share);
        // Must run before audioVideoDetector, because the apply*Adapter methods attach the adapter
        // fields this call creates.
        startListDetector();
        audioVideoDetector();


        selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Constant.isAudio) audioAllSelection();
                else videoAllSelection();
            }
        });


        // Row taps are handled here only in audio mode; in video mode this activity sets no item
        // click listener.
        if(Constant.isAudio){
            myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    Music temp = (Music) adapterView.getItemAtPosition(position);
                    CheckBox checkBox = (CheckBox) view.findViewById(R.id.box);
                    // Removes the first entry equal to temp; the track's own selected flag is
                    // flipped a few lines below to keep both records in step.
                    if (temp.getSelected()) Constant.selectedItems.remove(Constant.selectedItems.indexOf(temp));
                    else Constant.selectedItems.add(temp);
                    // Runs after the list has changed but before the flag flips, so the size check
                    // sees the new count; e.g. with 5 tracks and 4 selected, tapping the fifth
                    // gives 5 == 5 and select-all becomes checked.
                    applySelectAllRemoteRefresh();
                    temp.setSelected(!temp.getSelected());
                    checkBox.setChecked(!checkBox.isChecked());
                    audioAdapter.notifyDataSetChanged();
                }
            });
        }

        // When adding from a playlist these buttons get no listeners; applyStartAnimations hides
        // their row and shows the done label instead.
        if(!Constant.addingFromPlaylist){
            if(Constant.isAudio){
                // Add exists only for audio; audioVideoDetector hides the button in video mode.
                addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!Constant.selectedItems.isEmpty()) {
                            Intent intent = new Intent(AudioSelectionActivity.this, AddToActivity.class);
                            startActivity(intent);
                            finish();
                        } else
                            Toast.makeText(AudioSelectionActivity.this, getString(R.string.noSelectedItems), Toast.LENGTH_SHORT).show();

                    }
                });
            }

            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Uri uri;
                    // Each selected file is turned into a content URI under the given FileProvider
                    // authority; a file for which getUriForFile throws is skipped and the rest are
                    // still shared.
                    ArrayList<Uri> uriArray = new ArrayList<>();
                    if(Constant.isAudio){
                        if (Constant.selectedItems.size()!=0) {
                            for (int i = 0; i < Constant.selectedItems.size(); i++) {
                                File newFile = new File(Constant.selectedItems.get(i).getData());
                                try {
                                    uri = FileProvider.getUriForFile(AudioSelectionActivity.this, "com.example.majd.avwave.fileprovider",newFile);
                                    uriArray.add(uri);
                                }catch (Exception e){}
                            }
                            Constant.shareMultipleFiles(AudioSelectionActivity.this,uriArray);
                        }
                        else
                            Toast.makeText(AudioSelectionActivity.this, getString(R.string.noSelectedItems), Toast.LENGTH_SHORT).show();
                    }
                    else {
                        if(Constant.vSelectedItems.size()!=0){
                            for (int i = 0; i < Constant.vSelectedItems.size(); i++) {
                                File newFile = new File(Constant.vSelectedItems.get(i).getData());
                                try {
                                    uri = FileProvider.getUriForFile(AudioSelectionActivity.this, "com.example.majd.avwave.fileprovider",newFile);
                                    uriArray.add(uri);
                                }catch (Exception e){}
                            }
                            Constant.shareMultipleFiles(AudioSelectionActivity.this,uriArray);
                        }
                        else
                            Toast.makeText(AudioSelectionActivity.this, getString(R.string.noSelectedItems), Toast.LENGTH_SHORT).show();


                    }
                }
            });


            // Passes the adapter of the current mode so the confirm window can refresh it; the
            // adapter of the other mode is null in this activity.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(Constant.isAudio){
                        if(Constant.selectedItems.size()==0){
                            Toast.makeText(AudioSelectionActivity.this,getString(R.string.noSelectedItems), Toast.LENGTH_SHORT).show();
                        }else Constant.deleteAudioFilesConfirmWindow(AudioSelectionActivity.this,Constant.SELECTION_DELETE, audioAdapter,null);
                    }else{
                        if(Constant.vSelectedItems.size()==0){
                            Toast.makeText(AudioSelectionActivity.this,getString(R.string.noSelectedItems), Toast.LENGTH_SHORT).show();
                        }else Constant.deleteVideoFilesConfirmWindow(AudioSelectionActivity.this,Constant.SELECTION_DELETE, videoAdapter,null);
                    }
                }
            });

        }


        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Appends selected tracks to the playlist at Constant.playlistIndex until it holds
                // Constant.maxNoOfPlaylistTracks; e.g. max 100, 98 present, 5 selected gives
                // freeSlots 2, tracks 0 and 1 are added, at j = 2 the size is 100, the toast reads
                // "added 2 of 5" and the loop breaks.
                if (Constant.selectedItems.size() != 0) {
                    // Taken before the loop, so it equals the number of tracks the loop can add
                    // before hitting the limit.
                    int freeSlots = Constant.maxNoOfPlaylistTracks - Constant.playlistArray.get(Constant.playlistIndex).getPlayList().size();
                    int j;
                    for (j = 0; j < Constant.selectedItems.size(); j++) {
                        if (Constant.playlistArray.get(Constant.playlistIndex).getPlayList().size() >= Constant.maxNoOfPlaylistTracks) {
                            Toast.makeText(AudioSelectionActivity.this, getString(R.string.added) + " "+freeSlots+" " + getString(R.string.of) + " " + Constant.selectedItems.size(), Toast.LENGTH_SHORT).show();
                            break;
                        } else {
                            Constant.playlistArray.get(Constant.playlistIndex).getPlayList().add(Constant.selectedItems.get(j));
                        }
                    }

                    // j reaches the selection size only when the loop finished without breaking,
                    // i.e. every selected track was added.
                    if (j >= Constant.selectedItems.size()) {
                        Toast.makeText(AudioSelectionActivity.this, getString(R.string.addedTo) + " " + Constant.playlistArray.get(Constant.playlistIndex).getPlayListName(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(AudioSelectionActivity.this,getString(R.string.failedToAddAllTracksPLIsFull), Toast.LENGTH_SHORT).show();
                    }
                }
                // Runs whether or not anything was selected, so the tap always ends the activity.
                closeDataMangment();
            }

        });
    }




    /**
     * Keeps the select-all checkbox in sync with the current selection.
     */


    private void applySelectAllRemoteRefresh() {
        // Any single toggle while select-all is on means not all are selected, so it is cleared;
        // otherwise it is set once the selection count equals Constant.tracksArray.size().
        if (Constant.isSelectedAll) {
            Constant.isSelectedAll = false;
            getSelectAll.setChecked(false);
        } else if (Constant.selectedItems.size() == Constant.tracksArray.size()) {
            Constant.isSelectedAll = true;
            getSelectAll.setChecked(true);
        }
    }

    private void applyAudioAdapter(){
        // Switches the shared flags into selection mode; closeDataMangment sets them back.
        Constant.visibleSelect = true;
        Constant.visibleoption = false;
        Constant.isSelectedAll = false;
        // Clears flags left from an earlier selection before the adapter shows the rows;
        // audioVideoDetector then marks the single preselected track.
        for (int i = 0; i < Constant.tracksArray.size(); i++)
            Constant.tracksArray.get(i).setSelected(false);
        myList = (ListView) findViewById(R.id.selection_listView);
        myList.setAdapter(audioAdapter);
        applyStartAnimations();
    }


    private void applyVideoAdapter(){
        Constant.visibleSelect = true;
        Constant.visibleoption = false;
        Constant.isSelectedAll = false;
        for (int i = 0; i < Constant.videoArray.size(); i++)
            Constant.videoArray.get(i).setSelected(false);

        // In grid mode the grid is shown and the list hidden, but myList is still looked up so
        // later code using it finds a view.
        if(!Constant.videoGridView){
            myList = (ListView) findViewById(R.id.selection_listView);
            myList.setAdapter(videoAdapter);
        }else{
            myGridList = (GridView) findViewById(R.id.selection_gridView);
            myList = (ListView) findViewById(R.id.selection_listView);
            myGridList.setVisibility(View.VISIBLE);
            myList.setVisibility(View.GONE);
            myGridList.setAdapter(videoAdapter);
        }
        applyStartAnimations();
    }


    private void audioAllSelection() {
        // The selection list is rebuilt from scratch on each toggle, so it is either empty or
        // holds every track in Constant.tracksArray order.
        Constant.selectedItems.clear();

        Constant.isSelectedAll = !Constant.isSelectedAll;
        // getChildCount covers only rows currently on screen; other rows get their state from the
        // track flags set in the next loop.
        for (int i = 0; i < myList.getChildCount(); i++) {
            CheckBox temp = (CheckBox) myList.getChildAt(i).findViewById(R.id.box);
            temp.setChecked(Constant.isSelectedAll);
        }
        for (int i = 0; i < Constant.tracksArray.size(); i++) {
            Constant.tracksArray.get(i).setSelected(Constant.isSelectedAll);
            if (Constant.isSelectedAll) Constant.selectedItems.add(Constant.tracksArray.get(i));
        }

    }

    /**
     * Same toggle as audioAllSelection for videos, reading the checkbox id that matches the
     * current list or grid layout.
     */
    private void videoAllSelection(){
        Constant.vSelectedItems.clear();
        Constant.isSelectedAll = !Constant.isSelectedAll;
        if(!Constant.videoGridView){
            for (int i = 0; i < myList.getChildCount(); i++) {
                CheckBox temp = (CheckBox) myList.getChildAt(i).findViewById(R.id.video_list_checkbox);
                temp.setChecked(Constant.isSelectedAll);
            }
        }else{
            for (int i = 0; i < myGridList.getChildCount(); i++) {
                CheckBox temp = (CheckBox) myGridList.getChildAt(i).findViewById(R.id.video_grid_checkBox);
                temp.setChecked(Constant.isSelectedAll);
            }
        }
        for (int i = 0; i < Constant.videoArray.size(); i++) {
            Constant.videoArray.get(i).setSelected(Constant.isSelectedAll);
            if (Constant.isSelectedAll) Constant.vSelectedItems.add(Constant.videoArray.get(i));
        }
    }

    private void audioVideoDetector(){
        if(Constant.isAudio){
            applyAudioAdapter();
            if(!Constant.addingFromPlaylist){
                // In audio mode the scroll and preselection happen only outside the
                // add-from-playlist flow; in video mode they always happen.
                applyScrollType(myList,null,true);
                // Constant.scrollToItem must be a valid index into Constant.tracksArray, or get
                // throws during onCreate.
                Constant.tracksArray.get(Constant.scrollToItem).setSelected(true);
                Constant.selectedItems.add(Constant.tracksArray.get(Constant.scrollToItem));
            }
        }
        else {
            applyVideoAdapter();
            addButton.setVisibility(View.GONE);
            if(!Constant.videoGridView)
                applyScrollType(myList,null,true);
            else applyScrollType(null,myGridList,false);
            Constant.videoArray.get(Constant.scrollToItem).setSelected(true);
            Constant.vSelectedItems.add(Constant.videoArray.get(Constant.scrollToItem));
        }
    }

    /**
     * Shared by the done label and the back button, so both leave the static selection state reset
     * before the activity ends.
     */
    private void closeDataMangment(){
        Constant.visibleSelect = false;
        Constant.visibleoption = true;
        Constant.isSelectedAll  = false;
        Constant.addingFromPlaylist = false;
        if(Constant.selectedItems.size()!=0){
            // Track flags are cleared only when the audio selection list is non-empty; the list
            // for the current mode is cleared just below.
            for(int i =0;i<Constant.tracksArray.size();i++)
                Constant.tracksArray.get(i).setSelected(false);
        }
        if (Constant.isAudio) Constant.selectedItems.clear();
        else Constant.vSelectedItems.clear();
        finish();
    }

    /**
     * state true scrolls list and false scrolls grid, so the other argument may be null; the
     * target is Constant.scrollToItem - Constant.scrollDistance, e.g. 20 - 3 lands row 17 near the
     * top.
     */
    private void applyScrollType(final ListView list, final GridView grid, final boolean state){
        if(Constant.smoothScroll){
            Handler handler = new Handler();
            // The smooth scroll is posted with a 10 ms delay, so it runs after onCreate returns;
            // it uses a 1-pixel top offset and an 1100 ms duration, and any exception it throws is
            // ignored.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try{
                        if(state)list.smoothScrollToPositionFromTop(Constant.scrollToItem-Constant.scrollDistance,1,1100);
                        else grid.smoothScrollToPositionFromTop(Constant.scrollToItem-Constant.scrollDistance,1,1100);
                    }catch (Exception ignored){}
                }}, 10);
        }else {
            if(state) list.setSelection(Constant.scrollToItem-Constant.scrollDistance);
            else grid.setSelection(Constant.scrollToItem-Constant.scrollDistance);
        }
    }

    private void startListDetector(){
        if(Constant.isAudio){
            // Audio always uses a list; for video the boolean passed is the inverse of
            // Constant.videoGridView.
            audioAdapter = new AudioAdapter(this,Constant.tracksArray);
        }
        else {
            if(!Constant.videoGridView)
                videoAdapter = new VideoAdapter(this,Constant.videoArray,true);
            else videoAdapter = new VideoAdapter(this,Constant.videoArray,false);
        }
    }

    private void applyStartAnimations(){
        LinearLayout tools = (LinearLayout) findViewById(R.id.selection_tools_layout);
        RelativeLayout toolSelect = (RelativeLayout) findViewById(R.id.selection_toolbar_selectAll);
        // In the add-from-playlist flow the done label is shown, the tool row hidden and the
        // select-all bar animated; otherwise the three action buttons share one animation
        // instance.
        if(Constant.addingFromPlaylist){
            Animation a = AnimationUtils.loadAnimation(AudioSelectionActivity.this, R.anim.slide_up_down_s);
            done.setVisibility(View.VISIBLE);
            tools.setVisibility(View.GONE);
            toolSelect.startAnimation(a);
        }
        else{
            Animation a = AnimationUtils.loadAnimation(AudioSelectionActivity.this, R.anim.slide_down_up_s);
            addButton.startAnimation(a);
            shareButton.startAnimation(a);
            deleteButton.startAnimation(a);
        }
    }


    /**
     * Back runs the same cleanup as done, without adding anything to a playlist.
     */
    @Override
    public void onBackPressed(){
        closeDataMangment();
    }
}
