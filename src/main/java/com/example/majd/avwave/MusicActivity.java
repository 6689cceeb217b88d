/*
 * Runs the audio screen: it lists device audio from the media store in three tabs (tracks,
 * favorites, playlists) on one shared ListView, drives the shared player Constant.mp, and holds
 * audio focus while playing. onCreate asks for storage permission and, once it is granted, loads
 * saved playlists and favorites, scans the media store, restores the last played track and wires
 * every button, tab and swipe. All playback and list state lives in static Constant fields shared
 * with the playlist, expand, selection and video activities, so flags such as isAudioPlay,
 * isAudioStopOn, tabType and startSongFrom must be kept in step by each handler. Favorites are
 * stored as indexes into Constant.tracksArray, and Constant.favoriteArray is filled from them only
 * while the favorites tab shows or while a save or sort needs the objects. State is written to
 * SharedPreferences in onStop and read back in preferenceDataLoading on the next create.
 */
package com.example.majd.avwave;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.majd.avwave.MediaPlayer.MediaPlay;
import com.example.majd.avwave.SaveLoadDirectory.LoadData;
import com.example.majd.avwave.SaveLoadDirectory.SaveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

public class MusicActivity extends AppCompatActivity
{
	/**
	 * True until the playlist tab has placed the new and edit buttons for the current orientation;
	 * a rotation made on another tab sets it again so the next visit to the playlist tab re-places
	 * them.
	 */
	private boolean ConfigurationChanged = true;
	/**
	 * Both adapters wrap static Constant lists, so any change to those lists shows only after
	 * notifyDataSetChanged on the adapter of the visible tab.
	 */
	private AudioAdapter tracksAdapter, favoriteAdapter;
	private AddtoAdapter playlistAdapter;
	/**
	 * These views are static so the static playListPopupWindow can click playlistRemoteRefresh,
	 * and so other code can reach the player bar; each onCreate with permission binds them again.
	 */
	static TextView playAndInfoText;
	static ImageButton playPause, scrollButton;
	static TextView playlistRemoteRefresh, tracks, favoriteRemoteRefresh;
	private View favoriteLine;
	/**
	 * All three fields are bound to the same R.id.tracks_listView, so a tab switch swaps the
	 * adapter and the click, long-click and touch listeners on that one ListView.
	 */
	private ListView tracksList, playlistList, favoriteList;
	// isAudioStopOn is static so it keeps its state between activity instances.
	static boolean isAudioStopOn = false;
	private int scrollPosition = 1;	// 0 = up ,1 = okay ,2 = down .
	private TextView emptyText;
	private ImageButton stop, addButton, playNext, playPrevious;
	private Toolbar toolbar;
	private AudioManager RingManger, AlarmManger, MusicManger, NotificationManger;
	private AudioManager.OnAudioFocusChangeListener AudioFocusListener;
	private Button playAll, sortBy, newButton, editButton;
	private boolean isAddButtonActive = false;
	private short MOVE_NEXT = 1;	// Using in playNextBackAdapt();
	private short MOVE_BACK = -1;	// Using in playNextBackAdapt();
	/**
	 * Path and offset of the last played track, read in preferenceDataLoading and used once by
	 * dataInitializing to load that track into the player without starting it.
	 */
	private String expandObjectPath = null;
	private long expandObjectOffset = 0;
	/**
	 * True while this activity does not hold audio focus; StartAudioFocusManagement only sends
	 * requests while it is true, so repeated starts don't request focus again.
	 */
	private boolean audioFocusLoss = true;
	private final static int MY_PERMISSION_REQUEST = 1;
	/**
	 * Indexed by the sort constants NAME_ACCREASING, NAME_DECREASING and DATE_ADDED, so those
	 * constants must lie in 0..2.
	 */
	private String[] sortByValues = new String[3];

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Runs before the layout is set because the sort values and saved track path it reads are
		// used below, and it must precede loadAppData and dataInitializing.
		preferenceDataLoading();
		setContentView(R.layout.activity_music);

		toolbar = (Toolbar) findViewById(R.id.toolbar_main);
		setSupportActionBar(toolbar);

		// Runtime Permission
		// check if we have permission.
		if (ContextCompat.checkSelfPermission(this , Manifest.permission.READ_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED)
		{
			// Check if we need to ask with explanation.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this , Manifest.permission.READ_EXTERNAL_STORAGE))
			{
				// Both branches request the same permission; READ is asked first and WRITE only
				// once READ is granted, and each grant recreates the activity, so the second
				// request happens on the next onCreate.
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE} , MY_PERMISSION_REQUEST);
			}

