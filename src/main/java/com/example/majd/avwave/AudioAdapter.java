/*
 * Binds Music tracks to rows used for the tracks, favorites, search and open-playlist lists.
 * getView sets the text, highlights the search match, colours the expanded track, and shows or
 * hides the select checkbox and the option button. The option button stores the row's position,
 * track and view in shared state and opens one of three popup menus, chosen by tab. Each menu
 * action reads that stored state to open AddToActivity, share, delete, or remove a track from
 * favorites or a playlist. Removals use a slide animation with touch blocked, then refresh after
 * 500 ms.
 */
package com.example.majd.avwave;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.PopupMenu;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class AudioAdapter extends ArrayAdapter<Music> {


    /**
     * Set when an option button is pressed. The delete and remove actions animate it later.
     */
    private View focusedView = null;
    private View emptyView = null;

    public AudioAdapter(Context contex, ArrayList<Music> musics){
        super(contex,0,musics);
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView,@NonNull final ViewGroup parent) {
        View list = convertView;

        if(list == null) {
            list = LayoutInflater.from(getContext()).inflate(R.layout.comlex_list_item, parent, false);
        }

        final Music mMusic = getItem(position);
        final TextView nameView = (TextView) list.findViewById(R.id.textName);
        nameView.setText(mMusic.getName());
        final TextView infoView = (TextView) list.findViewById(R.id.textInfo);
        infoView.setText(mMusic.getAuther());

        // Matching ignores case by lowercasing both sides, and the highlighted text set on the
        // view is the lowercased copy.
        if(Constant.searchMode){

            if(Constant.coloredText.length() != 0) {
                SpannableStringBuilder builder = new SpannableStringBuilder();

                String name = mMusic.getName().toLowerCase();
                String artist = mMusic.getAuther().toLowerCase();

                if(name.contains(Constant.coloredText.toLowerCase())){

                    SpannableString n = new SpannableString(name);

                    // The end is start plus the query length. For the name "hello world" and the
                    // query "World", start is 6 and end is 11; the span end is exclusive, so
                    // characters 6 to 10 are coloured.
                    int index = name.indexOf(Constant.coloredText.toLowerCase()) + Constant.coloredText.length();

                    n.setSpan(new ForegroundColorSpan(Color.parseColor("#4D5FFC")),name.indexOf(Constant.coloredText.toLowerCase()),index,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    builder.append(n);

                    nameView.setText(builder, TextView.BufferType.SPANNABLE);

                }

                // Cleared so the artist text does not carry the name's contents along with it.
                builder.clear();

                if(artist.contains(Constant.coloredText.toLowerCase())){

                    SpannableString s = new SpannableString(artist);

                    int index = artist.indexOf(Constant.coloredText.toLowerCase()) + Constant.coloredText.length();

                    s.setSpan(new ForegroundColorSpan(Color.RED),artist.indexOf(Constant.coloredText.toLowerCase()),index,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    builder.append(s);

                    infoView.setText(builder, TextView.BufferType.SPANNABLE);

                }
            }
        }

        // The expanded track is coloured only outside search, select mode and an open playlist; in
        // those states the colours are left as they are.
        if(!Constant.searchMode && !Constant.visibleSelect && Constant.playlistIndex == Constant.NO_OPENED_PLAYLIST) {
            if (mMusic == Constant.audioExpandObject) {
                nameView.setTextColor(getContext().getResources().getColor(R.color.tabsChangeColor));
                infoView.setTextColor(getContext().getResources().getColor(R.color.tabsChangeColor));
            } else {
                nameView.setTextColor(getContext().getResources().getColor(android.R.color.tab_indicator_text));
                infoView.setTextColor(getContext().getResources().getColor(android.R.color.tab_indicator_text));
            }
        }

        ImageView image = (ImageView) list.findViewById(R.id.complex_list_image);
        image.setImageResource(R.drawable.music_ico_8);
        final CheckBox checkBox = (CheckBox) list.findViewById(R.id.box);
        ImageButton button = (ImageButton) list.findViewById(R.id.audio_list_button);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tracks tab or search uses menu_pop, the playlist tab uses the playlist menu,
                // and other tabs use the favorites menu.
                if(Constant.tabType == Constant.TRACKS_TAB || Constant.searchMode) {
                    showPopup(view);
                }else if(Constant.tabType == Constant.PLAYLIST_TAB){
                    showPopup_2(view);
                }else{
                    showPopup_1(view);
                }

                // These are set after the menu is shown, but menu item clicks arrive later, so
                // every action below sees this row's values.
                Constant.currentPosition = position;
                Constant.currentObject = mMusic;

                // If the lookup throws, the exception is ignored and focusedView keeps the row
                // from an earlier press.
                try {
                    focusedView = parent.getChildAt(position - ((ListView) parent).getFirstVisiblePosition());
                }catch (Exception e ){
                }
            }
        });



        // The checked state comes from the model on every bind, because recycled rows would
        // otherwise keep another track's tick.
        if(Constant.visibleSelect){
            checkBox.setChecked(mMusic.getSelected());
            checkBox.setVisibility(View.VISIBLE);
        }else{
            checkBox.setVisibility(View.GONE);
        }

        // AddToActivity sets visibleoption back to true when it leaves select mode.
        if(!Constant.visibleoption){
            button.setVisibility(View.GONE);
        }else{
            button.setVisibility(View.VISIBLE);

        }

        return list;
    }


    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        //work with empty view
        try {
            if (getCount() == 0)
                emptyView.setVisibility(View.VISIBLE);
            else
                emptyView.setVisibility(View.GONE);
        }catch (Exception e){
            //do nothing expression
        }
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }



    /**
     * Menu for the tracks tab and search results.
     */
    private void showPopup(View view) {

        PopupMenu popup = new PopupMenu(getContext(),view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_pop,popup.getMenu());
        Constant.popupMenu = popup;
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // Unknown ids return false so the click is not reported as handled.
                boolean done = true;

                switch (item.getItemId()){
                    case R.id.popUpAdd:
                        Intent intent = new Intent(AudioAdapter.this.getContext(),AddToActivity.class);
                        getContext().startActivity(intent);
                        break;
                    case R.id.popUpShare:
                        Constant.shareFiles(AudioAdapter.this.getContext(),Constant.currentObject.getData());
                        break;
                    case R.id.popUpDelete:
                        Constant.deleteAudioFilesConfirmWindow(AudioAdapter.this.getContext(),Constant.LIST_DELETE, AudioAdapter.this,focusedView);
                        break;
                    default:
                        done = false;
                }
                return done;
            }
        });
        popup.show();
    }


    /**
     * Menu for rows outside the tracks and playlist tabs, which act as favorites here.
     */
    private void showPopup_1(View view) {

            PopupMenu popup = new PopupMenu(getContext(), view);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.menu_popup_1, popup.getMenu());
            Constant.popupMenu = popup;
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    boolean done = true;

                    switch (item.getItemId()) {
                        case R.id.popup1_remove:
                            final Animation animation = AnimationUtils.loadAnimation(AudioAdapter.this.getContext(), R.anim.slide_anim);
                            // The tracksArray index is read from favoriteArrayIndex before either
                            // list is trimmed. Both lists are then trimmed at the same position to
                            // keep them aligned. currentPosition is an int, so remove(int) removes
                            // by index, not by value. Example: position 2 holding 15 unfavorites
                            // tracksArray[15], then drops entry 2 from both lists.
                            Constant.tracksArray.get(Constant.favoriteArrayIndex.get(Constant.currentPosition)).setIsFavorite(false);
                            Constant.favoriteArray.remove(Constant.currentPosition);
                            Constant.favoriteArrayIndex.remove(Constant.currentPosition);
                            ((Activity)getContext()).getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            // The data is already gone, but the old row stays on screen until the
                            // delayed notifyDataSetChanged, so the animation plays on it.
                            focusedView.startAnimation(animation);
                            Handler h = new Handler();
                            h.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ((Activity)getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                                    focusedView.clearAnimation();

                                    notifyDataSetChanged();


                                }
                            },500L);

                            break;
                        case R.id.popup1_add:
                            Intent intent = new Intent(AudioAdapter.this.getContext(), AddToActivity.class);
                            getContext().startActivity(intent);
                            // This refresh runs right after the start request, before
                            // AddToActivity has done any adding.
                            notifyDataSetChanged();
                            break;
                        case R.id.popup1_share:
                            Constant.shareFiles(AudioAdapter.this.getContext(), Constant.currentObject.getData());
                            break;
                        default:
                            done = false;
                    }
                    return done;
                }
            });
            popup.show();
    }


    /**
     * Menu for tracks inside an open playlist, identified by Constant.playlistIndex.
     */
    private void showPopup_2(View view){

        PopupMenu popup = new PopupMenu(getContext(),view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_popup_2,popup.getMenu());
        Constant.popupMenu = popup;
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                boolean done = true;

                switch (item.getItemId()){
                    case R.id.popup1_remove:

                        final Animation animation = AnimationUtils.loadAnimation(AudioAdapter.this.getContext(),R.anim.slide_anim);
                        // The track is removed by its position in the open playlist, and the count
                        // label is updated at once, while the list refresh waits for the
                        // animation.
                        Constant.playlistArray.get(Constant.playlistIndex).getPlayList().remove(Constant.currentPosition);
                        PlaylistActivity.tracksCount.setText(Constant.playlistArray.get(Constant.playlistIndex).getPlayList().size() +
                                " " + getContext().getString(R.string.tracks2));

                        ((Activity)getContext()).getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        focusedView.startAnimation(animation);
                        Handler h = new Handler();
                        h.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                ((Activity)getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                                focusedView.clearAnimation();

                                // Runs 500 ms after the click, restoring touch and then redrawing
                                // without the removed track.
                                notifyDataSetChanged();


                            }
                        },500L);
                        break;
                    case R.id.popup1_share:
                        Constant.shareFiles(AudioAdapter.this.getContext(),Constant.currentObject.getData());
                        break;
                    default:
                        done = false;
                }
                return done;
            }
        });
        popup.show();
    }



}
