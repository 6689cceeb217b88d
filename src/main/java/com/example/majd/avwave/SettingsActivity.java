/*
 * Shows the app's settings screen by placing a preference fragment into the activity's content
 * area, and copies each user change into static fields of Constant that the rest of the app reads.
 * The fragment loads its preferences from an XML resource, then attaches a listener to each one.
 * Switches flip their Constant flag, two seek bars turn a step into a playback speed, and two
 * plain entries open the app info screen or a reset dialog. The auto-next and auto-repeat switches
 * are kept apart: clicking one unchecks the other. The reset dialog writes default values into
 * both the preference widgets and the Constant fields together.
 */
package com.example.majd.avwave;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // replace rather than add leaves one settings fragment in android.R.id.content, swapping
        // out any fragment already restored there when the activity is re-created.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new MainSettingFragment())
                .commit();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only reached for configuration changes the manifest tells the activity to handle itself;
        // no extra work is done here.
        super.onConfigurationChanged(newConfig);

    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Static nested class so the framework can re-create the fragment by itself through its
     * no-argument constructor.
     */
    public static class MainSettingFragment extends PreferenceFragment {

        /**
         * Preferences are kept as fields so the reset dialog can set their checked state and
         * progress after onCreate has wired them.
         */
        private SwitchPreference musicInBackground;
        private SwitchPreference edgeLight;
        private SeekBarPreference seekBarPreference;
        private SwitchPreference videoAutoNext;
        private SwitchPreference videoAutoRepeat;
        private SwitchPreference smartCapture;
        private SwitchPreference videoInBackground;
        private SeekBarPreference vSeekBarPreference;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Every key passed to findPreference below must exist in this resource with the
            // matching type, because the results are cast and used without null checks.
            addPreferencesFromResource(R.xml.pref_settings);



            //open app info from settings
            Preference about=findPreference("about_pref");
            about.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent appinfo = new Intent(getActivity().getApplicationContext(), AppInfo.class);
                    startActivity(appinfo);
                    // Returning false lets the framework carry on with its own click handling
                    // after this listener.
                    return false;
                }
            });

            //adding music in background from settings
            musicInBackground = (SwitchPreference) findPreference("play_in_background");
            musicInBackground.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Flips the flag on each click instead of reading the switch, so it relies on
                    // Constant.musicInBackground already matching the switch when the screen
                    // opens.
                    Constant.musicInBackground = !Constant.musicInBackground;
                    return false;
                }
            });

            //adding edge lighting from settings
            edgeLight = (SwitchPreference) findPreference("edge_lighting");
            edgeLight.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Constant.edgeLighting = !Constant.edgeLighting;
                    return false;
                }
            });

            //adding video repeat from setting
            videoAutoRepeat = (SwitchPreference) findPreference("video_auto_repeat");

            //adding auto video play
            videoAutoNext = (SwitchPreference) findPreference("video_auto_play");
            videoAutoNext.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Any click on auto-next first unchecks auto-repeat, so the two are not left
                    // checked together; the repeat flag is cleared directly because setChecked
                    // does not run repeat's click listener.
                    if (videoAutoRepeat.isChecked()) {
                        videoAutoRepeat.setChecked(false);
                        Constant.isVideoAutoRepeat = false;
                    }
                    Constant.autoVideoPlayNext = !Constant.autoVideoPlayNext;
                    return false;
                }
            });


            videoAutoRepeat.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Mirror of the auto-next listener: a click here unchecks auto-next and clears
                    // its flag before flipping the repeat flag.
                    if (videoAutoNext.isChecked()) {
                        videoAutoNext.setChecked(false);
                        Constant.autoVideoPlayNext = false;
                    }
                    Constant.isVideoAutoRepeat = !Constant.isVideoAutoRepeat;
                    return false;
                }
            });



            //adding smart capture from settings
            smartCapture=(SwitchPreference)findPreference("smart_screen_shot");
            smartCapture.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Constant.smartVideoScreenShoot=!Constant.smartVideoScreenShoot;
                    return false;
                }
            });



            //adding video in background from settings
            videoInBackground=(SwitchPreference)findPreference("video_in_background");
            videoInBackground.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Constant.videoInBackground=!Constant.videoInBackground;
                    return false;
                }
            });



            //Seek Bar for music
            seekBarPreference = (SeekBarPreference) findPreference("audio_playSpeed");
            seekBarPreference.setMax(10);
            seekBarPreference.setMinValue(0.7);
            seekBarPreference.setOnProgressChangeListener(new SeekBarPreference.OnProgressChangeListener() {
                @Override
                public void onProgressChange(int value) {
                    // Speeds are applied only on API 23 and above; on older versions the seek bar
                    // moves but Constant.playSpeed keeps its value.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        double temp = Constant.playSpeed;
                        // Maps the step to a speed: step 0 gives 0.7, step 3 gives (3 + 7) / 10.0
                        // = 1.0, step 10 gives 1.7, which is why the reset pairs setProgress(3)
                        // with playSpeed 1.
                        Constant.playSpeed = (value + 7) / 10.0;
                        // The old speed is compared so a drag that lands on the same step leaves
                        // playing audio alone; otherwise the player is paused and resumed 10 ms
                        // later through a Handler on this thread's looper.
                        if (Constant.isAudioPlay && temp != Constant.playSpeed) {
                            Constant.mp.pause();
                            Handler h = new Handler();
                            h.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Constant.mp.resume();
                                }
                            }, 10);
                        }
                    }
                }
            });


            //Seek Bar For video
            vSeekBarPreference = (SeekBarPreference) findPreference("video_playSpeed");
            vSeekBarPreference.setMax(10);
            vSeekBarPreference.setMinValue(0.7);
            vSeekBarPreference.setOnProgressChangeListener(new SeekBarPreference.OnProgressChangeListener() {
                @Override
                public void onProgressChange(int value) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Same mapping as the music bar, but only the value is stored; no player
                        // is paused or resumed here.
                        Constant.vPlaySpeed = (value + 7) / 10.0;
                    }
                }
            });


            //reset settings to default
            Preference reset=findPreference("reset_settings");
            reset.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // getActivity(), as android.app.Fragment.getContext() exists only from API 23 on.
                    resetSettingsPopupWindow(getActivity());
                    return false;
                }
            });
        }

        //pop up to confirm on settings defaults
        private void resetSettingsPopupWindow(final Context context) {
            LayoutInflater li = LayoutInflater.from(context);
            // Inflated without a parent because the dialog becomes its container through setView.
            View promptsView = li.inflate(R.layout.delete_clear_window, null);
            TextView t=(TextView)promptsView.findViewById(R.id.delete_clear_textView);
            t.setText(context.getString(R.string.restoreSettingsDefaults));
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setView(promptsView);
            alertDialogBuilder.setPositiveButton( context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // setChecked does not fire the click listeners above, so each Constant field
                    // is assigned next to its widget to keep the two in step. Defaults: background
                    // music off, edge lighting on, both speeds at step 3 (1.0), auto-next, repeat
                    // and background video off, smart capture on.
                    musicInBackground.setChecked(false); Constant.musicInBackground=false; edgeLight.setChecked(true); Constant.edgeLighting=true;
                    seekBarPreference.setProgress(3); Constant.playSpeed=1;
                    videoAutoNext.setChecked(false); Constant.autoVideoPlayNext=false; videoAutoRepeat.setChecked(false); Constant.isVideoAutoRepeat=false; videoInBackground.setChecked(false); Constant.videoInBackground=false;
                    smartCapture.setChecked(true); Constant.smartVideoScreenShoot=true;
                    vSeekBarPreference.setProgress(3);Constant.vPlaySpeed=1;
                    dialogInterface.cancel();
                    Toast.makeText(context,getString(R.string.resetCompleted), Toast.LENGTH_SHORT).show();
                }
            });
            alertDialogBuilder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }
}