			else
			{
				// we just need to ask.
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE} , MY_PERMISSION_REQUEST);
			}
		}
		else if(ContextCompat.checkSelfPermission(MusicActivity.this , Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			// same as the READ_EXTERNAL_STORAGE.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this , Manifest.permission.WRITE_EXTERNAL_STORAGE))
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE} , MY_PERMISSION_REQUEST);
			else
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE} , MY_PERMISSION_REQUEST);
		}

		else // if we have the permission , create a list and message .
		{
			// data loading.
			if (Constant.isFirstAudioLaunch)
			{
				// Fills playlists and favorites before loadAudio runs, so the scan can match each
				// track against them; guarded so it runs once per process, not on every recreate.
				loadAppData();
			}

			// the List Views.
			tracksList = (ListView) findViewById(R.id.tracks_listView);
			playPause = (ImageButton) findViewById(R.id.play_action);
			favoriteRemoteRefresh = (TextView) findViewById(R.id.favorite_tab);
			playlistRemoteRefresh = (TextView) findViewById(R.id.playlist_tab);
			playAndInfoText = (TextView) findViewById(R.id.playAndInfo_textView);
			emptyText = (TextView) findViewById(R.id.empty_text);

			// the tab text.
			tracks = (TextView) findViewById(R.id.tracks_tab);

			// the rest Lists var.
			favoriteList = (ListView) findViewById(R.id.tracks_listView);
			// favoriteList and playlistList point at the tracks ListView, so every list call below
			// acts on the one visible list.
			playlistList = (ListView) findViewById(R.id.tracks_listView);


			// The adapters are built before dataInitializing because that method sets
			// tracksAdapter on tracksList.
			tracksAdapter = new AudioAdapter(this, Constant.tracksArray);
			favoriteAdapter = new AudioAdapter(this, Constant.favoriteArray);
			playlistAdapter = new AddtoAdapter(this, Constant.playlistArray);

			favoriteLine = findViewById(R.id.favorite_line);

			scrollButton = (ImageButton) findViewById(R.id.scrollToNowPlay);

			addButton = (ImageButton) findViewById(R.id.playlist_add_button);

			newButton = (Button) findViewById(R.id.playlist_new_button);
			editButton = (Button) findViewById(R.id.playlist_edit_button);

			stop = (ImageButton) findViewById(R.id.stop_action);

			playNext = (ImageButton) findViewById(R.id.playlist_right_action);
			playPrevious = (ImageButton) findViewById(R.id.playlist_left_action);

			sortBy = (Button) findViewById(R.id.sortBy_textBox);

			playAll = (Button) findViewById(R.id.playAll_textBox);

			// Initialize data.
			if (Constant.isFirstAudioLaunch)
			{
				// Needs tracksList and tracksAdapter already bound; it scans media, applies the
				// saved sort orders and restores the last track into the player.
				dataInitializing();
				Constant.isFirstAudioLaunch = false;
			}

			// sort by values init
			sortByInit();

			// adapter & view init.
			loadObjectData();
			// One empty view serves all three adapters; the playlist tab recolors it white and
			// checkPreviousTabPlaylist restores its color.
			tracksAdapter.setEmptyView(emptyText);
			favoriteAdapter.setEmptyView(emptyText);
			playlistAdapter.setEmptyView(emptyText);

			// Scroll view.
			Constant.playAndInfoTextScroll(this , R.id.playAndInfo_textView);

			// Media focus Manger.
			AudioFocusListenerInit();
			// The listener must exist before StartAudioFocusManagement, which passes it to the
			// managers; focus is taken here only when a track is still playing from an earlier
			// instance.
			AudioFocusMangersInit();
			if (Constant.isAudioPlay)
				StartAudioFocusManagement();

			// Click Listeners
			final AdapterView.OnItemClickListener audioListener = new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
				{
					// Position i is within the list shown by the current tab, so from the
					// favorites tab it indexes favoriteArray and not tracksArray, yet it is stored
					// as the play position either way.
					Music item = (Music) adapterView.getItemAtPosition(i);
					playAndInfoText.setText(item.getName());
					playPause.setImageResource(R.mipmap.pause_ico);

					TextView nameView = (TextView) view.findViewById(R.id.textName);
					TextView infoView = (TextView) view.findViewById(R.id.textInfo);

					// Colors the tapped row at once; the notify below then redraws the list so the
					// previously playing row returns to its normal color.
					nameView.setTextColor(adapterView.getContext().getResources().getColor(R.color.tabsChangeColor));
					infoView.setTextColor(adapterView.getResources().getColor(R.color.tabsChangeColor));

					// Because all lists read from Constant.tracksArray i have to do that.
					if (Constant.tabType == Constant.TRACKS_TAB)
						tracksAdapter.notifyDataSetChanged();

					else if (Constant.tabType == Constant.FAVORITE_TAB)
						favoriteAdapter.notifyDataSetChanged();

					scrollButton.clearAnimation();
					scrollButton.setVisibility(View.GONE);

					Constant.isAudioPlay = true;
					// Save It.
					Constant.currentPosition = i;
					Constant.currentObject = item;

					// audioExpand Object.
					Constant.audioExpandObject = item;
					Constant.audioExpandPosition = i;
					// Clearing isPlayAll makes the finish callback stop or repeat this track
					// instead of moving to the next one.
					Constant.isPlayAll = false;

					Constant.mp.setDataSource(item.getData());
					Constant.mp.stop();
					Constant.mp.release();
					// trackFinishListener is set before play so the new source keeps the listener.
					trackFinishListener();
					Constant.mp.play();

					StartAudioFocusManagement();

					// With startSongFrom 1, next and previous walk Constant.tracksArray even when
					// the track was tapped in the favorites tab.
					Constant.startSongFrom = 1;// 1 = tracks , 0 = playlist

					// change image button
					stop.setImageResource(R.mipmap.stop_ico);
					// Marks the player as started so the stop button works and a later play press
					// calls resume instead of play.
					isAudioStopOn = true;
				}
			};

			final AdapterView.OnItemClickListener playlistListener = new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
				{
					// i = my position in the actual list.
					Constant.playlistIndex = i;

					Intent intent = new Intent(MusicActivity.this , PlaylistActivity.class);
					startActivity(intent);
					// Focus is abandoned while the playlist screen is open; onResume sees
					// playlistIndex set and requests it again on return.
					StopAudioFocusManagement();
				}
			};

			final AdapterView.OnItemLongClickListener tracksLongListener = new AdapterView.OnItemLongClickListener()
			{
				@Override
				public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l)
				{
					// Passes the pressed row and its offset from the top visible row to
					// AudioSelectionActivity, e.g. row 12 with row 8 first visible gives a
					// distance of 4.
					Constant.scrollToItem = i;
					Constant.scrollDistance = (short) (i - tracksList.getFirstVisiblePosition());
					Intent intent = new Intent(MusicActivity.this , AudioSelectionActivity.class);
					startActivity(intent);
					// Zero animation ids turn off the activity transition so the selection screen
					// appears in place.
					overridePendingTransition(0,0);
					return true;
				}
			};

			// Swipes mirror the tab order playlist, tracks, favorites: right from tracks opens
			// playlists, left opens favorites.
			OnSwipeTouchListener tracksSwipe = new OnSwipeTouchListener(this)
			{
				@Override
				public void onSwipeRight()
				{
					playlistRemoteRefresh.performClick();
				}

				@Override
				public void onSwipeLeft()
				{
					favoriteRemoteRefresh.performClick();
				}
			};

			OnSwipeTouchListener favoriteSwipe = new OnSwipeTouchListener(this)
			{
				@Override
				public void onSwipeRight()
				{
					tracks.performClick();
				}
			};

			OnSwipeTouchListener playlistSwipe = new OnSwipeTouchListener(this)
			{
				@Override
				public void onSwipeLeft()
				{
					tracks.performClick();
				}
			};

			tracks.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// Listeners are set on every click because the other tabs replace them on the
					// shared ListView.
					tracksList.setOnItemClickListener(audioListener);
					tracksList.setOnItemLongClickListener(tracksLongListener);

					if (Constant.tabType != Constant.TRACKS_TAB)
					{
						// Adapter, label and line animation change only when arriving from another
						// tab; a click on the current tab just refreshes the list.
						sortBy.setText(sortByValues[Constant.tracksSortBy]);

						// Animator, color change.
						tabsLineAnimator(Constant.tabType, Constant.TRACKS_TAB);
						adaptTabsColor(Constant.TRACKS_TAB);

						tracksList.setAdapter(tracksAdapter);
					}

					tracksAdapter.notifyDataSetChanged();
					// Must run before tabType changes, since it checks whether the tab being left
					// is the playlist tab.
					checkPreviousTabPlaylist();

					if (Constant.tabType == Constant.FAVORITE_TAB)
					{
						// Leaving favorites empties the objects list; favoriteArrayIndex still
						// holds the favorites and rebuilds it on the next visit.
						Constant.favoriteArray.clear();	// cause when i enter to next tab its going to be duplicate
					}

					tracksList.setOnTouchListener(tracksSwipe);

					Constant.tabType = Constant.TRACKS_TAB;
				}
			});
			// Inti.
			tracks.performClick();

			favoriteRemoteRefresh.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					favoriteList.setOnItemClickListener(audioListener);
					// Long press selection is only offered on the tracks tab.
					favoriteList.setOnItemLongClickListener(null);

					if (Constant.tabType != Constant.FAVORITE_TAB)
					{
						sortBy.setText(sortByValues[Constant.favoriteSortBy]);

						// Animator, color change.
						tabsLineAnimator(Constant.tabType, Constant.FAVORITE_TAB);
						adaptTabsColor(Constant.FAVORITE_TAB);

						// update my array that are favorite.
						for (int i = 0; i < Constant.favoriteArrayIndex.size(); i++)
						{
							// Each stored index points into tracksArray; e.g. indexes [4, 1] give
							// favoriteArray [track 4, track 1], in the order the favorite sort
							// left them.
							Constant.favoriteArray.add(Constant.tracksArray.get(Constant.favoriteArrayIndex.get(i)));
						}

						favoriteList.setAdapter(favoriteAdapter);

						scrollButton.clearAnimation();
						scrollButton.setVisibility(View.GONE);
						// The scroll-to-playing arrow is only used on the tracks tab, so it is
						// hidden and its state reset to visible.
						scrollPosition = 1;
					}

					checkPreviousTabPlaylist();
					favoriteList.setOnTouchListener(favoriteSwipe);
					favoriteAdapter.notifyDataSetChanged();

					Constant.tabType = Constant.FAVORITE_TAB;
				}
			});

			playlistRemoteRefresh.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// Clears the tracks long-click listener left on the shared ListView before the
					// playlist tab uses it.
					playlistList.setOnItemLongClickListener(null);	// Removing Earlier Listener if on.

					if (Constant.tabType != Constant.PLAYLIST_TAB)
					{
						sortBy.setText(sortByValues[Constant.playlistSortBy]);

						if (ConfigurationChanged == true)
						{
							ConfigurationChanged = false;
							// Positions the new and edit buttons for the orientation on the first
							// playlist visit and after a rotation elsewhere.
							new_edit_rotate_adaption();
						}

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)	// because the button wont change color.
							addButton.setBackground(getDrawable(R.drawable.round_button));

						// Animator, color change.
						tabsLineAnimator(Constant.tabType, Constant.PLAYLIST_TAB);
						adaptTabsColor(Constant.PLAYLIST_TAB);

						playlistList.setAdapter(playlistAdapter);
						scrollButton.clearAnimation();
						scrollButton.setVisibility(View.GONE);
						scrollPosition = 1;
					}

							/* Empty View */
					Button playAll = (Button) findViewById(R.id.playAll_textBox);
					// A local lookup of the same button as the playAll field; play all has no
					// meaning for the playlist list, so it is hidden here and shown again by
					// checkPreviousTabPlaylist.
					playAll.setVisibility(View.GONE);

					emptyText.setTextColor(Color.WHITE);

					LinearLayout mainLayout = (LinearLayout) findViewById(R.id.music_activity_main_layout);
					mainLayout.setBackgroundColor(getResources().getColor(R.color.extraFeaturesColor));

					addButton.setVisibility(View.VISIBLE);	/* showing the floating add button */
					playlistAdapter.notifyDataSetChanged();
					playlistList.setOnTouchListener(playlistSwipe);
					playlistList.setOnItemLongClickListener(null);

					//setting up list
					playlistList.setOnItemClickListener(playlistListener);

					if (Constant.tabType == Constant.FAVORITE_TAB)
						Constant.favoriteArray.clear(); // cause when i enter to next tab its going to be duplicate.

					Constant.tabType = Constant.PLAYLIST_TAB;
				}
			});

			addButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// get animation.
					Animation rotateIn = AnimationUtils.loadAnimation(MusicActivity.this , R.anim.rotate2_anim);
					Animation rotateOut = AnimationUtils.loadAnimation(MusicActivity.this , R.anim.rotate2_exit_anim);
					// Cancels a running rotation so the new one starts from the button's rest
					// position.
					addButton.clearAnimation();

					// animation part.
					if (isAddButtonActive == false)
					{
						addButton.startAnimation(rotateIn);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)	// because the button wont change color.
							addButton.setBackground(getDrawable(R.drawable.round_button_red));
					}

					else
					{
						addButton.startAnimation(rotateOut);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
						{
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)	// because the button wont change color.
								addButton.setBackground(getDrawable(R.drawable.round_button));
						}
					}

					// Reads isAddButtonActive before the toggle below, so false means the new and
					// edit buttons are being shown.
					new_edit_animator();

					// changing the boolean value .
					isAddButtonActive = !isAddButtonActive;
				}
			});

			newButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					if (Constant.playlistArray.size() >= Constant.maxNoOfPlaylist)
						Toast.makeText(MusicActivity.this, getString(R.string.maximumNoOfPlaylists), Toast.LENGTH_SHORT).show();
					else
					{
						// Passes true for add mode; the dialog also accepts false for renaming.
						playListPopupWindow(MusicActivity.this, true);
					}
				}
			});
			editButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// The edit screen needs at least one playlist; with none only a notice is
					// shown.
					if (Constant.playlistArray.size() == 0)
						Toast.makeText(MusicActivity.this, getString(R.string.noPlaylistToEdit), Toast.LENGTH_SHORT).show();

					else // Move to PlaylistRemove Activity
					{
						Intent intent = new Intent(MusicActivity.this, PlaylistRemove.class);
						startActivity(intent);
					}
				}
			});
			sortBy.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					applySortBy();
				}
			});
			playPause.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// i cant set while Nothing is on the player.
					if (Constant.audioExpandObject != null)
					{
						// With isAudioStopOn false the player was stopped or never started, so
						// play starts from the beginning; otherwise resume continues from the
						// pause point.
						if (!Constant.isAudioPlay)
						{
							playPause.setImageResource(R.mipmap.pause_ico);
							stop.setImageResource(R.mipmap.stop_ico);

							if (isAudioStopOn == false)
								Constant.mp.play();
							else
								Constant.mp.resume();// last pause

							StartAudioFocusManagement();
						}
						else
						{
							playPause.setImageResource(R.mipmap.play_ico);
							Constant.mp.pause();
						}

						// Toggles the play state; isAudioStopOn is set in both branches so the
						// stop button is active after any press.
						Constant.isAudioPlay = !Constant.isAudioPlay;
						isAudioStopOn = true;
					}
				}
			});

			LinearLayout layout = (LinearLayout) findViewById(R.id.playAndInfo_layout);
			layout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// i cant move while Nothing is on the player.
					if (Constant.audioExpandObject != null)
					{
						// Focus is dropped while the expand screen is open and taken again in
						// onResume when audioExpandMode is set.
						StopAudioFocusManagement();
						Intent intent = new Intent(MusicActivity.this , AudioExpandActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.fillin_anim, R.anim.fillin_exit_anim);
					}
				}
			});

			tracksList.setOnScrollListener(new AbsListView.OnScrollListener()
			{
				@Override
				public void onScrollStateChanged(AbsListView absListView, int i)
				{
					// Checks only when the scroll state changes, not on every scrolled pixel.
					scrollToNowPlayingChecker();
				}

				@Override
				public void onScroll(AbsListView absListView, int i, int i1, int i2)
				{
				}
			});

			scrollButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					try
					{
						// Looks up the track by object identity; any exception from the scroll is
						// ignored.
						int pos = Constant.tracksArray.indexOf(Constant.audioExpandObject);
						tracksList.smoothScrollToPosition(pos);
					}
					catch (Exception e)
					{
					}
				}
			});
			stop.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// nothing to stop while nothing is on the player.
					if (Constant.audioExpandObject != null && isAudioStopOn)
					{
						// Runs only after a start; the grey icon and cleared isAudioStopOn make
						// the next play press call play instead of resume.
						stop.setImageResource(R.mipmap.stop_ico_g);

						Constant.mp.stop();
						Constant.mp.release();

						playPause.setImageResource(R.mipmap.play_ico);
						Constant.isAudioPlay = false;

						isAudioStopOn = false;
					}
				}
			});
			playNext.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					if (Constant.audioExpandObject != null)
					{
						// playNextBackAdapt picks the new track and releases the old one;
						// playNextBackDataManegment loads it and starts it only if audio was
						// playing.
						playNextBackAdapt(MOVE_NEXT); // MOVE_NEXT = 1
						playNextBackDataManegment();
					}
				}
			});

			playPrevious.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					if (Constant.audioExpandObject != null)
					{
						playNextBackAdapt(MOVE_BACK); // MOVE_BACK = -1
						playNextBackDataManegment();
					}
				}
			});
			playAll.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					if (Constant.tracksArray.size() != 0)
					{
						Constant.mp.stop();
						Constant.mp.release();

						// Always starts from the first row of tracksArray, in its current sort
						// order, and isPlayAll makes each finished track advance through playNext.
						Constant.audioExpandObject = Constant.tracksArray.get(0);
						Constant.audioExpandPosition = 0;
						Constant.isPlayAll = true;

						Constant.mp.setDataSource(Constant.audioExpandObject.getData());
						Constant.mp.play();

						tracksAdapter.notifyDataSetChanged();

						playAndInfoText.setText(Constant.audioExpandObject.getName());
						Constant.isAudioPlay = true;
						Constant.startSongFrom = 1;

						playPause.setImageResource(R.mipmap.pause_ico);
						isAudioStopOn = true;
						stop.setImageResource(R.mipmap.stop_ico);

						// Set after play; the callback reads isPlayAll to decide whether to
						// advance.
						trackFinishListener();
					}
				}
			});
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// refresh the current list and the player controls.
		try
		{
			// The lists and player state may have been changed by another activity, so the visible
			// adapter and the control icons are refreshed; the try absorbs errors when views were
			// never bound.
			if (Constant.tabType == Constant.PLAYLIST_TAB)
				playlistAdapter.notifyDataSetChanged();
			else if (Constant.tabType == Constant.FAVORITE_TAB)
				favoriteAdapter.notifyDataSetChanged();
			else
				tracksAdapter.notifyDataSetChanged();

			if (isAudioStopOn)
				stop.setImageResource(R.mipmap.stop_ico);

			if (Constant.isAudioPlay)
				playPause.setImageResource(R.mipmap.pause_ico);
			else
				playPause.setImageResource(R.mipmap.play_ico);

			if (Constant.audioExpandObject != null)
				playAndInfoText.setText(Constant.audioExpandObject.getName());
		}
		catch (Exception e)
		{
		}

		try
		{
			// The finish callback clicks this instance's stop and next buttons, so it is bound
			// again to point at this activity.
			if (Constant.isAudioPlay)
				trackFinishListener();
		}
		catch (Exception e)
		{

		}
		// this activity stays alive while AudioExpandActivity or PlaylistActivity is open, so the focus is restarted here when coming back.
		if ((Constant.audioExpandMode) || (Constant.playlistIndex != Constant.NO_OPENED_PLAYLIST))
		{
			Constant.audioExpandMode = false;
			Constant.playlistIndex = Constant.NO_OPENED_PLAYLIST;
			audioFocusLoss = true;

			if (Constant.isAudioPlay)
				StartAudioFocusManagement();
		}

		// coming back from the video activity.
		if (Constant.backFromVideo)
		{
			if(Constant.audioExpandObject != null)
			{
				// Rebuilds the player from the last audio track and the offset saved when
				// switching to video, without starting playback.
				Constant.mp.release();
				Constant.mp.setDataSource(Constant.audioExpandObject.getData());
				Constant.mp.setOffset(Constant.lastAudioOffset);
				Constant.mp.setFormat(Constant.audioExpandObject.getFormat());
				trackFinishListener();
				// A non-zero offset marks the track as started, so play resumes from that offset
				// instead of the beginning.
				if (Constant.lastAudioOffset != 0)
				{
					isAudioStopOn = true;
					stop.setImageResource(R.mipmap.stop_ico);
				}
			}

			Constant.backFromVideo = false;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		try
		{
			adaptLineConfigurationChanges();

			if (Constant.tabType == Constant.TRACKS_TAB)
			{
				// Setting the adapter again rebuilds the rows for the new orientation, and the
				// first visible row is restored so the list does not jump to the top.
				int position = tracksList.getFirstVisiblePosition();
				tracksList.setAdapter(tracksAdapter);
				tracksList.setSelection(position);
			}
			else if (Constant.tabType == Constant.PLAYLIST_TAB )
			{
				int position = playlistList.getFirstVisiblePosition();
				playlistList.setAdapter(playlistAdapter);
				playlistList.setSelection(position);
				// On the playlist tab the new and edit buttons are re-placed at once; on other
				// tabs the flag below defers that to the next visit.
				new_edit_rotate_adaption();
			}
			if (Constant.tabType == Constant.FAVORITE_TAB)
			{
				int position =  favoriteList.getFirstVisiblePosition();
				favoriteList.setAdapter(favoriteAdapter);
				favoriteList.setSelection(position);
			}

			try
			{
				// Throws when no popup has been shown; the exception is ignored.
				Constant.popupMenu.dismiss(); // dismiss an open popup menu on rotate.
			}
			catch (Exception e)
			{
			}

			if (Constant.tabType != Constant.PLAYLIST_TAB)
				ConfigurationChanged = true; // we use it if im entering to the playlist tab , then adjust the animations on rotate.
		}
		catch (Exception e)
		{
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.options_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{

			case R.id.menuSearch:
				Intent intent = new Intent(this , SearchActivity.class);
				startActivity(intent);
				break;
			case R.id.menuRefresh:
				applyRefreshAudio();
				break;
			case R.id.menuFavoriteClear:
				if(Constant.favoriteArrayIndex.size() != 0)
					favoriteClearPopupWindow(this);
				else
					Toast.makeText(this, getString(R.string.favoriteIsEmpty), Toast.LENGTH_SHORT).show();
				break;
			case R.id.menuTimer:
				// Pauses playback before the timer screen opens, through the play button so icon
				// and state stay in step.
				if (Constant.isAudioPlay)
					playPause.performClick();
				Intent timerIntent = new Intent(this , TimerSelection.class);
				startActivity(timerIntent);
				overridePendingTransition(0,0);
				break;
			case R.id.menuAudio:
				break;
			case R.id.menuVideo:
				// Order matters: focus is dropped, finish pauses unless background play is on, and
				// the offset is read before stop.performClick stops and releases the player. The
				// saved offset is getCurrentMilliTime divided by 1000, which onResume passes to
				// setOffset on return.
				StopAudioFocusManagement();
				finish();
				Constant.isAudio = false;
				Constant.lastAudioOffset = (int) (Constant.mp.getCurrentMilliTime()/1000);
				stop.performClick();
				Intent videoIntent = new Intent(this , VideoActivity.class);
				startActivity(videoIntent);
				break;
			case R.id.menuSettings:
				Intent settingsIntent = new Intent(this , SettingsActivity.class);
				startActivity(settingsIntent);
				break;
			case R.id.menuExit:
				finish();
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem favoriteClear = menu.findItem(R.id.menuFavoriteClear);
		MenuItem menuTimer = menu.findItem(R.id.menuTimer);
		MenuItem audioItem = menu.findItem(R.id.menuAudio);
		// This screen is the audio screen, so its own menu entry is hidden.
		audioItem.setVisible(false);
		// Clearing favorites is offered only on the favorites tab, where favoriteArray is filled
		// and the clear dialog can animate that list.
		if(Constant.tabType == Constant.FAVORITE_TAB)
			favoriteClear.setVisible(true);
		else
			favoriteClear.setVisible(false);

		if (Constant.tabType != Constant.PLAYLIST_TAB)
			menuTimer.setVisible(true);
		else
			menuTimer.setVisible(false);

		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		switch (requestCode) {
			case MY_PERMISSION_REQUEST:
				// An empty result array means the request was cancelled, and neither branch acts;
				// a grant recreates the activity so onCreate takes the permission branch.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Toast.makeText(this, getResources().getString(R.string.welcomToAvPlayer), Toast.LENGTH_LONG).show();
					recreate(); // runs onCreate() again with the permission.
				}
				else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
					// permission denied.
					finish();
				}
			break;

			default:
				break;
		}
	}

	@Override
	public void onBackPressed()
	{
		// The default back handling finishes the activity, which runs this class's finish and
		// pauses unless background play is on.
		super.onBackPressed();
		StopAudioFocusManagement();
	}

	@Override
	public void finish()
	{
		super.finish();
		// Unless background play is enabled, leaving this activity pauses the shared player and
		// records that audio is no longer playing.
		if (!Constant.musicInBackground)
		{
			Constant.mp.pause();
			Constant.isAudioPlay = false;
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onStop()
	{
		// Runs on every stop, including while another activity covers this one, so playlists,
		// favorites, sort orders and the last track are saved often.
		saveAppData();
		saveAudioExpandObject();
		super.onStop();
	}

	/*
		   Saving Functions
		*/
	private void saveAppData()
	{
		SaveData.savePlaylistData();

		// Outside the favorites tab favoriteArray is empty, so it is filled from the indexes for
		// saveFavoriteData and emptied again after the save.
		if (Constant.tabType != Constant.FAVORITE_TAB)
		{
			if(Constant.favoriteArrayIndex.size() != 0)
			{
				for (int i = 0; i < Constant.favoriteArrayIndex.size(); i++)
				{
					Constant.favoriteArray.add(Constant.tracksArray.get(Constant.favoriteArrayIndex.get(i))); // in any other tab the favoriteArray is cleared, so it is filled here.
				}
			}
		}

		SaveData.saveFavoriteData();

		if (Constant.tabType != Constant.FAVORITE_TAB)
		{
			// clear the arraylist after using it as index generator.
			Constant.favoriteArray.clear();
		}

		SharedPreferences sharedPreferencesLast =  PreferenceManager.getDefaultSharedPreferences(this);

		// Each value gets its own editor and asynchronous apply; they are read back in
		// preferenceDataLoading under the same keys.
		sharedPreferencesLast.edit().putInt("tracksSortBy", Constant.tracksSortBy).apply();
		sharedPreferencesLast.edit().putInt("favoriteSortBy", Constant.favoriteSortBy).apply();
		sharedPreferencesLast.edit().putInt("playlistSortBy", Constant.playlistSortBy).apply();
		sharedPreferencesLast.edit().putInt("spinnerExpandValue", Constant.spinnerExpandValue ).apply();
		sharedPreferencesLast.edit().putBoolean("isRandom", Constant.isRandom ).apply();
		sharedPreferencesLast.edit().putBoolean("isRepeat", Constant.isRepeat ).apply();

	}

	private void saveAudioExpandObject()
	{
		SharedPreferences sharedPreferencesLast =  PreferenceManager.getDefaultSharedPreferences(this);

		if(Constant.audioExpandObject != null)
		{
			sharedPreferencesLast.edit().putString("expandObjectPath", Constant.audioExpandObject.getData()).apply();
			// Stores getCurrentMilliTime divided by 1000 and cast to int; dataInitializing passes
			// this value back to setOffset.
			sharedPreferencesLast.edit().putLong("expandObjectOffset", (int) (Constant.mp.getCurrentMilliTime()/1000)).apply();
		}
		else
		{
			// With no current track the path is cleared, so the next create restores nothing.
			sharedPreferencesLast.edit().putString("expandObjectPath",  null).apply();
			sharedPreferencesLast.edit().putLong("expandObjectOffset",  0).apply();
		}
	}

	/*
		Loading Functions
	 */
	private void loadAppData()
	{
		// playlists first.
		LoadData.loadPlaylistData();
		// Loading favorites fills what loadAudio compares each scanned track against.
		LoadData.loadFavoriteData();
	}

	/*
	    Method Helpers.
	 */
	private void setTabChangeColor(int playlistColor, int tracksColor, int favoriteColor)
	{
		TextView playlistRemoteText = (TextView) findViewById(R.id.playlist_tab);
		// Each call sets all three tab labels, so exactly the colors passed show after it.
		playlistRemoteText.setTextColor(playlistColor);

		TextView tracksRemoteText = (TextView) findViewById(R.id.tracks_tab);
		tracksRemoteText.setTextColor(tracksColor);

		TextView favoriteRemoteText = (TextView) findViewById(R.id.favorite_tab);
		favoriteRemoteText.setTextColor(favoriteColor);
	}

	/**
	 * Sets only the tracks and favorites lines and leaves running animations untouched, for use
	 * while a slide starts.
	 */
	private void setLineChangeColor(int tracksColor, int favoriteColor)
	{
		View tracksLine = findViewById(R.id.tracks_line);
		tracksLine.setBackgroundColor(tracksColor);

		findViewById(R.id.favorite_line).setBackgroundColor(favoriteColor);
	}

	/**
	 * Clears the line animations before coloring, so it shows a static state such as after
	 * rotation.
	 */
	private void setLineChangeColor(int playlistColor, int tracksColor, int favoriteColor)
	{
		View playlistLine = findViewById(R.id.playlist_line);
		playlistLine.setBackgroundColor(playlistColor);

		View tracksLine = findViewById(R.id.tracks_line);
		tracksLine.clearAnimation();
		tracksLine.setBackgroundColor(tracksColor);

		View favoriteTabLine = findViewById(R.id.favorite_line);
		favoriteTabLine.clearAnimation();
		favoriteTabLine.setBackgroundColor(favoriteColor);
	}

	private void adaptLineConfigurationChanges()
	{
		// The line of the current tab gets the change color and the others the original color,
		// without animation.
		if (Constant.tabType == Constant.TRACKS_TAB)
			setLineChangeColor(getResources().getColor(R.color.tabsLineOriginalColor),  getResources().getColor(R.color.tabsLineChangeColor),  getResources().getColor(R.color.tabsLineOriginalColor));
		else if(Constant.tabType == Constant.FAVORITE_TAB)
			setLineChangeColor(getResources().getColor(R.color.tabsLineOriginalColor), getResources().getColor(R.color.tabsLineOriginalColor), getResources().getColor(R.color.tabsLineChangeColor));
		else if(Constant.tabType == Constant.PLAYLIST_TAB)
			setLineChangeColor(getResources().getColor(R.color.tabsLineChangeColor), getResources().getColor(R.color.tabsLineOriginalColor), getResources().getColor(R.color.tabsLineOriginalColor));
	}

	private void tabsLineAnimator(int from, int to)
	{
		View tracksLine = findViewById(R.id.tracks_line);
		View favoriteLine = findViewById(R.id.favorite_line);


		Animation animation;
		// Slides a line from the old tab toward the new one; the long animations cover playlist to
		// favorites, which skips over the tracks tab. From the favorites tab only the slide runs
		// and the colors are not changed.
		switch (from)
		{
			case Constant.PLAYLIST_TAB:
			{
				if(to == Constant.TRACKS_TAB)
				{
					animation = AnimationUtils.loadAnimation(MusicActivity.this, R.anim.line_slide_right);
					setLineChangeColor(getResources().getColor(R.color.tabsLineOriginalColor),  getResources().getColor(R.color.tabsLineChangeColor),  getResources().getColor(R.color.tabsLineOriginalColor));

					tracksLine.startAnimation(animation);
				}
				else // to == Constant.FAVORITE_TAB
				{
					animation = AnimationUtils.loadAnimation(MusicActivity.this, R.anim.line_slide_right_long);
					setLineChangeColor(getResources().getColor(R.color.tabsLineOriginalColor), getResources().getColor(R.color.tabsLineOriginalColor), getResources().getColor(R.color.tabsLineChangeColor));

					favoriteLine.startAnimation(animation);
				}
			}
			break;
			case Constant.TRACKS_TAB:
			{
				if(to == Constant.FAVORITE_TAB)
				{
					animation = AnimationUtils.loadAnimation(MusicActivity.this, R.anim.line_slide_right);
					tracksLine.clearAnimation();
					setLineChangeColor(getResources().getColor(R.color.tabsLineOriginalColor), getResources().getColor(R.color.tabsLineChangeColor));

					favoriteLine.startAnimation(animation);
				}
				else // to == Constant.PLAYLIST_TAB
				{
					animation = AnimationUtils.loadAnimation(MusicActivity.this, R.anim.line_slide_left);
					favoriteLine.clearAnimation();
					setLineChangeColor(getResources().getColor(R.color.tabsLineChangeColor), getResources().getColor(R.color.tabsLineOriginalColor));

					tracksLine.startAnimation(animation);
				}
			}
			break;
			case Constant.FAVORITE_TAB:
			{
				if(to == Constant.TRACKS_TAB)
				{
					animation = AnimationUtils.loadAnimation(MusicActivity.this, R.anim.line_slide_left);
					tracksLine.clearAnimation();

					favoriteLine.startAnimation(animation);
				}
				else // to == Constant.PLAYLIST_TAB
				{
					animation = AnimationUtils.loadAnimation(MusicActivity.this, R.anim.line_slide_left_long);
					tracksLine.clearAnimation();

					favoriteLine.startAnimation(animation);
				}
			}
			default:
				break;
		}
	}

	private void adaptTabsColor(int tab)
	{
		// The selected tab's label gets the highlight color and the other two white.
		if (tab == Constant.TRACKS_TAB)
			setTabChangeColor(Color.parseColor("#FFFFFF"), Color.parseColor("#4D5FFC"), Color.parseColor("#FFFFFF"));
		else if (tab == Constant.FAVORITE_TAB)
			setTabChangeColor(Color.parseColor("#FFFFFF"), Color.parseColor("#FFFFFF"), Color.parseColor("#4D5FFC"));
		else if (tab == Constant.PLAYLIST_TAB)
			setTabChangeColor(Color.parseColor("#4D5FFC"), Color.parseColor("#FFFFFF"), Color.parseColor("#FFFFFF"));
	}

	/*
	    Method that i Use In Tabs.
	 */
	public void favoriteClearPopupWindow(final Context context)
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		final View promptsView = inflater.inflate(R.layout.delete_clear_window,null);

		final TextView clearText = (TextView) promptsView.findViewById(R.id.delete_clear_textView);
		clearText.setText(getString(R.string.clearYourFavorite));

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

		alertDialogBuilder.setView(promptsView);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialogInterface, int i)
			{
				final ProgressDialog pd = new ProgressDialog(MusicActivity.this);
				pd.setMessage(getString(R.string.clearing));
				pd.setCancelable(false);
				pd.show();
				final Handler h = new Handler();
				// Taken before the list is emptied.
				final int delay = Constant.favoriteArray.size() * 20 + 1000;

				Constant.favoriteArray.clear();
				Constant.favoriteArrayIndex.clear();

				// The flag on each Music object drives the favorite state outside these lists, so
				// every track is reset as well as the two favorite lists.
				for (int j = 0; j < Constant.tracksArray.size(); j++)
				{
					if (Constant.tracksArray.get(j).getIsFavorite() == true)
						Constant.tracksArray.get(j).setIsFavorite(false);
				}

				final Animation slideDown = AnimationUtils.loadAnimation(context, R.anim.slide_down);

				h.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						pd.cancel();
						// Touch is blocked while the list slides away and released in the nested
						// runnable 1500 ms later, when the empty list is shown.
						getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
						favoriteList.startAnimation(slideDown);
						h.postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								favoriteList.clearAnimation();
								getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
								favoriteAdapter.notifyDataSetChanged();
								Toast.makeText(context, getString(R.string.favoriteCleared), Toast.LENGTH_SHORT).show();
							}
						}, 1500);
					}
				}, delay);// (Milliseconds)
			}
		});

		alertDialogBuilder.setNegativeButton(context.getString(R.string.cancel),  new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialogInterface, int i)
			{
				dialogInterface.cancel();
			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}


	/**
	 * Static so AddToActivity and other screens can open it; state true adds a playlist and false
	 * renames the one at Constant.playlistIndex.
	 */
	public static void playListPopupWindow(final Context context, final boolean state)
	{
		/*
			If the state = true its add
			Else = edit
		 */
		LayoutInflater inflater = LayoutInflater.from(context);
		final View promptsView = inflater.inflate(R.layout.playlist_window, null);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setView(promptsView);

		final EditText userInput = (EditText) promptsView.findViewById(R.id.palylist_window_editText);
		final TextView maxLength = (TextView) promptsView.findViewById(R.id.playlist_window_maxNameLength);

		AnimationUtils.loadAnimation(context, R.anim.rotate_anim);

		// for the maximum length of input.
		TextWatcher tW = new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
			{
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
			{
				// The notice shows when the name reaches the maximum length and hides when it drops
				// back below it.
				if (userInput.length() == Constant.maxLengthOfPlaylistName)
					maxLength.setVisibility(View.VISIBLE);

				else if (userInput.length() == Constant.maxLengthOfPlaylistName - 1)
					maxLength.setVisibility(View.GONE);
			}

			@Override
			public void afterTextChanged(Editable editable)
			{
			}
		};

		userInput.addTextChangedListener(tW);

		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialogInterface, int i)
			{
				// Names are trimmed, so a name of only spaces counts as empty, and the duplicate
				// check compares the trimmed text exactly, case included.
				String userModifiedInput = userInput.getText().toString().trim();

				dialogInterface.cancel();

				if (userModifiedInput.isEmpty())
				{
					Toast.makeText(context, context.getString(R.string.titleCantBeEmpty), Toast.LENGTH_SHORT).show();
				}

				else
				{
					boolean found = false;
					for (int j = 0; j < Constant.playlistArray.size(); j++)
					{
						if (userModifiedInput.equals(Constant.playlistArray.get(j).getPlayListName()))
						{
							Toast.makeText(context, context.getString(R.string.titleAlreadyInUse), Toast.LENGTH_SHORT).show();
							found = true;
						}
					}

					if (!found)
					{
						if (state)
						{
							Playlist playlist = new Playlist(userModifiedInput);
							Constant.playlistArray.add(playlist);
							// The Playlist tab's New button; Add to only shows the new playlist.
							if(Constant.tabType == Constant.PLAYLIST_TAB && context instanceof MusicActivity)
							{
								// Refreshes the playlist tab so the empty view gives way to the
								// new playlist.
								playlistRemoteRefresh.performClick();// For changing my empty view
								Constant.addingFromPlaylist = true ;
								// The sort moves the new playlist, so its index is looked up after
								// sorting and stored for AudioSelectionActivity.
								applyPlaylistSortBy();
								Constant.playlistIndex = Constant.playlistArray.indexOf(playlist);

								Handler h = new Handler();
								// The selection screen opens 150 ms later, after the tab refresh
								// above.
								h.postDelayed(new Runnable()
								{
									public void run()
									{
										Intent intent = new Intent(context , AudioSelectionActivity.class);
										context.startActivity(intent);
									}
								}, 150);// (Milliseconds)
							}
							else if (context instanceof AddToActivity)
								((AddToActivity) context).adapter.notifyDataSetChanged();
						}

						else // edit mode - rename
						{
							// Rename mode relies on Constant.playlistIndex being set by the screen
							// that opened the dialog; the duplicate check above still applies.
							Constant.playlistArray.get(Constant.playlistIndex).setPlayListName(userModifiedInput);
							Toast.makeText(context, context.getString(R.string.successfullyRenamed), Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});

		alertDialogBuilder.setNegativeButton(context.getString(R.string.cancel),  new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialogInterface, int i)
			{
				dialogInterface.cancel();
			}
		});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/*
	   Data init
	*/
	private void dataInitializing()
	{
		// The scan fills tracksArray and favoriteArrayIndex; the favorite objects loaded from
		// storage are no longer needed after it.
		loadAudio();
		// The loaded favourites were only needed by loadAudio to mark the tracks.
		Constant.favoriteArray.clear();

		// The media store query returns rows in title order, so a sort is only applied when the
		// saved order differs.
		if (Constant.tracksSortBy != Constant.NAME_ACCREASING)
			applyTracksSortBy();

		tracksList.setAdapter(tracksAdapter);

		// favoriteArrayIndex was built in scan order, so a non-default favorite sort reorders the
		// indexes here.
		if (Constant.favoriteSortBy != Constant.NAME_ACCREASING)
			applyFavoriteSorrtBy();


		// loading last saved object object.
		for (int i = 0; i < Constant.tracksArray.size(); i++)
		{
			// Matches the saved path against each scanned track; with no saved path or no match
			// the player is left without a source.
			if (Constant.tracksArray.get(i).getData().equals(expandObjectPath))
			{
				Constant.audioExpandObject = Constant.tracksArray.get(i);
				Constant.mp.setDataSource(expandObjectPath); // dont need to set source by Object.
				Constant.mp.setOffset(expandObjectOffset);
				Constant.mp.setFormat(Constant.audioExpandObject.getFormat()); // you cant format without dataSource.
				trackFinishListener();
				// A saved non-zero offset marks the track as started, so the first play press
				// resumes from it.
				if (expandObjectOffset != 0)
					isAudioStopOn = true;
				break;
			}
		}
	}

	private void loadAudio()
	{
		ContentResolver contentResolver = getContentResolver();
		Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		// Sorting by title in the query gives the default A to Z order without a separate sort.
		String SortOrder = MediaStore.Audio.Media.TITLE;
		Cursor cursor = contentResolver.query(uri, null, null, null, SortOrder);

		if (cursor != null && cursor.moveToFirst())
		{
			int songTitle = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
			int songArtist = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
			int songData = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
			int songSize = cursor.getColumnIndex(MediaStore.Audio.Media.SIZE);
			int songDuration = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
			int songDate = cursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED);
			int songAlbum = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
			int songFormat = cursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE);

			do
			{
				try
				{
					String format = cursor.getString(songFormat);
					String title = cursor.getString(songTitle);
					String artist = cursor.getString(songArtist);
					String data = cursor.getString(songData);
					long size = cursor.getLong(songSize);
					String album = cursor.getString(songAlbum);
					long date = cursor.getLong(songDate);
					long duration = cursor.getLong(songDuration);
					// Constant.convertDate turns the media store date value into the form Music
					// stores; an exception in these column reads drops the row.
					Music newAudioObject = new Music(title, data, duration, Constant.convertDate(date), artist, album , format, size);
					Constant.tracksArray.add(newAudioObject);

					// Checking if the object belongs to the favorites.
					if (Constant.favoriteArray.size() != 0)
					{
						if (contains(Constant.favoriteArray, newAudioObject) == true)
						{
							// The new track is the last element, so size - 1 is its index; e.g.
							// the 8th scanned track is stored as favorite index 7.
							Constant.tracksArray.get(Constant.tracksArray.size() - 1).setIsFavorite(true);
							Constant.favoriteArrayIndex.add(Constant.tracksArray.size() - 1);
						}
					}

					if (Constant.audioExpandObject != null)
					{
						// Replaces the restored current track with the freshly scanned object, so
						// later indexOf lookups in tracksArray, which match by identity, find it.
						if (Constant.audioExpandObject.equalsTo(newAudioObject))
							Constant.audioExpandObject = Constant.tracksArray.get(Constant.tracksArray.size() - 1);
					}

					// Update Data for the Url and position Reference.
					if (Constant.playlistArray.size() != 0)
					{
						for (int i = 0; i < Constant.playlistArray.size(); i++)
						{
							for (int j = 0; j < Constant.playlistArray.get(i).getPlayList().size(); j++)
							{
								if (Constant.playlistArray.get(i).getPlayList().get(j).equalsTo(newAudioObject))
								{
									// Playlist entries are swapped for the scanned objects for the
									// same reason, so identity lookups across playlists and tracks
									// agree.
									Constant.playlistArray.get(i).getPlayList().set(j, Constant.tracksArray.get(Constant.tracksArray.size() - 1));
								}
							}
						}
					}

				}
				catch (Exception e)
				{
				}

			} while (cursor.moveToNext());
		}
		if (cursor != null)
			cursor.close();
	}

	private void loadObjectData()
	{
		// Records that the audio screen is active; the video switch sets it false.
		Constant.isAudio = true;

		// The tracks label is shown first since onCreate always opens on the tracks tab.
		sortBy.setText(sortByValues[Constant.tracksSortBy]);

		// if i have a object , bring the playAndInfo fields with him name.
		if (Constant.audioExpandObject != null)
		{
			if (Constant.isAudioPlay)
				playPause.setImageResource(R.mipmap.pause_ico);

			playAndInfoText.setText(Constant.audioExpandObject.getName());

			if (isAudioStopOn)
				stop.setImageResource(R.mipmap.stop_ico);
		}

		tracksList.setAdapter(tracksAdapter);
	}

	private void checkPreviousTabPlaylist()
	{
		// Undoes the playlist tab's look when leaving it: text and background colors, play all
		// shown, and the add, new and edit buttons hidden with the add toggle reset.
		if (Constant.tabType == Constant.PLAYLIST_TAB)
		{
			LinearLayout mainLayout = (LinearLayout) findViewById(R.id.music_activity_main_layout);

			emptyText.setTextColor(getResources().getColor(R.color.emptyTextColor));
			mainLayout.setBackgroundColor(getResources().getColor(R.color.mainLayoutBackgroundColor));

			Button playall = (Button) findViewById(R.id.playAll_textBox);
			playall.setVisibility(View.VISIBLE);

			// hide the add, new and edit buttons
			isAddButtonActive = false;
			addButton.clearAnimation();
			newButton.clearAnimation();
			editButton.clearAnimation();

			addButton.setVisibility(View.INVISIBLE);
			newButton.setVisibility(View.INVISIBLE);
			editButton.setVisibility(View.INVISIBLE);
		}
	}

	private void applyRefreshAudio()
	{
		// Favorites are kept as indexes that the reload will invalidate, so the current favorite
		// objects are gathered first for loadAudio to match against.
		if (Constant.tabType != Constant.FAVORITE_TAB)
		{
			for (int i = 0; i < Constant.favoriteArrayIndex.size(); i++)
			{
				Constant.favoriteArray.add(Constant.tracksArray.get(Constant.favoriteArrayIndex.get(i)));
			}
		}

		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage(getString(R.string.loading));
		pd.setCancelable(false);
		pd.show();

		// The reload rebuilds tracks and favorite indexes from scratch; playlist entries and the
		// current track are re-pointed at the new objects inside loadAudio.
		Constant.tracksArray.clear();
		Constant.favoriteArrayIndex.clear();
		loadAudio();

		final Animation slideIn = AnimationUtils.loadAnimation(this, R.anim.slide_in);
		final LayoutAnimationController lac = new LayoutAnimationController(slideIn, 0.5f);
		final Toast toast = Toast.makeText(this, getString(R.string.refreshCompleted), Toast.LENGTH_SHORT);
		final Handler h = new Handler();

		// The list and the re-sort are updated after a fixed 3000 ms while the progress dialog
		// shows; only the tracks tab gets the slide-in animation and blocked touch.
		h.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				pd.cancel();
				if (Constant.tabType == Constant.TRACKS_TAB)
				{
					getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

					scrollButton.clearAnimation();
					scrollButton.setVisibility(View.GONE);
					scrollPosition = 1;

					tracksList.setLayoutAnimation(lac);
					tracksList.startLayoutAnimation();
					tracksList.setAdapter(tracksAdapter);
					tracksAdapter.notifyDataSetChanged();

					h.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
							toast.show();
						}
					}, 1300);

				} else
					toast.show();

				// loadAudio returns tracks in title order, so the stored sort is applied again
				// after a reload. The favorites are rebuilt in every order, so the favorites tab
				// shows the reloaded tracks and not the old objects.
				if (Constant.tracksSortBy != Constant.NAME_ACCREASING)
					applyTracksSortBy();

				// Refills favoriteArray from the new indexes, and it stays filled only when the
				// favorites tab is showing.
				applyFavoriteSorrtBy();
				if (Constant.tabType == Constant.FAVORITE_TAB)
					favoriteAdapter.notifyDataSetChanged();
			}
		}, 3000);

		// Runs at once, before the delayed task; the objects were only needed by loadAudio above.
		if (Constant.tabType != Constant.FAVORITE_TAB)
			Constant.favoriteArray.clear();
	}

	/**
	 * Compares with Music.equalsTo instead of equals, so a scanned object matches a saved one;
	 * each call scans the whole list.
	 */
	private static boolean contains(ArrayList<Music> arrayList, Music obj)
	{
		boolean found=false;
		for( int i=0; i<arrayList.size();i++)
		{
			if(arrayList.get(i).equalsTo(obj))
			{
				found=true;
				break;
			}
		}
		return found;
	}

	private void preferenceDataLoading()
	{
		try
		{
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			// Stored speed steps map to a factor: default 3 gives (3 + 7) / 10.0 = 1.0 and 0 gives
			// 0.7.
			Constant.playSpeed = (sharedPreferences.getInt("audio_playSpeed", 3) + 7) / 10.0;
			Constant.vPlaySpeed = (sharedPreferences.getInt("video_playSpeed" , 3) + 7 ) / 10.0;
			Constant.musicInBackground = sharedPreferences.getBoolean("play_in_background", false);
			Constant.edgeLighting  = sharedPreferences.getBoolean("edge_lighting" ,true);
			// Defaults to NAME_ACCREASING when nothing was saved.
			Constant.tracksSortBy = (byte)sharedPreferences.getInt("tracksSortBy", Constant.NAME_ACCREASING);
			Constant.favoriteSortBy = (byte)sharedPreferences.getInt("favoriteSortBy", Constant.NAME_ACCREASING);
			Constant.playlistSortBy = (byte)sharedPreferences.getInt("playlistSortBy", Constant.NAME_ACCREASING);
			// Any exception while reading stops the remaining reads and leaves their Constant
			// values as they were.
			Constant.spinnerExpandValue = (short)sharedPreferences.getInt("spinnerExpandValue",0);
			Constant.isRandom = sharedPreferences.getBoolean("isRandom" , false);
			Constant.isRepeat = sharedPreferences.getBoolean("isRepeat" , false);
			expandObjectPath = sharedPreferences.getString("expandObjectPath", null);
			expandObjectOffset = sharedPreferences.getLong("expandObjectOffset", 0);
			Constant.autoVideoPlayNext = sharedPreferences.getBoolean("video_auto_play", false);
			Constant.isVideoAutoRepeat = sharedPreferences.getBoolean("video_auto_repeat", false);
			Constant.videoSortBy = (byte) sharedPreferences.getInt("videoSortBy", Constant.NAME_ACCREASING);
			Constant.videoGridView = sharedPreferences.getBoolean("videoGriView", false);
			Constant.smartVideoScreenShoot = sharedPreferences.getBoolean("smart_screen_shot",true);
			Constant.videoInBackground = sharedPreferences.getBoolean("video_in_background" , false);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Static so other screens can move to the next or previous track; it only picks the track and
	 * releases the old one, and the caller must then load the new source.
	 */
	public static void playNextBackAdapt(int state) // state = MOVE_BACK/MOVE_NEXT.
	{
		Constant.mp.stop();
		Constant.mp.release();

		if (Constant.isRandom == false) // is Not Random
		{
			if (Constant.startSongFrom == 0) // 0 = playlist
			{
				// An emptied playlist falls back to the tracks list, and the tracks branch below
				// then moves from the current track.
				if (Constant.playlistArray.get(Constant.playListInPlay).getPlayList().size() == 0)
				{
					Constant.audioExpandObject = Constant.tracksArray.get(Constant.tracksArray.indexOf(Constant.audioExpandObject));
					Constant.startSongFrom = 1;
				}
				else
				{
					// the index is looked up again because the playlist may have changed since the song started.
					int index = Constant.playlistArray.get(Constant.playListInPlay).getPlayList().indexOf(Constant.audioExpandObject);

					// Steps within the list and wraps at the ends; with 5 entries, index 4 and +1
					// gives 5 - 4 - 1 = 0, and index 0 and -1 gives 5 - 0 - 1 = 4.
					if (index + state < Constant.playlistArray.get(Constant.playListInPlay).getPlayList().size() && index + state >= 0)
						index += state;
					else
						index = Constant.playlistArray.get(Constant.playListInPlay).getPlayList().size() - index - 1;

					Constant.audioExpandObject = Constant.playlistArray.get(Constant.playListInPlay).getPlayList().get(index);
					Constant.audioExpandPosition = index;
				}

			}

			// Not an else, so after the empty-playlist fallback sets startSongFrom to 1 this
			// branch also runs.
			if (Constant.startSongFrom == 1) // 1 = tracks
			{
				int index = Constant.tracksArray.indexOf(Constant.audioExpandObject);
				if (index + state < Constant.tracksArray.size() && index + state >= 0)
					index += state;
				else
					index = Constant.tracksArray.size() - index - 1;

				Constant.audioExpandObject = Constant.tracksArray.get(index);
				Constant.audioExpandPosition = index;
			}
		}

		else // isRandom == true
		{
			Random r = new Random();
			// An emptied playlist falls back to the track list, as without random.
			if (Constant.startSongFrom == 0 && Constant.playlistArray.get(Constant.playListInPlay).getPlayList().size() == 0)
				Constant.startSongFrom = 1;
			if (Constant.startSongFrom == 1) // song from tracks.
			{
				// Random mode may pick the current track again.
				int index = r.nextInt(Constant.tracksArray.size());
				Constant.audioExpandObject = Constant.tracksArray.get(index);
				Constant.audioExpandPosition = index;
			}
			else
			{
				int index = r.nextInt(Constant.playlistArray.get(Constant.playListInPlay).getPlayList().size());
				Constant.audioExpandObject = Constant.playlistArray.get(Constant.playListInPlay).getPlayList().get(index);
				Constant.audioExpandPosition  = index;
			}
		}
	}

	public void playNextBackDataManegment()
	{
		playAndInfoText.setText(Constant.audioExpandObject.getName());
		// Also sets the format, which the tap handler does not, so the player gets both source and
		// type before starting.
		Constant.mp.setDataSource(Constant.audioExpandObject.getData());
		Constant.mp.setFormat(Constant.audioExpandObject.getFormat());

		// When paused or stopped the new track is only loaded, and the next play press starts it.
		if (Constant.isAudioPlay)
			Constant.mp.play();
		// changing color of the before object
		if (Constant.tabType == Constant.TRACKS_TAB)
			tracksAdapter.notifyDataSetChanged();
		else if (Constant.tabType == Constant.FAVORITE_TAB)
			favoriteAdapter.notifyDataSetChanged();
	}

	private void new_edit_animator()
	{
		Animation newAnimation = null, editAnimation = null;
		if (isAddButtonActive == false)
		{
			// Each orientation has its own animations because the buttons sit above the add button
			// in portrait and beside it in landscape.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			{
				newAnimation = AnimationUtils.loadAnimation(this, R.anim.button_new_appear);
				editAnimation = AnimationUtils.loadAnimation(this, R.anim.button_edit_appear);

			}

			else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				newAnimation = AnimationUtils.loadAnimation(this, R.anim.button_new_appear_land);
				editAnimation = AnimationUtils.loadAnimation(this, R.anim.button_edit_appear_land);
			}
			newButton.setVisibility(View.VISIBLE);
			editButton.setVisibility(View.VISIBLE);
			newButton.startAnimation(newAnimation);
			editButton.startAnimation(editAnimation);
		}
		else
		{
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			{
				newAnimation = AnimationUtils.loadAnimation(this, R.anim.button_new_hide);
				editAnimation = AnimationUtils.loadAnimation(this, R.anim.button_edit_hide);
			}

			else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				newAnimation = AnimationUtils.loadAnimation(this, R.anim.button_new_hide_land);
				editAnimation = AnimationUtils.loadAnimation(this, R.anim.button_edit_hide_land);
			}
			// The buttons are made invisible right after their hide animation starts.
			newButton.startAnimation(newAnimation);
			editButton.startAnimation(editAnimation);
			newButton.setVisibility(View.INVISIBLE);
			editButton.setVisibility(View.INVISIBLE);
		}
	}

	private void new_edit_rotate_adaption()
	{
		RelativeLayout.LayoutParams newParams = new RelativeLayout.LayoutParams(addButton.getWidth(), addButton.getHeight());
		RelativeLayout.LayoutParams editParams = new RelativeLayout.LayoutParams(addButton.getWidth(), addButton.getHeight());

		// Converting dp to px.
		int margin1 = (int) (20 * getResources().getDisplayMetrics().density);
		int margin2 = (int) (30 * getResources().getDisplayMetrics().density);

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			newParams.setMargins(0, 0, margin2, margin1);
			editParams.setMargins(0, 0, margin2, margin1);

			// Landscape lines the buttons up left of the add button, edit next to it and new next
			// to edit; portrait stacks them above it in the same order.
			editParams.addRule(RelativeLayout.LEFT_OF, R.id.playlist_add_button);
			editParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			newParams.addRule(RelativeLayout.LEFT_OF, R.id.playlist_edit_button);
			newParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		}

		else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			newParams.setMargins(0, 0, margin1, margin2);
			editParams.setMargins(0, 0, margin1, margin2);

			editParams.addRule(RelativeLayout.ABOVE, R.id.playlist_add_button);
			editParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

			newParams.addRule(RelativeLayout.ABOVE, R.id.playlist_edit_button);
			newParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}

		editButton.setLayoutParams(editParams);
		newButton.setLayoutParams(newParams);
	}

	private void scrollToNowPlayingChecker()
	{
		final Animation turn = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);
		final Animation shake = AnimationUtils.loadAnimation(this, R.anim.float_anim);
		// The float animation repeats ten times and then stops until the next state change.
		shake.setRepeatCount(10);

		if (Constant.tabType == Constant.TRACKS_TAB)
		{
			turn.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation)
				{
					// Starting the turn cancels the float, and the float starts again when the
					// turn ends.
					shake.cancel();
				}

				@Override
				public void onAnimationEnd(Animation animation)
				{
					scrollButton.startAnimation(shake);
				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{

				}
			});

			if (Constant.audioExpandObject != null)
			{
				int pos = Constant.tracksArray.indexOf(Constant.audioExpandObject);

				// scrollPosition keeps 0 for above, 1 for visible and 2 for below, so the arrow is
				// only reset when the state changes. E.g. playing row 50 with rows 0..10 visible
				// shows the down arrow; scrolling to rows 60..70 shows the up arrow and plays the
				// turn, since the old state was 2.
				if (tracksList.getFirstVisiblePosition() > pos)
				{
					if (scrollPosition != 0)
					{
						scrollButton.setImageResource(R.mipmap.scrollup_ico);
						scrollButton.setVisibility(View.VISIBLE); // shows the button
						scrollButton.startAnimation(shake);

						if (scrollPosition != 1)
							scrollButton.startAnimation(turn);
					}
					scrollPosition = 0;
				}
				else if (tracksList.getLastVisiblePosition() < pos) // scrolling down.
				{
					if (scrollPosition != 2)
					{
						scrollButton.setImageResource(R.mipmap.scrolldown_ico);
						scrollButton.setVisibility(View.VISIBLE); // shows the button
						scrollButton.startAnimation(shake);

						if (scrollPosition != 1)
							scrollButton.startAnimation(turn);
					}

					scrollPosition = 2;
				} else
				{
					scrollButton.clearAnimation();
					scrollButton.setVisibility(View.GONE);
					scrollPosition = 1;
				}

			}
		}
	}

	private void trackFinishListener()
	{
		Constant.mp.setOnAudioTrackFinishListener(new MediaPlay.OnAudioTrackFinishListener()
		{
			@Override
			public void onFinish(AudioTrack audioTrack)
			{
				// Does nothing when playback is not flagged as playing.
				if (Constant.isAudioPlay)
				{
					if (Constant.isPlayAll == false)
					{
						if (Constant.isRepeat == false)
						{
							stop.performClick();
						} else
						{
							// stop and release current mp - so reset it.
							Constant.mp.stop();
							Constant.mp.release();

							Constant.mp.play();
						}
					} else // Play all is true !
					{
						// Play all moves on through the next button, so it follows the same
						// random, repeat and playlist rules as a manual next.
						playNext.performClick();
					}
				}
			}
		});
	}

	public void sortByInit()
	{
		sortByValues[Constant.NAME_ACCREASING] = getString(R.string.sortAZ);
		sortByValues[Constant.NAME_DECREASING] = getString(R.string.sortZA);
		sortByValues[Constant.DATE_ADDED] = getString(R.string.dateAdded);
	}

	public void applySortBy()
	{
		// Each tab cycles its own order A to Z, then Z to A, then date added, then back to A to Z.
		if (Constant.tabType == Constant.TRACKS_TAB)
		{
			if (Constant.tracksSortBy == Constant.NAME_ACCREASING)
			{
				sortBy.setText(sortByValues[Constant.NAME_DECREASING]);
				Constant.tracksSortBy = Constant.NAME_DECREASING;
			}
			else if (Constant.tracksSortBy == Constant.NAME_DECREASING)
			{
				sortBy.setText(sortByValues[Constant.DATE_ADDED]);
				Constant.tracksSortBy = Constant.DATE_ADDED;
			}
			else
			{
				sortBy.setText(sortByValues[Constant.NAME_ACCREASING]);
				Constant.tracksSortBy = Constant.NAME_ACCREASING;
			}

			applyTracksSortBy();
			tracksAdapter.notifyDataSetChanged();
		}

		else if (Constant.tabType == Constant.FAVORITE_TAB)
		{
			if (Constant.favoriteSortBy == Constant.NAME_ACCREASING)
			{
				sortBy.setText(sortByValues[Constant.NAME_DECREASING]);
				Constant.favoriteSortBy = Constant.NAME_DECREASING;
			}
			else if(Constant.favoriteSortBy == Constant.NAME_DECREASING )
			{
				sortBy.setText(sortByValues[Constant.DATE_ADDED]);
				Constant.favoriteSortBy = Constant.DATE_ADDED;
			}
			else
			{
				sortBy.setText(sortByValues[Constant.NAME_ACCREASING]);
				Constant.favoriteSortBy = Constant.NAME_ACCREASING;
			}

			applyFavoriteSorrtBy();
			favoriteAdapter.notifyDataSetChanged();
		}

		else if (Constant.tabType == Constant.PLAYLIST_TAB)
		{
			if (Constant.playlistSortBy == Constant.NAME_ACCREASING)
			{
				sortBy.setText(sortByValues[Constant.NAME_DECREASING]);
				Constant.playlistSortBy = Constant.NAME_DECREASING;
			}
			else if(Constant.playlistSortBy == Constant.NAME_DECREASING )
			{
				sortBy.setText(sortByValues[Constant.DATE_ADDED]);
				Constant.playlistSortBy = Constant.DATE_ADDED;
			}
			else
			{
				sortBy.setText(sortByValues[Constant.NAME_ACCREASING]);
				Constant.playlistSortBy = Constant.NAME_ACCREASING;
			}

			applyPlaylistSortBy();
			playlistAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Sorts playlistArray in place; date order puts the newest playlist first because o2 is
	 * compared with o1.
	 */
	public static void applyPlaylistSortBy()
	{
		if(Constant.playlistSortBy == Constant.NAME_ACCREASING)
		{
			Collections.sort(Constant.playlistArray, new Comparator<Playlist>()
			{
				@Override
				public int compare(Playlist o1, Playlist o2)
				{
					return o1.getPlayListName().compareTo(o2.getPlayListName());
				}
			});
		}
		else if(Constant.playlistSortBy == Constant.NAME_DECREASING)
		{
			Collections.sort(Constant.playlistArray, new Comparator<Playlist>()
			{
				@Override
				public int compare(Playlist o1, Playlist o2)
				{
					return o2.getPlayListName().compareTo(o1.getPlayListName());
				}
			});
		}
		else if(Constant.playlistSortBy == Constant.DATE_ADDED)
		{
			Collections.sort(Constant.playlistArray, new Comparator<Playlist>()
			{
				@Override
				public int compare(Playlist o1, Playlist o2)
				{
					return o2.getDate().compareTo(o1.getDate());
				}
			});
		}
	}

	public static void applyTracksSortBy()
	{
		// The favorite objects are captured before sorting so their new positions can be found
		// afterwards by identity.
		Constant.favoriteArray.clear();

		for (int i = 0; i < Constant.favoriteArrayIndex.size(); i++)
		{
			Constant.favoriteArray.add(Constant.tracksArray.get(Constant.favoriteArrayIndex.get(i)));
		}

		if(Constant.tracksSortBy == Constant.NAME_ACCREASING)
		{
			Collections.sort(Constant.tracksArray, new Comparator<Music>()
			{
				@Override
				public int compare(Music o1, Music o2)
				{
					return o1.getName().compareTo(o2.getName());
				}
			});
		}
		else if(Constant.tracksSortBy == Constant.NAME_DECREASING)
		{
			Collections.sort(Constant.tracksArray, new Comparator<Music>()
			{
				@Override
				public int compare(Music o1, Music o2)
				{
					return o2.getName().compareTo(o1.getName());
				}
			});
		}
		else if (Constant.tracksSortBy == Constant.DATE_ADDED)
		{
			Collections.sort(Constant.tracksArray, new Comparator<Music>()
			{
				@Override
				public int compare(Music o1, Music o2)
				{
					// Newest first, comparing the keys Constant.dateKey builds from each track's
					// date.
					return Constant.dateKey(o2.getDate()).compareTo(Constant.dateKey(o1.getDate()));
				}
			});
		}


		/* Update The Favorite Accordingly */
		for( int i = 0 ; i < Constant.favoriteArray.size(); i++)
		{
			// Rewrites each favorite index to the object's new position; e.g. tracks [A, B, C]
			// with favorite index 2 (C), after a Z to A sort [C, B, A] the index becomes 0.
			Constant.favoriteArrayIndex.set(i,Constant.tracksArray.indexOf(Constant.favoriteArray.get(i)));
		}

		Constant.favoriteArray.clear();
	}

	/**
	 * Reorders favoriteArrayIndex to match the sorted favorites, so the stored index order is the
	 * display order used whenever favoriteArray is rebuilt.
	 */
	public static void applyFavoriteSorrtBy()
	{
		Constant.favoriteArray.clear();

		for (int i = 0; i < Constant.favoriteArrayIndex.size(); i++)
		{
			Constant.favoriteArray.add(Constant.tracksArray.get(Constant.favoriteArrayIndex.get(i)));
		}

		if(Constant.favoriteSortBy == Constant.NAME_ACCREASING)
		{
			Collections.sort(Constant.favoriteArray, new Comparator<Music>()
			{
				@Override
				public int compare(Music o1, Music o2)
				{
					return o1.getName().compareTo(o2.getName());
				}
			});
		}
		else if(Constant.favoriteSortBy == Constant.NAME_DECREASING)
		{
			Collections.sort(Constant.favoriteArray, new Comparator<Music>()
			{
				@Override
				public int compare(Music o1, Music o2)
				{
					return o2.getName().compareTo(o1.getName());
				}
			});
		}
		else if(Constant.favoriteSortBy == Constant.DATE_ADDED)
		{
			Collections.sort(Constant.favoriteArray, new Comparator<Music>()
			{
				@Override
				public int compare(Music o1, Music o2)
				{
					return Constant.dateKey(o2.getDate()).compareTo(Constant.dateKey(o1.getDate()));
				}
			});
		}


		/* Update The Favorite Accordingly */
		for( int i = 0 ; i < Constant.favoriteArray.size(); i++)
		{
			Constant.favoriteArrayIndex.set(i ,Constant.tracksArray.indexOf(Constant.favoriteArray.get(i)));
		}

		// The filled list is kept only while the favorites tab shows it; elsewhere favoriteArray
		// stays empty.
		if(Constant.tabType != Constant.FAVORITE_TAB)
		Constant.favoriteArray.clear();
	}
	/*
		Audio Focus
	 */
	public void AudioFocusListenerInit()
	{
		AudioFocusListener = new AudioManager.OnAudioFocusChangeListener()
		{
			@Override
			public void onAudioFocusChange(int focusChange)
			{
				// A transient loss pauses the player without changing isAudioPlay, so a later gain
				// resumes it.
				if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
				{
					if (Constant.isAudioPlay)
						Constant.mp.pause();
				}

				if (focusChange == AudioManager.AUDIOFOCUS_LOSS)
				{
					// A permanent loss goes through the play button, so icon and isAudioPlay
					// change too, and audioFocusLoss lets the next start request focus again.
					if (Constant.isAudioPlay)
						playPause.performClick();

					audioFocusLoss = true;
				}

				if(focusChange == AudioManager.AUDIOFOCUS_GAIN) // when someone ends and ofer the focus.
				{
					// Only resumes when the state still says playing, so a track paused by the
					// user stays paused.
					if(Constant.isAudioPlay)
						Constant.mp.resume();
				}
			}
		};
	}

	public void AudioFocusMangersInit()
	{
		// initialize all Audio Managers
		RingManger = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		AlarmManger = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		MusicManger = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		NotificationManger = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	}

	public void StartAudioFocusManagement()
	{
		if (audioFocusLoss)
		{
			// The same listener is registered for four streams, so it can receive a change for any
			// of them.
			RingManger.requestAudioFocus(AudioFocusListener, AudioManager.STREAM_RING, AudioManager.AUDIOFOCUS_GAIN);  // putting focus on ring
			AlarmManger.requestAudioFocus(AudioFocusListener, AudioManager.STREAM_ALARM, AudioManager.AUDIOFOCUS_GAIN); // putting focus on Alarm
			MusicManger.requestAudioFocus(AudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);  // putting focus on music
			NotificationManger.requestAudioFocus(AudioFocusListener, AudioManager.STREAM_NOTIFICATION, AudioManager.AUDIOFOCUS_GAIN); // putting focus on Notification
			audioFocusLoss = false;
		}
	}

	/**
	 * Abandons focus on all four streams; audioFocusLoss is left as it is and onResume sets it
	 * when returning from the expand or playlist screens.
	 */
	public void StopAudioFocusManagement()
	{
		try
		{
			RingManger.abandonAudioFocus(AudioFocusListener);
			AlarmManger.abandonAudioFocus(AudioFocusListener);
			MusicManger.abandonAudioFocus(AudioFocusListener);
			NotificationManger.abandonAudioFocus(AudioFocusListener);
		}
		catch (Exception e)
		{
		}
	}
}
