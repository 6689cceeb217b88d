package com.example.majd.avwave;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the expanded player's album or artist list: title and artist, with the playing track in
 * the highlight colour.
 */
public class AlbumAdapter extends ArrayAdapter<Music> {

    public AlbumAdapter(Context context, ArrayList<Music> musics) {
        super(context, 0, musics);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View list = convertView;

        if (list == null) {
            list = LayoutInflater.from(getContext()).inflate(R.layout.comlex_list_item, parent, false);
            // The row only shows the track; its menu button and checkbox are not used here.
            list.findViewById(R.id.audio_list_button).setVisibility(View.GONE);
        }

        Music mMusic = getItem(position);
        TextView nameView = (TextView) list.findViewById(R.id.textName);
        TextView infoView = (TextView) list.findViewById(R.id.textInfo);
        nameView.setText(mMusic.getName());
        infoView.setText(mMusic.getAuther());

        int color = mMusic == Constant.audioExpandObject ? getContext().getResources().getColor(R.color.tabsChangeColor)
                : getContext().getResources().getColor(android.R.color.tab_indicator_text);
        nameView.setTextColor(color);
        infoView.setTextColor(color);
        return list;
    }
}
