/*
 * Builds list rows for Music items, showing the name, the author, a fixed music icon and a number
 * button that marks each selected song by its 1-based place in Timer.Songs.
 */
package com.example.majd.avwave;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class TimerSelectAdapter extends ArrayAdapter<Music> {

    public TimerSelectAdapter(Context context, ArrayList<Music> music)
    {
        // Resource id 0 is passed because getView inflates its own row layout.
        super(context,0,music);
    }

    @Override
    public @NonNull
    View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent)
    {
        View listItemView=convertView;
        // A recycled row is reused as is; every field is set again below, so no earlier song's
        // values stay visible.
        if(listItemView==null)
        {
            listItemView= LayoutInflater.from(getContext()).inflate(R.layout.comlex_list_item_3,parent,false);
        }
        Music currentSong=getItem(position);

        TextView nameTextView=(TextView)listItemView.findViewById(R.id.select_list_textName);
        nameTextView.setText(currentSong.getName());

        TextView infoTextView=(TextView)listItemView.findViewById(R.id.select_list_textInfo);
        infoTextView.setText(currentSong.getAuther());

        ImageView imageView=(ImageView)listItemView.findViewById(R.id.timer_list_image);
        imageView.setImageResource(R.drawable.music_ico_8);

        Button playListPosition=(Button)listItemView.findViewById(R.id.number_button);

        // A selected song shows its place in the queue, so the third entry in Timer.Songs shows
        // "3"; unselected rows get a single space.
        if(currentSong.isSelected)
            playListPosition.setText(String.valueOf(Timer.Songs.indexOf(currentSong) + 1));
        else
            playListPosition.setText(" ");
        return listItemView;
    }
}
