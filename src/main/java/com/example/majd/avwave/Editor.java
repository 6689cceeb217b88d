/*
 * Lets the user preview a chosen span of the current track, trim the track to that span, or
 * convert it to another audio format at a chosen bitrate. The track comes from
 * Constant.audioExpandObject and the player from Constant.mp, and the range seek bar works in
 * whole seconds. Play/pause seeks to the start of the range and starts a countdown; when the
 * countdown ends it presses the same button again, so playing and pausing both go through that one
 * click handler and flip the static isPlay flag. Convert and trim first pause any preview, then
 * open a title dialog whose OK button calls convert or trim. Each of those shows a progress dialog
 * until its listener reports the end.
 */
package com.example.majd.avwave;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.majd.avwave.MediaPlayer.Converter;
import com.example.majd.avwave.MediaPlayer.MediaPlay;
import com.yahoo.mobile.client.android.util.rangeseekbar.RangeSeekBar;

import java.util.ArrayList;

public class Editor extends AppCompatActivity {

    private Toolbar toolbar;
    private RangeSeekBar dualSeekBar;
    private CheckBox checkBox1, checkBox2;
    private Button convert, trim;
    private ImageButton playPause;
    private Spinner bitrateSpinner;
    /**
     * A new timer is created on each play. It is cancelled on pause, or it fires onFinish once the
     * selected span has run.
     */
    CountDownTimer cdt;
    /**
     * Static, so it outlives this screen; onCreate shows the pause icon if a preview is still
     * marked as playing.
     */
    static boolean isPlay = false;
    /**
     * Passed to showPopupWindow to choose which action its OK button runs.
     */
    int CONVERT = 0, TRIM = 1;
    /**
     * Starts at 2 to match setSelection(2), the 128 kb/s CBR entry, and is updated on each spinner
     * selection.
     */
    private int bitrateSelectedIndex = 2;
    /**
     * MediaPlay format codes for the two target check boxes, set in initializeCheckBoxes.
     */
    private int firstCheckBoxFormat, secondCheckBoxFormat;

