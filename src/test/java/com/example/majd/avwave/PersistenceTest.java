/*
 * Tests that favourites, playlists, sort choices, shuffle and repeat flags, and the last played
 * track survive a restart of MusicActivity. The app keeps its state in static Constant fields,
 * which would outlive an activity inside one test JVM. relaunch() therefore tears down the running
 * activity, resets those fields and starts a new one, so anything seen afterwards must have been
 * saved when the activity stopped and loaded when it started again. The single test runs three
 * launches and checks after each restart what the launch before it changed.
 */
package com.example.majd.avwave;

import android.Manifest;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.example.majd.avwave.MediaPlayer.MediaPlay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static com.example.majd.avwave.AudioLibraryTest.favourite;
import static com.example.majd.avwave.Host.names;
import static com.example.majd.avwave.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersistenceTest extends Host {

    private ActivityController<MusicActivity> launch;

    @Before
    public void setUp() throws Exception {
        Host.addSamples("Bravo.mp3", "Alpha.wav", "Charlie.m4a");
    }

    /** Stops the running launch (onStop saves), then starts MusicActivity as in a new process. */
    private MusicActivity relaunch() {
        // On the first call there is nothing to stop, and the static fields still hold their
        // defaults.
        if (launch != null) {
            // Stopping the activity is what triggers the save, so it has to come before the fields
            // are wiped.
            launch.pause().stop().destroy();
            Constant.tracksArray.clear();
            Constant.favoriteArray.clear();
            Constant.favoriteArrayIndex.clear();
            Constant.playlistArray.clear();
            Constant.isFirstAudioLaunch = true;
            Constant.tabType = Constant.TRACKS_TAB;
            Constant.audioExpandObject = null;
            Constant.isAudioPlay = Constant.isRandom = Constant.isRepeat = false;
            Constant.tracksSortBy = Constant.favoriteSortBy = Constant.playlistSortBy = 0;
            // The player is replaced as well, so the last track and offset can only come from
            // saved data.
            Constant.mp = new MediaPlay();
        }
        // Storage permissions are granted before setup, so the activity can read the sample tracks
        // when it is created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // setup() runs create, start and resume in order, the same way a real launch would.
        launch = Robolectric.buildActivity(MusicActivity.class).setup();
        return launch.get();
    }

    @Test
    public void playlistsFavouritesSortsModesAndLastTrackSurviveRelaunch() throws Exception {
        MusicActivity activity = relaunch();
        ListView list = activity.findViewById(R.id.tracks_listView);
        // The tracks list is Alpha, Bravo, Charlie, so rows 0 and 1 make Alpha and Bravo
        // favourites.
        favourite(activity, 0);
        favourite(activity, 1);
        Playlist mix = new Playlist("Mix");
        // The playlist holds the same Music object as the tracks list. The assertSame after the
        // restart checks that the loaded entry points back into the reloaded tracks list.
        mix.getPlayList().add(Constant.tracksArray.get(2));
        Constant.playlistArray.add(mix);
        // Row 1 is Bravo. Bravo plays until at least one second has passed, so a position exists
        // to be saved.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Host.idle(1500);
        waitFor(() -> Constant.mp.getCurrentMilliTime() >= 1000);
        AudioLibraryTest.popup(list, 0, 0);  // Add to is on top when the process ends
        Host.next(activity);

        activity = relaunch();
        list = activity.findViewById(R.id.tracks_listView);
        assertEquals("Bravo", Constant.audioExpandObject.getName());
        assertEquals("Bravo", ((TextView) activity.findViewById(R.id.playAndInfo_textView)).getText().toString());
        // The saved offset is read back from the new player.
        assertEquals(1, Constant.mp.getOffset());
        activity.findViewById(R.id.playlist_tab).performClick();
        assertEquals("Mix", names(list));
        assertSame(Constant.tracksArray.get(2), Constant.playlistArray.get(0).getPlayList().get(0));
        activity.findViewById(R.id.favorite_tab).performClick();
        assertEquals("Alpha Bravo", names(list));

        Button sort = activity.findViewById(R.id.sortBy_textBox);
        // One tap on the Favorites tab's sort control and two taps on the Tracks tab's control.
        // After the next restart each tab must show the order those taps chose.
        sort.performClick();
        activity.findViewById(R.id.tracks_tab).performClick();
        sort.performClick();
        sort.performClick();
        // The flags are set directly. Only the save and load path is tested here, not the buttons.
        Constant.isRandom = Constant.isRepeat = true;

        activity = relaunch();
        list = activity.findViewById(R.id.tracks_listView);
        // Two taps on the Tracks sort give Charlie, Alpha, Bravo.
        assertEquals("Charlie Alpha Bravo", names(list));
        assertTrue(Constant.isRandom && Constant.isRepeat);
        activity.findViewById(R.id.favorite_tab).performClick();
        // One tap on the Favorites sort reverses the earlier Alpha, Bravo order.
        assertEquals("Bravo Alpha", names(list));
    }
}
