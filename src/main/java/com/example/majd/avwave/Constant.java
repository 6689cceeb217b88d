/*
 * Holds the app's shared in-memory state as public static fields and static helpers that other
 * screens call directly. The state covers media lists, current and expanded items, selections, and
 * play and sort settings. The helpers format durations, sizes and dates, launch share and
 * online-search intents, and delete media files. Deletion has two steps that must stay in this
 * order: deleteFiles or deleteMulipleFiles removes files on disk and asks the media scanner to
 * rescan them, then deletedAudioFilesMangment, deletedVideoFilesMangment or
 * deleteMultipleFilesMangment removes the same items from the static lists. The confirm-window
 * methods run this sequence from a dialog and then refresh the calling screen's adapter and
 * buttons.
 */
package com.example.majd.avwave;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.example.majd.avwave.MediaPlayer.MediaPlay;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Every member is static, so callers use it as Constant.x without an instance.
 */
public class Constant extends AppCompatActivity {
    /**
     * Master list of audio tracks; the values in favoriteArrayIndex are indices into it, so any
     * removal here must shift those indices (see deletedAudioFilesMangment).
     */
    public static ArrayList<Music> tracksArray = new ArrayList<>();
    public static ArrayList<Music> favoriteArray = new ArrayList<>();
    /**
     * Indices into tracksArray of the favorite tracks; deletedAudioFilesMangment drops the deleted
     * track's index and decrements every larger one.
     */
    public static ArrayList<Integer> favoriteArrayIndex = new ArrayList<>();
    /**
     * Track targeted by a LIST_DELETE in deleteAudioFilesConfirmWindow; it must be set before that
     * dialog's OK is pressed.
     */
    public static Music currentObject;
    public static int currentPosition = 0;
    /**
     * Selected tab, one of PLAYLIST_TAB, TRACKS_TAB or FAVORITE_TAB.
     */
    public static byte tabType = Constant.TRACKS_TAB;

    public static boolean visibleSelect = false;
    public static boolean visibleoption = true;

    public static final byte PLAYLIST_TAB = 0;
    public static final byte TRACKS_TAB = 1;
    public static final byte FAVORITE_TAB = 2;

    static boolean isRandom = false;
    static boolean isRepeat = false;
    public static boolean isAudioPlay = false;
    public static boolean isVideoPlay= false;
    public static boolean isSelectedAll = false;
    public static boolean previousSongState = false;
    /**
     * Chooses between audio and video in deleteMultipleFilesMangment and in DetailsActivity.
     */
    public static boolean isAudio = true;

    /**
     * Video targeted by a LIST_DELETE in deleteVideoFilesConfirmWindow.
     */
    public static Video vCurrentObject;
    public static int vCurrentPosition = 0;
    public static ArrayList<Video> videoArray = new ArrayList<>();
    /**
     * When true, deleteVideoFilesConfirmWindow skips the slide animation on single deletes and
     * refreshes at once.
     */
    public static boolean videoGridView = false;

    public static ArrayList<Music> audioFound = new ArrayList<>();
    public static ArrayList<Video> videoFound = new ArrayList<>();
    /**
     * While true, deleted items are also removed from audioFound or videoFound.
     */
    public static boolean searchMode =false;

    public static boolean audioExpandMode = false;
    /**
     * Track shown in the expanded view; if it is deleted, deletedAudioFilesMangment stops the
     * player and sets this to null.
     */
    public static Music audioExpandObject;
    public static int audioExpandPosition = 0;

    public static boolean isFirstAudioLaunch = true;
    public static boolean isFirstVideoLaunch = true;

