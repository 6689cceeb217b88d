package com.example.majd.avwave;

import android.Manifest;
import android.app.Application;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not part of the test run): starts the launcher activity under
 * Robolectric, the host, with the storage permission granted and MediaStore listing the media
 * files of the folder in -Dmedia.dir (default: the sample media), and prints the Tracks tab.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.reset();
        File folder = new File(System.getProperty("media.dir", Host.SAMPLES.getPath()));
        File[] files = folder.listFiles();
        Arrays.sort(files);
        for (File file : files)
            if (file.getName().matches("(?i).*\\.(wav|mp3|m4a|mp4|avi)"))
                Host.addMedia(file, "<unknown>");

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MusicActivity activity = Robolectric.buildActivity(MusicActivity.class).setup().get();

        ListView list = activity.findViewById(R.id.tracks_listView);
        ListAdapter adapter = list.getAdapter();
        System.out.println("Tracks tab (" + adapter.getCount() + "):");
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            System.out.println("  " + ((TextView) row.findViewById(R.id.textName)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.textInfo)).getText() + " | "
                    + ((Music) adapter.getItem(i)).getDuration());
        }
        if (adapter.getCount() == 0)
            System.out.println("  " + ((TextView) activity.findViewById(R.id.empty_text)).getText());
    }
}
