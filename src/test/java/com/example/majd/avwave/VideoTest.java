/*
 * Exercises the app's video screen under Robolectric, reaching it the way a user does, through the
 * music screen's video menu item. The tests cover listing, refreshing, cycling sort orders,
 * switching between list and grid, deleting one item from its popup menu, playing all videos,
 * selecting several items to share or delete, moving between the audio and video screens, and
 * keeping sort and view settings across launches. Each test seeds media through Host helpers
 * before opening the screen, then checks row order with names() and files on disk under
 * Host.MUSIC. Play-all is checked through the static Constant.videoExpandObject rather than
 * through the started activity's intent.
 */
package com.example.majd.avwave;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static com.example.majd.avwave.Host.names;
import static com.example.majd.avwave.Host.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoTest extends Host {

    /**
     * Starts the music screen, clicks its video menu item and returns the activity that Host.next
     * yields for the music activity.
     */
    static VideoActivity videos() {
        MusicActivity music = Host.startMusic();
        shadowOf(music).clickMenuItem(R.id.menuVideo);
        return Host.next(music);
    }

    /**
     * Copies a sample under a new name into Host.MUSIC and passes it to Host.addMedia with
     * "Tester". Files.copy without REPLACE_EXISTING throws if the target already exists, so each
     * name can be added only once per setup.
     */
    static File addCopy(String sample, String name) throws Exception {
        File file = new File(Host.MUSIC, name);
        Files.copy(new File(Host.SAMPLES, sample).toPath(), file.toPath());
        return Host.addMedia(file, "Tester");
    }

    @Test
    public void browseRefreshSortToggleDeleteAndPlayAll() throws Exception {
        // ShadowMediaStore returns this stubbed 4x3 bitmap for thumbnails, so the first row's
        // image can be checked by identity with assertSame.
        Bitmap thumb = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        ShadowMediaStore.setStubBitmapForThumbnails(thumb);
        Host.addSamples("Echo.avi", "Delta.mp4");
        VideoActivity activity = videos();
        ListView list = activity.findViewById(R.id.video_listView);
        GridView grid = activity.findViewById(R.id.video_gridView);
        // Samples are added as Echo then Delta but listed as "Delta Echo", so the default order is
        // by name ascending.
        assertEquals("Delta Echo", names(list));
        ImageView image = list.getChildAt(0).findViewById(R.id.video_list_image);
        assertSame(thumb, ((BitmapDrawable) image.getDrawable()).getBitmap());
        assertEquals(View.GONE, activity.findViewById(R.id.resume_Video_main_layout).getVisibility());

        // Foxtrot is added after the screen has loaded, so it only appears after the refresh menu
        // item. Host.idle(4500) is called before the checks on the new list and the completion
        // toast.
        addCopy("Delta.mp4", "Foxtrot.mp4");
        shadowOf(activity).clickMenuItem(R.id.menuRefresh);
        Host.idle(4500);
        assertEquals("Delta Echo Foxtrot", names(list));
        assertEquals(activity.getString(R.string.refreshCompleted), ShadowToast.getTextOfLatestToast());

        View sort = activity.findViewById(R.id.sortBy_textBox_V);
        // Each click moves to the next of three sort modes: name descending, then date added with
        // newest first, then name ascending again. In the date order Foxtrot is newest and Delta
        // was added after Echo, which gives "Foxtrot Delta Echo".
        sort.performClick();
        assertEquals("Foxtrot Echo Delta", names(list));
        sort.performClick();
        assertEquals("Foxtrot Delta Echo", names(list));  // date added: newest first
        sort.performClick();
        assertEquals("Delta Echo Foxtrot", names(list));

        View toggle = activity.findViewById(R.id.list_grid_button);
        // The toggle hides the list and shows the grid in the same order, and a second click shows
        // the list again.
        toggle.performClick();
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals("Delta Echo Foxtrot", names(grid));
        toggle.performClick();
        assertEquals(View.VISIBLE, list.getVisibility());

        Host.idle(10);
        // Opens the popup menu on the second row (Echo) and descends through first children until
        // it reaches the popup's ListView. It then clicks position 1, which here leads to Echo
        // being deleted after ok() and Host.idle(600).
        list.getChildAt(1).findViewById(R.id.video_list_button).performClick();
        View view = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        while (!(view instanceof ListView))
            view = ((ViewGroup) view).getChildAt(0);
        ((ListView) view).performItemClick(((ListView) view).getChildAt(1), 1, 1);
        ok();
        Host.idle(600);
        assertEquals("Delta Foxtrot", names(list));
        assertFalse(new File(Host.MUSIC, "Echo.avi").exists());

        // Play all opens the expand player on the first listed video, so Delta is the object the
        // player holds.
        activity.findViewById(R.id.playAll_textBox_V).performClick();
        VideoExpandActivity player = Host.next(activity);
        assertEquals("Delta", Constant.videoExpandObject.getName());
        assertEquals(View.VISIBLE, player.findViewById(R.id.video_expand_video_view).getVisibility());
    }

    @Test
    public void selectAllShareAndDelete() throws Exception {
        Host.addSamples("Delta.mp4", "Echo.avi");
        addCopy("Delta.mp4", "Foxtrot.mp4");
        VideoActivity activity = videos();
        ListView videoList = activity.findViewById(R.id.video_listView);
        // A long click on the first row opens the selection screen with only that row checked.
        videoList.getChildAt(0).performLongClick();
        AudioSelectionActivity selection = Host.next(activity);
        ListView list = selection.findViewById(R.id.selection_listView);
        assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.video_list_checkbox)).isChecked());
        assertFalse(((CheckBox) list.getChildAt(1).findViewById(R.id.video_list_checkbox)).isChecked());

        selection.findViewById(R.id.selectAll).performClick();
        // The bound of 3 matches the three seeded videos. Clicking row 1 after select-all unchecks
        // Echo and leaves Delta and Foxtrot checked.
        for (int i = 0; i < 3; i++)
            assertTrue(((CheckBox) list.getChildAt(i).findViewById(R.id.video_list_checkbox)).isChecked());
        list.getChildAt(1).performClick();
        assertFalse(((CheckBox) list.getChildAt(1).findViewById(R.id.video_list_checkbox)).isChecked());

        // Share starts a chooser whose wrapped intent carries the checked items' URIs in
        // EXTRA_STREAM, in list order.
        selection.findViewById(R.id.selection_share).performClick();
        Intent chooser = shadowOf(selection).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        List<Uri> streams = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT))
                .getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
        assertTrue(streams.get(0).toString().endsWith("Delta.mp4"));
        assertTrue(streams.get(1).toString().endsWith("Foxtrot.mp4"));

        // After confirming, only the checked files are removed, and the video screen's list drops
        // them as well, leaving just Echo.
        selection.findViewById(R.id.selection_delete).performClick();
        ok();
        Host.idle(100);
        assertFalse(new File(Host.MUSIC, "Delta.mp4").exists());
        assertFalse(new File(Host.MUSIC, "Foxtrot.mp4").exists());
        assertTrue(new File(Host.MUSIC, "Echo.avi").exists());
        assertEquals("Echo", names(videoList));
    }

    @Test
    public void switchBetweenAudioAndVideoAndExit() throws Exception {
        Host.addSamples("Alpha.wav", "Delta.mp4");
        MusicActivity music = Host.startMusic();
        shadowOf(music).clickMenuItem(R.id.menuVideo);
        // Each menu switch finishes the screen it leaves and starts the other one.
        assertTrue(music.isFinishing());
        VideoActivity video = Host.next(music);
        assertEquals("Delta", names((ListView) video.findViewById(R.id.video_listView)));

        shadowOf(video).clickMenuItem(R.id.menuAudio);
        assertTrue(video.isFinishing());
        music = Host.next(video);
        assertEquals("Alpha", names((ListView) music.findViewById(R.id.tracks_listView)));

        shadowOf(music).clickMenuItem(R.id.menuVideo);
        video = Host.next(music);
        assertEquals("Delta", names((ListView) video.findViewById(R.id.video_listView)));
        shadowOf(video).clickMenuItem(R.id.menuExit);
        assertTrue(video.isFinishing());
    }

    @Test
    public void sortOrderAndGridModeAreKeptAcrossLaunches() throws Exception {
        Host.addSamples("Delta.mp4", "Echo.avi");
        VideoActivity activity = videos();
        // One sort click sets name descending and the toggle selects grid. The screen is then left
        // through the audio menu item.
        activity.findViewById(R.id.sortBy_textBox_V).performClick();
        activity.findViewById(R.id.list_grid_button).performClick();
        shadowOf(activity).clickMenuItem(R.id.menuAudio);

        Host.addSamples("Delta.mp4", "Echo.avi");
        // On the second launch the grid is still shown, the order is "Echo Delta" and the sort
        // label reads sortZA, so both settings carried over to the new activity.
        activity = videos();
        GridView grid = activity.findViewById(R.id.video_gridView);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals("Echo Delta", names(grid));
        assertEquals(activity.getString(R.string.sortZA),
                ((android.widget.Button) activity.findViewById(R.id.sortBy_textBox_V)).getText().toString());
    }
}
