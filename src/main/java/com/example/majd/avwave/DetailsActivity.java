/*
 * Shows a list of properties of the expanded audio or video item, read from Constant. onCreate
 * picks the set through videoAudioDetector, which calls the audio or the video builder according
 * to Constant.isAudio. Each builder appends label and value rows to arrayList, and a SimpleAdapter
 * maps each row's line1 and line2 keys onto the two text views of a built-in two-line item. The
 * rows are filled before the adapter is created, so the list shows them without a later
 * data-change notification.
 */
package com.example.majd.avwave;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DetailsActivity extends AppCompatActivity {

    Toolbar toolbar;
    /**
     * One map per row: line1 holds the label and line2 the value.
     */
    ArrayList<Map<String,String>> arrayList = new ArrayList<> ();

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_details);
        toolbar = (Toolbar) findViewById (R.id.toolbar_main);
        setSupportActionBar (toolbar);

        videoAudioDetector ();

        ListView listView = (ListView) findViewById (R.id.details_list);
        SimpleAdapter adapter = new SimpleAdapter(this, arrayList,      // source data
                android.R.layout.simple_list_item_2,                    // layout for each item
                new String[] {"line1", "line2"},                        // keys for HashMap
                new int[] {android.R.id.text1, android.R.id.text2});    // element IDs in layout

        listView.setAdapter(adapter);                                   // bind the data source
    }

    /**
     * Adds eight rows for Constant.audioExpandObject, which must be set: title, artist, album,
     * length, format, size in MB via Constant.convertToMB, date and file path.
     */
    private void audioInformationManger(){

        Map<String, String> element = new HashMap<String, String>();
        element.put("line1",getString(R.string.title));
        element.put("line2",Constant.audioExpandObject.getName());
        arrayList.add(element);

        // Each row needs its own map because the list keeps references; reusing one map would make
        // every row show the last values.
        element = new HashMap<String, String>();
        element.put("line1", getString(R.string.artist));
        element.put("line2",Constant.audioExpandObject.getAuther());
        arrayList.add(element);

        element = new HashMap<String, String>();
        element.put("line1",getString(R.string.album));
        element.put("line2",Constant.audioExpandObject.getAlbum());
        arrayList.add(element);

        element = new HashMap<String, String>();
        element.put("line1", getString(R.string.trackLength));
        element.put("line2",Constant.audioExpandObject.getDuration());
        arrayList.add(element);

        element = new HashMap<String, String>();
        element.put("line1", getString(R.string.format));
        element.put("line2",Constant.audioExpandObject.getFormat());
        arrayList.add(element);

        element = new HashMap<String, String>();
        element.put("line1", getString(R.string.size));
        element.put("line2",Constant.convertToMB(Constant.audioExpandObject.getLongSize()));
        arrayList.add(element);

        element = new HashMap<String, String>();
        element.put("line1", getString(R.string.date));
        element.put("line2",Constant.audioExpandObject.getDate());
        arrayList.add(element);

        element = new HashMap<String, String>();
        element.put("line1", getString(R.string.path));
        element.put("line2",Constant.audioExpandObject.getData());
        arrayList.add(element);

    }

    /**
     * Adds seven rows for Constant.videoExpandObject, which must be set. They match the audio
     * rows, with resolution in place of artist and album.
     */
    private void videoInformationManger(){

        Map<String, String> element = new HashMap<String, String>();
        element.put("line1",getString(R.string.title));
        element.put("line2",Constant.videoExpandObject.getName());
        arrayList.add(element);

        element = new HashMap<String, String>();
        element.put("line1",getString(R.string.resolution));
        element.put("line2",Constant.videoExpandObject.getResolution());
        arrayList.add(element);

        element = new HashMap<String, String>();
        element.put("line1", getString(R.string.length));
        element.put("line2",Constant.videoExpandObject.getDuration());
        arrayList.add(element);

        element = new HashMap<String, String>();
        element.put("line1",getString(R.string.format));
        element.put("line2",Constant.videoExpandObject.getFormat());
        arrayList.add(element);

        element = new HashMap<String, String>();
        element.put("line1", getString(R.string.size));
        element.put("line2",Constant.convertToMB(Constant.videoExpandObject.getLongSize()));
        arrayList.add(element);

        element = new HashMap<String, String>();
        element.put("line1", getString(R.string.date));
        element.put("line2",Constant.videoExpandObject.getDate());
        arrayList.add(element);

        element = new HashMap<String, String>();
        element.put("line1", getString(R.string.path));
        element.put("line2",Constant.videoExpandObject.getData());
        arrayList.add(element);
    }

    /**
     * Constant.isAudio decides which expanded object is read, so it must match the kind of item
     * the details were opened for.
     */
    private void videoAudioDetector(){

        if(Constant.isAudio) {
            audioInformationManger();
        }else{
            videoInformationManger();
        }
    }
}
