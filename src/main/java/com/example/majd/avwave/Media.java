/*
 * Holds the descriptive data of one media item: title, data source string, format, duration, size,
 * date and a selection flag. Subclasses such as Music build on its protected fields. getDuration
 * formats the raw duration through Constant.convertDuration, while getLongDuration returns it
 * unchanged.
 */
package com.example.majd.avwave;

import android.support.v7.app.AppCompatActivity;

import java.io.Serializable;

public class Media extends AppCompatActivity implements Serializable {

    protected String title;
    protected String data;
    protected String format;
    protected long duration;
    protected long longSize;
    protected String date;
    protected boolean isSelected;

    /**
     * Every new item starts unselected. The arguments come in a different order from the fields,
     * with format before size.
     */
    protected Media(String title, String data, long duration, String date, String format,long lSize) {
        this.title = title;
        this.data = data;
        this.duration = duration;
        this.date = date;
        this.format = format;
        this.longSize = lSize;
        isSelected = false;
    }

    public long getLongDuration() {
        return duration;
    }

    public String getName() {
        return title;
    }

    public String getData() {
        return data;
    }

    public String getDuration() {
        return Constant.convertDuration(duration);
    }

    public Boolean getSelected() {
        return isSelected;
    }

    public void setName(String title) {
        this.title = title;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getDate() {
        return date;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public long getLongSize() {
        return longSize;
    }
}
