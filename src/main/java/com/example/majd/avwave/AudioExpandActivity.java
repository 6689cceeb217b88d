/*
 * Runs the full-screen player for the track in Constant.audioExpandObject and drives the shared
 * player Constant.mp through static Constant flags that MusicActivity also reads and writes. While
 * audio plays, a CountDownTimer moves the seek bar one step per second of audio and every 21 ticks
 * swaps the visualizer renderers, and an optional second timer animates the edge color. Track
 * changes, from the next and previous buttons, the list or track end, all pass through
 * playNextBackDataManegment, which reloads the player and then restarts the timers and visualizer.
 * A swipe on the visualizer or the list swaps between the two, and the list holds tracks sharing
 * the album or artist of the current one. Audio focus is requested on four streams, and its
 * listener pauses or resumes playback.
 */
package com.example.majd.avwave;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.majd.avwave.MediaPlayer.MediaPlay;
import com.example.majd.avwave.visualizer.Visualization;
import com.example.majd.avwave.visualizer.VisualizerView;

import java.util.ArrayList;
import java.util.Random;

public class AudioExpandActivity extends AppCompatActivity {

    /**
     * True while the track list is shown instead of the visualizer. It is static, so a new
     * instance restores the list in loadObjectInfo, and only onBackPressed resets it to false.
     */
    static boolean isAlbumActive=false;




    private ImageButton playNext;
private ImageButton playPrevious;
private TextView timeCounter;
private ImageButton playPause;
private SeekBar seekBar;
private TextView songName;
private TextView songAuther;
private Toolbar toolbar;

static CheckBox favoriteStarBox;
private TextView songLength;
private ListView albumList;
private FrameLayout edge;

/**
 * Backing list of albumAdapter. Both initializers clear and refill this same instance and then
 * notify the adapter, so it must never be reassigned.
 */
private ArrayList<Music> albumArray = new ArrayList<Music>();
private AlbumAdapter albumAdapter;

private VisualizerView visualizerView;
/**
 * Set when a swap animation starts and cleared when it ends, so swipes arriving mid-animation are
 * ignored.
 */
private boolean albumVisualSwapeLock = false;

/**
 * Direction codes passed to MusicActivity.playNextBackAdapt.
 */
private short MOVE_NEXT =1;
private short MOVE_BACK =-1;

    /**
     * Milliseconds of the track already played when the progress timer starts, subtracted from the
     * duration to size it. With a 200 s track resumed at seek bar 50, it is 50000 and the timer
     * covers 150000 ms of audio.
     */
    private long offsetPeriod=0;
  /**
   * Stops track-end handling from restarting the progress timer while the activity is in the
   * background.
   */
  private boolean activityPaused = false;
  /**
   * True until the first onResume after creation, so that resume skips a visualizer restart that
   * startVisualize in onCreate has already done.
   */
  private  boolean startedactivity = true;
    /**
     * Timer ticks since the last renderVisualize, which resets it to 0.
     */
    private int renderTimeCounter=0;
    /**
     * Set by the favorite star so onBackPressed re-sorts favorites in MusicActivity only when they
     * changed.
     */
    private boolean editFavoriteElements=false;


    private CountDownTimer cdt;
    private CountDownTimer edgeCdt;

    public static Visualization visual;
    private static final int MY_PERMISSION_REQUEST = 1;

    AudioManager.OnAudioFocusChangeListener AudioFocusListener;

    private AudioManager RingManger;
    private AudioManager AlarmManger;
    private AudioManager MusicManger;
    private AudioManager NotificationManger;



    /**
     * Starts true so the first StartAudioFocusManagement requests focus, then stays false until a
     * permanent focus loss, so repeated play clicks do not request again.
     */
    private boolean audioFocusLoss = true;

  /**
   * False shows the smooth sine color cycle and true shows random colors. The edge timer flips it
   * every 250 ticks, and as a field it keeps its value across timer restarts.
   */
  private boolean edgeLightType =false;
  /**
   * Phase in radians for edgeColoring1, advanced 0.06 per call.
   */
  private float colorCounter = 0f;

   /**
    * Alternates on each edgeColoring2 call between a random color and black.
    */
   private boolean blackColor = false;




