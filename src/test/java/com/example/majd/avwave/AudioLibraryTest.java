package com.example.majd.avwave;

import android.widget.Button;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AudioLibraryTest {

    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    @After
    public void tearDown() {
        Host.deleteAll(Host.STORAGE);
    }

    private static String names(ListView list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            b.append(((Music) list.getAdapter().getItem(i)).getName()).append(' ');
        return b.toString().trim();
    }

    @Test
    public void tracksTabListsSortsAndPlays() throws Exception {
        Host.addSamples("Bravo.mp3", "Alpha.wav", "Charlie.m4a");
        MusicActivity activity = Host.startMusic();
        ListView list = activity.findViewById(R.id.tracks_listView);
        assertEquals("Alpha Bravo Charlie", names(list));

        Button sort = activity.findViewById(R.id.sortBy_textBox);
        sort.performClick();
        assertEquals("Charlie Bravo Alpha", names(list));
        sort.performClick();
        assertEquals("Charlie Alpha Bravo", names(list));  // date added: newest first
        sort.performClick();
        assertEquals("Alpha Bravo Charlie", names(list));

        list.performItemClick(list.getChildAt(1), 1, 1);
        Host.idle(100);
        assertEquals("Bravo", Constant.audioExpandObject.getName());
        assertTrue(Constant.isAudioPlay);
    }
}
