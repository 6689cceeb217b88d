/*
 * Plays one video, picked from Constant.videoExpandObject, on a full screen. Most formats use the
 * Android MediaPlayer drawn onto a TextureView, and "video/avi" uses MediaPlay drawing into an
 * ImageView. A CountDownTimer drives the seek bar, not the player: each tick adds 1000 ms, and
 * when the timer ends it moves to the next item, repeats or closes the screen. Play state is the
 * shared flag Constant.isVideoPlay, and most code pauses or resumes by calling
 * playPause.performClick(). The screen also auto-hides its controls, locks touch, takes
 * screenshots, extracts audio and saves a resume position.
 */
package com.example.majd.avwave;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.majd.avwave.MediaPlayer.AviFile;
import com.example.majd.avwave.MediaPlayer.Converter;
import com.example.majd.avwave.MediaPlayer.MediaPlay;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the TextureView listener so that the surface can be handed to mediaPlayer once the
 * view has created it.
 */
public class VideoExpandActivity extends AppCompatActivity implements TextureView.SurfaceTextureListener {
    Toolbar toolbar;
    TextView subBot;
    private ImageView videoImage;
    private RelativeLayout mainLayout;
    /**
     * True while the controls are shown. It starts true, so the visibilitySwitcher() call in
     * onCreate hides the controls at launch.
     */
    private boolean visibilitySwitch = true;
    /**
     * While true, taps on the video, the back key and the auto-hide task have no effect until the
     * lock button is pressed again.
     */
    private boolean isLocked = false;
    /**
     * Toggled by rotateRight: false means the next press asks for landscape, and true means it
     * asks for portrait.
     */
    private boolean rotate = false;
    private boolean isFullScreen = false;
    /**
     * Set by playVideo: true when the item is "video/avi" and MediaPlay plays it. Every play,
     * pause, seek and screenshot branch tests this flag.
     */
    private boolean isPlayAvi = false;
    private LinearLayout controlLayout;
    private LinearLayout extraFeaturesLayout;
    private LinearLayout extraFeaturesLayoutInside;
    private ImageButton videoDetails;
    private ImageButton screenShoot;
    private ImageButton restart;
    private ImageButton rotateRight;
    private ImageButton videoShare;
    private ImageButton lockVideoScreen;
    private ImageButton moveNext;
    private ImageButton movePrevious;
    private ImageButton playPause;
    private ImageButton videoFullScreen;
    private SeekBar videoSeekBar;
    private TextView timeCounter;
    private TextView fullTime;
    private Runnable runnable;
    /**
     * Delay in milliseconds before shown controls are hidden again.
     */
    private static final int TIME_TO_INVISIBLE = 5000;
    private TextureView videoView;
    /**
     * Counts the whole seconds added by countdown ticks and is reset to 0 by restart. When an AVI
     * seek fails, the bar is put back to this value times 1000.
     */
    private int currSeekbarValue = 0;
    /**
     * Set when the user leaves for details, share or settings while playing. onPause then pauses,
     * and onResume presses play again after the return.
     */
    private boolean tempPaused = false;
    /**
     * Created on the main thread with the activity and used only for the auto-hide task.
     */
    private Handler handler = new Handler();
    /**
     * Marks an AVI position change made while paused (or a track change). The seek is carried out
     * only on the next play press.
     */
    private boolean changedSeekBarValue = false;
    /**
     * One instance of each player is kept for the whole screen. playVideo resets mediaPlayer
     * before each new source.
     */
    private MediaPlay mediaPlay = new MediaPlay();
    private MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * When set, onPause pauses playback and onResume does not start it again.
     */
    boolean permenantPause = false;
    /**
     * Set by onPause when it leaves the video running. While set, the end of an item restarts it
     * instead of closing the screen. onResume clears it.
     */
    private boolean isPlayInBack = false;

    /**
     * Progress clock. It is null until the first restartCountDown and replaced on every later
     * call.
     */
    private CountDownTimer cdt;

    /**
     * One listener shared by all four focus requests. It is built in AudioFocusListenerInit before
     * the first request.
     */
    private android.media.AudioManager.OnAudioFocusChangeListener AudioFocusListener;
    private AudioManager RingManger;
    private AudioManager AlarmManger;
    private AudioManager MusicManger;
    private AudioManager NotificationManger;
    /**
     * True while audio focus is not held. StartAudioFocusManagement requests focus only when this
     * is true, and StopAudioFocusManagement sets it back to true.
     */
    private boolean audioFocusLoss = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar and status bar are removed before setContentView, which
        // requestWindowFeature requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_video_expand);

        toolbar = (Toolbar) findViewById(R.id.toolbar_video_expand);
        setSupportActionBar(toolbar);
        // Playing is the starting state, so playVideo below starts playback instead of leaving the
        // item paused.
        Constant.isVideoPlay = true;


        mainLayout = (RelativeLayout) findViewById(R.id.video_expand_main_layout);
        videoDetails = (ImageButton) findViewById(R.id.video_expand_details);

        controlLayout = (LinearLayout) findViewById(R.id.video_cotrollers_layout);
        extraFeaturesLayout = (LinearLayout) findViewById(R.id.video_extraFeaturesLayoutOutside);
        extraFeaturesLayoutInside = (LinearLayout) findViewById(R.id.video_extraFeaturesLayoutInside);

        videoSeekBar = (SeekBar) findViewById(R.id.video_seekBar);

