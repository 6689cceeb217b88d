/*
 * Robolectric UI tests for playlists, driving the app's screens through clicks. They cover
 * creating and filling a playlist, opening and playing it, renaming and clearing it, sorting and
 * removing playlists, adding tracks from a row menu or the Add to screen, sharing a track, the
 * size and count caps, and playlist name checks. The helpers click rows by adapter position, read
 * the latest dialog or popup, and seed playlists straight into Constant.playlistArray without
 * using the UI. Host supplies the sample tracks, starts MusicActivity, returns the next started
 * activity with Host.next, and waits with Host.idle between steps that need it.
 */
package com.example.majd.avwave;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.example.majd.avwave.Host.names;
import static com.example.majd.avwave.Host.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest extends Host {

    /**
     * getChildAt counts only the rows on screen, so the first visible position is subtracted. For
     * example, if the first visible row is 3, position 5 is child 2. The position is passed again
     * as the row id.
     */
    private static void click(ListView list, int position) {
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Casts the most recent dialog, so it only works while that dialog is a support AlertDialog.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Fills the name field of the open playlist dialog, then confirms it with Host.ok.
     */
    private static void name(String name) {
        ((EditText) dialog().findViewById(R.id.palylist_window_editText)).setText(name);
        ok();
    }

    /** Opens a track row's menu and picks the item with that title. */
    private static void trackMenu(ListView list, int position, String title) {
        Host.idle(20);
        list.getChildAt(position).findViewById(R.id.audio_list_button).performClick();
        // The popup's layout is not a ListView itself, so its view tree is searched for the list
        // of menu items.
        ListView items = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        // The first item whose title matches is clicked. If no item matches, the test fails with
        // an AssertionError naming the missing title.
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (((MenuItem) items.getAdapter().getItem(i)).getTitle().equals(title)) {
                items.performItemClick(items.getChildAt(i), i, i);
                return;
            }
        throw new AssertionError(title);
    }

    /**
     * A depth-first search that returns the view itself when it is a ListView. Otherwise it
     * returns the first ListView found among its children, in order, or null.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView)
            return (ListView) view;
        // The instanceof check in the loop condition makes the loop run zero times for leaf views.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null)
                return list;
        }
        return null;
    }

    /**
     * Adds the first track again and again, so a playlist may hold the same track many times. It
     * needs at least one track loaded whenever tracks is above zero. The new playlist is added to
     * the end of Constant.playlistArray.
     */
    private static Playlist playlist(String name, int tracks) {
        Playlist playlist = new Playlist(name);
        for (int i = 0; i < tracks; i++)
            playlist.getPlayList().add(Constant.tracksArray.get(0));
        Constant.playlistArray.add(playlist);
        return playlist;
    }

    @Test
    public void createFillOpenPlayRenameAndClearPlaylist() throws Exception {
        Host.addSamples("Alpha.wav", "Bravo.mp3", "Charlie.m4a");
        MusicActivity music = Host.startMusic();
        ListView list = music.findViewById(R.id.tracks_listView);
        music.findViewById(R.id.playlist_tab).performClick();
        music.findViewById(R.id.playlist_add_button).performClick();
        // The new playlist button only exists in the dialog that the add button opens, so the two
        // clicks must come in this order.
        music.findViewById(R.id.playlist_new_button).performClick();
        name("Road");
        Host.idle(150);
        // Naming a new playlist from the tab opens the track picker for it after a short wait.
        AudioSelectionActivity pick = Host.next(music);
        ListView songs = pick.findViewById(R.id.selection_listView);
        // Rows 1 and 2 are Bravo and Charlie, so the playlist should list exactly those two.
        click(songs, 1);
        click(songs, 2);
        pick.findViewById(R.id.selectionDone).performClick();
        assertEquals("Added to Road", ShadowToast.getTextOfLatestToast());
        assertTrue(pick.isFinishing());
        assertEquals("Road", names(list));

        click(list, 0);
        PlaylistActivity screen = Host.next(music);
        ListView tracks = screen.findViewById(R.id.playlist_listview);
        assertEquals("Bravo Charlie", names(tracks));
        assertEquals("2 tracks", text(screen, R.id.playlistTracksCount));
        click(tracks, 0);
        assertEquals("Bravo", text(screen, R.id.playAndInfo_textView));
        // The right and left actions step to the next and previous tracks within the playlist, not
        // the whole library.
        screen.findViewById(R.id.playlist_right_action).performClick();
        assertEquals("Charlie", Constant.audioExpandObject.getName());
        screen.findViewById(R.id.playlist_left_action).performClick();
        assertEquals("Bravo", text(screen, R.id.playAndInfo_textView));
        // Play all starts from the first track in the playlist and sets Constant.isPlayAll.
        screen.findViewById(R.id.playlist_playall).performClick();
        assertEquals("Bravo", Constant.audioExpandObject.getName());
        assertTrue(Constant.isPlayAll);
        screen.findViewById(R.id.stop_action).performClick();
        assertFalse(Constant.isAudioPlay);

        // Each menu item is checked only by the class name of the activity it starts.
        shadowOf(screen).clickMenuItem(R.id.playlist_timer_item);
        assertEquals(TimerSelection.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        shadowOf(screen).clickMenuItem(R.id.playlist_settings_item);
        assertEquals(SettingsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        shadowOf(screen).clickMenuItem(R.id.playlist_rename_item);
        name("Trip");
        assertEquals("Playlist renamed", ShadowToast.getTextOfLatestToast());
        // Clearing asks for confirmation. The track count, the list and the toast are checked only
        // after a wait of 3000.
        shadowOf(screen).clickMenuItem(R.id.playlist_clear_item);
        ok();
        Host.idle(3000);
        assertEquals("Trip cleared", ShadowToast.getTextOfLatestToast());
        assertEquals("0 tracks", text(screen, R.id.playlistTracksCount));
        assertEquals("", names(tracks));
        // The library's playlist tab shows the new name, so the rename reached the shared
        // playlist.
        assertEquals("Trip", names(list));
    }

    @Test
    public void sortAndEditRemovePlaylists() throws Exception {
        MusicActivity music = Host.startMusic();
        ListView list = music.findViewById(R.id.tracks_listView);
        music.findViewById(R.id.playlist_tab).performClick();
        music.findViewById(R.id.playlist_add_button).performClick();
        // Each name opens the track picker, which is dismissed at once, so all three playlists
        // stay empty.
        for (String name : new String[]{"Road", "Gym", "Sea"}) {
            music.findViewById(R.id.playlist_new_button).performClick();
            name(name);
            Host.idle(150);
            Host.next(music).onBackPressed();
        }
        // Names start in alphabetical order. The first tap reverses them, and the second tap
        // orders them by when they were added.
        assertEquals("Gym Road Sea", names(list));
        music.findViewById(R.id.sortBy_textBox).performClick();
        assertEquals("Sea Road Gym", names(list));
        music.findViewById(R.id.sortBy_textBox).performClick();
        assertEquals("Sea Gym Road", names(list));  // date added: newest first

        // Edit, then Back: a device resumes the Playlist tab before it destroys Edit.
        Host.idle(10);
        music.findViewById(R.id.playlist_edit_button).performClick();
        // Steps through the device's order by hand: Edit gets Back and pauses, the tab resumes,
        // and only then is Edit stopped and destroyed. After that, no row on the tab may still
        // show a remove button.
        ActivityController<PlaylistRemove> back = Robolectric.buildActivity(PlaylistRemove.class,
                shadowOf(music).getNextStartedActivity()).setup();
        back.get().onBackPressed();
        back.pause();
        music.onResume();
        Host.idle(10);
        back.stop().destroy();
        for (int i = 0; i < list.getChildCount(); i++)
            assertEquals(View.GONE, list.getChildAt(i).findViewById(R.id.playlist_remove_button).getVisibility());

        music.findViewById(R.id.playlist_edit_button).performClick();
        PlaylistRemove edit = Host.next(music);
        ListView rows = edit.findViewById(R.id.addTo_listView);
        // The list is still in date-added order (Sea, Gym, Road), so row 1 is Gym.
        View remove = rows.getChildAt(1).findViewById(R.id.playlist_remove_button);
        remove.performClick();
        remove.performClick();  // a second tap before the refresh removes no other playlist
        Host.idle(500);
        assertEquals("Sea Road", names(rows));
        // Removing the row at the top twice deletes the last two playlists. With none left, the
        // Edit screen finishes by itself.
        for (int i = 0; i < 2; i++) {
            rows.getChildAt(0).findViewById(R.id.playlist_remove_button).performClick();
            Host.idle(500);
        }
        assertTrue(edit.isFinishing());
        music.findViewById(R.id.playlist_tab).performClick();
        assertEquals("", names(list));
        // With no playlists, the tab shows its empty text.
        assertEquals(View.VISIBLE, music.findViewById(R.id.empty_text).getVisibility());
    }

    @Test
    public void addTrackToPlaylistAndFavouritesFromItsMenu() throws Exception {
        Host.addSamples("Alpha.wav", "Bravo.mp3");
        MusicActivity music = Host.startMusic();
        Playlist road = playlist("Road", 0);
        ListView list = music.findViewById(R.id.tracks_listView);

        trackMenu(list, 0, "Add to");
        AddToActivity addTo = Host.next(music);
        ListView rows = addTo.findViewById(R.id.addTo_listView);
        // Add to always lists New playlist first, then Favorites, then the playlists, so row 2 is
        // Road.
        assertEquals("New playlist Favorites Road", names(rows));
        click(rows, 2);
        assertEquals("Added to Road", ShadowToast.getTextOfLatestToast());
        assertTrue(addTo.isFinishing());
        assertEquals("Alpha", ((Music) road.getPlayList().get(0)).getName());

        trackMenu(list, 1, "Add to");
        addTo = Host.next(music);
        // Row 1 is Favorites. Bravo then shows on the favourites tab, and Road keeps only Alpha.
        click((ListView) addTo.findViewById(R.id.addTo_listView), 1);
        assertEquals("Added to Favorites", ShadowToast.getTextOfLatestToast());
        music.findViewById(R.id.favorite_tab).performClick();
        assertEquals("Bravo", names(list));
        music.findViewById(R.id.playlist_tab).performClick();
        assertEquals("Road", names(list));
    }

    @Test
    public void newPlaylistFromAddToInTheExpandedPlayerKeepsEveryPlaylist() throws Exception {
        Host.addSamples("Alpha.wav");
        MusicActivity music = Host.startMusic();
        ListView list = music.findViewById(R.id.tracks_listView);
        // A track is played first, so the player bar has a track to expand.
        click(list, 0);
        playlist("Road", 0);
        playlist("Gym", 0);
        music.findViewById(R.id.playlist_tab).performClick();
        music.findViewById(R.id.playAndInfo_layout).performClick();
        AudioExpandActivity expand = Host.next(music);
        shadowOf(expand).clickMenuItem(R.id.menuExpandAdd);
        AddToActivity addTo = Host.next(expand);
        ListView rows = addTo.findViewById(R.id.addTo_listView);
        // Row 0 opens the name dialog. After the new playlist is confirmed, the list grows to five
        // rows and Trip is added at the end.
        click(rows, 0);
        name("Trip");
        Host.idle(200);
        assertEquals(5, rows.getCount());
        assertEquals("New playlist Favorites Road Gym Trip", names(rows));
        click(rows, 4);
        assertEquals("Added to Trip", ShadowToast.getTextOfLatestToast());
        // The tab sorts by name, while Constant.playlistArray keeps insertion order, so Trip sits
        // at index 2 there.
        assertEquals("Gym Road Trip", names(list));
        assertEquals("Alpha", Constant.playlistArray.get(2).getPlayList().get(0).getName());
        // Adding to the new playlist from this screen starts no other activity.
        assertEquals(null, shadowOf(addTo).getNextStartedActivity());
    }

    @Test
    public void shareTrackFromItsMenu() throws Exception {
        File file = Host.addSamples("Bravo.mp3").get(0);
        MusicActivity music = Host.startMusic();
        trackMenu((ListView) music.findViewById(R.id.tracks_listView), 0, "Share");
        Intent chooser = shadowOf(music).getNextStartedActivity();
        // The share intent is wrapped in a chooser, with the SEND intent carried as EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI is the file provider's authority, then the root path name, then the file's
        // absolute path.
        assertEquals("content://com.example.majd.avwave.fileprovider/root" + file.getAbsolutePath(), uri.toString());
        // Querying the URI has to return the file's real name and its size in bytes.
        try (Cursor c = music.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Bravo.mp3", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(file.length(), c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void trackAndPlaylistCaps() throws Exception {
        Host.addSamples("Alpha.wav", "Bravo.mp3", "Charlie.m4a");
        MusicActivity music = Host.startMusic();
        ListView list = music.findViewById(R.id.tracks_listView);
        // Full and Half start with 99 tracks each, one below the cap of 100 that the later asserts
        // show.
        Playlist full = playlist("Full", 99);
        Playlist half = playlist("Half", 99);

        // A long press opens the picker. Tapping row 1 as well makes two tracks, and the toast
        // reports "Added 1 of 2".
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        AudioSelectionActivity pick = Host.next(music);
        click((ListView) pick.findViewById(R.id.selection_listView), 1);
        pick.findViewById(R.id.selection_add).performClick();
        AddToActivity addTo = Host.next(pick);
        // Row 2 of Add to is Full, because Full and Half follow New playlist and Favorites.
        click((ListView) addTo.findViewById(R.id.addTo_listView), 2);
        assertTrue(ShadowToast.showedToast("Added 1 of 2"));
        assertEquals("Not every track was added: the playlist is full", ShadowToast.getTextOfLatestToast());
        assertEquals(100, full.getPlayList().size());

        trackMenu(list, 2, "Add to");
        click((ListView) Host.next(music).findViewById(R.id.addTo_listView), 2);
        // A playlist that is already full takes no more tracks and shows its own message.
        assertEquals("Full is full", ShadowToast.getTextOfLatestToast());
        assertEquals(100, full.getPlayList().size());

        music.findViewById(R.id.playlist_tab).performClick();
        // In name order, row 1 on the tab is Half.
        click(list, 1);
        PlaylistActivity screen = Host.next(music);
        screen.findViewById(R.id.playlist_add).performClick();
        pick = Host.next(screen);
        ListView songs = pick.findViewById(R.id.selection_listView);
        click(songs, 1);
        click(songs, 2);
        pick.findViewById(R.id.selectionDone).performClick();
        // Of Bravo and Charlie, only Bravo fits, and it ends up at index 99.
        assertTrue(ShadowToast.showedToast("Added 1 of 2"));
        assertEquals(100, half.getPlayList().size());
        assertEquals("Bravo", half.getPlayList().get(99).getName());

        // Seeds playlists named by their index until there are 49.
        while (Constant.playlistArray.size() < 49)
            playlist("P" + Constant.playlistArray.size(), 0);
        music.findViewById(R.id.tracks_tab).performClick();
        trackMenu(list, 0, "Add to");
        addTo = Host.next(music);
        ListView rows = addTo.findViewById(R.id.addTo_listView);
        click(rows, 0);
        name("Last");
        assertEquals(52, Constant.playlistArray.size());
        // A second New playlist tap now reports the maximum and opens no dialog.
        click(rows, 0);
        assertEquals("You already have the maximum number of playlists", ShadowToast.getTextOfLatestToast());
        addTo.onBackPressed();

        music.findViewById(R.id.playlist_tab).performClick();
        music.findViewById(R.id.playlist_add_button).performClick();
        // The latest dialog is kept, so the assertSame can prove that the new button opened no
        // other dialog.
        AlertDialog before = dialog();
        music.findViewById(R.id.playlist_new_button).performClick();
        assertEquals("You already have the maximum number of playlists", ShadowToast.getTextOfLatestToast());
        assertSame(before, dialog());
        // The playlist count stays at 50 after the refused attempt.
        assertEquals(50, Constant.playlistArray.size());
    }

    @Test
    public void playlistNameChecks() throws Exception {
        MusicActivity music = Host.startMusic();
        playlist("Road", 0);
        music.findViewById(R.id.playlist_tab).performClick();
        music.findViewById(R.id.playlist_add_button).performClick();
        View newButton = music.findViewById(R.id.playlist_new_button);

        newButton.performClick();
        // A name made only of spaces is refused. " Road " matches the existing Road despite its
        // spaces, and no playlist is added for either name.
        name("   ");
        assertEquals("The name cannot be empty", ShadowToast.getTextOfLatestToast());
        newButton.performClick();
        name(" Road ");
        assertEquals("That name is already in use", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Constant.playlistArray.size());

        newButton.performClick();
        EditText input = dialog().findViewById(R.id.palylist_window_editText);
        View notice = dialog().findViewById(R.id.playlist_window_maxNameLength);
        assertEquals(View.GONE, notice.getVisibility());
        // Thirty-one characters are typed but the field keeps 30, and the notice appears. With 29
        // characters the notice is hidden again.
        input.setText("abcdefghijklmnopqrstuvwxyz01234");
        assertEquals(30, input.length());
        assertEquals(View.VISIBLE, notice.getVisibility());
        input.setText("abcdefghijklmnopqrstuvwxyz012");
        assertEquals(View.GONE, notice.getVisibility());
    }
}