    /**
     * The order of steps matters: views are looked up before checkFavoriteState and loadObjectInfo
     * write to them, albumAdapter is created before the initial album or artist fill, and the
     * focus listener and managers exist before StartAudioFocusManagement can run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_audio_expand);

// When either permission is missing, RECORD_AUDIO and MODIFY_AUDIO_SETTINGS are requested one at a
// time with the same request code, and both rationale branches issue the same request.
// onRequestPermissionsResult then recreates the activity on a grant or finishes it on a denial.
if(ContextCompat.checkSelfPermission(this,Manifest.permission.MODIFY_AUDIO_SETTINGS)!= PackageManager.PERMISSION_GRANTED
        ||ContextCompat.checkSelfPermission(this,Manifest.permission.RECORD_AUDIO)!=PackageManager.PERMISSION_GRANTED) {

    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {

        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, MY_PERMISSION_REQUEST);

    } else {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, MY_PERMISSION_REQUEST);
    }

    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.MODIFY_AUDIO_SETTINGS)) {

        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.MODIFY_AUDIO_SETTINGS}, MY_PERMISSION_REQUEST);
    } else{
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.MODIFY_AUDIO_SETTINGS}, MY_PERMISSION_REQUEST);
    }
}

        toolbar= (Toolbar) findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);

        favoriteStarBox = (CheckBox) findViewById(R.id.favoriteBox);
        seekBar = (SeekBar) findViewById(R.id.audio_seekbar);
        songLength =(TextView) findViewById(R.id.full_time_length);
        songAuther = (TextView) findViewById(R.id.songMaker_expand);
        songName = (TextView) findViewById(R.id.songName_expand);
        timeCounter = (TextView) findViewById(R.id.time_counter);
        playNext = (ImageButton) findViewById(R.id.playlist_right_expand);
        playPrevious = (ImageButton) findViewById(R.id.playlist_left_expand);
        visualizerView= (VisualizerView) findViewById(R.id.visualizerView);

        albumList = (ListView) findViewById(R.id.album_listView);
        View header = getLayoutInflater().inflate(R.layout.spinner, null);
        edge = (FrameLayout) findViewById(R.id.expand_edge);



        Constant.audioExpandMode =true;


        albumList.addHeaderView(header);

        Spinner spinner = (Spinner) findViewById(R.id.spinner);
        // The item order fixes the spinner positions: 0 is album and 1 is artist, matching
        // Constant.spinnerExpandValue.
        String [] array ={getString(R.string.album),getString(R.string.artist)};
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, R.layout.spinner_list_item_2,array);
        spinner.setAdapter(spinnerAdapter);



                checkFavoriteState();

        loadObjectInfo();

        playPause = (ImageButton) findViewById(R.id.play_action_expand);



        // Rebuilds the list only when the chosen position differs from the stored
        // Constant.spinnerExpandValue. The setSelection made during onCreate to restore the stored
        // choice therefore does not fill the list a second time.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
              // Only the collapsed spinner text is recolored. It is the first child of the
              // spinner.
              TextView selectedTextview = (TextView) parent.getChildAt(0);
                selectedTextview.setTextColor(Color.WHITE);

                if(position == 0){
                    if(Constant.spinnerExpandValue !=0)
                {
                    albumArrayInitialize();
                    Constant.spinnerExpandValue = 0;
                }}else if(position ==1){
                    if(Constant.spinnerExpandValue !=1) {
                        artistArrayInitialize();
                        Constant.spinnerExpandValue=1;
                    }}
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Each branch reads the old Constant.isAudioPlay, and the flag is flipped once at the end.
        // Starting sets the offset, plays or resumes, restarts the visualizer, timer and focus,
        // while pausing stops only the player and the timers.
        playPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (!Constant.isAudioPlay) {

                    playPause.setImageResource(R.mipmap.pause_ico_white);

                    // Seek bar progress is in seconds. setOffset receives seconds, and
                    // offsetPeriod holds milliseconds, so progress 42 becomes 42000.
                    Constant.mp.setOffset(seekBar.getProgress());
                offsetPeriod= seekBar.getProgress() * 1000;

                    // Resume is used only after a stop or pause away from position 0. With
                    // progress 0, play starts the track from its beginning.
                    if(MusicActivity.isAudioStopOn && offsetPeriod !=0) {
                        Constant.mp.resume();
                    }else {
                        Constant.mp.play();

                    }


                    // Deferred by 30 ms so the visualizer attaches after play or resume in this
                    // same handler has returned.
                    restartVisualize(30);

                    restartCountDownTimer();
                    StartAudioFocusManagement();


                } else {

                    playPause.setImageResource(R.mipmap.play_ico_white);

                    Constant.mp.pause();

                    stopCountDownTimer();
                }

                           Constant.isAudioPlay = !Constant.isAudioPlay;

MusicActivity.isAudioStopOn=true;
            }
        });

        final ImageButton random = (ImageButton) findViewById(R.id.random_expand);

        // The icon is set for the state the flag is about to take, then the flag is flipped.
        random.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!Constant.isRandom) {
                    random.setImageResource(R.mipmap.random_blue);

                } else {
                    random.setImageResource(R.mipmap.random_white);

                }

                Constant.isRandom = !Constant.isRandom;
            }
        });

        final ImageButton repeat = (ImageButton) findViewById(R.id.repeat_expand);

        // Works like the random toggle: the icon shows the new state before Constant.isRepeat is
        // flipped.
        repeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!Constant.isRepeat) {
                    repeat.setImageResource(R.mipmap.repeat_blue);
                } else {
                    repeat.setImageResource(R.mipmap.repeat_white);
                }

                Constant.isRepeat = !Constant.isRepeat;
            }
        });


        // Keeps three structures in step: favoriteArrayIndex holds positions in tracksArray, the
        // Music object's own flag, and, on the favorite tab, favoriteArray. The current object
        // must be present in tracksArray, or index is -1 and get fails.
        favoriteStarBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int index = Constant.tracksArray.indexOf( Constant.audioExpandObject);

                if (favoriteStarBox.isChecked()) {

                    Constant.favoriteArrayIndex.add(index);
                    Constant.tracksArray.get(index).setIsFavorite(true);

                    if (Constant.tabType == Constant.FAVORITE_TAB) {

                        Constant.favoriteArray.add(Constant.audioExpandObject);
                    }

                } else {


                    // favoriteIndex is an int, so the remove call below drops the entry at that
                    // position, not the first entry equal to the value.
                    int favoriteIndex = Constant.favoriteArrayIndex.indexOf(index);

                    Constant.favoriteArrayIndex.remove(favoriteIndex);
                    Constant.tracksArray.get(index).setIsFavorite(false);

                    if (Constant.tabType == Constant.FAVORITE_TAB) {

                        // The same position is removed from favoriteArray, so on the favorite tab the
                        // two favorite lists must stay in the same order.
                        Constant.favoriteArray.remove(favoriteIndex);
                    }

                }

                // Any toggle, even one undone later, makes onBackPressed re-sort the favorites.
                editFavoriteElements =true;

            }
        });

        // After MusicActivity.playNextBackAdapt has run, this reloads the player from
        // Constant.audioExpandObject, refreshes the star and refills the list in the current
        // spinner mode, because album or artist may have changed.
        playNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MusicActivity.playNextBackAdapt(MOVE_NEXT );

                playNextBackDataManegment();

               checkFavoriteState();

                if (Constant.spinnerExpandValue == 1)
                    artistArrayInitialize();
                else
                    albumArrayInitialize();
            }
        });

        // Mirrors the next button with MOVE_BACK.
        playPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                MusicActivity.playNextBackAdapt(MOVE_BACK);

                    playNextBackDataManegment();


                checkFavoriteState();

                if (Constant.spinnerExpandValue == 1)
                    artistArrayInitialize();
                else
                    albumArrayInitialize();
            }
        });



// Progress is in seconds and is converted to milliseconds for the label. The timer's +1 steps also
// fire this, so the label follows playback as well as dragging.
seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

timeCounter.setText(Constant.convertDuration(progress*1000));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    // Only acts while playing. A position chosen while paused is applied at the next play click
    // through setOffset.
    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {

         if(Constant.isAudioPlay) {
             // Playback is marked stopped for the 15 ms before the delayed seek, then the seek, a
             // timer sized from the new offsetPeriod and a visualizer restart 50 ms later follow,
             // and the flag is set back to true.
             Constant.isAudioPlay = false;

         offsetPeriod=   seekBar.getProgress()*1000;
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                Constant.mp.seek(seekBar.getProgress());
                restartCountDownTimer();
                restartVisualize(50);
                Constant.isAudioPlay=true;
            }
        },15);
    }
    }
});

       visualizerView.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
           }
       });



        // Both swipe directions toggle between the visualizer and the list, and the lock drops
        // swipes during a running swap.
        visualizerView.setOnTouchListener(new OnSwipeTouchListener(AudioExpandActivity.this) {

            @Override
            public void onSwipeLeft() {
                if (!albumVisualSwapeLock) {

                    applyAlbumVisualizeSwipeLeft();
                }
            }

            @Override
            public void onSwipeRight() {
                if (!albumVisualSwapeLock) {

                    applyAlbumVisualizeSwipeRight();
                }
            }
        });

        // Loads the tapped track with the current play or pause state. The list is not rebuilt,
        // since the tapped track shares the album or artist it was listed by.
        albumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Music item = (Music) adapterView.getItemAtPosition(i);
                Constant.audioExpandObject=item;
                playNextBackDataManegment();
                checkFavoriteState();
            }
        });

        albumList.setOnTouchListener(new OnSwipeTouchListener(AudioExpandActivity.this) {

            @Override
            public void onSwipeLeft() {
                if (!albumVisualSwapeLock) {

                    applyAlbumVisualizeSwipeLeft();
                }
            }

            @Override
            public void onSwipeRight() {
                if (!albumVisualSwapeLock) {

                    applyAlbumVisualizeSwipeRight();
                }
            }
        });


        // The adapter wraps the same albumArray that the initializers refill.
        albumAdapter = new AlbumAdapter(this, albumArray);


        // The static spinner choice carries over between openings, and only the values 0 and 1
        // fill the list.
        if (Constant.spinnerExpandValue == 0) {
            spinner.setSelection(0);
            albumArrayInitialize();
        } else if (Constant.spinnerExpandValue ==1)
        {
            spinner.setSelection(1);
            artistArrayInitialize();
        }

albumList.setAdapter(albumAdapter);

        // A fresh Visualization for each creation, stored in the static field.
        visual = new Visualization();
        startVisualize();


        AudioFocusListenerInit();
        AudioFocusMangersInit();

        // When the activity opens on a track that is already playing, focus is requested here,
        // because the play button is not pressed.
        if(Constant.isAudioPlay)
        StartAudioFocusManagement();

applyFingerAnimation();
    }



    /**
     * Fills the labels and controls from the shared player. getDuration is in seconds, since it is
     * multiplied by 1000 for display and used directly as the seek bar maximum, while
     * getCurrentMilliTime is in milliseconds. A 200 s track at 65432 ms therefore gives max 200
     * and progress 65.
     */
    private void loadObjectInfo() {

        songName.setText(Constant.audioExpandObject.getName());
        songAuther.setText(Constant.audioExpandObject.getAuther());
        playPause = (ImageButton)findViewById(R.id.play_action_expand);

        songLength.setText(Constant.convertDuration(Constant.mp.getDuration()*1000));
        timeCounter.setText(Constant.convertDuration(Constant.mp.getCurrentMilliTime()));
        seekBar.setMax((int) Constant.mp.getDuration());
        seekBar.setProgress((int) (Constant.mp.getCurrentMilliTime()/1000));

        if (Constant.isAudioPlay)
            playPause.setImageResource(R.mipmap.pause_ico_white);
        else
            playPause.setImageResource(R.mipmap.play_ico_white);
        // Only the active states are set here. The inactive icons are assumed to come from the
        // layout.
        if (Constant.isRandom)
            ((ImageButton) findViewById(R.id.random_expand)).setImageResource(R.mipmap.random_blue);
        if (Constant.isRepeat)
            ((ImageButton) findViewById(R.id.repeat_expand)).setImageResource(R.mipmap.repeat_blue);

        // Restores the list view when the list was showing before the activity was recreated.
        if(isAlbumActive){

                visualizerView.setVisibility(View.GONE);
                albumList.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Replaces both timers. The progress timer scales its length and tick by Constant.playSpeed so
     * each tick equals one second of audio. At speed 2, a 200 s track and offset 50000, it runs
     * 75000 ms at 500 ms ticks, about 150 steps.
     */
    private void restartCountDownTimer() {

        stopCountDownTimer();


        // these formats report the end of the track through the player itself
        if(Constant.mp.getFormat() == MediaPlay.AAC_FORMAT || Constant.mp.getFormat() == MediaPlay.MP3_FORMAT ||  Constant.mp.getFormat() == MediaPlay.ANOTHER_FORMAT) {

            // The listener ends the track at most once: it cancels the timers before running
            // track-end handling.
            Constant.mp.setOnAudioTrackFinishListener(new MediaPlay.OnAudioTrackFinishListener() {
                @Override
                public void onFinish(AudioTrack audioTrack) {
                    stopCountDownTimer();
                    onCountDownTimerFinish();
                }
            });
        }


            cdt = new CountDownTimer((long)((Constant.mp.getDuration() * 1000-offsetPeriod)/Constant.playSpeed),(long)(1000/Constant.playSpeed)) {

                @Override
                public void onTick(long millisUntilFinished) {

                    // One step per second of audio, so the seek bar stays in seconds.
                    seekBar.setProgress(seekBar.getProgress() + 1);

                    renderTimeCounter++;

                    // Every 21 ticks the renderers are cleared and a new random set is added, and
                    // renderVisualize resets the counter.
                    if (renderTimeCounter == 21) {
                        visual.clear();

                        renderVisualize();
                    }
                }

                @Override
                public void onFinish() {

                    // Only WAV ends through this timer. The MediaPlayer formats end through the
                    // finish listener set above.
                    if (Constant.mp.getFormat() == MediaPlay.WAV_FORMAT)
                        onCountDownTimerFinish();

                }
            };
            cdt.start();

        if(Constant.edgeLighting) {
            // Runs for the track duration in milliseconds at 50 ms ticks, ignoring offset and
            // speed. In random mode a color is applied every 9th tick, 450 ms, and every 250
            // ticks, 12.5 s, the mode flips and counter restarts.
            edgeCdt = new CountDownTimer((int) (Constant.mp.getDuration() * 1000), 50) {

                int counter = 0;
                int change=0;

                @Override
                public void onTick(long millisUntilFinished) {
                    counter++;
                    change++;


                    if(! edgeLightType)
                        edgeColoring1();
                      else if(counter>=9)
                    edgeColoring();

                    if (counter >= 9)
                        counter = 0;

                    if(change >= 250) {
                        edgeLightType =! edgeLightType;
                        counter=0;
                        change=0;
                    }

                }

                @Override
                public void onFinish() {

                }
            };
            edgeCdt.start();
        }
    }

    private void stopCountDownTimer() {

            // Both timers are null before the first restartCountDownTimer, and edgeCdt stays null
            // while edge lighting is off. The catch absorbs that, and the color reset runs only
            // when both cancel calls return.
            try {
                cdt.cancel();
                edgeCdt.cancel();

                edge.setBackgroundColor(Color.parseColor("#323232"));
            } catch (Exception e) {
            }

    }

        /**
         * Track-end handling, shared by the WAV timer, the player finish listener and the
         * background listener set in onPause. It rewinds the UI and player, then either replays
         * the same track or advances the same way a press on the next button does.
         */
        private void onCountDownTimerFinish() {

        seekBar.setProgress(0);
        timeCounter.setText("0:00");
            Constant.mp.stop();
            Constant.mp.release();
        Constant.mp.setOffset(0);
        offsetPeriod=0;
        // Only the timer restart depends on activityPaused. restartVisualize runs in every repeat
        // case.
        if (Constant.isRepeat) {
                Constant.mp.play();
            if (!activityPaused)
                restartCountDownTimer();
                restartVisualize();

        } else {
            playNext.performClick();

        }
    }

    /**
     * Mirrors the current track's favorite flag onto the shared star box.
     */
    private void checkFavoriteState() {


        if (Constant.audioExpandObject.getIsFavorite()) {
            favoriteStarBox.setChecked(true);

        } else {

            favoriteStarBox.setChecked(false);

        }

    }
    /**
     * Reloads Constant.mp from Constant.audioExpandObject and resets the seek bar and labels.
     * Playback restarts only when the shared state is playing. When paused, the new track is
     * loaded but left idle. offsetPeriod is zeroed first so the new timer spans the whole track.
     */
    private void playNextBackDataManegment() {

        offsetPeriod=0;

            Constant.mp.stop();
            Constant.mp.release();
            Constant.mp.setDataSource(Constant.audioExpandObject.getData());

        Constant.mp.setFormat(Constant.audioExpandObject.getFormat());



        seekBar.setProgress(0);
        seekBar.setMax((int) Constant.mp.getDuration());


        songName.setText( Constant.audioExpandObject.getName());
        songAuther.setText(Constant.audioExpandObject.getAuther());
        songLength.setText(Constant.convertDuration(Constant.mp.getDuration() * 1000));

        // Old timers are stopped even when paused, so no tick of the previous track moves the new
        // seek bar.
        stopCountDownTimer();
        if (Constant.isAudioPlay) {
                Constant.mp.play();

            if (!activityPaused)
                restartCountDownTimer();
            restartVisualize(40);
        }

    }

    /**
     * While playing in the background, the timers stop and end of track is handed to a player
     * finish listener. With activityPaused set, that handling does not restart the timer.
     */
    @Override
    protected void onPause(){
        visual.cleanUp();
        super.onPause();
        activityPaused = true;
        if (Constant.isAudioPlay) {
            stopCountDownTimer();
            Constant.mp.setOnAudioTrackFinishListener(new MediaPlay.OnAudioTrackFinishListener() {
                @Override
                public void onFinish(AudioTrack audioTrack) {
                    onCountDownTimerFinish();

                }

            });
        }
    }

    /**
     * Resyncs the seek bar and offsetPeriod with the player's real position, then replaces the
     * background finish listener with an empty one before the timer restarts.
     * restartCountDownTimer registers its own listener again for the MediaPlayer formats.
     */
    @Override
    protected void onResume(){

        super.onResume();
        activityPaused = false;
        try {
            if (Constant.isAudioPlay) {
                seekBar.setProgress((int) (Constant.mp.getCurrentMilliTime()/1000));
                offsetPeriod = seekBar.getProgress() * 1000;
                Constant.mp.setOnAudioTrackFinishListener(new MediaPlay.OnAudioTrackFinishListener() {
                    @Override
                    public void onFinish(AudioTrack audioTrack) {

                    }

                });

                restartCountDownTimer();
            }


            // The first resume after onCreate only clears startedactivity, and later resumes
            // rebuild the visualizer that onPause cleaned up.
            if (!startedactivity) {
                restartVisualize();
            } else {
                startedactivity = false;

            }

        }catch (Exception e){

        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.option_menu_expand, menu);
        return true;
    }

    /**
     * Handled items return true, and any other id falls through to the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean state = true;

        switch (item.getItemId()) {

            case R.id.menuExpandAdd:

                Intent intent = new Intent(AudioExpandActivity.this, AddToActivity.class);
                startActivity(intent);
                break;

            case R.id.menuExpandShare:

                Constant.shareFiles(AudioExpandActivity.this,Constant.audioExpandObject.getData());

                break;

            case R.id.menuExpandDelete:

                Constant.deleteAudioFilesConfirmWindow(AudioExpandActivity.this,Constant.EXPAND_DELETE,null,null);

                break;

            // ANOTHER_FORMAT is refused. Otherwise playback is paused through the button so its icon
            // and state stay consistent.
            case R.id.edit:
                if (Constant.mp.getFormat() != MediaPlay.ANOTHER_FORMAT) {
                    if (Constant.isAudioPlay)
                        playPause.performClick();



                    Intent intent1 = new Intent(AudioExpandActivity.this, Editor.class);
                    startActivity(intent1);
                }
                else {

                    Toast.makeText(this,getString(R.string.thisTypeIsNotSupported),Toast.LENGTH_SHORT).show();

                }

                break;

            // The query is "artist name" unless the artist reads "<unknown>", in which case the
            // name is used alone. Playback is then paused through the button.
            case R.id.menuExpandSearchOnline:


                String artist = Constant.audioExpandObject.getAuther();
                String search;
                if(!artist.equals("<unknown>"))
                    search = artist+" "+ Constant.audioExpandObject.getName();
                else
                    search = Constant.audioExpandObject.getName();

                Constant.searchOnline(AudioExpandActivity.this,search);

                if (Constant.isAudioPlay)
                    playPause.performClick();
                break;

            case  R.id.menuExpandDetails:

                Intent intent2 = new Intent(AudioExpandActivity.this, DetailsActivity.class);
                startActivity(intent2);
                break;

            case  R.id.menuExpandSettings:

                Intent intent3 = new Intent(AudioExpandActivity.this, SettingsActivity.class);
                startActivity(intent3);
                break;

            default:
                state = super.onOptionsItemSelected(item);
                break;
        }


        return state;

    }

    /**
     * The transition is applied after finishing, so it replaces the default exit animation for
     * every finish, including the one from onBackPressed.
     */
    @Override
    public void finish(){
        super.finish();
        this. overridePendingTransition(R.anim.fillout_exit_anim, R.anim.fillout_anim);
    }

    /**
     * Resets the static and first-resume state so the next opening starts on the visualizer. It
     * stops timers and focus, re-sorts favorites when edited, and calls finish directly rather
     * than the superclass.
     */
    @Override
    public void onBackPressed() {


     isAlbumActive=false;

        stopCountDownTimer();

 startedactivity = true;
        StopAudioFocusManagement();

if(editFavoriteElements)
    MusicActivity.applyFavoriteSorrtBy();


            finish();

    }

    @Override
    protected void onDestroy() {
        visual.cleanUp();
        StopAudioFocusManagement();
        super.onDestroy();
    }

    /**
     * Only the first result is checked, since each request carries one permission. A grant
     * recreates the activity so onCreate runs again, a denial finishes it, and an empty result
     * does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            case MY_PERMISSION_REQUEST: {

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                   recreate();
                    applyFingerAnimation();

                } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    finish();

                }
            }
        }

    }

    /**
     * MP3, AAC and ANOTHER_FORMAT attach the visualizer to the MediaPlayer, and all others to the
     * AudioTrack. A failed attach is ignored and renderers are still added.
     */
    private void startVisualize() {

        try {
            visualizerView= (VisualizerView) findViewById(R.id.visualizerView);
            if(Constant.mp.getFormat() != MediaPlay.ANOTHER_FORMAT && Constant.mp.getFormat() != MediaPlay.AAC_FORMAT && Constant.mp.getFormat() != MediaPlay.MP3_FORMAT)
                visual.initialize(visualizerView, Constant.mp.getAudioTrack());
            else
                visual.initialize(visualizerView,Constant.mp.getMediaPlayer());
        }catch(Exception e){

        }



        // Bar graph renderers are added only on large screens, and both circle renderers always
        // are.
        if(isHighScreenResolution())
            visual.addBarGraphRenderers();

        visual.addCircleRenderer();
        visual.addCircleBarRenderer();


    }

  // cycles the edge color smoothly through the spectrum
  private void edgeColoring1(){

      // Three sine waves 2 rad apart, each mapped from -1..1 to 0..256. At phase 0 this gives r
      // 128, g 244 and b 31, and one full cycle takes about 105 calls, about 5.2 s at 50 ms ticks.
      int r = (int)Math.floor((Math.sin(colorCounter)+1)*128);
      int g = (int)Math.floor((Math.sin(colorCounter+2)+1)*128);
      int b = (int)Math.floor((Math.sin(colorCounter+4)+1)*128);

      // Alpha 128 makes the edge half transparent.
      edge.setBackgroundColor(Color.argb(128 , r, g, b));
      colorCounter += 0.06;

  }

    /**
     * x picks which side gets a guaranteed bright channel. Each channel is 128..255 times a
     * multiplier of 0, 1 or 2, clamped to 255. With x 1, red and blue are at least 128, and with x
     * 0, green is, so the color is never black.
     */
    private void edgeColoring(){

        Random r = new Random();

        int x=  r.nextInt(2);
        int red =(r.nextInt(128)+128)*(r.nextInt(2)+x);
        int green =(r.nextInt(128)+128)*((1-x)+r.nextInt(2));
        int blue =(r.nextInt(128)+128)*(r.nextInt(2)+x);


        edge.setBackgroundColor(Color.rgb(Math.min(red, 255), Math.min(green, 255), Math.min(blue, 255)));
    }

    /**
     * Same random color as edgeColoring but half transparent, and every other call paints opaque
     * black instead.
     */
    private void edgeColoring2(){

        Random r = new Random();

        int x=  r.nextInt(2);
        int red =(r.nextInt(128)+128)*(r.nextInt(2)+x);
        int green =(r.nextInt(128)+128)*((1-x)+r.nextInt(2));
        int blue =(r.nextInt(128)+128)*(r.nextInt(2)+x);

        if(!blackColor)
        edge.setBackgroundColor(Color.argb(128, Math.min(red, 255), Math.min(green, 255), Math.min(blue, 255)));
        else
            edge.setBackgroundColor(Color.rgb(0, 0, 0));

        blackColor = !blackColor;

    }


    /**
     * true selects the random color and false the smooth cycle.
     */
    private void edgeColoringRender(boolean option1){

if(option1)
    edgeColoring();
else
    edgeColoring1();

    }

    /**
     * Removes the renderers and releases the visualizer while the list covers it.
     */
    private void stopVisualize(){
        visual.clear();
        visual.cleanUp();

    }

    /**
     * Picks one of seven sets. Values 0 to 4 and 6 have their own branch, so only 5 reaches the
     * final else with three circle renderers. It resets renderTimeCounter so the timer's 21-tick
     * count starts over.
     */
    private void renderVisualize(){

 int renderType = new Random().nextInt(7);
renderTimeCounter=0;

if (renderType == 0) {
    visual.addCircleBarRenderer();
} else if (renderType == 1) {
    visual.addCircleRenderer();

} else if (renderType == 2) {
    visual.addLineRenderer();
} else if (renderType == 3) {
    visual.addCircleBarRenderer();
    visual.addCircleRenderer();

} else if (renderType == 4) {
    visual.addCircleRenderer();
    visual.addLineRenderer();
}
else if (renderType == 6) {
    visual.addCircleBarRenderer();
    visual.addCircleRenderer();
    visual.addLineRenderer();

} else {
    visual.addCircleRenderer();
    visual.addCircleRenderer();
    visual.addCircleRenderer();
}

if(isHighScreenResolution())
visual.addBarGraphRenderers();

    }

    /**
     * Both sides must strictly exceed the limits: 1080x1920 passes, while 720x1520 fails on width.
     */
    private boolean isHighScreenResolution(){

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        if(width>720 &&  height>1480)
            return true;
        else
            return false;
    }

    /**
     * Fully rebuilds the visualizer: it clears and releases, reattaches to the AudioTrack or
     * MediaPlayer by format as startVisualize does, ignores a failed attach, then adds a random
     * renderer set.
     */
    private void restartVisualize(){

        visual.clear();
        visual.cleanUp();

        try {



            visualizerView= (VisualizerView) findViewById(R.id.visualizerView);
            if(Constant.mp.getFormat() != MediaPlay.ANOTHER_FORMAT && Constant.mp.getFormat() != MediaPlay.AAC_FORMAT  && Constant.mp.getFormat() != MediaPlay.MP3_FORMAT)
                visual.initialize(visualizerView, Constant.mp.getAudioTrack());
            else
                visual.initialize(visualizerView, Constant.mp.getMediaPlayer());

        }catch(Exception e){

        }

        renderVisualize();

    }

    /**
     * Posts the rebuild msec milliseconds later on this thread's Handler, so it runs after the
     * calling code has started or moved the player. Callers pass 30, 40 or 50.
     */
    private void restartVisualize(int msec){

        try {
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    restartVisualize();
                }
            }, msec);

        }catch (Exception e){

        }
    }

    /**
     * Animation a moves the outgoing view and b the incoming one. The swap lock is held from the
     * start to the end of a, and at its end the outgoing view is hidden with the visualizer
     * stopped or rebuilt. isAlbumActive flips at once, not when the animation ends.
     */
    private void applyAlbumVisualizeSwipeLeft(){

           Animation a = AnimationUtils.loadAnimation(this, R.anim.expand_visualize_translate_50);
        Animation b = AnimationUtils.loadAnimation(this, R.anim.expand_visualize_translate_105);

        // Cancels any unfinished swap animation on both views before starting new ones.
        visualizerView.clearAnimation();
        albumList.clearAnimation();

        if (!isAlbumActive) {


            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                    albumVisualSwapeLock = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    visualizerView.setVisibility(View.GONE);
                    stopVisualize();
                    albumVisualSwapeLock = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

                visualizerView.startAnimation(a);
                albumList.setVisibility(View.VISIBLE);
                albumList.startAnimation(b);

        } else {


            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    albumVisualSwapeLock = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    albumList.setVisibility(View.GONE);
                    restartVisualize();
                    albumVisualSwapeLock = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

                albumList.startAnimation(a);
                visualizerView.setVisibility(View.VISIBLE);
                visualizerView.startAnimation(b);

        }

isAlbumActive = !isAlbumActive;

    }

    /**
     * Same swap as the left swipe, using the opposite pair of translate animations.
     */
    private void applyAlbumVisualizeSwipeRight(){

        Animation a = AnimationUtils.loadAnimation(this, R.anim.expand_visualize_translate_510);
        Animation b = AnimationUtils.loadAnimation(this, R.anim.expand_visualize_translate_05);

        visualizerView.clearAnimation();
        albumList.clearAnimation();


        if (!isAlbumActive) {
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    albumVisualSwapeLock = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    visualizerView.setVisibility(View.GONE);
                    stopVisualize();
                    albumVisualSwapeLock = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            visualizerView.startAnimation(a);
            albumList.setVisibility(View.VISIBLE);
            albumList.startAnimation(b);


        } else {

            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                    albumVisualSwapeLock = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    albumList.setVisibility(View.GONE);
                    restartVisualize();
                    albumVisualSwapeLock = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

                albumList.startAnimation(a);
                visualizerView.setVisibility(View.VISIBLE);
                visualizerView.startAnimation(b);

        }

        isAlbumActive = !isAlbumActive;

    }

