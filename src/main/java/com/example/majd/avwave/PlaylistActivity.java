/*
 * Shows the tracks of the playlist selected by Constant.playlistIndex in Constant.playlistArray
 * and plays them through the shared player Constant.mp. It keeps play state in sync between this
 * screen and MusicActivity through static views and Constant flags such as isAudioPlay, isPlayAll
 * and audioExpandObject. onCreate wires the list, the play/pause, stop, next, previous and
 * play-all buttons, and the menu; each path updates those flags around its player calls.
 * trackFinishListener decides what happens when a track ends. Audio focus is requested on four
 * streams with one listener and abandoned on back press, and the current track's path and offset
 * are saved to shared preferences in onStop.
 */
package com.example.majd.avwave;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.majd.avwave.MediaPlayer.MediaPlay;

public class PlaylistActivity extends AppCompatActivity  {

    /**
     * Adapter over the live list object of the current playlist; the clear dialog and the click
     * handlers notify it so rows redraw after shared state changes.
     */
    private AudioAdapter adapter;
    /**
     * Set by the rename menu item; onBackPressed then asks MusicActivity to re-sort the playlists.
     */
    private boolean renamed = false;
    private ImageButton stop, playNext, playPrevious;
    private Button playAll;
    private ListView listView;
    /**
     * Static so other code can reach it as PlaylistActivity.songName; onCreate reassigns it, so it
     * points at the views of the most recently created instance, as do tracksCount and playPause.
     */
    static TextView songName;
    private Toolbar toolbar;

    static TextView tracksCount;
    static ImageButton playPause;
    /**
     * Directions passed to MusicActivity.playNextBackAdapt: 1 moves forward, -1 moves back.
     */
    private short MOVE_NEXT = 1;
    private short MOVE_BACK = -1;


