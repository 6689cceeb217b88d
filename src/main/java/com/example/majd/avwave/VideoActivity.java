/*
 * Shows the device's videos from the media store in a list or a grid, each backed by its own
 * VideoAdapter built over the same static list, Constant.videoArray. On first launch it loads that
 * list, restores the saved resume position and resume video from the default shared preferences,
 * and fills thumbnails on a background thread; later launches reuse the static list as it stands.
 * The sort button cycles the order, sorts the list in place and then refreshes whichever adapter
 * is showing through refreshChangeButton. Long presses, Play all and menu items hand off to other
 * screens by setting Constant fields before starting them, and onStop writes sort order, view mode
 * and resume state back to preferences.
 */
package com.example.majd.avwave;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class VideoActivity extends AppCompatActivity {
    private VideoAdapter listAdapter;
    /**
     * Both adapters wrap the same Constant.videoArray, so a sort or reload shows up in either view
     * once that adapter is notified.
     */
    private VideoAdapter gridAdapter;
    private ListView videoList;
    private GridView videoGrid;
    private Toolbar toolbar;
    private Button sortBy,playAll;
    /**
     * Holds the three sort labels, indexed by the sort constants; its length of 3 means those
     * constants must be distinct values from 0 to 2.
     */
    private String[] sortByValues=new String[3];
    private ImageButton list_grid_button;
    /**
     * Not placed in any layout; it works only as a trigger, and since it is static, any code can
     * call performClick on it to refresh the adapter that is currently showing.
     */
    static Button refreshChangeButton;
    /**
     * A value of 0 means there is nothing to resume, and onResume then hides the resume bar.
     */
    static long resumeVideoPosition=0;
    private LinearLayout resume_Video;
    private ImageView resume_image;
    private TextView resume_title;
    private ImageButton resume_close;
    /**
     * Set to true by the thumbnail thread in setImages once it has walked its whole copy; onResume
     * reads it to decide whether to poll for the resume thumbnail.
     */
    private static boolean imageSetFinish=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        toolbar=(Toolbar)findViewById(R.id.toolbar_main_video);
        setSupportActionBar(toolbar);
        videoList=(ListView)findViewById(R.id.video_listView);
        // The video list and thumbnails are static, so they are loaded only on the first launch
        // and survive later re-creations of this activity.
        if(Constant.isFirstVideoLaunch)
        {
            dataInitializing();
            setImages();
            Constant.isFirstVideoLaunch=false;
        }
        videoGrid=(GridView)findViewById(R.id.video_gridView);
        sortBy=(Button)findViewById(R.id.sortBy_textBox_V);
        playAll=(Button)findViewById(R.id.playAll_textBox_V);
        refreshChangeButton=new Button(this);
        list_grid_button=(ImageButton)findViewById(R.id.list_grid_button);
        // The boolean picks the item layout: true gives list rows, false gives grid cells.
        listAdapter=new VideoAdapter(this,Constant.videoArray,true);
        gridAdapter=new VideoAdapter(this,Constant.videoArray,false);
        resume_Video=(LinearLayout)findViewById(R.id.resume_Video_main_layout);
        resume_image=(ImageView)findViewById(R.id.resume_video_image);
        resume_title=(TextView)findViewById(R.id.resume_video_title);
        resume_close=(ImageButton)findViewById(R.id.resume_video_close);
        // Must run after the views and both adapters above are assigned, because it uses all of
        // them.
        applyAdapter();
        sortByInit();
        list_grid_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constant.videoGridView still holds the old mode here and is flipped only at the
                // end, so a false value means the list is showing and a press switches to the
                // grid.
                if(!Constant.videoGridView)
                {
                    list_grid_button.setImageResource(R.mipmap.grid_ico);
                    videoList.setVisibility(View.GONE);
                    videoGrid.setVisibility(View.VISIBLE);
                    applyAdapterGrid(videoGrid);
                }

                else
                {
                    list_grid_button.setImageResource(R.mipmap.list_ico);
                    videoList.setVisibility(View.VISIBLE);
                    videoGrid.setVisibility(View.GONE);
                    applyAdapterList(videoList);
                }
                Constant.videoGridView=!Constant.videoGridView;
            }
        });

        videoList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Stores the row's offset from the top of the screen, not its index in the data;
                // for example, position 12 with first visible 10 stores 2.
                Constant.scrollDistance=(short)(position-videoList.getFirstVisiblePosition());
                Intent i=new Intent(VideoActivity.this,AudioSelectionActivity.class);
                startActivity(i);
                overridePendingTransition(0,0);

                // Returning false tells the AdapterView that this listener did not consume the
                // long press.
                return false;
            }
        });

        videoGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Constant.scrollDistance=(short)(position-videoGrid.getFirstVisiblePosition());
                Intent i=new Intent(VideoActivity.this,AudioSelectionActivity.class);
                startActivity(i);
                overridePendingTransition(0,0);
                return false;
            }
        });

        refreshChangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the adapter for the mode on screen is notified; the other is brought up to
                // date when applyAdapterGrid or applyAdapterList re-attaches it on a switch.
                if(Constant.videoGridView)
                    gridAdapter.notifyDataSetChanged();
                else
                    listAdapter.notifyDataSetChanged();
            }
        });

        sortBy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The order matters: the mode must advance first so that applyVideoSortBy sorts by
                // the new choice before the refresh redraws.
                sortByNextStepChecking();
                applyVideoSortBy();
                refreshChangeButton.performClick();
            }
        });

        playAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With an empty list, Play all does nothing.
                if(Constant.videoArray.size()>0)
                {
                    Constant.isVideoPlay=true;
                    Constant.isVideoPlayAll=true;
                    // Playback starts from the first video of the current sort order, with the
                    // resume position reset to 0.
                    resumeVideoPosition=0;
                    Constant.videoExpandObject=Constant.videoArray.get(0);
                    Intent explicit_Video=new Intent(VideoActivity.this,VideoExpandActivity.class);
                    startActivity(explicit_Video);
                    overridePendingTransition(0,0);
                }
            }
        });

        resume_Video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the player with whatever Constant.videoExpandObject currently holds, which
                // is the video onResume put on the bar.
                Intent explicit_video=new Intent(VideoActivity.this,VideoExpandActivity.class);
                startActivity(explicit_video);
                overridePendingTransition(R.anim.resume_video_slide_up,R.anim.fillin_exit_anim);
            }
        });

        resume_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting the position to 0 also keeps the bar hidden on later onResume calls, and
                // saveData stores that 0.
                resumeVideoPosition=0;
                resume_Video.setVisibility(View.GONE);
            }
        });
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-attaching the adapter rebuilds the rows for the new configuration, and setSelection
        // puts the previous first visible item back at the top.
        if(!Constant.videoGridView)
        {
            int offset=videoList.getFirstVisiblePosition();
            videoList.setAdapter(listAdapter);
            videoList.setSelection(offset);
            try
            {
                // Closes any item popup left open from the list; any exception from dismiss is
                // ignored.
                Constant.popupMenu.dismiss();
            }
            catch (Exception e)
            {

            }
        }
        else
        {
            int offset=videoGrid.getFirstVisiblePosition();
            videoGrid.setAdapter(gridAdapter);
            videoGrid.setSelection(offset);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.options_menu, menu);
        return true;
    }


    @Override
    protected void onResume() {
        super.onResume();
        try
        {
            // The resume bar is shown only when a nonzero position and a resume video are both
            // present.
            if(resumeVideoPosition==0||Constant.videoExpandObject==null)
            {
                resume_Video.setVisibility(View.GONE);
            }
            else
            {
                resume_Video.setVisibility(View.VISIBLE);
                resume_title.setText(Constant.videoExpandObject.getName());
                // This is a nested if: the first else belongs to the inner null check and the
                // second to imageSetFinish, so once loading is done the bar shows the cached
                // bitmap or the default icon.
                if(imageSetFinish)
                if(Constant.videoExpandObject.getbImageResourses()!=null)
                {
                    resume_image.setImageBitmap(Constant.videoExpandObject.getbImageResourses());
                }
                else
                {
                    resume_image.setImageResource(R.drawable.video_ico_3);
                }
                else
                {
                    // While thumbnails are still loading, this polls every 50 ms until the resume
                    // video has a bitmap or the thread reports it has finished.
                    final Handler h=new Handler();
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(Constant.videoExpandObject.getbImageResourses()!=null)
                                resume_image.setImageBitmap(Constant.videoExpandObject.getbImageResourses());
                            else if(!imageSetFinish)
                                h.postDelayed(this,50);
                        }
                    },50);
                }
            }
        }
        catch (Exception e)
        {
            e.getStackTrace();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId())
        {
            case R.id.menuSearch:
                Intent customIntent=new Intent(VideoActivity.this,SearchActivity.class);
                startActivity(customIntent);
                break;
            case R.id.menuRefresh:
                refreshVideos();
                break;
            case R.id.menuAudio:
                // Saves state before finishing so that the music screen and the next launch see
                // the current sort, view and resume data.
                saveData();
                Constant.backFromVideo=true;
                finish();
                Intent audio=new Intent(VideoActivity.this,MusicActivity.class);
                startActivity(audio);
                Constant.isAudio=true;
                break;
            case R.id.menuVideo:
                // Already on this screen, so the item is handled without doing anything.
                break;
            case R.id.menuSettings:
                Intent customIntent1=new Intent(VideoActivity.this,SettingsActivity.class);
                startActivity(customIntent1);
                break;
            case R.id.menuExit:
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void applyAdapterList(ListView list)
    {
        // The same empty-state text view is set as the empty view for whichever of the two views
        // is attached.
        list.setAdapter(listAdapter);
        TextView items_empty=(TextView)findViewById(R.id.video_empty_textview);
        list.setEmptyView(items_empty);
    }
    private void applyAdapterGrid(GridView grid)
    {
        grid.setAdapter(gridAdapter);
        TextView items_empty=(TextView)findViewById(R.id.video_empty_textview);
        grid.setEmptyView(items_empty);
    }
    private void applyAdapter()
    {
        // When the saved mode is list, only the adapter and icon are set, and the views keep their
        // layout visibility.
        if(Constant.videoGridView)
        {
            list_grid_button.setImageResource(R.mipmap.grid_ico);
            videoList.setVisibility(View.GONE);
            videoGrid.setVisibility(View.VISIBLE);
            applyAdapterGrid(videoGrid);
        }
        else
        {
            list_grid_button.setImageResource(R.mipmap.list_ico);
            applyAdapterList(videoList);
        }
    }

    public void dataInitializing()
    {
        // Loads the media entries first, because the saved resume path is matched against the
        // loaded list.
        loadVideo();

        SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(this);
        resumeVideoPosition=sharedPreferences.getLong("resumeVideoPos",0);
        String videoResumePath=sharedPreferences.getString("vResumeObjectPath","NoData");

        // The string NoData is the marker saveData writes when there is no resume video.
        if(!videoResumePath.equals("NoData"))
        {
            // Picks the first video whose data path matches; if none matches,
            // Constant.videoExpandObject is left unchanged.
            for(int i=0;i<Constant.videoArray.size();i++)
                if(Constant.videoArray.get(i).getData().equals(videoResumePath))
                {
                    Constant.videoExpandObject=Constant.videoArray.get(i);
                    break;
                }
        }
    }

    private void loadVideo()
    {
        ContentResolver contentResolver=getContentResolver();
        Uri videoUri=MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String sortOrder= MediaStore.Video.Media.TITLE;
        // A null projection returns all columns, and rows come back already sorted by title.
        Cursor videoCursor=contentResolver.query(videoUri,null,null,null,sortOrder);

        if(videoCursor!=null&&videoCursor.moveToFirst())
        {
            int videoTitle=videoCursor.getColumnIndex(MediaStore.Video.Media.TITLE);
            int videoData=videoCursor.getColumnIndex(MediaStore.Video.Media.DATA);
            int videoDuration=videoCursor.getColumnIndex(MediaStore.Video.Media.DURATION);
            int videoDate=videoCursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED);
            int videoRes=videoCursor.getColumnIndex(MediaStore.Video.Media.RESOLUTION);
            int videoSize=videoCursor.getColumnIndex(MediaStore.Video.Media.SIZE);
            int videoFormat=videoCursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE);
            int videoId=videoCursor.getColumnIndex(MediaStore.Video.Media._ID);
            // A row whose columns fail to read is dropped, and the loop moves on to the next row.
            do {
                try
                {
                    String vTitle=videoCursor.getString(videoTitle);
                    String vData=videoCursor.getString(videoData);
                    long vSize=videoCursor.getLong(videoSize);
                    long vDate=videoCursor.getLong(videoDate);
                    String  vRes=videoCursor.getString(videoRes);
                    long  vDuration=videoCursor.getLong(videoDuration);
                    String  vFormat=videoCursor.getString(videoFormat);
                    int  vID=videoCursor.getInt(videoId);
                    // Each row is appended, so callers that reload must clear Constant.videoArray
                    // first, as refreshVideos does.
                    Constant.videoArray.add(new Video(vTitle,vData,vDuration,Constant.convertDate(vDate),vRes,vFormat,vID,vSize));
                } catch (Exception e) {
                }

            }while (videoCursor.moveToNext());
        }
        if(videoCursor!=null)
            videoCursor.close();
        // Since the query already orders rows by title, only the other sort choices need a sort.
        if(Constant.videoSortBy!=Constant.NAME_ACCREASING)
            applyVideoSortBy();
    }

    private void setImages()
    {
        // The thread walks its own copy, as a refresh or a sort changes Constant.videoArray meanwhile.
        final ArrayList<Video> videos=new ArrayList<>(Constant.videoArray);
        Thread t=new Thread(new Runnable() {
            @Override
            public void run() {
                // Starts at the number of rows the list shows now and leaves those earlier entries
                // to VideoAdapter.getView, which fetches any missing thumbnail itself; at first
                // launch no adapter is attached yet, so the count is 0 and the thread walks every
                // entry.
                for(int i=videoList.getChildCount();i<videos.size();i++)
                {
                    Video temp=videos.get(i);
                    // The thumbnail is stored on the shared Video object, so the adapters pick it
                    // up on their next redraw.
                    Bitmap thumbnail=MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(),temp.getID(),MediaStore.Video.Thumbnails.MINI_KIND,null);
                    temp.setbImageResourses(thumbnail);
                }
                imageSetFinish=true;
            }
        });
        t.start();
    }


    private void refreshVideos()
    {
        // The dialog cannot be cancelled by the user and stays up for a fixed 3000 ms.
        final ProgressDialog pd = new ProgressDialog(VideoActivity.this);
        final Toast toast=Toast.makeText(this,getString(R.string.refreshCompleted),Toast.LENGTH_SHORT);
        pd.setMessage(getString(R.string.loading));
        pd.setCancelable(false);
        pd.show();
        // The reload runs right away on this thread; only the dialog, animation and toast are
        // delayed.
        Constant.videoArray.clear();
        loadVideo();
        setImages();
        final LayoutAnimationController lac = new LayoutAnimationController(AnimationUtils.loadAnimation(this, R.anim.slide_in), 0.5f);
        final Animation slideDown= AnimationUtils.loadAnimation(this,R.anim.slide_down_up);
        final Animation slideUp=AnimationUtils.loadAnimation(this,R.anim.slide_up_down);
        final Handler h=new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                pd.cancel();
                if(!Constant.videoGridView)
                {
                    videoList.setLayoutAnimation(lac);
                    videoList.startLayoutAnimation();
                }
                else
                {
                    // Children are animated in pairs, down then up: j=1 handles children 0 and 1,
                    // and j=3 handles 2 and 3, so with 5 children child 4 is left alone.
                    for(int j = 1; j < videoGrid.getChildCount(); j += 2) {
                        videoGrid.getChildAt(j - 1).startAnimation(slideDown);
                        videoGrid.getChildAt(j).startAnimation(slideUp);
                    }
                }
                // The window ignores touches while the animation runs and turns them back on 1300
                // ms later, just before the completion toast.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        toast.show();
                    }
                },1300);
            }
        },3000);
        // Runs before either delayed task, so the rows are rebuilt from the reloaded list while
        // the dialog is still showing.
        if(Constant.videoGridView)
            gridAdapter.notifyDataSetChanged();
        else
            listAdapter.notifyDataSetChanged();
    }
    public void sortByNextStepChecking()
    {
        // The mode advances in a cycle from A to Z, to Z to A, to date added, and back to A to Z;
        // any value that is not one of the first two falls to A to Z.
        if(Constant.videoSortBy==Constant.NAME_ACCREASING)
        {
            sortBy.setText(sortByValues[Constant.NAME_DECREASING]);
            Constant.videoSortBy=Constant.NAME_DECREASING;
        }
        else if(Constant.videoSortBy==Constant.NAME_DECREASING)
        {
            sortBy.setText(sortByValues[Constant.DATE_ADDED]);
            Constant.videoSortBy=Constant.DATE_ADDED;
        }
        else
        {
            sortBy.setText(sortByValues[Constant.NAME_ACCREASING]);
            Constant.videoSortBy=Constant.NAME_ACCREASING;
        }
    }

    public void applyVideoSortBy()
    {
        if(Constant.videoSortBy==Constant.NAME_ACCREASING)
        {
            // Name order uses String.compareTo, so it is case-sensitive and puts uppercase letters
            // before lowercase.
            Collections.sort(Constant.videoArray,new Comparator<Video>(){
                @Override
                public int compare(Video o1, Video o2) {
                    return o1.getName().compareTo(o2.getName());
                }
            });
        }
        else if(Constant.videoSortBy==Constant.DATE_ADDED)
        {
            Collections.sort(Constant.videoArray,new Comparator<Video>(){
                @Override
                public int compare(Video o1, Video o2) {
                    // The arguments are swapped, so the list is sorted in the reverse of dateKey's
                    // natural order.
                    return Constant.dateKey(o2.getDate()).compareTo(Constant.dateKey(o1.getDate()));
                }
            });
        }
        else if(Constant.videoSortBy==Constant.NAME_DECREASING)
        {
            Collections.sort(Constant.videoArray,new Comparator<Video>(){
                @Override
                public int compare(Video o1, Video o2) {
                    // The operands are swapped compared with the A to Z comparator, which reverses
                    // the order.
                    return o2.getName().compareTo(o1.getName());
                }
            });
        }
    }
    /**
     * videoSortBy is used directly as an index.
     */
    public void sortByInit()
    {
        sortByValues[Constant.NAME_ACCREASING]=getString(R.string.sortAZ);
        sortByValues[Constant.NAME_DECREASING]=getString(R.string.sortZA);
        sortByValues[Constant.DATE_ADDED]=getString(R.string.dateAdded);
        // Must run after the array is filled, since it shows the label for the saved sort mode.
        sortBy.setText(sortByValues[Constant.videoSortBy]);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    protected void onStop() {
        // State is written before the superclass stops the activity, so leaving the screen keeps
        // the latest sort, view mode and resume video.
        saveData();
        System.gc();
        super.onStop();
    }

    public void saveData ()
    {
        SharedPreferences sharedPreferences=PreferenceManager.getDefaultSharedPreferences(this);
        // Each value goes through its own editor and apply call rather than one shared commit.
        sharedPreferences.edit().putInt("videoSortBy",Constant.videoSortBy).apply();
        sharedPreferences.edit().putBoolean("videoGriView",Constant.videoGridView).apply();
        sharedPreferences.edit().putLong("resumeVideoPos",resumeVideoPosition).apply();
        sharedPreferences.edit().putLong("expandObjectOffset",Constant.lastAudioOffset).apply();
        // Writing NoData when there is no resume video lets dataInitializing skip the path lookup
        // on the next launch.
        if(Constant.videoExpandObject!=null)
            sharedPreferences.edit().putString("vResumeObjectPath",Constant.videoExpandObject.getData()).apply();
        else
            sharedPreferences.edit().putString("vResumeObjectPath","NoData").apply();
    }
}
