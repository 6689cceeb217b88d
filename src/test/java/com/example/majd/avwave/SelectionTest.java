/*
 * Robolectric tests of multi-select on the Tracks list and of deleting from a track's own menu. A
 * long press on a row opens the selection screen, whose share, add and delete buttons act on the
 * checked rows. The tests check the shared intent, the favourites indices in Constant and the
 * files on disk. A delete must also remove the track from every list that holds it: the Tracks
 * tab, favourites and playlists.
 */
package com.example.majd.avwave;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import static com.example.majd.avwave.AudioLibraryTest.favourite;
import static com.example.majd.avwave.AudioLibraryTest.popup;
import static com.example.majd.avwave.Host.names;
import static com.example.majd.avwave.Host.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectionTest extends Host {

    /**
     * The three sample files in the order added, checked on disk after each delete.
     */
    private List<File> files;

    @Before
    public void setUp() throws Exception {
        files = Host.addSamples("Alpha.wav", "Bravo.mp3", "Charlie.m4a");
    }

    /**
     * Simulates a long press on the given visible row: a down event 10 px below the row's top,
     * then 1000 ms of idle time so the long-press timeout passes while the finger is held. The up
     * event follows at the same spot, and the selection activity that was started is returned.
     */
    private static AudioSelectionActivity longPress(MusicActivity activity, int row) {
        ListView list = activity.findViewById(R.id.tracks_listView);
        View child = list.getChildAt(row);
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, child.getTop() + 10, 0));
        Host.idle(1000);
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 20, child.getTop() + 10, 0));
        return Host.next(activity);
    }

    @Test
    public void selectShareAddAndDelete() throws Exception {
        MusicActivity activity = Host.startMusic();
        AudioSelectionActivity selection = longPress(activity, 0);
        ListView rows = selection.findViewById(R.id.selection_listView);
        // The long-pressed row starts out selected, so clicking row 1 makes two selected rows,
        // Alpha and Bravo, shared in list order.
        rows.performItemClick(rows.getChildAt(1), 1, 1);

        selection.findViewById(R.id.selection_share).performClick();
        Intent chooser = shadowOf(selection).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        List<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
        assertTrue(streams.get(0).getPath().endsWith("Alpha.wav") && streams.get(1).getPath().endsWith("Bravo.mp3"));

        // Add finishes the selection screen and opens the add-to list. Its row 1 here puts both
        // tracks into favourites as indices 0 and 1.
        selection.findViewById(R.id.selection_add).performClick();
        assertTrue(selection.isFinishing());
        ListView addTo = ((AddToActivity) Host.next(selection)).findViewById(R.id.addTo_listView);
        addTo.performItemClick(addTo.getChildAt(1), 1, 1);
        assertEquals("[0, 1]", Constant.favoriteArrayIndex.toString());

        selection = longPress(activity, 2);
        // Select all checks all three rows, whichever row was long-pressed.
        selection.findViewById(R.id.selectAll).performClick();
        assertEquals(3, Constant.selectedItems.size());
        selection.findViewById(R.id.selection_delete).performClick();
        ok();
        for (File file : files)
            assertFalse(file.exists());
        // The deleted-files toast and the emptied list are checked after 1800 ms of idle time.
        Host.idle(1800);
        assertEquals(selection.getString(R.string.filesDeleted), ShadowToast.getTextOfLatestToast());
        assertEquals("", names(activity.findViewById(R.id.tracks_listView)));
        // Deleting the tracks also clears their favourites indices.
        assertTrue(Constant.favoriteArrayIndex.isEmpty());
    }

    @Test
    public void deleteFromTrackMenuUpdatesEveryList() throws Exception {
        MusicActivity activity = Host.startMusic();
        ListView list = activity.findViewById(R.id.tracks_listView);
        // Bravo and Charlie become favourites and a playlist holds all three tracks, so the delete
        // has to reach three lists.
        favourite(activity, 1);
        favourite(activity, 2);
        Playlist mix = new Playlist("Mix");
        mix.getPlayList().addAll(Constant.tracksArray);
        Constant.playlistArray.add(mix);

        // popup on row 1, Bravo, leads here to the delete confirmation that ok() accepts.
        popup(list, 1, 2);
        ok();
        assertFalse(files.get(1).exists());
        assertEquals(activity.getString(R.string.fileDeleted), ShadowToast.getTextOfLatestToast());
        // The refreshed list is checked after 600 ms of idle time, once the toast has been
        // asserted.
        Host.idle(600);
        assertEquals("Alpha Charlie", names(list));
        assertEquals("[Alpha, Charlie]", mix.getPlayList().stream().map(Music::getName).toList().toString());
        activity.findViewById(R.id.favorite_tab).performClick();
        assertEquals("Charlie", names(list));
    }
}
