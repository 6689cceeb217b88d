/*
 * Plays the songs in the static Songs list one after another, looping back to the first, while a
 * clock counts up until timerDuration milliseconds have passed, then stops playback and closes the
 * screen. Two CountDownTimers share the work: cdt adds 1000 to timePassed on each tick and ends
 * everything through finishManagement, while sCdt moves the seek bar one second per tick. The
 * pause/resume button is the single switch for the player, both timers, the seek bar and audio
 * focus, and the audio focus listener pauses and resumes by clicking that same button. Songs must
 * hold at least one song and timerDuration must be set before the activity starts;
 * finishManagement empties both.
 */
package com.example.majd.avwave;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.majd.avwave.visualizer.Visualization;
import com.example.majd.avwave.visualizer.VisualizerView;

import java.util.ArrayList;

public class Timer extends AppCompatActivity {

    Toolbar toolbar;
    /**
     * Shared with TimerSelectAdapter, which numbers a row by its index in this list; being static
     * it outlives this activity and a recreate until finishManagement clears it.
     */
    static ArrayList<Music> Songs = new ArrayList<>();
    /**
     * Total timer length in milliseconds, compared against timePassed, which grows by 1000 per
     * tick.
     */
    static long timerDuration = 0;
    /**
     * True while playing; the button's listener reads it to pick pause or resume and flips it
     * afterwards.
     */
    private boolean isTimerOn = true;
    /**
     * True while paused by a transient focus loss: the pause keeps focus so that GAIN resumes.
     */
    private boolean focusPaused = false;
    CountDownTimer cdt, sCdt;
    /**
     * Milliseconds already counted by cdt, kept across pauses so a restarted cdt runs only for
     * timerDuration - timePassed.
     */
    long timePassed = 0;
    private MediaPlayer player;
    /**
     * Index into Songs of the song loaded in player.
     */
    private int current = 0;
    TextView songTitle, songMaker, timeCounter,songProg,songLength,pauseResume;
    Button cancelButton;
    RelativeLayout timerButton;
    SeekBar seekBar;
    private static final int MY_PERMISSION_REQUEST = 1;

    private VisualizerView visualizerView;
    public static Visualization visual;

    /**
     * The player exists from construction, before onCreate, so onCreate and the listeners can use
     * it without creating it first.
     */
    public Timer() {
        player = new MediaPlayer();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer);