    public static ArrayList<Playlist> playlistArray = new ArrayList<>();
    /**
     * Equal to NO_OPENED_PLAYLIST (-1) when no playlist is open; otherwise deleting the expanded
     * track also resets PlaylistActivity's play controls.
     */
    public static int playlistIndex = -1;
    /**
     * Tracks picked in selection mode; SELECTION_DELETE deletes their files, and
     * deleteMultipleFilesMangment then empties this list.
     */
    public static ArrayList<Music> selectedItems = new ArrayList<>();
    public static boolean playlistRemoveMode = false;
    public static ArrayList<Video> vSelectedItems = new ArrayList<>();

    public static boolean smoothScroll = false;
    public static int scrollToItem = 0;
    public static short scrollDistance = 0;
    public static boolean addingFromPlaylist = false;
    /**
     * Sentinel that matches playlistIndex's starting value of -1.
     */
    public static byte NO_OPENED_PLAYLIST = -1;
    public static PopupMenu popupMenu = null;

    public static double playSpeed = 1;
    public static double vPlaySpeed = 1;
    /**
     * Single shared player; deleting the expanded track stops and releases it.
     */
    public static MediaPlay mp = new MediaPlay();
    public static byte startSongFrom = 1;
    public static int playListInPlay = 0;
    public static boolean musicInBackground = false;
    public static boolean videoInBackground = false;

    public static boolean isPlayAll = false;
    public static boolean edgeLighting = true;
    public static short spinnerExpandValue = 0;

    public static final short maxNoOfPlaylist = 50;
    public static final short maxNoOfPlaylistTracks = 100;
    public static final byte maxLengthOfPlaylistName = 30;
    /**
     * Sort-order codes held by the four SortBy fields below.
     */
    public static byte NAME_ACCREASING = 0;
    public static byte NAME_DECREASING = 1;
    public static byte DATE_ADDED = 2;
    public static byte tracksSortBy = NAME_ACCREASING;
    public static byte favoriteSortBy = NAME_ACCREASING;
    public static byte playlistSortBy = NAME_ACCREASING;
    public static byte videoSortBy = NAME_ACCREASING;

    public static boolean isVideoPlayAll = false;
    public static boolean autoVideoPlayNext = false;
    public static boolean isVideoAutoRepeat = false;

    public static boolean smartVideoScreenShoot = true;
    public static boolean backFromVideo = false;
    public static int lastAudioOffset = 0;

    /**
     * Values of the state argument of the delete confirm windows.
     */
    public static final byte LIST_DELETE = 0;
    public static final byte EXPAND_DELETE = 1;
    public static final byte SELECTION_DELETE = 2;

    public static String coloredText = null;

    /**
     * Video shown in the expanded view; EXPAND_DELETE deletes it and DetailsActivity reads its
     * details.
     */
    public static Video videoExpandObject;


    /**
     * Formats a length in milliseconds as m:ss, or as h:mm:ss once it reaches an hour. For 3725000
     * ms, hrs = 1, min = 125000 / 60000 = 2 and sec = 5, giving "1:02:05"; 65000 ms gives "1:05".
     * Minutes are zero-padded only when hours are shown.
     */
    public static String convertDuration (long duration) {
        long hrs,min,sec;
        String songLength = null;

        try {
            hrs = duration / (60 * 60 * 1000);
        }catch (Exception e){
            return songLength;
        }

        min = (duration - hrs * (60 * 60 * 1000)) / (60 * 1000);
        String minutes = String.valueOf(min);
        if (min == 0)
            minutes = "0";

        // Seconds are what remains after whole hours and minutes; integer division drops any
        // leftover milliseconds.
        sec = (duration - hrs * (60 * 60 * 1000) - min * (60 * 1000)) / 1000;
        String seconds = String.valueOf(sec);
        if (sec == 0)
            seconds = "00";

        else if (sec < 10)
            seconds = "0" + seconds;

        if (hrs > 0) {
            if (min < 10)
                minutes = "0" + minutes;
            songLength = hrs + ":" + minutes + ":" + seconds;
        } else {
            songLength = minutes + ":" + seconds;
        }
        return songLength;
    }

