/*
 * Tests the Favorites tab and the favourite indices kept in Constant.favoriteArrayIndex. setUp
 * lists three samples before each test; favourite and popup come from AudioLibraryTest, and
 * favourites maps the stored indices back to track names. One test goes through adding, listing,
 * sorting, removing and clearing favourites; the other checks that the indices keep naming the
 * same tracks across sorts, deletions and a refresh.
 */
package com.example.majd.avwave;

import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.example.majd.avwave.AudioLibraryTest.favourite;
import static com.example.majd.avwave.AudioLibraryTest.popup;
import static com.example.majd.avwave.Host.names;
import static com.example.majd.avwave.Host.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest extends Host {

    @Before
    public void setUp() throws Exception {
        Host.addSamples("Alpha.wav", "Bravo.mp3", "Charlie.m4a");
    }

    private static String favourites() {
        StringBuilder b = new StringBuilder();
        // Each entry is an index into Constant.tracksArray, so an index left stale after a reorder
        // would name the wrong track.
        for (int i : Constant.favoriteArrayIndex)
            b.append(Constant.tracksArray.get(i).getName()).append(' ');
        return b.toString().trim();
    }

    @Test
    public void addListSortRemoveAndClearFavourites() throws Exception {
        MusicActivity activity = Host.startMusic();
        ListView list = activity.findViewById(R.id.tracks_listView);
        // Stars Charlie and Alpha, rows 2 and 0.
        favourite(activity, 2);
        favourite(activity, 0);
        assertEquals(activity.getString(R.string.addedToFavorite), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.favorite_tab).performClick();
        assertEquals("Alpha Charlie", names(list));
        activity.findViewById(R.id.sortBy_textBox).performClick();
        assertEquals("Charlie Alpha", names(list));
        activity.findViewById(R.id.sortBy_textBox).performClick();
        assertEquals("Charlie Alpha", names(list));  // date added: 2018 before 2017

        // After this popup action and 600 ms, Charlie has left both the tab and the favourites.
        popup(list, 0, 0);
        Host.idle(600);
        assertEquals("Alpha", names(list));
        assertFalse(Constant.tracksArray.get(2).getIsFavorite());

        shadowOf(activity).clickMenuItem(R.id.menuFavoriteClear);
        ok();
        Host.idle(3000);
        assertEquals("", names(list));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_text).getVisibility());
        assertEquals(activity.getString(R.string.favoriteCleared), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void favouritePositionsFollowTrackSortsDeletesAndRefresh() throws Exception {
        MusicActivity activity = Host.startMusic();
        favourite(activity, 1);
        favourite(activity, 2);
        View sort = activity.findViewById(R.id.sortBy_textBox);
        // Three sort clicks; after each one, the same two tracks must still be the favourites.
        for (int i = 0; i < 3; i++) {
            sort.performClick();
            assertEquals("Bravo Charlie", favourites());
        }
        // Deleting the current first track leaves the favourites unchanged, so that track was not
        // one of them; the second deletion removes Bravo.
        Constant.deletedAudioFilesMangment(Constant.tracksArray.get(0));
        assertEquals("Bravo Charlie", favourites());
        Constant.deletedAudioFilesMangment(Constant.tracksArray.get(0));
        assertEquals("Charlie", favourites());
        activity.findViewById(R.id.favorite_tab).performClick();
        ListView list = activity.findViewById(R.id.tracks_listView);
        assertEquals("Charlie", names(list));

        shadowOf(activity).clickMenuItem(R.id.menuRefresh);  // the files are all still there
        Host.idle(3000);
        // Plays Charlie from the Favorites tab; previous then gives Bravo, so the refresh has
        // listed the deleted entries again.
        list.performItemClick(list.getChildAt(0), 0, 0);
        activity.findViewById(R.id.playlist_left_action).performClick();
        assertEquals("Bravo", Constant.audioExpandObject.getName());
    }
}