        //get permissions
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.MODIFY_AUDIO_SETTINGS)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.RECORD_AUDIO)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        MY_PERMISSION_REQUEST);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        MY_PERMISSION_REQUEST);
            }
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.MODIFY_AUDIO_SETTINGS)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.MODIFY_AUDIO_SETTINGS},
                        MY_PERMISSION_REQUEST);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.MODIFY_AUDIO_SETTINGS},
                        MY_PERMISSION_REQUEST);
            }
        }


        toolbar = (Toolbar) findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);

        songTitle = (TextView) findViewById(R.id.songName_timer);
        songMaker = (TextView) findViewById(R.id.songMaker_timer);
        timeCounter = (TextView) findViewById(R.id.timer_timer);
        cancelButton = (Button) findViewById(R.id.cancel_timer);
        timerButton = (RelativeLayout) findViewById(R.id.timer_relative_button);
        songProg = (TextView) findViewById(R.id.time_counter_timer);
        songLength = (TextView) findViewById(R.id.full_length_timer);
        pauseResume=(TextView)findViewById(R.id.pause_res_text);
        seekBar =  (SeekBar) findViewById(R.id.seekBar_timer);
        visualizerView = (VisualizerView) findViewById(R.id.visualizerView_timer);

        //set text as song name and maker
        songTitle.setText(Songs.get(current).getName());
        songMaker.setText(Songs.get(current).getAuther());

        //click listener to pause/resume songs and timer
        timerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pause branch stops both timers, so timePassed and the seek bar freeze where
                // playback stopped.
                if (isTimerOn) {
                    cancelCountDown();
                    pauseResume.setText(getString(R.string.resume));
                    player.pause();
                    seekBar.setEnabled(false);
                    stopSongCDT();
                    if (!focusPaused)
                        StopAudioFocusManagement();
                } else {
                    startCountDownTimer();
                    pauseResume.setText(getString(R.string.pause));
                    player.start();
                    seekBar.setEnabled(true);
                    // The song timer gets the remaining milliseconds: a 200000 ms song at progress
                    // 50 gives 200000 - 50000 = 150000, about 150 more one-second steps.
                    startSongCDT(player.getDuration()- (seekBar.getProgress())*1000);
                    StartAudioFocusManagement();
                    focusPaused = false;
                }
                // Flipped last, so both branches test the value from before the click.
                isTimerOn = !isTimerOn;

            }
        });


        //click listener to finish, clear everything and go back
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               finishManagement();
            }
        });


        //listener to change song playing on seekBar movement
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Progress is in seconds, since the max is the duration divided by 1000, so it is
                // scaled back to milliseconds for display.
                songProg.setText(Constant.convertDuration(i*1000));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeking restarts the song timer with the time left after the new position, so
                // the bar keeps moving from where the thumb was released.
                player.seekTo(seekBar.getProgress()*1000);
                startSongCDT(player.getDuration()- (seekBar.getProgress())*1000);
            }
        });

        //to show arena circle on audio
        visual = new Visualization();

        //setting up media player with the first song; one that cannot be read ends the timer
        if (!PrepareMediaPlayer(Songs.get(current).getData())) {
            finishManagement();
            return;
        }
        songLength.setText(Constant.convertDuration(player.getDuration()));
        // Max in whole seconds; integer division drops any partial last second.
        seekBar.setMax((int)(player.getDuration()/1000));



         player.start();

        startVisualize();

        startCountDownTimer();

        // Both init calls must run before StartAudioFocusManagement, which uses the managers and
        // listener they assign.
        AudioFocusMangersInit();
        AudioFocusListenerInit();
        StartAudioFocusManagement();


        startSongCDT(player.getDuration());
    }

    //to decrease timer every second by one
    private void startCountDownTimer() {
        // Cancelling first keeps a single cdt running, since resume calls this while an old timer
        // object may still exist.
        cancelCountDown();
        // Counts down only what is left: with timerDuration 600000 and timePassed 120000 it runs
        // for 480000 ms.
        cdt = new CountDownTimer(timerDuration - timePassed, 1000) {
            @Override
            public void onTick(long l) {
                timePassed += 1000;
                // The label shows elapsed time, not time left.
                timeCounter.setText(formatDuration(timePassed));
            }

            @Override
            public void onFinish() {
                finishManagement();
            }
        }.start();
    }

    //to turn off timer, clear everything and go back
    private void finishManagement() {
        if(player !=null) {
            player.reset();
            player.stop();
            player.release();
        }
        // Clearing the statics leaves no songs or duration behind for the next timer session.
        Songs.clear();
        timerDuration = 0;
        stopSongCDT();
        cancelCountDown();
        StopAudioFocusManagement();
        finish();
    }

    //to start count for song played time (used for seekBar)
    private void startSongCDT(long time) {
        stopSongCDT();
        // Each tick adds one to the progress, one second of song, since the max is set in seconds.
        sCdt = new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long l) {
                seekBar.setProgress(seekBar.getProgress() + 1);
            }

            @Override
            public void onFinish() {
            }
        }.start();
    }

    //to clear count for song played time
    private void stopSongCDT() {
        // On the first startSongCDT sCdt is still null; the catch absorbs that call, and
        // cancelCountDown does the same for cdt.
        try {
            sCdt.cancel();
        } catch (Exception e) {
        }
    }

    //to clear count for timer time
    private void cancelCountDown() {
        try {
            cdt.cancel();
        } catch (Exception e) {
        }
    }

    //to prepare the player with the given song path; false if it cannot be read
    private boolean PrepareMediaPlayer(String path) {
        // reset returns the player to its idle state, which setDataSource needs when an earlier
        // song was loaded.
        player.reset();
        try {
            player.setDataSource(path);
            // prepare loads on this thread, so getDuration is usable as soon as this returns true.
            player.prepare();
            // Attached on every prepare; it chains playback to the next song.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    playNextManagement();
                }
            });
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    //to get arena circle to work
    private void startVisualize() {
        try {
            // A failed initialize is ignored and the renderer is still added.
            visual.initialize(visualizerView, player);
        } catch (Exception e) {
        }
        visual.addCircleBarRenderer();
    }

    //to refresh arena circle
    private void restartVisualize() {
        stopVisualize();
        startVisualize();
    }

    //to play new song when first song is finished
    private void playNextManagement() {
        // Wraps to the start: with 3 songs, current 2 becomes 0, so playback loops until the timer
        // ends.
        current = ((current + 1) < Songs.size()) ? (current + 1) : 0;
        // A song that cannot be read ends the timer instead of starting an unprepared player.
        if (!PrepareMediaPlayer(Songs.get(current).getData())) {
            finishManagement();
            return;
        }
        songTitle.setText(Songs.get(current).getName());
        songMaker.setText(Songs.get(current).getAuther());
        songProg.setText("0:00");
        songLength.setText(Constant.convertDuration(player.getDuration()));
        seekBar.setProgress(0);
        seekBar.setMax((int)(player.getDuration()/1000));
        // The song timer and the player both start from position zero of the new song.
        startSongCDT(player.getDuration());
        player.start();
    }

    //to clear arena circle
    private void stopVisualize() {
        visual.clear();
        visual.cleanUp();
    }



    //listener to know if ir other app is requiring for audio
    public void AudioFocusListenerInit() {
        AudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int i) {
                // On a transient loss the track is paused through the button, keeping focus and
                // marking focusPaused so that a later GAIN resumes playback.
                if (i == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                    if (isTimerOn) {
                        focusPaused = true;
                        timerButton.performClick();
                    }

                }
                // While playing, focusPaused is false because the resume branch clears it, so this
                // click takes the pause path that abandons focus, and a later GAIN does not
                // resume.
                if (i == AudioManager.AUDIOFOCUS_LOSS) {
                    if (isTimerOn)
                        timerButton.performClick();
                }
                if (i == AudioManager.AUDIOFOCUS_GAIN) {
                    // Only a pause from a transient loss is resumed; the resume branch clears
                    // focusPaused and flips isTimerOn back to true.
                    if (focusPaused) {
                        timerButton.performClick();
                    }

                }
            }
        };
    }

    //initializer for app request audio focus
    public void AudioFocusMangersInit() {
        // One manager field per stream passed to requestAudioFocus and abandonAudioFocus below.
        RingManger = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        AlarmManger = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        MusicManger = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        NotificationManger = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
    }


    //request from os to have audio focus to app
    public void StartAudioFocusManagement() {
        // Focus is requested for the ring, alarm, music and notification streams with one
        // listener; abandoning passes that same listener, so it must not be replaced in between.
        RingManger.requestAudioFocus(AudioFocusListener, AudioManager.STREAM_RING, AudioManager.AUDIOFOCUS_GAIN);
        AlarmManger.requestAudioFocus(AudioFocusListener, AudioManager.STREAM_ALARM, AudioManager.AUDIOFOCUS_GAIN);
        MusicManger.requestAudioFocus(AudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        NotificationManger.requestAudioFocus(AudioFocusListener, AudioManager.STREAM_NOTIFICATION, AudioManager.AUDIOFOCUS_GAIN);
    }

    //to tell system that app doesn't need audio anymore. to make it perform with other apps good
    public void StopAudioFocusManagement() {
        // The catch absorbs calls made before AudioFocusMangersInit has run, when the manager
        // fields are still null.
        try {
            RingManger.abandonAudioFocus(AudioFocusListener);
            AlarmManger.abandonAudioFocus(AudioFocusListener);
            MusicManger.abandonAudioFocus(AudioFocusListener);
            NotificationManger.abandonAudioFocus(AudioFocusListener);
        } catch (Exception e) {
        }
    }
    // variable from AudioFocusMangersInit()
    private AudioManager RingManger, AlarmManger, MusicManger, NotificationManger;
    //variable from AudioFocusListenerInit()
    private AudioManager.OnAudioFocusChangeListener AudioFocusListener;


    //disable back button
    @Override
    public void onBackPressed() {
    }

    //to change time milliseconds to hours,minutes,seconds
    public static String formatDuration(long d) {
        long hours, remaning_minutes, remaining_seconds;
        String minutes, seconds;
        String output = null;
        try {
            // Example: 3725000 ms gives hours 1, minutes 2, seconds 5, so "01:02:05"; 125000 ms
            // gives "00:02:05". Leftover milliseconds are dropped.
            hours = d / 3600000;
            remaning_minutes = (d - (3600000 * hours)) / 60000;
            if (remaning_minutes == 0)
                minutes = "00";
            else if (remaning_minutes < 10)
                minutes = "0" + remaning_minutes;
            else
                minutes = String.valueOf(remaning_minutes);
            remaining_seconds = (d - (3600000 * hours) - (60000 * remaning_minutes)) / 1000;
            if (remaining_seconds == 0)
                seconds = "00";
            else if (remaining_seconds < 10)
                seconds = "0" + remaining_seconds;
            else
                seconds = String.valueOf(remaining_seconds);
            if (hours > 0) {
                output = "0" + hours + ":" + minutes + ":" + seconds;
            } else {
                output = "00:" + minutes + ":" + seconds;
            }

        } catch (Exception e) {
        }
        return output;
    }

    @Override
    protected void onDestroy() {
        // visual is assigned in onCreate before either early return, so it is set by the time this
        // runs.
        visual.cleanUp();
        stopSongCDT();
        cancelCountDown();
        StopAudioFocusManagement();
        player.release();
        super.onDestroy();
    }

    //to get permission we need
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSION_REQUEST: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // recreate reruns onCreate with the permission in place; the static Songs and
                    // timerDuration survive it. Only the first entry of grantResults is checked.
                    recreate();
                }
                return;
            }
        }
    }
}
