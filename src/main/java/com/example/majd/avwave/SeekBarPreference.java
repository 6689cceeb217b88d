/*
 * Keeps one persisted int progress, shows it as a multiplier in the summary and mirrors it into a
 * SeekBar built under the standard preference row. User drags go through setProgress, which saves
 * and updates the summary, then reach an optional listener; onBindView resyncs the bar on each
 * bind.
 */
package com.example.majd.avwave;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import java.util.Locale;

/**
 * A preference with a SeekBar under its title. The progress is stored as an int under the key,
 * and the summary shows the value it stands for: min value + progress / 10, so 3 reads 1.0x with
 * a min value of 0.7.
 */
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {

    /**
     * Upper bound of the bar; setMax calls notifyChanged so a rebind applies it.
     */
    private int max = 100;
    private int progress = 0;
    private double minValue = 0;
    private OnProgressChangeListener listener;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // Restores the stored int, falling back to the current progress, or else applies the XML
        // default read by onGetDefaultValue.
        setProgress(restorePersistedValue ? getPersistedInt(progress) : (Integer) defaultValue);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(super.onCreateView(parent));
        SeekBar seekBar = new SeekBar(getContext());
        // The id lets onBindView find the bar again in the row it is given.
        seekBar.setId(android.R.id.progress);
        layout.addView(seekBar);
        return layout;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        SeekBar seekBar = (SeekBar) view.findViewById(android.R.id.progress);
        // Detached while the bar is set so these changes do not reach onProgressChanged, which
        // also ignores changes not made by the user.
        seekBar.setOnSeekBarChangeListener(null);
        seekBar.setMax(max);
        seekBar.setProgress(progress);
        seekBar.setOnSeekBarChangeListener(this);
    }

    public void setMax(int max) {
        this.max = max;
        notifyChanged();
    }

    public void setMinValue(double minValue) {
        this.minValue = minValue;
        // Reapplies the same progress only to refresh the summary with the new base.
        setProgress(progress);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        persistInt(progress);
        // Example: minValue 0.5 and progress 7 give 0.5 + 0.7, so the summary reads 1.2x;
        // Locale.US keeps the dot as decimal separator.
        setSummary(String.format(Locale.US, "%.1fx", minValue + progress / 10.0));
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
        if (fromUser) {
            setProgress(value);
            if (listener != null)
                listener.onProgressChange(value);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public interface OnProgressChangeListener {
        void onProgressChange(int value);
    }
}
