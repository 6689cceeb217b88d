/*
 * Binds Playlist objects to rows that show a name and an icon. In playlist remove mode each row
 * also gets a remove button. That button deletes the playlist from Constant.playlistArray right
 * away, slides the row out, and refreshes the list after a delay. notifyDataSetChanged is
 * overridden so an optional empty view tracks whether any rows are left.
 */
package com.example.majd.avwave;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class AddtoAdapter extends ArrayAdapter<Playlist>{

    /**
     * The row being animated. The delayed runnable reads this field when it runs, and touch is
     * blocked until then, so a second click cannot replace it first.
     */
    private View focusedView = null;
    /**
     * Null until setEmptyView is called; while it is null, notifyDataSetChanged catches and
     * ignores the resulting exception.
     */
    private View emptyView = null;


    public AddtoAdapter(Context context, ArrayList<Playlist> playlists) {
        // Resource id 0 is passed because getView inflates its own layout instead of using a
        // default one.
        super(context, 0, playlists);
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull final ViewGroup parent) {
        View list = convertView;

        // Recycled rows are reused, so every field below is set again on each bind.
        if(list == null) {
            list = LayoutInflater.from(getContext()).inflate(R.layout.simple_list_item, parent, false);
        }

        final Playlist mplaylist = getItem(position);
        TextView name_txt = (TextView) list.findViewById(R.id.addto_text);
        name_txt.setText(mplaylist.getPlayListName());

        ImageView bodyView = (ImageView) list.findViewById(R.id.addto_image);
        // -1 means the playlist has no image of its own
        if(mplaylist.getImageResourceId() == -1) {
            bodyView.setImageResource(R.mipmap.playlist_ico);
        }else{
            bodyView.setImageResource(mplaylist.getImageResourceId());
        }

        // The remove button is wired only while remove mode is on.
        if(Constant.playlistRemoveMode){
            final Animation animation = AnimationUtils.loadAnimation(getContext(),R.anim.slide_anim);
            ImageButton removeButton = (ImageButton) list.findViewById(R.id.playlist_remove_button);
            removeButton.setVisibility(View.VISIBLE);
            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Child views cover only the visible rows, so the first visible position is
                    // subtracted. For example, position 7 with the first visible at 5 gives child
                    // 2.
                    focusedView = parent.getChildAt(position - ((ListView)parent).getFirstVisiblePosition());

                    // The data is removed at once, but the list refresh waits 500 ms so the slide
                    // animation plays on the old row. The row's own playlist is removed, as its
                    // position is stale until the refresh, and touch is blocked until then.
                    Constant.playlistArray.remove(mplaylist);
                    ((Activity)getContext()).getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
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
                    // This runs at once, not in the delayed runnable: removing the last playlist
                    // finishes the activity and turns remove mode off before the refresh happens.
                    if(Constant.playlistArray.size() == 0){
                        ((Activity)getContext()).finish();
                        Constant.playlistRemoveMode = false;
                    }
                }
            });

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
}