        restart = (ImageButton) findViewById(R.id.video_expand_rotateLeft);
        rotateRight = (ImageButton) findViewById(R.id.video_expand_rotateRight);
        videoShare = (ImageButton) findViewById(R.id.video_expand_share);
        lockVideoScreen = (ImageButton) findViewById(R.id.video_expand_lock);
        playPause = (ImageButton) findViewById(R.id.video_playPause);
        videoFullScreen = (ImageButton) findViewById(R.id.video_expand_fullScreen);
        videoView = (TextureView) findViewById(R.id.video_expand_video_view);
        videoImage = (ImageView) findViewById(R.id.video_expand_image_view);
        timeCounter = (TextView) findViewById(R.id.video_time_counter);
        fullTime = (TextView) findViewById(R.id.video_full_time_length);
        moveNext = (ImageButton) findViewById(R.id.video_rightController);
        movePrevious = (ImageButton) findViewById(R.id.video_leftController);
        screenShoot = (ImageButton) findViewById(R.id.video_screenShoot);

        // The seek bar works in milliseconds. Its progress goes directly to MediaPlayer.seekTo and
        // is divided by 1000 for MediaPlay.seekToVideo. A position saved by an earlier visit is
        // shown before playback begins.
        videoSeekBar.setMax((int) Constant.videoExpandObject.getLongDuration());
        if(VideoActivity.resumeVideoPosition != 0)
        {
            videoSeekBar.setProgress((int) VideoActivity.resumeVideoPosition);
        }

        fullTime.setText(Constant.videoExpandObject.getDuration());


        subBot = (TextView) findViewById(R.id.bottom_sub);

        // Locks the current orientation. Only the rotate button changes it afterwards.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        // Keeps the display on while playing. Pausing clears this flag and resuming adds it again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        // Hides the controls, which start visible, and sets visibilitySwitch to false.
        visibilitySwitcher();

        // Auto-hide task. It only ever hides, because it checks visibilitySwitch first and does
        // nothing when the controls are already hidden.
        runnable = new Runnable() {
            @Override
            public void run() {
                if (visibilitySwitch) {
                    visibilitySwitcher();
                }
            }
        };