//initialize arrays

private void albumArrayInitialize(){


    // Refills the shared list with every track whose album equals the current track's, the current
    // track included, in tracksArray order.
    albumArray.clear();

    for(int i=0;i<Constant.tracksArray.size();i++) {

        if (Constant.tracksArray.get(i).getAlbum().equals(Constant.audioExpandObject.getAlbum()))
            albumArray.add(Constant.tracksArray.get(i));
    }

    albumAdapter.notifyDataSetChanged();

}

/**
 * Same refill as albumArrayInitialize, matching the artist instead of the album.
 */
private void artistArrayInitialize(){


        albumArray.clear();

        for(int i=0;i<Constant.tracksArray.size();i++) {

            if (Constant.tracksArray.get(i).getAuther().equals(Constant.audioExpandObject.getAuther()))
                albumArray.add(Constant.tracksArray.get(i));
        }
        albumAdapter.notifyDataSetChanged();

}

/**
 * A transient loss pauses the player and timers but leaves Constant.isAudioPlay true, so a later
 * gain resumes. A permanent loss pauses through the button, clearing the flag so a gain does
 * nothing, and marks focus as lost so the next play requests it again.
 */
public void AudioFocusListenerInit(){

        AudioFocusListener =  new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {

                if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT && Constant.isAudioPlay) {

                    Constant.mp.pause();
                    stopCountDownTimer();
                }

                if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                    if (Constant.isAudioPlay)
                        playPause.performClick();

                    audioFocusLoss= true;
                }

                if (focusChange == AudioManager.AUDIOFOCUS_GAIN ) {

                    if (Constant.isAudioPlay) {

                        Constant.mp.resume();
                        // The timer covers only the rest of the track, from where the pause left
                        // the seek bar.
                        offsetPeriod = seekBar.getProgress() * 1000;
                        restartCountDownTimer();
                    }
                }
            }
        };
}