    /**
     * Asks the YouTube app to search for the text. Because setPackage restricts the intent,
     * startActivity throws ActivityNotFoundException when that app has no matching activity.
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it.
     */
    public static void searchOnline (Context context , String searchFor){

        Intent intent = new Intent (Intent.ACTION_SEARCH);
        intent.setPackage("com.google.android.youtube");
        intent.putExtra(SearchManager.QUERY, searchFor);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens a share chooser for one file. The file must lie under a path exposed by the
     * FileProvider declared with this authority, or getUriForFile throws IllegalArgumentException.
     * context must be an Activity because of the cast for ShareCompat.
     */
    public static void shareFiles( Context context ,String path)
    {

        File file = new File(path);
       Uri dataUri = FileProvider.getUriForFile(context, "com.example.majd.avwave.fileprovider", file);

        Intent shareIntent = ShareCompat.IntentBuilder.from((Activity)context)
                .setType("audio/*")
                .setStream(dataUri)
                .setChooserTitle("Share Files")
                .createChooserIntent()
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Grants the Bluetooth package access to the content URI directly, on top of the read
        // grant carried by the chooser intent's flags.
        context.grantUriPermission("com.android.bluetooth", dataUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        context.startActivity(shareIntent);
    }

    /**
     * Shares several content URIs in one ACTION_SEND_MULTIPLE chooser. setFlags replaces any
     * earlier flags, so it must come before the addFlags call or the read grant would be lost.
     */
    public static void shareMultipleFiles(Context context , ArrayList<Uri> uriArrayList){

        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setType("audio/*");
        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriArrayList);
        context.startActivity(Intent.createChooser(shareIntent,"Share Files"));
    }

    /**
     * Deletes each path and asks the media scanner to rescan every file that was removed, so the
     * media index drops it. If any delete fails, a toast shows the failure text followed by the
     * number that succeeded: 5 paths with 3 deleted shows the text and then " 3". An empty list
     * shows nothing.
     */
    public static void deleteMulipleFiles(Context context , ArrayList<String> pathArray ){

        int counter = 0;
        for (int i = 0; i <pathArray.size() ; i++) {

            File file = new File (pathArray.get(i));
            if (file.delete()){
            context.sendBroadcast (new Intent (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                counter++;
            }
        }

        if (pathArray.size()!=counter){
            Toast.makeText(context, context.getString(R.string.failedToDeleteSomeFiles) + " "+ counter, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Deletes one file and shows a toast either way, rescanning the file only on success. The
     * returned flag tells callers whether to update the in-memory lists.
     */
    public static boolean deleteFiles( Context context ,String path){
        boolean isDeleted = false;

        File file = new File(path);

        if( file.delete() )
        {
            Toast.makeText(context, context.getString(R.string.fileDeleted), Toast.LENGTH_SHORT).show();
            context.sendBroadcast (new Intent (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            isDeleted = true;
        }else{
            Toast.makeText(context, context.getString(R.string.failedToDeleteTheFile), Toast.LENGTH_SHORT ).show();
        }
        return isDeleted;
    }

    /**
     * Removes a track that is already deleted on disk from every static structure. The track must
     * be in tracksArray: its index is read first, and an index of -1 would make the final remove
     * throw. Favorites are matched by that index, and search results and playlists by the object
     * itself; every copy in a playlist is removed.
     */
    public static void deletedAudioFilesMangment(Music object){

        int index =  tracksArray.indexOf(object);

        if (object.getIsFavorite()) {
            // remove(int) drops by position, which indexOf finds. A track whose getIsFavorite is
            // true must have an entry here, since a position of -1 throws.
            favoriteArrayIndex.remove(favoriteArrayIndex.indexOf(index));
        }

        if(searchMode){
            audioFound.remove(object);
        }

        for (int i = 0 ; i< playlistArray.size() ; i++){

            for (int j = 0 ; j< playlistArray.get(i).getPlayList().size() ; j++){

                Music song = playlistArray.get(i).getPlayList().get(j);
                if( song == object){

                    playlistArray.get(i).getPlayList().remove(j);
                    // Stepping j back keeps the element that shifted into slot j from being
                    // skipped.
                    j--;
                }
            }

        }

        // Deleting the expanded track stops playback and resets the play controls to their idle
        // text and icon.
        if(audioExpandObject==object){

            mp.stop();
            mp.release();
            MusicActivity.playAndInfoText.setText(R.string.mediaDefaultText);
            MusicActivity.playPause.setImageResource(R.mipmap.play_ico);

            if (playlistIndex != NO_OPENED_PLAYLIST) {

                PlaylistActivity.playPause.setImageResource(R.mipmap.play_ico);
                PlaylistActivity.songName.setText(R.string.mediaDefaultText);
            }

            previousSongState=false;
            audioExpandObject = null;
            isAudioPlay = false;
        }

        // The index shift must follow the removal from tracksArray. With favorites [2, 5, 7] and
        // index 5, the earlier step leaves [2, 7] and this loop makes it [2, 6].
        tracksArray.remove(index);
        for (int i = 0; i < favoriteArrayIndex.size(); i++)
            if (favoriteArrayIndex.get(i) > index)
                favoriteArrayIndex.set(i, favoriteArrayIndex.get(i) - 1);
    }

    /**
     * Runs after deleteMulipleFiles, so the file-existence checks see its result. isAudio picks
     * the audio or the video selection, which is cleared afterwards in either case.
     */
    public static void deleteMultipleFilesMangment(){

        if(isAudio) {
            for (int i = 0; i < selectedItems.size(); i++) {
                // A file that could not be deleted stays in the lists.
                if (!new File(selectedItems.get(i).getData()).exists())
                    deletedAudioFilesMangment(selectedItems.get(i));
           }
            selectedItems.clear();
        }else{
            for (int i = 0; i < vSelectedItems.size(); i++){
                if (!new File(vSelectedItems.get(i).getData()).exists())
                    Constant.deletedVideoFilesMangment(vSelectedItems.get(i));
            }
            vSelectedItems.clear();
        }
    }

    /**
     * Shows a non-cancelable confirm dialog; on OK it deletes according to state. LIST_DELETE uses
     * currentObject, EXPAND_DELETE uses audioExpandObject and SELECTION_DELETE uses selectedItems.
     * context must be an Activity, adapter is the list to refresh and animator is the row view to
     * slide out.
     */
    public static void deleteAudioFilesConfirmWindow (final Context context , final int state
            ,final AudioAdapter adapter , final View animator ){

        View promptsView = LayoutInflater.from(context).inflate(R.layout.delete_clear_window, null);
        TextView t = (TextView) promptsView.findViewById(R.id.delete_clear_textView);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(promptsView);
        alertDialogBuilder.setCancelable(false);
        final Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_anim);

        // Selection deletes get the plural prompt; both single-file states share the other one.
        if(state==SELECTION_DELETE){
            t.setText(context.getString(R.string.confirmDeleteFiles));
        }else {
            t.setText(context.getString(R.string.deleteThisFile));
        }

            alertDialogBuilder
                    .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            if(state==Constant.LIST_DELETE) {

                                boolean result = Constant.deleteFiles(context, currentObject.getData());

                                if (result) {
                                    Constant.deletedAudioFilesMangment(currentObject);
                                }

                                ( (Activity)context ).getWindow ().setFlags (
                                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE ,
                                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                // Touches stay blocked while the row slides out, so no other item
                                // can be tapped in a list that is about to change. The handler
                                // below lifts the block after 500 ms, then refreshes the adapter
                                // and reloads the tracks tab by clicking its button.
                                animator.startAnimation (animation);

                                final Handler h = new Handler ();
                                h.postDelayed (new Runnable () {
                                    @Override public void run () {

                                        ( (Activity)context ).getWindow ().clearFlags (
                                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                        animator.clearAnimation ();
                                        adapter.notifyDataSetChanged ();
                                        MusicActivity.tracks.performClick ();
                                    }
                                } , 500);


                            }else if(state==Constant.EXPAND_DELETE){

                                // The path is read before deletedAudioFilesMangment runs, because
                                // that method sets audioExpandObject to null.
                                boolean result = Constant.deleteFiles (context ,audioExpandObject.  getData ());
                                if (result) {
                                    Constant.deletedAudioFilesMangment (audioExpandObject);
                                    ((Activity)context).finish();
                                    // The expanded screen is finished, so expand mode is switched
                                    // off and the tracks tab reloaded.
                                    audioExpandMode=false;
                                    MusicActivity.tracks.performClick ();
                                }
                            }else if (state==Constant.SELECTION_DELETE){

                                // Paths are copied out first because deleteMultipleFilesMangment
                                // clears selectedItems.
                                ArrayList<String> arrayList = new ArrayList<> ();

                                    for (int i =0 ; i <selectedItems.size () ; i++ )
                                        arrayList.add (selectedItems.get (i).getData ());

                                    final ProgressDialog pd = new ProgressDialog (context);
                                    pd.setMessage (context.getString (R.string.deleting));
                                    pd.setCancelable (false);
                                    pd.show ();

                                // Deletion runs here in the click callback on the UI thread; the
                                // handler closes the progress dialog and shows the toast 1700 ms
                                // later.
                                Constant.deleteMulipleFiles (context ,arrayList);
                                Constant.deleteMultipleFilesMangment ();

                                final Toast toast =
                                        Toast.makeText (context, context.getString (R.string.filesDeleted)
                                                , Toast.LENGTH_SHORT);

                                 final  Handler h = new Handler();
                                h.postDelayed (new Runnable () {
                                    @Override public void run () {
                                        pd.cancel ();
                                        toast.show ();
                                        adapter.notifyDataSetChanged ();
                                        MusicActivity.tracks.performClick ();
                                    }
                                },1700);
                            }
                        }
                    })

                    .setNegativeButton(context.getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
    }

    /**
     * Video counterpart of deleteAudioFilesConfirmWindow. It uses vCurrentObject,
     * videoExpandObject and vSelectedItems, and refreshes through VideoActivity's refresh button
     * instead of the tracks tab.
     */
    public static void deleteVideoFilesConfirmWindow (final Context context , final int state
            ,final VideoAdapter adapter , final View animator ){

        View promptsView = LayoutInflater.from(context).inflate(R.layout.delete_clear_window, null);
        TextView t = (TextView) promptsView.findViewById(R.id.delete_clear_textView);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(promptsView);
        alertDialogBuilder.setCancelable(false);
        final Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_anim);


        if(state==SELECTION_DELETE){
            t.setText(context.getString(R.string.confirmDeleteFiles));
        }else {
            t.setText(context.getString(R.string.deleteThisFile));
        }


        alertDialogBuilder
                .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        if(state==Constant.LIST_DELETE) {

                            boolean result = Constant.deleteFiles(context, vCurrentObject.getData());

                            if (result) {
                                Constant.deletedVideoFilesMangment(vCurrentObject);
                            }

                           // Only the list layout animates the deleted row; the grid view
                           // refreshes at once.
                           if(!videoGridView) {

                               ((Activity) context).getWindow().setFlags(
                                       WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                       WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                               animator.startAnimation(animation);

                               final Handler h = new Handler();
                               h.postDelayed(new Runnable() {
                                   @Override
                                   public void run() {

                                       ((Activity) context).getWindow().clearFlags(
                                               WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                       animator.clearAnimation();
                                       adapter.notifyDataSetChanged();
                                       VideoActivity.refreshChangeButton.performClick();
                                   }
                               }, 500);
                           }else{
                               adapter.notifyDataSetChanged();
                               VideoActivity.refreshChangeButton.performClick();
                           }


                        }else if(state==Constant.EXPAND_DELETE){

                            // deletedVideoFilesMangment does not touch videoExpandObject, so it is
                            // cleared here after the expanded screen is finished.
                            boolean result = Constant.deleteFiles (context ,videoExpandObject.getData ());
                            if (result) {
                                Constant.deletedVideoFilesMangment (videoExpandObject);
                                ((Activity)context).finish();
                                videoExpandObject = null;
                                VideoActivity.refreshChangeButton.performClick();

                            }
                        }else if (state==Constant.SELECTION_DELETE){

                            final ArrayList<String> arrayList = new ArrayList<> ();

                            for (int i =0 ; i <vSelectedItems.size () ; i++ )
                                arrayList.add (vSelectedItems.get (i).getData ());

                            final ProgressDialog pd = new ProgressDialog (context);
                            pd.setMessage (context.getString (R.string.deleting));
                            pd.setCancelable (false);
                            pd.show ();

                            Constant.deleteMulipleFiles (context ,arrayList);
                            Constant.deleteMultipleFilesMangment ();
                            // Unlike the audio path, the list refreshes immediately; only closing
                            // the progress dialog and showing the toast wait.
                            adapter.notifyDataSetChanged();
                            VideoActivity.refreshChangeButton.performClick();

                            final Toast toast =
                                    Toast.makeText (context, context.getString (R.string.filesDeleted)
                                            , Toast.LENGTH_SHORT);

                            // The Timer runs its task on its own background thread after 1700 ms,
                            // and the task cancels the Timer so that thread ends.
                            final Timer timer = new Timer();
                            timer.schedule(new TimerTask() {

                                @Override
                                public void run() {
                                    pd.cancel();
                                      toast.show ();
                                    timer.cancel();
                                }
                            },1700);
                        }
                    }
                })

                .setNegativeButton(context.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    // Makes the given text view scroll its text as a marquee
    public static void playAndInfoTextScroll(final Context context , int id) {

        // context must be an Activity whose layout holds a TextView with this id. A marquee
        // scrolls only while the view is focused or selected, so focus is requested after
        // horizontal scrolling is enabled.
        TextView t= (TextView) ((Activity)context).findViewById(id);
        t.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        t.setHorizontallyScrolling(true);
        t.setFocusableInTouchMode(true);
        t.requestFocus();
    }

    /**
     * Turns a byte count into megabytes with at most two decimals; the two 0.1 factors cancel,
     * leaving number / 1048576. 1572864 bytes gives "1.5 MB" and 3000000 gives "2.86 MB".
     */
    public static String convertToMB(long number){

        DecimalFormat format = new DecimalFormat("##.##");
        String result =  format.format(number * 0.1 / (1024 * 1024 * 0.1));
        result = result + " MB";
        return result;
    }

    public static String convertDate(long date){

        SimpleDateFormat dateFormat =new SimpleDateFormat("MM/dd/yyyy");
        // The value is in seconds since the epoch, so it is scaled to milliseconds; formatting
        // uses the device's default time zone.
        String finalDate =  dateFormat.format(new Date(date*1000L));
        return finalDate;
    }

    /**
     * The "MM/dd/yyyy" text of convertDate as "yyyyMM/dd", so that dates compare in time order.
     */
    public static String dateKey(String date){
        // Expects at least six characters. substring(6) is the year and substring(0, 5) the month
        // and day, both fixed width from convertDate's pattern.
        return date.substring(6) + date.substring(0, 5);
    }

    /**
     * Removes a video that is already deleted on disk from videoArray, and also from the search
     * results while searching. The video must be in videoArray, since an index of -1 makes remove
     * throw.
     */
    public static void deletedVideoFilesMangment(Video object){

        int index =  videoArray.indexOf(object);

        if(searchMode){
            videoFound.remove(object);
        }

        videoArray.remove(index);

    }


}