        // A tap toggles the controls. When the tap has just shown them, the hide is rescheduled
        // for five seconds later. Taps while locked do nothing.
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isLocked) {
                    visibilitySwitcher();
                    if (visibilitySwitch) {
                        restartHandler(runnable, TIME_TO_INVISIBLE);
                    }
                }
            }
        });

        // The single play/pause toggle, keyed on Constant.isVideoPlay. Other code calls
        // performClick here and sometimes sets the flag beforehand to force a branch. For example,
        // setting it to false and then clicking always takes the play branch.
        playPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Constant.isVideoPlay) {
                    playPause.setImageResource(R.mipmap.video_play);
                    if (isPlayAvi) {
                        mediaPlay.pauseVideo();
                    } else {
                        mediaPlayer.pause();
                    }
                    // Pausing freezes the bar by stopping the countdown, gives up audio focus and
                    // lets the screen turn off.
                    stopCountDown();
                    Constant.isVideoPlay = false;
                    StopAudioFocusManagement();
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    playPause.setImageResource(R.mipmap.video_pause);
                    if (isPlayAvi) {
                        // A seek made while paused runs now, in seconds: progress 65400 becomes
                        // seekToVideo(65). If the seek fails, the bar returns to the counted
                        // seconds and playback resumes from where it stopped. A successful seek is
                        // not followed by resumeVideo.
                        if (changedSeekBarValue) {
                            boolean res = mediaPlay.seekToVideo(videoSeekBar.getProgress() / 1000);
                            if (!res) {
                                videoSeekBar.setProgress(currSeekbarValue * 1000);
                                mediaPlay.resumeVideo();
                            }
                            changedSeekBarValue = false;
                        } else {
                            mediaPlay.resumeVideo();
                        }
                    } else {
                        // The bar may have moved while paused, so the player is moved to the bar's
                        // position before it starts.
                        mediaPlayer.seekTo(videoSeekBar.getProgress());
                        mediaPlayer.start();
                    }
                    // A new countdown is built from the current bar value, so its remaining length
                    // matches the rest of the video.
                    restartCountDown();
                    Constant.isVideoPlay = true;
                    StartAudioFocusManagement();
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                if (!isLocked) {
                    restartHandler(runnable, TIME_TO_INVISIBLE);
                }
            }
        });


        // Flips full-screen mode and its icon, then sizes the video again for the new mode.
        videoFullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isFullScreen = !isFullScreen;
                if (isFullScreen) {
                    videoFullScreen.setImageResource(R.mipmap.fullscreen_exit);
                } else {
                    videoFullScreen.setImageResource(R.mipmap.fullscreen);
                }
                // Full screen stretches the TextureView to its parent or crops the AVI image.
                // Normal mode fits the whole video inside the display.
                changeScreenSize(isFullScreen);
                if (!isLocked) {
                    restartHandler(runnable, TIME_TO_INVISIBLE);
                }
            }
        });


        // Next item. The countdown also presses this button when a video ends with auto-next or
        // play-all on.
        moveNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // In play-all mode the counter is raised first. When it reaches the list size,
                // every item has played. The current video then restarts if the screen is in the
                // background; otherwise the screen closes.
                if (Constant.isVideoPlayAll) {
                    playAllCounter++;
                }
                if (Constant.isVideoPlayAll && playAllCounter == Constant.videoArray.size()) {
                    if (isPlayInBack) {
                        restart.performClick();
                        return;
                    } else {
                        // onBackPressed does nothing while locked, so the lock is dropped first;
                        // otherwise the screen would stay open.
                        if (isLocked) {
                            isLocked = false;
                        }
                        // The player is released: nothing after this may touch it.
                        onBackPressed();
                        return;
                    }
                }

                // The old countdown stops before the switch. A new one starts only when the play
                // state is still on.
                stopCountDown();

                playNextBackManagement(1);
                if (Constant.isVideoPlay) {
                    restartCountDown();
                }


            }
        });

        movePrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // In play-all mode, Previous does nothing at the start of the list. In other cases
                // it goes back one item and the counter then drops by one, for example from 2 to
                // 1.
                if (Constant.isVideoPlayAll && playAllCounter <= 0) {

                } else {
                    stopCountDown();
                    playNextBackManagement(-1);
                    if (Constant.isVideoPlay) {
                        restartCountDown();
                    }

                }

                if (Constant.isVideoPlayAll && playAllCounter > 0) {
                    playAllCounter--;
                }
            }
        });

        // Rewinds to 0 and clears the saved resume position. AVI playback is stopped, and 50 ms
        // later it starts from the beginning in the playing state, even if it was paused. The
        // MediaPlayer is started again only when the play flag is already on.
        restart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoActivity.resumeVideoPosition = 0;
                if (isPlayAvi) {
                    mediaPlay.stopVideo();
                }
                currSeekbarValue = 0;
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isPlayAvi) {
                            mediaPlay.startVideo();

                            Constant.isVideoPlay = true;
                            playPause.setImageResource(R.mipmap.video_pause);
                        } else {
                            mediaPlayer.seekTo(0);
                            if (Constant.isVideoPlay) {
                                if (!mediaPlayer.isPlaying()) {
                                    mediaPlayer.start();
                                }
                            }
                        }
                        videoSeekBar.setProgress(0);
                        if (Constant.isVideoPlay) {
                            restartCountDown();
                        }
                    }
                }, 50);
                if (!isLocked) {
                    restartHandler(runnable, TIME_TO_INVISIBLE);
                }
            }
        });


        // Each press switches between landscape and portrait. This replaces the orientation lock
        // set in onCreate.
        rotateRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!rotate) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                rotate = !rotate;

                if (!isLocked) {
                    restartHandler(runnable, TIME_TO_INVISIBLE);
                }
            }
        });

        // Opens the details screen. tempPaused lets onPause pause playback and onResume resume it
        // around that screen.
        videoDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Constant.isVideoPlay) {
                    tempPaused = true;
                }
                Intent intent = new Intent(VideoExpandActivity.this, DetailsActivity.class);
                startActivity(intent);
            }
        });


        // Same tempPaused handling around the share screen that Constant.shareFiles opens for the
        // item's path.
        videoShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Constant.isVideoPlay) {
                    tempPaused = true;
                }
                Constant.shareFiles(VideoExpandActivity.this, Constant.videoExpandObject.getData());
            }
        });

        // Each press flips the lock and shows or hides the controls to match.
        lockVideoScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isLocked = !isLocked;
                lockVisibilitySwitcher();
            }
        });

        // The screenshot button is visible only while the controls are, so this first toggle hides
        // them before the capture. The toggle at the end of the animation shows them again. The
        // toast appears only when the image was written.
        screenShoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                visibilitySwitcher();
                final boolean captured;
                // With Constant.smartVideoScreenShoot on, a frame decoded from the video data is
                // saved. Otherwise the view as drawn on screen is captured.
                if (Constant.smartVideoScreenShoot) {
                    captured = takeScreenShoot();
                } else {
                    captured = takeFullScreenShoot();
                }
                // The capture animation runs on the whole layout, and its end listener restores
                // the controls.
                Animation captureAnimation = AnimationUtils.loadAnimation(VideoExpandActivity.this, R.anim.video_capture);
                captureAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        visibilitySwitcher();
                        if (captured) {
                            Toast.makeText(VideoExpandActivity.this, getString(R.string.captured), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                mainLayout.startAnimation(captureAnimation);
            }
        });


        videoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for user drags and for countdown ticks alike, so the time label follows the
                // bar either way.
                timeCounter.setText(Constant.convertDuration(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (!isLocked) {
                    restartHandler(runnable, TIME_TO_INVISIBLE);
                }
                // For AVI while playing, the seek runs at once in seconds, and the countdown
                // restarts only if the seek succeeds; a failed seek moves the bar back. While
                // paused, the seek waits for the next play press. The MediaPlayer always seeks,
                // and it starts again only in the playing state.
                if (isPlayAvi) {
                    if (Constant.isVideoPlay) {
                        boolean res = mediaPlay.seekToVideo(videoSeekBar.getProgress() / 1000);
                        if (!res) {
                            videoSeekBar.setProgress(currSeekbarValue * 1000);
                        } else {
                            restartCountDown();
                        }
                    } else {
                        changedSeekBarValue = true;
                    }
                } else {
                    mediaPlayer.seekTo(seekBar.getProgress());
                    if (Constant.isVideoPlay) {
                        restartCountDown();
                        if (!mediaPlayer.isPlaying()) {
                            mediaPlayer.start();
                        }
                    }
                }
            }
        });
        // Playback and the countdown start together, so the bar advances from the bar's start
        // position at the same time as the video.
        playVideo();
        restartCountDown();
        AudioFocusListenerInit();
        AudioFocusMangersInit();
        // java.util.Timer runs this task on its own thread 500 ms later, after the focus listener
        // and managers above exist.
        Timer t = new Timer();
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                StartAudioFocusManagement();
            }
        }, 500);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A rotation changes the display size, so the video area is fitted again for the current
        // mode.
        changeScreenSize(isFullScreen);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.video_menu_expand, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.videoExpandMenuExtractAudio:
                // Extraction is offered only for "video/mp4" and "video/avi". Any other format
                // gets a toast instead.
                if (Constant.videoExpandObject.getFormat().equals("video/mp4") || Constant.videoExpandObject.getFormat().equals("video/avi")) {
                    extractVideoFormatWindow(VideoExpandActivity.this);
                } else {
                    Toast.makeText(VideoExpandActivity.this, R.string.thisTypeIsNotSupported, Toast.LENGTH_SHORT).show();
                }
                return true;
            case R.id.videoExpandMenuDelete:
                // Constant shows the delete confirmation in its EXPAND_DELETE mode for the current
                // item.
                Constant.deleteVideoFilesConfirmWindow(VideoExpandActivity.this, Constant.EXPAND_DELETE, null, null);
                return true;
            case R.id.videoExpandMenuSearchOnline:
                // Searching leaves the app, so the pause made in onPause is not undone by
                // onResume.
                if (Constant.isVideoPlay) {
                    permenantPause = true;
                }
                Constant.searchOnline(VideoExpandActivity.this, Constant.videoExpandObject.getName());
                return true;
            case R.id.videoExpandMenuSettings:
                // Settings may change the playback speed. tempPaused makes onResume apply
                // Constant.vPlaySpeed and then resume.
                if (Constant.isVideoPlay) {
                    tempPaused = true;
                }
                Intent intent = new Intent(VideoExpandActivity.this, SettingsActivity.class);
                startActivity(intent);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Ignored entirely while locked. The position is saved for the next open only if it is
        // more than 10 s in and more than 15 s before the end. With a 120000 ms video, 60000 is
        // kept, while 5000 and 110000 are saved as 0.
        if (!isLocked) {
            int progress = videoSeekBar.getProgress();
            if (progress > 10000 && progress < videoSeekBar.getMax() - 15000) {
                VideoActivity.resumeVideoPosition = progress;
            } else {
                VideoActivity.resumeVideoPosition = 0;
            }
            // Stops the AVI player, or resets, stops and releases the MediaPlayer. The screen
            // cannot play again after this.
            if (isPlayAvi) {
                mediaPlay.stopVideo();
            } else {
                if (!(mediaPlayer == null)) {
                    mediaPlayer.reset();
                    mediaPlayer.stop();
                    mediaPlayer.release();
                }

            }
            // Clears both shared play flags, the countdown, the auto-hide task and audio focus
            // before the activity closes.
            Constant.isVideoPlay = false;
            Constant.isVideoPlayAll = false;
            stopCountDown();
            stopHandler(runnable);
            StopAudioFocusManagement();

            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Items passed in play-all mode. moveNext raises it, and movePrevious lowers it but never
     * below 0.
     */
    private int playAllCounter = 0;

    /**
     * The first call finds no timer, so cancel on null throws and the catch swallows it. The
     * length is the duration plus 1000 ms, or a total of 2000 ms for items under 2000 ms, minus
     * the bar position. A 60000 ms video at 10000 runs for 51000 ms, which is about 51 ticks.
     */
    public void restartCountDown() {
        try {
            cdt.cancel();
        } catch (Exception e) {
        }
        cdt = new CountDownTimer(((Constant.videoExpandObject.getLongDuration() >= 2000) ? Constant.videoExpandObject.getLongDuration() + 1000 : 2000) - videoSeekBar.getProgress(), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Each tick moves the bar one second forward without asking the player for its
                // real position.
                videoSeekBar.setProgress(videoSeekBar.getProgress() + 1000);
                ++currSeekbarValue;
            }

            @Override
            public void onFinish() {
                // At the end, with auto-next or play-all on, it goes to the next item until
                // playAllCounter reaches the list size. Without either, auto-repeat restarts the
                // item. In the remaining cases, background play restarts the item, and a visible
                // screen is unlocked and closed.
                VideoActivity.resumeVideoPosition = 0;
                if (Constant.autoVideoPlayNext || Constant.isVideoPlayAll) {
                    if (playAllCounter < Constant.videoArray.size()) {

                        moveNext.performClick();
                    } else {
                        if (isPlayInBack) {
                            restart.performClick();
                        } else {
                            isLocked = false;
                            onBackPressed();
                        }
                    }

                } else {
                    if (Constant.isVideoAutoRepeat) {
                        restart.performClick();
                    } else {
                        if (isPlayInBack) {
                            restart.performClick();
                        } else {
                            isLocked = false;
                            onBackPressed();
                        }
                    }
                }

            }
        };
        cdt.start();
    }

    /**
     * Can be called before any countdown exists, because the exception on null is caught.
     */
    public void stopCountDown() {
        try {
            cdt.cancel();
        } catch (Exception e) {
        }
    }


    /**
     * Picks the player by format. When the play flag is on, it starts from the saved resume
     * position; otherwise it leaves the item paused at the start.
     */
    private void playVideo() {
        if (Constant.videoExpandObject.getFormat().equals("video/avi")) {
            videoView.setVisibility(View.GONE);
            videoImage.setVisibility(View.VISIBLE);
            isPlayAvi = true;

            mediaPlay.setDataSource(Constant.videoExpandObject.getData());
            mediaPlay.setVideoHolder(videoImage);

            // When playing, after 50 ms the AVI player seeks to the saved position in seconds, or
            // starts from the beginning when no position is saved.
            if (Constant.isVideoPlay) {
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (VideoActivity.resumeVideoPosition != 0) {
                            mediaPlay.seekToVideo((int) VideoActivity.resumeVideoPosition / 1000);
                        } else {
                            mediaPlay.startVideo();
                        }
                    }
                }, 50);
            } else {
                // When paused, startVideo runs and stopVideo follows 40 ms later, so the item is
                // loaded without continuing to play.
                Handler h = new Handler();
                mediaPlay.startVideo();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mediaPlay.stopVideo();
                    }
                }, 40);
            }

        } else {
            isPlayAvi = false;
            videoImage.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);

            // reset returns the reused player to its idle state so that a new data source can be
            // set.
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(this, Uri.parse(Constant.videoExpandObject.getData()));

                // Setting the playback speed needs API 23; older devices play at normal speed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed((float) Constant.vPlaySpeed));
                }

                // The surface is attached in onSurfaceTextureAvailable, so the listener is
                // registered before the synchronous prepare.
                videoView.setSurfaceTextureListener(this);
                mediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                // An unprepared player can neither seek nor start.
                return;
            }

            // The seek runs right after prepare, and start is delayed by 200 ms.
            if (Constant.isVideoPlay) {
                if (VideoActivity.resumeVideoPosition != 0) {
                    mediaPlayer.seekTo((int) VideoActivity.resumeVideoPosition);
                }
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mediaPlayer.start();
                    }

                }, 200);
            } else {
                mediaPlayer.seekTo(0);
            }
        }
        // Sizes the view for the new video's dimensions and the current mode.
        changeScreenSize(isFullScreen);
    }

    /**
     * Fits the video inside the display while keeping its aspect ratio. On a 1080x1920 screen
     * (ratio 0.5625) with a 1920x1080 video (1.778), the width limits: width 1080, height
     * 1080/1.778 = 607.
     */
    public void textureViewAdaptVideoSize() {
        DisplayMetrics m = getBaseContext().getResources().getDisplayMetrics();
        int wWidth = m.widthPixels;
        int wHeight = m.heightPixels;
        int vWidth = mediaPlayer.getVideoWidth();
        int vHeight = mediaPlayer.getVideoHeight();
        float wRatio = (float) wWidth / (float) wHeight;
        float vRatio = (float) vWidth / (float) vHeight;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        // When the screen is relatively wider than the video, the height limits instead, and the
        // width becomes the screen height times the video ratio.
        lp.width = (wRatio < vRatio ? wWidth : (int) (wHeight * vRatio));
        lp.height = (wRatio > vRatio ? wHeight : (int) (wWidth / vRatio));
        videoView.setLayoutParams(lp);
    }

    @Override
    protected void onStop() {
        // Saves the same bounded resume position as onBackPressed to default SharedPreferences
        // under "resumeVideoPos". The item path goes under "vResumeObjectPath", or "NoData" when
        // no item is set. Errors are ignored, so super.onStop always runs.
        try {
            int progress = videoSeekBar.getProgress();
            if (progress > 10000 && progress < videoSeekBar.getMax() - 15000) {
                VideoActivity.resumeVideoPosition = progress;
            } else {
                VideoActivity.resumeVideoPosition = 0;
            }
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            sharedPreferences.edit().putLong("resumeVideoPos", VideoActivity.resumeVideoPosition).apply();
            if (Constant.videoExpandObject != null) {
                sharedPreferences.edit().putString("vResumeObjectPath", Constant.videoExpandObject.getData()).apply();
            } else {
                sharedPreferences.edit().putString("vResumeObjectPath", "NoData").apply();
            }
        } catch (Exception e) {
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // After a return from details, share or settings, it waits 20 ms, applies the possibly
            // changed speed and presses play. The click takes the play branch because onPause
            // paused and cleared the flag.
            if (tempPaused) {
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (isPlayAvi) {
                            mediaPlay.setPlaybackSpeed(Constant.vPlaySpeed);
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed((float) Constant.vPlaySpeed));
                            }
                        }


                        playPause.performClick();

                        tempPaused = false;

                    }
                }, 20);
            }

            // Any return to the screen ends the permanent-pause and background-play states.
            permenantPause = false;
            isPlayInBack = false;
        } catch (Exception e) {
        }

    }

    @Override
    protected void onPause() {
        try {
            // When background play is not allowed, leaving the screen always counts as a permanent
            // pause.
            if (!Constant.videoInBackground) {
                permenantPause = true;
            }
            // && binds tighter than ||, so this pauses only while playing with either flag set. In
            // every other case isPlayInBack records that the screen is away with its state
            // unchanged.
            if (Constant.isVideoPlay && tempPaused || Constant.isVideoPlay && permenantPause) {
                playPause.performClick();
            } else {
                isPlayInBack = true;
            }

        } catch (Exception e) {
        }
        super.onPause();
    }


    /**
     * Applies the normal or full-screen layout for the given state without changing isFullScreen.
     */
    public void changeScreenSize(boolean state) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        if (state) {
            if (isPlayAvi) {
                videoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                videoView.setLayoutParams(params);
            }
        } else {
            if (isPlayAvi) {
                videoImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                textureViewAdaptVideoSize();
            }
        }
    }

    /**
     * Posts without removing, unlike restartHandler.
     */
    public void startHandler(Runnable r, int delayTime) {
        handler.postDelayed(r, delayTime);
    }

    private void stopHandler(Runnable r) {
        handler.removeCallbacks(r);
    }

    /**
     * Removing first drops any pending hide, so the five seconds count from this call.
     */
    private void restartHandler(Runnable r, int delayTime) {
        handler.removeCallbacks(r);
        handler.postDelayed(r, delayTime);
    }


    /**
     * Toggles all controls and records the new state in visibilitySwitch. The toolbar, button bars
     * and screenshot button become GONE. The seek bar and time labels become INVISIBLE and keep
     * their space.
     */
    public void visibilitySwitcher() {
        if (visibilitySwitch) {
            toolbar.setVisibility(View.GONE);
            controlLayout.setVisibility(View.GONE);
            extraFeaturesLayout.setVisibility(View.GONE);
            screenShoot.setVisibility(View.GONE);

            videoSeekBar.setVisibility(View.INVISIBLE);
            timeCounter.setVisibility(View.INVISIBLE);
            fullTime.setVisibility(View.INVISIBLE);
            visibilitySwitch = false;
        } else {
            toolbar.setVisibility(View.VISIBLE);
            controlLayout.setVisibility(View.VISIBLE);
            screenShoot.setVisibility(View.VISIBLE);
            extraFeaturesLayout.setVisibility(View.VISIBLE);
            videoSeekBar.setVisibility(View.VISIBLE);
            timeCounter.setVisibility(View.VISIBLE);
            fullTime.setVisibility(View.VISIBLE);
            visibilitySwitch = true;
        }
    }

    /**
     * Locking hides the controls and cancels the auto-hide task. This method does not hide
     * lockVideoScreen; it only changes its icon. Unlocking shows the controls again and schedules
     * the hide.
     */
    private void lockVisibilitySwitcher() {
        if (isLocked) { // dont care visibility
            toolbar.setVisibility(View.GONE);
            controlLayout.setVisibility(View.GONE);
            videoSeekBar.setVisibility(View.GONE);
            extraFeaturesLayoutInside.setVisibility(View.GONE);
            lockVideoScreen.setImageResource(R.mipmap.lock_off);
            screenShoot.setVisibility(View.GONE);
            fullTime.setVisibility(View.GONE);
            stopHandler(runnable);
        } else {
            toolbar.setVisibility(View.VISIBLE);
            controlLayout.setVisibility(View.VISIBLE);
            videoSeekBar.setVisibility(View.VISIBLE);
            extraFeaturesLayoutInside.setVisibility(View.VISIBLE);
            lockVideoScreen.setImageResource(R.mipmap.lock_on);
            screenShoot.setVisibility(View.VISIBLE);
            fullTime.setVisibility(View.VISIBLE);
            startHandler(runnable, TIME_TO_INVISIBLE);
        }
    }


    /**
     * Pauses and resumes through the play button. A transient loss pauses, then sets the flag back
     * to true so a later gain knows to resume. A gain clears the flag and clicks, which takes the
     * play branch. A full loss leaves the flag false, so a gain does not restart playback.
     */
    public void AudioFocusListenerInit() {
        AudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                    if (Constant.isVideoPlay) {
                        playPause.performClick();
                        Constant.isVideoPlay = true;
                    }
                }

                if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                    if (Constant.isVideoPlay) {
                        playPause.performClick();
                    }
                    audioFocusLoss = true;
                }

                if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                    if (Constant.isVideoPlay) {
                        Constant.isVideoPlay = false;
                        playPause.performClick(); //play
                    }
                }
            }
        };
    }

    /**
     * All four fields hold the same system audio service.
     */
    public void AudioFocusMangersInit() {
        RingManger = (AudioManager) getSystemService(getApplicationContext().AUDIO_SERVICE);
        AlarmManger = (AudioManager) getSystemService(getApplicationContext().AUDIO_SERVICE);
        MusicManger = (AudioManager) getSystemService(getApplicationContext().AUDIO_SERVICE);
        NotificationManger = (AudioManager) getSystemService(getApplicationContext().AUDIO_SERVICE);
    }

    /**
     * Requests focus for the ring, alarm, music and notification streams with one listener. It
     * acts once after each release; a second call while focus is held does nothing.
     */
    public void StartAudioFocusManagement() {
        if (audioFocusLoss) {
            RingManger.requestAudioFocus(AudioFocusListener, AudioManager.STREAM_RING, AudioManager.AUDIOFOCUS_GAIN);
            AlarmManger.requestAudioFocus(AudioFocusListener, AudioManager.STREAM_ALARM, AudioManager.AUDIOFOCUS_GAIN);
            MusicManger.requestAudioFocus(AudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            NotificationManger.requestAudioFocus(AudioFocusListener, AudioManager.STREAM_NOTIFICATION, AudioManager.AUDIOFOCUS_GAIN);
            audioFocusLoss = false;
        }
    }

    /**
     * Gives up focus on all four managers, so the next start requests it again.
     */
    public void StopAudioFocusManagement() {
        RingManger.abandonAudioFocus(AudioFocusListener);
        AlarmManger.abandonAudioFocus(AudioFocusListener);
        MusicManger.abandonAudioFocus(AudioFocusListener);
        NotificationManger.abandonAudioFocus(AudioFocusListener);
        audioFocusLoss = true;
    }

    /**
     * Saves a frame decoded from the video data as a JPEG under DCIM/AVScreenshots and returns
     * whether it was written. Any exception gives false. This includes a null frame, which makes
     * Bitmap.createBitmap throw.
     */
    public boolean takeScreenShoot() {
        String path = "";
        try {
            String ssFolderPath = "storage/emulated/0/DCIM/AVScreenshots" ;
            File ssFolderFile = new File(ssFolderPath);
            if(!ssFolderFile.exists()){
                ssFolderFile.mkdirs();
            }
            // Existing files are never overwritten: "name_screenshot.jpg" comes first, then
            // "name_screenshot0.jpg", "name_screenshot1.jpg" and so on until a free name is found.
            path = ssFolderPath+"/" + Constant.videoExpandObject.getName() + "_screenshot.jpg";
            File shoot = new File(path);
            int i = 0;
            while (shoot.exists()) {
                path = ssFolderPath+"/"+ Constant.videoExpandObject.getName() + "_screenshot" + i + ".jpg";
                shoot = new File(path);
                ++i;
            }
            Bitmap videoCapture;
            if (isPlayAvi) {
                // AVI frames come from AviFile. Other formats use a frame decoded at the
                // MediaPlayer's current position.
                videoCapture = Bitmap.createBitmap(AviFile.getScreenShot());
            } else {
                videoCapture = Bitmap.createBitmap(videoViewShoot(Uri.parse(Constant.videoExpandObject.getData())));
            }
            FileOutputStream ostream = new FileOutputStream(shoot);
            boolean written = videoCapture.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
            ostream.flush();
            ostream.close();
            // Broadcasts a media scan so the new image is indexed for gallery apps.
            Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri fileContentUri = Uri.fromFile(shoot); // With 'Uri.fromFile(f)' you can parse the path into Uri
            mediaScannerIntent.setData(fileContentUri);
            this.sendBroadcast(mediaScannerIntent);
            return written;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Uses the same naming, saving and scan as takeScreenShoot, but captures what is drawn on
     * screen: the ImageView's drawing cache for AVI, or the TextureView's bitmap otherwise.
     */
    public boolean takeFullScreenShoot() {
        String path = "";
        try {
            String ssFolderPath = "storage/emulated/0/DCIM/AVScreenshots" ;
            File ssFolderFile = new File(ssFolderPath);
            if(!ssFolderFile.exists()){
                ssFolderFile.mkdirs();
            }
            path = ssFolderPath+"/" + Constant.videoExpandObject.getName() + "_screenshot.jpg";
            File shoot = new File(path);
            int i = 0;
            while (shoot.exists()) {
                path = ssFolderPath+"/"+ Constant.videoExpandObject.getName() + "_screenshot" + i + ".jpg";
                shoot = new File(path);
                ++i;
            }
            Bitmap videoCapture;
            if (isPlayAvi) {
                // The drawing cache exists only while it is enabled, so it is copied before being
                // disabled again.
                videoImage.setDrawingCacheEnabled(true);
                videoCapture = Bitmap.createBitmap(videoImage.getDrawingCache());
                videoImage.setDrawingCacheEnabled(false);
            } else {
                videoCapture = Bitmap.createBitmap(videoView.getBitmap());
            }
            FileOutputStream ostream = new FileOutputStream(shoot);
            boolean written = videoCapture.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
            ostream.flush();
            ostream.close();
            Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri fileContentUri = Uri.fromFile(shoot); // With 'Uri.fromFile(f)' you can parse the path into Uri
            mediaScannerIntent.setData(fileContentUri);
            this.sendBroadcast(mediaScannerIntent);
            return written;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Decodes one frame of the file at the player's current position. It returns null when the
     * source or frame cannot be read, and the finally block always releases the retriever.
     */
    public Bitmap videoViewShoot(Uri uri) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        Bitmap thumb = null;
        try {
            mediaMetadataRetriever.setDataSource(this, uri);
            // position in microseconds
            thumb = mediaMetadataRetriever.getFrameAtTime(mediaPlayer.getCurrentPosition() * 1000L);
        } catch (Exception e) {
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (IOException e) {
            }
        }
        return thumb;
    }

    /**
     * Moves by state, 1 for next and -1 for previous, through Constant.videoArray and loads the
     * new item.
     */
    public void playNextBackManagement(int state) {
        VideoActivity.resumeVideoPosition = 0;
        StopAudioFocusManagement();
        int index = Constant.videoArray.indexOf(Constant.videoExpandObject);
        // Past either end the index wraps: next from the last index gives size - (size-1) - 1 = 0,
        // and previous from 0 gives size - 1.
        if (index + state < Constant.videoArray.size() && index + state >= 0) {
            index = index + state;
        } else {
            index = Constant.videoArray.size() - index - 1;
        }
        Constant.videoExpandObject = Constant.videoArray.get(index);
        // The bar takes the new item's length and position 0. changedSeekBarValue is set so an AVI
        // play press seeks first.
        videoSeekBar.setMax((int) Constant.videoExpandObject.getLongDuration());
        videoSeekBar.setProgress(0);
        changedSeekBarValue = true;
        videoImage.setImageResource(R.drawable.black);
        mediaPlay.setOffset(0);
        fullTime.setText(Constant.videoExpandObject.getDuration());

        // The old playback stops before playVideo loads the new source into the same player.
        if (isPlayAvi) {
            mediaPlay.stopVideo();
        } else {
            mediaPlayer.stop();
        }

        playVideo();
        // Focus was dropped at the start and is requested again after 100 ms, only if playback is
        // still on.
        Timer t = new Timer();
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                if (Constant.isVideoPlay) {
                    StartAudioFocusManagement();
                }
            }
        }, 100);
    }

    /**
     * Extracts the current item's audio with Converter and shows a progress dialog that cannot be
     * dismissed. Playback is held during the run and resumed by the dialog's cancel listener. That
     * listener fires when onConvertFinish cancels the dialog.
     */
    public void extractVideoData(String title, int distFormat, int bitrate) {
        Converter converter = new Converter(VideoExpandActivity.this);
        converter.setDataSource(Constant.videoExpandObject.getData());
        converter.setFormat(Constant.videoExpandObject.getFormat());
        converter.setData(bitrate, false);

        final ProgressDialog pd = new ProgressDialog(VideoExpandActivity.this);
        pd.setMessage(getString(R.string.preparing));
        pd.show();

        pd.setCancelable(false);
        converter.setOnConvertFinishListener(new Converter.OnConvertFinishListener() {
            @Override
            public void onProcessStart(final int process) {
                // The converter's thread calls this, so the dialog is updated on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (process == Converter.DECODING) {
                            pd.setMessage(getString(R.string.decoding));
                        } else if (process == Converter.ENCODING) {
                            pd.setMessage(getString(R.string.encoding));
                        } else if (process == Converter.EXTRACT) {
                            pd.setMessage(getString(R.string.extracting));
                        }
                    }
                });
            }

            @Override
            public void onProcessEnd(int process) {

            }

            @Override
            public void onConvertFinish() {
                // Canceling, rather than dismissing, runs the cancel listener set below, which
                // resumes playback and shows the completed toast.
                pd.cancel();
            }
        });
        // For AVI, playback is stopped directly while the play flag stays set. The cancel listener
        // then seeks back to the bar position in seconds and restarts the countdown.
        if (isPlayAvi) {
            if (Constant.isVideoPlay) {
                mediaPlay.stopVideo();
                stopCountDown();
            }
            pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (Constant.isVideoPlay) {
                        mediaPlay.seekToVideo(videoSeekBar.getProgress() / 1000);
                        restartCountDown();
                    }
                    Toast.makeText(VideoExpandActivity.this, getString(R.string.extractCompleted), Toast.LENGTH_SHORT).show();
                }
            });

        } else {
            // For other formats, the play button pauses and the flag is then set back to true to
            // mark that playback must resume. The cancel listener clears the flag and clicks again
            // to take the play branch.
            if (Constant.isVideoPlay) {
                playPause.performClick();
                Constant.isVideoPlay = true;
            }
            pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (Constant.isVideoPlay) {
                        Constant.isVideoPlay = false;
                        playPause.performClick();
                    }
                    Toast.makeText(VideoExpandActivity.this, getString(R.string.extractCompleted), Toast.LENGTH_SHORT).show();
                }
            });
        }

        // Passes the chosen title, the item's duration and the output format code to the
        // conversion.
        converter.Convert(title, Constant.videoExpandObject.getLongDuration(), distFormat);
    }

    /**
     * Builds the extraction dialog: three check boxes that act as a single choice, a bitrate list
     * defaulting to index 2 (128 kb/s), and a title prefilled with the item name.
     */
    private void extractVideoFormatWindow(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View promptsView = layoutInflater.inflate(R.layout.video_extract_layout, null);

        final CheckBox aac = (CheckBox) promptsView.findViewById(R.id.aac_checkbox);
        final CheckBox mp3 = (CheckBox) promptsView.findViewById(R.id.mp3_checkbox);
        final CheckBox wav = (CheckBox) promptsView.findViewById(R.id.wav_checkbox);
        final Spinner spinner = (Spinner) promptsView.findViewById(R.id.video_extract_spinner);
        final EditText title = (EditText) promptsView.findViewById(R.id.extract_video_editText);

        String[] bitrate = {"256 kb/s", "192 kb/s", "128 kb/s", "  96 kb/s"};
        // The values line up with the labels above by index, so the selected spinner position
        // picks the bitrate.
        final int[] bitrateValues = {256000, 192000, 128000, 96000};
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, R.layout.spinner_list_item, bitrate);
        spinner.setAdapter(arrayAdapter);
        spinner.setSelection(2);

        title.setText(Constant.videoExpandObject.getName());

        // Checking AAC or MP3 clears the other two boxes and enables the bitrate list again if WAV
        // had disabled it.
        aac.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mp3.setChecked(false);
                wav.setChecked(false);
                if (!spinner.isEnabled()) {
                    spinner.setEnabled(true);

                    ((TextView) spinner.getSelectedView()).setTextColor(Color.BLACK);
                }
            }
        });

        mp3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aac.setChecked(false);
                wav.setChecked(false);
                if (!spinner.isEnabled()) {
                    spinner.setEnabled(true);
                    ((TextView) spinner.getSelectedView()).setTextColor(Color.BLACK);
                }
            }
        });

        wav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aac.setChecked(false);
                mp3.setChecked(false);
                // A check box has already toggled when onClick runs. So a checked WAV box greys
                // out and disables the bitrate list, and unchecking enables it again.
                if (!wav.isChecked()) {
                    spinner.setEnabled(true);
                    ((TextView) spinner.getSelectedView()).setTextColor(Color.BLACK);
                } else {
                    spinner.setEnabled(false);
                    ((TextView) spinner.getSelectedView()).setTextColor(Color.GRAY);
                }

            }
        });

        android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(context);
        alertDialogBuilder.setView(promptsView);

        // The button's real handler is attached after show below. A handler set through getButton
        // does not dismiss the dialog by itself, so the dialog stays open when no format is chosen
        // or the title is empty.
        alertDialogBuilder.setPositiveButton(context.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {}
                });

        alertDialogBuilder
                .setNegativeButton(context.getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        final android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
        // Picks the output format code from the checked box, or -1 when none is checked. It then
        // requires a non-empty trimmed title before closing the dialog and starting the
        // extraction.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // output format codes passed to the converter
                int distFormat = -1;
                if (aac.isChecked()) {
                    distFormat = MediaPlay.AAC_FORMAT;
                } else if (mp3.isChecked()) {
                    distFormat = MediaPlay.MP3_FORMAT;
                } else if (wav.isChecked()) {
                    distFormat = MediaPlay.WAV_FORMAT;
                } else {
                    Toast.makeText(context, getString(R.string.noFormatSelected), Toast.LENGTH_SHORT).show();
                }

                if (distFormat != -1) {
                    String tit = title.getText().toString().trim();
                    if (!tit.isEmpty()) {
                        alertDialog.cancel();
                        extractVideoData(tit, distFormat, bitrateValues[spinner.getSelectedItemPosition()]);
                    } else {
                        Toast.makeText(context, getString(R.string.titleCantBeEmpty), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The surface exists only once the view is laid out, so it is handed to the player here
        // rather than in playVideo.
        Surface s = new Surface(surface);
        try {
            mediaPlayer.setSurface(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // When the screen is closing, returning true lets the TextureView release the
        // SurfaceTexture. Otherwise (a stop while the sound plays in the background) it is kept.
        return isFinishing();
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }
}