/**
 * All four fields hold the AudioManager returned by the same AUDIO_SERVICE lookup.
 */
public void AudioFocusMangersInit(){


    RingManger = (AudioManager) getSystemService(AUDIO_SERVICE);

    AlarmManger = (AudioManager) getSystemService(AUDIO_SERVICE);

    MusicManger = (AudioManager) getSystemService(AUDIO_SERVICE);

    NotificationManger = (AudioManager) getSystemService(AUDIO_SERVICE);

}

/**
 * Requests full focus for the ring, alarm, music and notification streams with the one listener,
 * and only when focus is currently marked lost.
 */
public void StartAudioFocusManagement(){


    if(audioFocusLoss) {

        RingManger.requestAudioFocus(AudioFocusListener, AudioManager.STREAM_RING, AudioManager.AUDIOFOCUS_GAIN);
        AlarmManger.requestAudioFocus(AudioFocusListener, AudioManager.STREAM_ALARM, AudioManager.AUDIOFOCUS_GAIN);
        MusicManger.requestAudioFocus(AudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        NotificationManger.requestAudioFocus(AudioFocusListener, AudioManager.STREAM_NOTIFICATION, AudioManager.AUDIOFOCUS_GAIN);
        audioFocusLoss= false;

    }
}

/**
 * Abandons focus through each manager with the same listener used for the requests. audioFocusLoss
 * is left unchanged.
 */
public void StopAudioFocusManagement(){


        RingManger.abandonAudioFocus(AudioFocusListener);
        AlarmManger.abandonAudioFocus(AudioFocusListener);
        MusicManger.abandonAudioFocus(AudioFocusListener);
        NotificationManger.abandonAudioFocus(AudioFocusListener);

}

    /**
     * StartAudioFocusManagement and StopAudioFocusManagement both dereference these fields, so
     * neither may run after this.
     */
    public void ClearAudioFocusManagers(){


        RingManger = null;
        MusicManger = null;
        NotificationManger = null;
        AlarmManger= null;

    }

    @Override
    protected void onStop() {

        // Saves before the superclass stop, whenever the activity leaves the screen.
        saveAudioExpandObject();
        super.onStop();

    }


/**
 * Stores the track path and its position in whole seconds: 125430 ms is saved as 125. With no
 * current track it stores a null path and 0. Each value is written in its own apply.
 */
private void saveAudioExpandObject(){

    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AudioExpandActivity.this);


    if(Constant.audioExpandObject !=null) {

        sharedPreferences.edit().putString("expandObjectPath", Constant.audioExpandObject.getData()).apply();
        sharedPreferences.edit().putLong("expandObjectOffset", (int) (Constant.mp.getCurrentMilliTime()/1000)).apply();
    }else {

        sharedPreferences.edit().putString("expandObjectPath", null).apply();
        sharedPreferences.edit().putLong("expandObjectOffset", 0).apply();
    }
}

    /**
     * Shows the swipe hint only on the first opening. The flag is written before the delayed
     * display, so the hint is never shown twice, even if the activity closes first.
     */
    private void applyFingerAnimation(){

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AudioExpandActivity.this);

        boolean firstTime= sharedPreferences.getBoolean("expandFirstLaunch",true);

        if(firstTime){

            sharedPreferences.edit().putBoolean("expandFirstLaunch",false).apply();

            final Handler h = new Handler();
            final ImageView iv = new ImageView(this);
            // A 150 by 150 pixel finger image centered vertically on the right edge.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(150,150);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            iv.setLayoutParams(lp);
            iv.setImageResource(R.drawable.finger_ico);

            final Animation a = AnimationUtils.loadAnimation(this,R.anim.finger_guide);
            // A repeat count of 10 plays the animation 11 times, and the image is removed when it
            // ends.
            a.setRepeatCount(10);

            // Added 1300 ms after this call, into the frame layout that holds the visualizer and
            // the list.
            h.postDelayed(new Runnable() {
                @Override
                public void run() {

                    final RelativeLayout fl = (RelativeLayout) findViewById(R.id.album_visual_frameLayout);

                    fl.addView(iv);
                    iv.startAnimation(a);

                    a.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            fl.removeView(iv);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                }
            },1300);

        }

    }

}
