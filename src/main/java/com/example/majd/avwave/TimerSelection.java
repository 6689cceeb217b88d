/*
 * Lets the user pick songs and a countdown length, then starts the Timer activity. Arrow buttons
 * step an hours, minutes and seconds counter with wrap-around, and long presses move minutes and
 * seconds by ten. Tapping a list row toggles that Music item's selected flag and adds it to or
 * removes it from the static Timer.Songs list. Start converts the counters into
 * Timer.timerDuration and launches Timer, while cancel and back empty Timer.Songs. Each of these
 * exits goes through finishManagement, which clears the selected flags on Constant.tracksArray and
 * finishes the screen.
 */
package com.example.majd.avwave;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

public class TimerSelection extends AppCompatActivity {
    /**
     * The counters start at 0h 1m 0s; the handlers below keep hours within 0 to 3 and minutes and
     * seconds within 0 to 59.
     */
    private int hours = 0;
    private int minutes = 1;
    private int seconds = 0;
    // defining UI items in timer selection screen :
    private ImageButton hour_up , hour_down , minute_up , minute_down
    ,second_up , second_down;
    private Button cancel , start;
    private ListView listView;
    private TextView hour_text ,minute_text , second_text;
    /**
     * Built by setAdapter from one of the Constant lists; onItemClick calls notifyDataSetChanged
     * on it after each toggle.
     */
    TimerSelectAdapter tAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer_selection);
        hour_up = (ImageButton)findViewById(R.id.hour_up);
        hour_down = (ImageButton)findViewById(R.id.hour_down);
        minute_up = (ImageButton)findViewById(R.id.minute_up);
        minute_down = (ImageButton)findViewById(R.id.minute_down);
        second_up = (ImageButton)findViewById(R.id.second_up);
        second_down = (ImageButton)findViewById(R.id.second_down);
        hour_text = (TextView)findViewById(R.id.hour_text);
        minute_text = (TextView)findViewById(R.id.minute_text);
        second_text = (TextView)findViewById(R.id.second_text);
        listView = (ListView)findViewById(R.id.timer_select_listView);
        cancel = (Button)findViewById(R.id.timer_select_cancel);
        start = (Button)findViewById(R.id.timer_select_start);

        // set the adapter
        setAdapter();
        // An open playlist takes priority over tabType in setAdapter. A tabType other than
        // TRACKS_TAB or FAVORITE_TAB leaves tAdapter null here.
        listView.setAdapter(tAdapter);

        // hours up button ;
        hour_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hours++;
                // Wrapping from 3 hours back to 0 could leave 0h 0m, so minutes are raised to 1 in
                // that case; for example 3h 0m becomes 0h 1m.
                if(hours == 4) {
                    hours = 0;
                    if(minutes == 0){
                        minutes = 1;
                        minute_text.setText("1");
                    }
                }
                hour_text.setText(String.valueOf(hours));
            }
        });
        // hours down button ;
        hour_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hours--;
                // This check runs before the wrap, so stepping down from 1 hour with 0 minutes
                // gives 0h 1m. Stepping down from 0 hours reaches -1 and wraps to 3 without
                // touching minutes.
                if(hours == 0 && minutes == 0) {
                    minutes = 1;
                    minute_text.setText("1");
                }
                if(hours == -1) {
                    hours = 3;
                }
                hour_text.setText(String.valueOf(hours));
            }
        });
        // minutes up button ;
        minute_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                minutes++;
                // if the hours is 0 , so the min must be atleast one minute !
                if(minutes == 60)
                    minutes = (hours==0)?1:0;
                minute_text.setText(String.valueOf(minutes));
            }
        });
        minute_up.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Any sum of 60 or more resets instead of carrying the remainder, so 55 + 10 gives
                // 1 when hours is 0 and 0 otherwise.
                minutes = minutes + 10;
                if(minutes >= 60)
                    minutes = (hours==0)?1:0;
                minute_text.setText(String.valueOf(minutes));
                return true;
            }
        });
        // minutes down button ;
        minute_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reaching 0 with no hours skips to 59, so the minutes never show 0 then. With
                // hours set, 0 is allowed, and the next press goes from -1 to 59.
                minutes--;
                if(minutes == 0)
                    minutes = (hours==0)?59:0;
                else if(minutes == -1)
                    minutes = 59;
                minute_text.setText(String.valueOf(minutes));
            }
        });
        minute_down.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // From 5, subtracting 10 gives -5, which wraps to 59. Landing exactly on 0 follows
                // the same hours rule as the single step.
                minutes = minutes - 10;
                if(minutes == 0)
                    minutes = (hours==0)?59:0;
                else if(minutes < 0)
                    minutes = 59;
                minute_text.setText(String.valueOf(minutes));
                return true;
            }
        });
        // seconds up button ;
        second_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                seconds++;
                if(seconds == 60)
                    seconds = 0;
                second_text.setText(String.valueOf(seconds));
            }
        });
        second_up.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Sums of 60 or more reset to 0, so 55 becomes 0, not 5.
                seconds = seconds + 10;
                if(seconds >= 60)
                    seconds = 0;
                second_text.setText(String.valueOf(seconds));
                return true;
            }
        });
        // seconds down button ;
        second_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                seconds--;
                if(seconds == -1)
                    seconds = 59;
                second_text.setText(String.valueOf(seconds));
            }
        });
        second_down.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Any result below 0 wraps to 59; for example, 5 minus 10 gives 59.
                seconds = seconds - 10;
                if(seconds <= -1)
                    seconds = 59;
                second_text.setText(String.valueOf(seconds));
                return true;
            }
        });
        // cancel button ;
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Timer.Songs.clear(); // delete all selected items ;
                finishManagement(); // cancel opening timer activity (finishManagement() also set all selected items false)

            }
        });
        // start button ;
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Timer.Songs is static and shared with Timer, so it stays filled on this path for
                // that activity to read. Only the per-item selected flags are reset afterwards.
                if(Timer.Songs.size() > 0) { // if there are selected items
                    // Converts the counters to milliseconds; for example, 1h 2m 3s gives 3600000 +
                    // 120000 + 3000 = 3723000. The largest value, 3h 59m 59s, is 14399000, well
                    // within int range.
                    Timer.timerDuration = ((hours*60*60)*1000)+((minutes*60)*1000)+(seconds*1000);
                    Intent intent = new Intent(TimerSelection.this , Timer.class);
                    startActivity(intent);
                    overridePendingTransition(0 , 0); // animation between activities ;
                    finishManagement(); // set all selected items false ;
                }
                else{ // if there are no selected items
                    Toast.makeText(TimerSelection.this, getString(R.string.noSelectedItems) , Toast.LENGTH_SHORT).show();
                }
            }
        });
        // listView onItemClickListener to set selected items ;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View itemView, int position, long id) {
                // The selected flag lives on the Music object, and Timer.Songs mirrors it. Removal
                // finds the song with indexOf, so a song whose flag is true must already be in the
                // list.
                Music song = (Music) listView.getItemAtPosition(position);
                if(song.getSelected()) // if song was selected before click
                    Timer.Songs.remove(Timer.Songs.indexOf(song));
                else // if song was not selected before click
                    Timer.Songs.add(song);
                // The flag is toggled after the list update so the branch above sees the old
                // state. notifyDataSetChanged then redraws the rows with the new flag.
                song.setSelected(!song.getSelected());
                tAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Works like the cancel button: selections are dropped and finishManagement calls finish()
        // before super.onBackPressed runs.
        Timer.Songs.clear();
        finishManagement();
        super.onBackPressed();
    }
    /**
     * Only items in Constant.tracksArray get their flags cleared, whichever list the adapter
     * showed; finish() then closes the screen.
     */
    private void finishManagement(){
        for(int i = 0;i < Constant.tracksArray.size();i++)
            Constant.tracksArray.get(i).setSelected(false);
        finish();
    }

    // setAdapter method to set the adapter depending on locations .
    // case1 : requested the list to be selected from tracks tab ;
    // case2 : requested the list to be selected from favorite tab ;
    // case3 : requested the list to be selected from playlist tab ;
    private void setAdapter(){
        // playlist selection
        if(Constant.playlistIndex != Constant.NO_OPENED_PLAYLIST)
            tAdapter = new TimerSelectAdapter(this , Constant.playlistArray.get(Constant.playlistIndex).getPlayList());
            // tracks or favorite selection
        else if(Constant.tabType == Constant.TRACKS_TAB)
            tAdapter = new TimerSelectAdapter(this , Constant.tracksArray);
        else if(Constant.tabType == Constant.FAVORITE_TAB)
            tAdapter = new TimerSelectAdapter(this , Constant.favoriteArray);
    }
}