    /**
     * Audio Focus Init
     * */
    private boolean audioFocusLoss = true;
    /**
     * All four fields hold the same AUDIO_SERVICE manager, each used to request focus for one
     * stream.
     */
    private AudioManager RingManger;
    private AudioManager AlarmManger;
    private AudioManager MusicManger;
    private AudioManager NotificationManger;
    /**
     * One listener is used for all four focus requests, and the same object is passed to
     * abandonAudioFocus so those registrations are dropped together.
     */
    private AudioManager.OnAudioFocusChangeListener AudioFocusListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist);

        toolbar = (Toolbar) findViewById(R.id.toolbar_playlist);
        setSupportActionBar(toolbar);

        stop = (ImageButton) findViewById(R.id.stop_action);
        playNext = (ImageButton) findViewById(R.id.playlist_right_action);
        playPrevious = (ImageButton) findViewById(R.id.playlist_left_action);
        listView = (ListView)findViewById(R.id.playlist_listview);
        tracksCount = (TextView)findViewById(R.id.playlistTracksCount);
        playAll = (Button)findViewById(R.id.playlist_playall);
        playPause = (ImageButton)findViewById(R.id.play_action);
        songName = (TextView)findViewById(R.id.playAndInfo_textView);

        // The adapter wraps the playlist's own list rather than a copy made here, so clearing that
        // list in playListClearPopupWindow empties the rows once the adapter is notified.
        adapter = new AudioAdapter(PlaylistActivity.this,
                Constant.playlistArray.get(Constant.playlistIndex).getPlayList());
        applyAdapter(adapter);

        Constant.playAndInfoTextScroll(this,R.id.playAndInfo_textView);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // Updates the controls of both MusicActivity and this screen first, then the
                // global track state, then the player.
                final Music item = (Music)adapterView.getItemAtPosition(position);
                MusicActivity.playAndInfoText.setText(item.getName());
                MusicActivity.playPause.setImageResource(R.mipmap.pause_ico);
                PlaylistActivity.playPause.setImageResource(R.mipmap.pause_ico);
                PlaylistActivity.songName.setText(item.getName());
                MusicActivity.scrollButton.clearAnimation();
                MusicActivity.scrollButton.setVisibility(View.GONE);
                Constant.isAudioPlay = true;
                Constant.currentPosition = position;
                Constant.currentObject = item;
                Constant.audioExpandObject = item;
                Constant.audioExpandPosition = position;
                Constant.isPlayAll = false;
                // The new source is set before stop and release. trackFinishListener then
                // re-registers the end-of-track handler before play, so the single-track rules
                // apply to this track because isPlayAll was just set false.
                Constant.mp.setDataSource(item.getData());
                Constant.mp.stop();
                Constant.mp.release();
                trackFinishListener();
                Constant.mp.play();
                // List-started plays use startSongFrom 0, while SearchActivity uses 1.
                // playListInPlay records which playlist owns the playing track.
                Constant.startSongFrom = 0;
                Constant.playListInPlay = Constant.playlistIndex;
                stop.setImageResource(R.mipmap.stop_ico);
                MusicActivity.isAudioStopOn = true;

                // Redraws the rows so they reflect the Constant fields just changed.
                adapter.notifyDataSetChanged();
            }
        });


        
        /**
         * Button add function
         * */
        Button add = (Button) findViewById(R.id.playlist_add);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the shared flag before launching AudioSelectionActivity, so that screen is
                // marked as opened from a playlist.
                Constant.addingFromPlaylist = true;

                Intent intent = new Intent(PlaylistActivity.this, AudioSelectionActivity.class);
                startActivity(intent);
            }
        });





        /**
         * Control buttons
         * */



        mediaControlerIntializing(playPause, R.mipmap.play_ico, R.mipmap.pause_ico);

        // Acts only once a track has been chosen. Resuming also requests audio focus, while
        // pausing keeps it. isAudioPlay is flipped after the branch, so the branch reads the old
        // value: for example, false leads to resume and then becomes true.
        playPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if(Constant.audioExpandObject!=null) {
                    if (!Constant.isAudioPlay) {
                        playPause.setImageResource(R.mipmap.pause_ico);
                        stop.setImageResource(R.mipmap.stop_ico);

                        Constant.mp.resume();
                        StartAudioFocusManagement();
                    } else {
                        playPause.setImageResource(R.mipmap.play_ico);
                        Constant.mp.pause();
                    }
                    Constant.isAudioPlay = !Constant.isAudioPlay;
                    MusicActivity.isAudioStopOn = true;
                }

            }
        });

        /**
         * Audio Expand Activity
         * */
        LinearLayout layout = (LinearLayout)findViewById(R.id.playAndInfo_layout);

        // Opens the expanded player only when there is a current track to show.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(Constant.audioExpandObject!=null) {
                    Intent i = new Intent(PlaylistActivity.this, AudioExpandActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.fillin_anim, R.anim.fillin_exit_anim);
                }

            }
        });

        // Stop acts only when a track exists and stop is enabled. The grey icon and isAudioStopOn
        // = false make a second click do nothing until play/pause or a new track sets
        // isAudioStopOn back to true.
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Constant.audioExpandObject!=null && MusicActivity.isAudioStopOn) {
                    stop.setImageResource(R.mipmap.stop_ico_g);
                    Constant.mp.stop();
                    Constant.mp.release();

                    playPause.setImageResource(R.mipmap.play_ico);
                    Constant.isAudioPlay = false;
                    MusicActivity.isAudioStopOn = false;
                }
            }
        });

        // The direction goes to MusicActivity.playNextBackAdapt, then playNextBackDataMangment
        // loads whatever Constant.audioExpandObject now holds.
        playNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Constant.audioExpandObject!=null) {
                    MusicActivity.playNextBackAdapt(MOVE_NEXT);
                    playNextBackDataMangment();
                }
            }
        });

        playPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Constant.audioExpandObject!=null) {
                    MusicActivity.playNextBackAdapt(MOVE_BACK);
                    playNextBackDataMangment();
                }
            }
        });

        // Skipped when the playlist is empty. Otherwise it stops the current track, starts at
        // index 0 and sets isPlayAll. The finish listener clicks next and redraws, which chains
        // playback through the playlist. This listener stays in place until trackFinishListener
        // registers another one.
        playAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(Constant.playlistArray.get(Constant.playlistIndex).getPlayList().size()!=0) {
                    Constant.mp.stop();
                    Constant.mp.release();
                    Constant.audioExpandObject =
                            Constant.playlistArray.get(Constant.playlistIndex).getPlayList().get(0);
                    Constant.audioExpandPosition = 0;

                    Constant.mp.setDataSource(Constant.audioExpandObject.getData());
                    Constant.mp.play();

                    Constant.isPlayAll = true;

                    songName.setText(Constant.audioExpandObject.getName());

                    Constant.isAudioPlay = true;
                    Constant.startSongFrom = 0;
                    playPause.setImageResource(R.mipmap.pause_ico);
                    MusicActivity.isAudioStopOn = true;
                    stop.setImageResource(R.mipmap.stop_ico);

                    Constant.mp.setOnAudioTrackFinishListener(new MediaPlay.OnAudioTrackFinishListener() {
                        @Override
                        public void onFinish(AudioTrack audioTrack) {
                            playNext.performClick();
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });





        /**
         * Audio Focus management init
         * */

        AudioFocusListenerInit();
        // Focus is requested at creation only if something is already playing; otherwise the first
        // resume through play/pause requests it.
        AudioFocusMangersInit();
        if (Constant.isAudioPlay) {
            StartAudioFocusManagement();
        }

    }

    /**
     * Landscape/ portrait layout changing handling
     * */

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Setting the adapter again rebinds the rows for the new configuration. Saving the first
        // visible position and restoring it with setSelection keeps the scroll place.
        int index = listView.getFirstVisiblePosition();
        listView.setAdapter(adapter);
        listView.setSelection(index);
        try {
            // Any exception from dismissing the shared popup menu is swallowed, so a rotation does
            // not fail here.
            Constant.popupMenu.dismiss();
        }catch (Exception e){}
    }


    /**
     * Apply the adapter on playlist ListView
     * */

    private void applyAdapter(AudioAdapter adapter)
    {
        listView.setAdapter(adapter);

        TextView emptyText = (TextView) findViewById(R.id.empty_textview_p);
        // The empty-text view replaces the list whenever the adapter has no rows.
        listView.setEmptyView(emptyText);

        // Shows the track count followed by the tracks2 string, e.g. 12 tracks give "12 " +
        // tracks2.
        tracksCount.setText(Constant.playlistArray.get(Constant.playlistIndex).getPlayList().size()+" "+ getString(R.string.tracks2));

        // Scrolls to the item index stored in Constant.scrollToItem.
        listView.setSelection(Constant.scrollToItem);
    }


    private void playNextBackDataMangment()
    {
        // Loads the new track's data and format. Playback starts only if it was already on, so a
        // paused player stays paused on the new track, with only the name updated.
        Constant.mp.setDataSource(Constant.audioExpandObject.getData());
        Constant.mp.setFormat(Constant.audioExpandObject.getFormat());

        songName.setText(Constant.audioExpandObject.getName());
        if (Constant.isAudioPlay) {
            Constant.mp.play();
        }
    }

    /**
     * Makes the icon and song name match the global state when the screen opens while a track is
     * already playing or paused.
     */
    private void mediaControlerIntializing(ImageButton playPause, int play, int pause) {
        if (Constant.isAudioPlay) {
            playPause.setImageResource(pause);
        } else {
            playPause.setImageResource(play);
        }
        if(Constant.audioExpandObject!=null) {
            songName.setText(Constant.audioExpandObject.getName());
        }
    }


    /**
     * Delete all playlist tracks Popup window
     * */

    public void playListClearPopupWindow(final Context context, final AudioAdapter adapter) {

        // Builds a confirmation dialog from the delete_clear_window layout with the clear-playlist
        // message.
        LayoutInflater li = LayoutInflater.from(context);
        final View promptsView = li.inflate(R.layout.delete_clear_window, null);

        TextView message = (TextView) promptsView.findViewById(R.id.delete_clear_textView);
        message.setText(context.getString(R.string.clearYourPlaylist));

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder.setView(promptsView);
        // Not cancelable, so only OK or Cancel closes the dialog.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // A non-cancelable progress dialog covers the wait; the list itself is
                        // cleared right away, before any delayed step runs.
                        final ProgressDialog pd = new ProgressDialog(PlaylistActivity.this);
                        pd.setMessage(getString(R.string.clearing));
                        pd.setCancelable(false);
                        pd.show();

                        // One Handler posts both delayed steps. The first wait is 20 ms per track
                        // plus one second, e.g. 50 tracks give 50*20+1000 = 2000 ms.
                        final Handler handler = new Handler();
                        // Taken before the list is emptied.
                        final int delay = Constant.playlistArray.get(Constant.playlistIndex).getPlayList().size()*20+1000;
                        Constant.playlistArray.get(Constant.playlistIndex).getPlayList().clear();

                        final Animation slideAnimation = AnimationUtils.loadAnimation
                                (context,R.anim.slide_down);

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                pd.cancel();
                                // The count is written directly as 0 because the list is already
                                // empty.
                                tracksCount.setText("0 "+context.getString(R.string.tracks2));

                                // Touches are blocked while the slide-down animation runs. The
                                // adapter is notified only 1500 ms later, so the old rows slide
                                // away before the list redraws empty.
                                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                                listView.startAnimation(slideAnimation);

                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        listView.clearAnimation();
                                        // Touches are restored before the adapter refresh and the
                                        // "cleared" toast.
                                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                                        adapter.notifyDataSetChanged();
                                        Toast.makeText(context,
                                                Constant.playlistArray.get(Constant.playlistIndex).getPlayListName()+
                                                        " "+ getString(R.string.cleared), Toast.LENGTH_SHORT).show();
                                    }
                                },1500);


                            }
                        },delay);

                    }
                });

        alertDialogBuilder.setNegativeButton(context.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Playlist Menu bar
     * */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.playlist_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean toReturn;
        int id = item.getItemId();

        switch (id){

            case R.id.playlist_timer_item:
                // Pausing goes through the play/pause button, so its icon and isAudioPlay are
                // updated too, before TimerSelection opens with no transition animation.
                if(Constant.isAudioPlay) {
                    playPause.performClick();
                }
                Intent time = new Intent(this, TimerSelection.class);
                startActivity(time);
                overridePendingTransition(0,0);
                toReturn = true;
                break;

            case R.id.playlist_rename_item:
                // Renaming uses MusicActivity's popup; the flag makes back-navigation re-sort the
                // playlists.
                MusicActivity.playListPopupWindow(PlaylistActivity.this, false);
                renamed = true;
                toReturn = true;
                break;

            case R.id.playlist_clear_item:
                adapter.notifyDataSetChanged();

                // An empty playlist shows a toast instead of the confirmation dialog.
                if(Constant.playlistArray.get(Constant.playlistIndex).getPlayList().size()!=0) {
                    playListClearPopupWindow(PlaylistActivity.this, adapter);
                }else {
                    Toast.makeText(this, getString(R.string.playlistIsEmpty), Toast.LENGTH_SHORT).show();
                }
                toReturn = true;
                break;

            case R.id.playlist_settings_item:
                Intent intent = new Intent(PlaylistActivity.this, SettingsActivity.class);
                startActivity(intent);

                toReturn = true;
                break;

            default:
                // Unhandled items, such as the home button, go to the superclass.
                toReturn = super.onOptionsItemSelected(item);

        }

        return toReturn;
    }




    /**
     * Reset info
     * */

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshes on return, since other screens change the same shared Constant state and list.
        adapter.notifyDataSetChanged();

        // The view refresh runs inside a try, and any exception is swallowed, so resuming never
        // fails here.
        try {
            tracksCount.setText(Constant.playlistArray.get(Constant.playlistIndex).getPlayList().size()+" "+ getString(R.string.tracks2));

            if(Constant.isAudioPlay) {
                PlaylistActivity.playPause.setImageResource(R.mipmap.pause_ico);
            }else
                PlaylistActivity.playPause.setImageResource(R.mipmap.play_ico);

            // Only the enabled stop icon is set here; the grey one is set only by the stop button.
            if(MusicActivity.isAudioStopOn)
                PlaylistActivity.this.stop.setImageResource(R.mipmap.stop_ico);

            if(Constant.audioExpandObject!=null) {
                PlaylistActivity.songName.setText(Constant.audioExpandObject.getName());
            }
        }catch (Exception e){}

        try{
            if(Constant.isAudioPlay){
                // Re-registers the end-of-track handler on this instance when something is
                // playing. It also covers play-all mode, because trackFinishListener checks
                // isPlayAll itself.
                trackFinishListener();
            }
        }catch (Exception e){}


    }

    /**
     * Track finish listener
     * */

    private void trackFinishListener() {

        Constant.mp.setOnAudioTrackFinishListener(new MediaPlay.OnAudioTrackFinishListener() {
            @Override
            public void onFinish(AudioTrack audioTrack) {

                // Three outcomes. Without play-all or repeat, it clicks stop, which greys the
                // button and clears isAudioPlay. With repeat, it stops, releases, and 10 ms later
                // plays the same data source again. In play-all mode, it clicks next.
                if(!Constant.isPlayAll) {
                    if (!Constant.isRepeat) {
                        PlaylistActivity.this.stop.performClick();

                    } else {
                        Constant.mp.stop();
                        Constant.mp.release();

                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Constant.mp.play();
                            }
                        }, 10);
                    }
                }else {
                    playNext.performClick();
                }
            }
        });
    }
    /**
     * On back button press
     * */

    @Override
    public void onBackPressed() {
        // The re-sort runs only after a rename. Focus is abandoned after finish is called, so
        // leaving the screen releases focus on all four streams.
        if (renamed) {
            MusicActivity.applyPlaylistSortBy();
        }
        finish();
        StopAudioFocusManagement();

    }




    /**
     * All functions are for Audio Focus management
     * */

    public void AudioFocusListenerInit() {

        // A single listener object handles focus changes from all four requests.
        AudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {

                // Pausing the player without touching isAudioPlay lets a later gain resume it.
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                    if (Constant.isAudioPlay) {
                        Constant.mp.pause();
                    }
                }
                // Clicking play/pause sets isAudioPlay false, so a later gain does not resume.
                // audioFocusLoss lets the next resume request focus again.
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                    if (Constant.isAudioPlay) {
                        PlaylistActivity.playPause.performClick();
                    }
                    audioFocusLoss = true;
                }
                // On gain, playback resumes only if isAudioPlay is still true, which is the case
                // after a transient loss but not after a full loss.
                if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                    if (Constant.isAudioPlay) {
                        Constant.mp.resume();
                    }
                }

            }
        };
    }

    public void AudioFocusMangersInit() {

        // Each call returns the same system service; the four fields only separate the per-stream
        // requests.
        RingManger = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        AlarmManger = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        MusicManger = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        NotificationManger = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    public void StartAudioFocusManagement() {
        // Requests only while audioFocusLoss is true. It starts true and is set true again on a
        // full loss, so repeated resumes do not re-request focus.
        if (audioFocusLoss) {

            RingManger.requestAudioFocus(AudioFocusListener, AudioManager.STREAM_RING,
                    AudioManager.AUDIOFOCUS_GAIN);

            AlarmManger.requestAudioFocus(AudioFocusListener, AudioManager.STREAM_ALARM,
                    AudioManager.AUDIOFOCUS_GAIN);

            MusicManger.requestAudioFocus(AudioFocusListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);

            NotificationManger.requestAudioFocus(AudioFocusListener,
                    AudioManager.STREAM_NOTIFICATION,
                    AudioManager.AUDIOFOCUS_GAIN);

            audioFocusLoss = false;

        }
    }

    public void StopAudioFocusManagement() {

        // Abandons every request made with the shared listener, one call per manager field.
        RingManger.abandonAudioFocus(AudioFocusListener);
        AlarmManger.abandonAudioFocus(AudioFocusListener);
        MusicManger.abandonAudioFocus(AudioFocusListener);
        NotificationManger.abandonAudioFocus(AudioFocusListener);

    }

    /**
     * on activity stop
     * */

    @Override
    protected void onStop() {
        // The track state is saved before super.onStop, each time the activity leaves the
        // foreground.
        saveAudioExpandObject();
        super.onStop();
    }


    /**
     * Save the last audio info to returning to the app without zero it
     * */

    private void saveAudioExpandObject() {

        //get the shared pref
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(PlaylistActivity.this);

        //put the object data to shared pref
        if(Constant.audioExpandObject!=null) {

            // Stores the track's data path and its offset in whole seconds, e.g. 125400 ms becomes
            // 125. Each value is written with its own editor and apply.
            sharedPreferences.edit().putString("expandObjectPath",Constant.audioExpandObject.getData()).apply();

            sharedPreferences.edit().putLong("expandObjectOffset",
                    (int)(Constant.mp.getCurrentMilliTime()/1000)).apply();

        }else {
            // With no current track, a null path and a 0 offset are saved.
            sharedPreferences.edit().putString("expandObjectPath",null).apply();

            sharedPreferences.edit().putLong("expandObjectOffset",0).apply();
        }
    }

}