    private ArrayList<String> bitrateArray = new ArrayList<>();
    /**
     * Index i holds the bit/s value for label i: 0 to 4 match the CBR labels and 5 the 128 kb/s
     * VBR label. For the VBR case, convert reads index 2 instead.
     */
    private int[] bitrateArrayValues =
            {256000, 192000, 128000, 96000, 48000, 128000};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);

        toolbar = (Toolbar) findViewById(R.id.toolbar_edit);
        setSupportActionBar(toolbar);

        TextView title = (TextView) findViewById(R.id.title_editor);
        TextView format = (TextView) findViewById(R.id.format_editor);
        TextView timeLength = (TextView) findViewById(R.id.song_length_editor);
        checkBox1 = (CheckBox) findViewById(R.id.checkbox1_editor);
        checkBox2 = (CheckBox) findViewById(R.id.checkbox2_editor);
        playPause = (ImageButton) findViewById(R.id.play_button_editor);
        convert = (Button) findViewById(R.id.convert_button);
        trim = (Button) findViewById(R.id.trim_button_editor);
        bitrateSpinner = (Spinner) findViewById(R.id.bitrate_spinner);


        dualSeekBar = (RangeSeekBar) findViewById(R.id.dual_seekBar_editor);

        // The range runs from 0 to the track's duration divided by 1000, cast to int; the timer
        // and trim treat the selected values as seconds. For example, a duration of 185000 gives a
        // range of 0..185.
        dualSeekBar.setRangeValues(0, (int) (Constant.audioExpandObject.getLongDuration() / 1000));

        title.setText(Constant.audioExpandObject.getName());
        format.setText(Constant.audioExpandObject.getFormat());
        timeLength.setText(Constant.audioExpandObject.getDuration());

        // The five CBR labels must be added first, because initializeCheckBoxes may append the VBR
        // label as index 5.
        initializeBitrateArray();
        initializeCheckBoxes();

        if (isPlay)
            playPause.setImageResource(R.mipmap.pause_ico_white);

        final ArrayAdapter<String> spinnerAdapter =
                new ArrayAdapter<String>(this, R.layout.spinner_list_item, bitrateArray);
        bitrateSpinner.setAdapter(spinnerAdapter);

        bitrateSpinner.setSelection(2);
        bitrateSpinner.setOnItemSelectedListener(new AdapterView.
                OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int position, long id) {
                // The selected view can be null before the spinner is laid out; when it exists,
                // its label is drawn in white.
                if (parent.getSelectedView() != null)
                    ((TextView) parent.getSelectedView()).setTextColor(Color.WHITE);
                bitrateSelectedIndex = position;
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        playPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPlay) {
                    // A zero-length selection starts neither seeking nor the timer, and returns
                    // before isPlay flips, so the next press tries to play again.
                    if ((Integer) dualSeekBar.getSelectedMaxValue() - (Integer) dualSeekBar.getSelectedMinValue() != 0) {
                        playPause.setImageResource(R.mipmap.pause_ico_white);

                        // Seeks to the start of the range in seconds. The countdown then runs for
                        // the span and presses this button again when it ends.
                        Constant.mp.seek((Integer) dualSeekBar.getSelectedMinValue());
                        startCountDownTimer();
                    } else
                        return;
                } else {
                    // Pausing also cancels the countdown, so its onFinish cannot press the button
                    // a second time.
                    playPause.setImageResource(R.mipmap.play_ico_white);
                    Constant.mp.pause();
                    stopCountDownTimer();

                }
                // The countdown's onFinish also reaches this line through performClick, which
                // turns a finished preview back to paused.
                isPlay = !isPlay;
            }
        });


        checkBox1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click has already toggled the clicked box. Clearing the other box keeps at
                // most one target chosen, though both can end up unchecked.
                checkBox2.setChecked(false);
                // The AAC/M4A target (AAC_FORMAT) has no VBR entry. The selection moves back to
                // 128 kb/s CBR before index 5 is dropped, so the spinner never points past the end
                // of the list.
                if (firstCheckBoxFormat == MediaPlay.AAC_FORMAT) {
                    if (bitrateArray.size() == 6) {
                        if (bitrateSelectedIndex == 5) {
                            bitrateSpinner.setSelection(2);
                            bitrateSelectedIndex = 2;
                        }
                        bitrateArray.remove(5);
                        spinnerAdapter.notifyDataSetChanged();
                    }
                } else if (firstCheckBoxFormat == MediaPlay.MP3_FORMAT) {
                    if (bitrateArray.size() == 5) {
                        bitrateArray.add("128 kb/s VBR");
                        spinnerAdapter.notifyDataSetChanged();
                    }
                }
                // A WAV target (WAV_FORMAT) takes no bitrate, so the spinner is greyed out.
                if (!checkBox1.isChecked())
                    enableSpinner();
                else if (firstCheckBoxFormat == MediaPlay.WAV_FORMAT)
                    disableSpinner();
                else
                    enableSpinner();
            }
        });
        checkBox2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Handles the bitrate list the same way as the first box, but uses
                // secondCheckBoxFormat.
                checkBox1.setChecked(false);
                if (secondCheckBoxFormat == MediaPlay.AAC_FORMAT) {
                    if (bitrateArray.size() == 6) {
                        if (bitrateSelectedIndex == 5) {
                            bitrateSpinner.setSelection(2);
                            bitrateSelectedIndex = 2;
                        }
                        bitrateArray.remove(5);
                        spinnerAdapter.notifyDataSetChanged();
                    }
                } else if (secondCheckBoxFormat == MediaPlay.MP3_FORMAT) {
                    if (bitrateArray.size() == 5) {
                        bitrateArray.add("128 kb/s VBR");
                        spinnerAdapter.notifyDataSetChanged();
                    }
                }

                // checkBox1 was unchecked at the start of this handler, so this test always takes
                // the enableSpinner branch.
                if (!checkBox1.isChecked())
                    enableSpinner();
                else if (firstCheckBoxFormat == MediaPlay.WAV_FORMAT)
                    disableSpinner();
                else
                    enableSpinner();

            }
        });

        convert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Pauses any running preview and its countdown before the dialog opens.
                if (isPlay)
                    playPause.performClick();
                // getConversionFormat returns -1 when no box is checked, so that case stops here
                // with a message.
                if (!checkBox1.isChecked() && !checkBox2.isChecked())
                    Toast.makeText(Editor.this, getString(R.string.noFormatSelected),
                            Toast.LENGTH_SHORT).show();
                else
                    showPopupWindow(Editor.this, CONVERT);
            }
        });

        trim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPlay)
                    playPause.performClick();
                // A span of 0 has nothing to trim. A span equal to the absolute max can only be
                // 0..max, the whole track (for example 0..185 on a 185-second track), so there is
                // nothing to cut.
                if ((Integer) dualSeekBar.getSelectedMaxValue() - (Integer) dualSeekBar.getSelectedMinValue() == 0)
                    Toast.makeText(Editor.this, getString(R.string.LengthIsTooShort),
                            Toast.LENGTH_SHORT).show();
                else if ((Integer) dualSeekBar.getSelectedMaxValue() - (Integer) dualSeekBar.getSelectedMinValue()
                        == (Integer) dualSeekBar.getAbsoluteMaxValue())
                    Toast.makeText(Editor.this, getString(R.string.noChangesWasFound),
                            Toast.LENGTH_SHORT).show();
                else
                    showPopupWindow(Editor.this, TRIM);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Pauses the preview and clears the static isPlay flag before the screen closes.
        if (isPlay == true) {
            playPause.performClick();
        }

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // As with back, a running preview is paused so its countdown cannot click this button
        // after the screen is gone.
        if (isPlay)
            playPause.performClick();
        super.onDestroy();
    }

    /**
     * The format codes are MediaPlay's and follow the labels. The source's own format is never
     * offered, and the VBR label is added only when MP3 is a target. Any other source leaves both
     * codes at 0 (WAV_FORMAT) and the labels unset.
     */
    public void initializeCheckBoxes() {

        if (Constant.mp.getFormat() == MediaPlay.WAV_FORMAT) {
            checkBox1.setText("MP3");
            checkBox2.setText("AAC / M4A");

            firstCheckBoxFormat = MediaPlay.MP3_FORMAT;
            secondCheckBoxFormat = MediaPlay.AAC_FORMAT;
            bitrateArray.add("128 kb/s VBR");
        } else if (Constant.mp.getFormat() == MediaPlay.MP3_FORMAT) {
            checkBox1.setText("WAV");
            checkBox2.setText("AAC / M4A");

            firstCheckBoxFormat = MediaPlay.WAV_FORMAT;
            secondCheckBoxFormat = MediaPlay.AAC_FORMAT;
        } else if (Constant.mp.getFormat() == MediaPlay.AAC_FORMAT) {
            checkBox1.setText("WAV");
            checkBox2.setText("MP3");

            firstCheckBoxFormat = MediaPlay.WAV_FORMAT;
            secondCheckBoxFormat = MediaPlay.MP3_FORMAT;
            bitrateArray.add("128 kb/s VBR");
        }
    }

    /**
     * Adds the labels at indexes 0 to 4, in the same order as bitrateArrayValues.
     */
    private void initializeBitrateArray() {

        bitrateArray.add("256 kb/s CBR");
        bitrateArray.add("192 kb/s CBR");
        bitrateArray.add("128 kb/s CBR");
        bitrateArray.add(" 96 kb/s CBR");
        bitrateArray.add(" 48 kb/s CBR");

    }

    /**
     * Returns -1 when neither box is checked; the convert button stops that case before convert
     * runs.
     */
    private int getConversionFormat() {
        if (checkBox1.isChecked())
            return firstCheckBoxFormat;
        else if (checkBox2.isChecked())
            return secondCheckBoxFormat;

        return -1;
    }

    public void startCountDownTimer() {
        // The timer length is the selected span in seconds times 1000 ms. It ticks each second and
        // does no work on a tick; for example, a selection of 30..45 runs for 15000 ms.
        cdt = new CountDownTimer(((Integer) dualSeekBar.getSelectedMaxValue()
                - (Integer) dualSeekBar.getSelectedMinValue()) * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                // Goes through the play/pause handler, which pauses the player, cancels this timer
                // and clears isPlay.
                playPause.performClick();
            }
        };
        cdt.start();
    }

    public void stopCountDownTimer() {
        // cdt stays null until the first play, and any exception from cancel is ignored.
        try {
            cdt.cancel();
        } catch (Exception e) {
        }
    }

    public void showPopupWindow(final Context context, final int state) {

        LayoutInflater inflater = LayoutInflater.
                from(context);
        // The dialog content holds a title field, prefilled with the track's name.
        View promptsView = inflater.inflate(R.layout.convert_trim_window, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                context);
        alertDialogBuilder.setView(promptsView);

        final EditText userInput = (EditText) promptsView.findViewById(R.id.title_editor_editText);
        userInput.setText(Constant.audioExpandObject.getName());

        alertDialogBuilder.setCancelable(true);

        alertDialogBuilder.setPositiveButton(context.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String userModifiedInput = userInput.getText().toString().trim();

                        // The input is trimmed first, so a blank title counts as empty: the dialog
                        // closes with a message and nothing runs.
                        if (userModifiedInput.isEmpty()) {
                            dialog.cancel();
                            Toast.makeText(context,
                                    context.getString(R.string.titleCantBeEmpty),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            dialog.cancel();

                            // state chooses the action; any value other than CONVERT or TRIM only
                            // closes the dialog.
                            if (state == CONVERT)
                                convert(userModifiedInput);
                            else if (state == TRIM)
                                trim(userModifiedInput);
                        }
                    }
                });


        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    public void convert(String title) {

        final ProgressDialog pd = new ProgressDialog(Editor.this);
        pd.setMessage(getString(R.string.preparing));
        pd.show();
        // Not cancellable, so it stays up until onConvertFinish cancels it.
        pd.setCancelable(false);

        Converter converter = new Converter(Editor.this);

        converter.setDataSource(Constant.
                audioExpandObject.getData());
        converter.setFormat(Constant.audioExpandObject.getFormat());

        // Holds the current orientation while the converter runs; onConvertFinish sets it back to
        // unspecified.
        setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_LOCKED);

        // index 5 is the "128 kb/s VBR" entry
        if (bitrateSelectedIndex == 5) {
            // VBR requests the 128 kb/s value from index 2 with the VBR flag set; every other
            // index maps straight to its CBR value.
            converter.setData(bitrateArrayValues[2], true);
        } else {
            converter.setData(bitrateArrayValues[bitrateSelectedIndex], false);
        }

        converter.setOnConvertFinishListener(new Converter.
                OnConvertFinishListener() {

            @Override
            public void onProcessStart(final int process) {
                // Other stages leave the message unchanged. The converter's thread calls this, so
                // the dialog is updated on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (process == Converter.DECODING)
                            pd.setMessage(getString(R.string.decoding));
                        else if (process == Converter.ENCODING)
                            pd.setMessage(getString(R.string.encoding));
                    }
                });
            }

            @Override
            public void onProcessEnd(int process) {

            }

            @Override
            public void onConvertFinish() {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                pd.cancel();
            }
        });

        // The duration is multiplied by 1000 as a long, so the product cannot overflow int. The
        // target is the format code of the checked box.
        converter.Convert(title, Constant.mp.getDuration() * 1000L, getConversionFormat());

    }

    /**
     * Casts the selected view to TextView, so the spinner must have a selected view built from
     * spinner_list_item when this runs.
     */
    public void enableSpinner() {
        bitrateSpinner.setEnabled(true);
        ((TextView) bitrateSpinner.getSelectedView()).setTextColor(Color.WHITE);
    }

    /**
     * Works like enableSpinner but with grey text, and needs the same selected view to be present.
     */
    public void disableSpinner() {
        bitrateSpinner.setEnabled(false);
        ((TextView) bitrateSpinner.getSelectedView()).setTextColor(Color.GRAY);
    }

    public void trim(String title) {

        final ProgressDialog pd = new ProgressDialog(Editor.this);
        pd.setMessage(getString(R.string.trimming));
        pd.show();
        pd.setCancelable(false);

        // Created on the thread that runs trim, here the dialog's click callback, so the delayed
        // cancel is posted back to that thread.
        final Handler h = new Handler();

        // Registered before trim starts, so the finish callback is in place when processing ends;
        // the progress dialog then stays up one more second.
        Constant.mp.setOnProcessingFinishListener(new MediaPlay.OnProcessingFinishListener() {
            @Override
            public void onProcessingFinish() {

                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pd.cancel();
                    }
                }, 1000);
            }
        });
        // Passes the selected range in seconds, start first and end second.
        Constant.mp.trim(this, title, (Integer) dualSeekBar.getSelectedMinValue(),
                (Integer) dualSeekBar.getSelectedMaxValue());
    }

}
