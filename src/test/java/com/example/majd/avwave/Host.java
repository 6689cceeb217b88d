package com.example.majd.avwave;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.AdapterView;
import android.provider.MediaStore;

import com.example.majd.avwave.MediaPlayer.AviFile;
import com.example.majd.avwave.MediaPlayer.MediaPlay;
import com.example.majd.avwave.MediaPlayer.WaveFile;
import com.example.majd.avwave.lame.lowlevel.LameDecoder;

import org.junit.After;
import org.junit.Before;
import org.mp4parser.IsoFile;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's side of the tests and of the start command. Robolectric stands in for Android, and
 * this fills in what a device would have: a MediaStore that lists the media files it is given
 * (a file that is gone is no longer listed, as after a media scan), MediaPlayer media info for
 * them, playback params on MediaPlayer (robolectric.properties registers Player), and a fresh
 * app state (the app keeps its state in statics) for each test; plus the few steps many tests take.
 */
public class Host {

    public static final File STORAGE = new File("storage");
    public static final File MUSIC = new File("storage/emulated/0/Music");
    public static final File SAMPLES = new File("src/test/resources/media");

    private static final List<Object[]> audioRows = new ArrayList<>();
    private static final List<Object[]> videoRows = new ArrayList<>();
    private static final Map<Field, Object> pristine = new HashMap<>();
    // Constant first: creating its player sets MediaPlay's shared AudioTrack.
    private static final Class<?>[] STATEFUL = {Constant.class, MediaPlay.class, WaveFile.class, AviFile.class,
            MusicActivity.class, AudioExpandActivity.class, Editor.class, VideoActivity.class, VideoExpandActivity.class};

    private static final String[] AUDIO_COLUMNS = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATE_ADDED,
            MediaStore.Audio.Media.MIME_TYPE};
    private static final String[] VIDEO_COLUMNS = {MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.RESOLUTION};

    /** Each test starts from a fresh app state and an empty storage/ (tests extend Host). */
    @Before
    public void resetHost() throws Exception {
        reset();
    }

    @After
    public void cleanStorage() {
        deleteAll(STORAGE);
    }

    /** Puts the app's statics back as they were before any test ran, empties storage/ and MediaStore. */
    public static void reset() throws Exception {
        for (Class<?> c : STATEFUL)
            for (Field f : c.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers()))
                    continue;
                f.setAccessible(true);
                if (!pristine.containsKey(f))
                    pristine.put(f, f.get(null));
                Object value = pristine.get(f);
                if (value instanceof List)
                    ((List<?>) value).clear();
                f.set(null, value);
            }
        // A fresh player too: the kept one's MediaPlayer would carry the last test's position.
        Constant.mp = new MediaPlay();
        deleteAll(STORAGE);
        audioRows.clear();
        videoRows.clear();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /** Starts the launcher activity as a user would, with the storage permission granted. */
    public static MusicActivity startMusic() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.MODIFY_AUDIO_SETTINGS);
        return Robolectric.buildActivity(MusicActivity.class).setup().get();
    }

    /** Runs what the main looper has due within the next ms milliseconds. */
    public static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** The activity the given one started last, created and resumed. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Presses OK on the latest dialog; the support dialog posts the click, so the looper runs. */
    public static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
    }

    /** The names of a list's tracks, videos or playlists. */
    public static String names(AdapterView<?> list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            b.append(item instanceof Playlist ? ((Playlist) item).getPlayListName() : ((Media) item).getName()).append(' ');
        }
        return b.toString().trim();
    }

    public static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                deleteAll(child);
        file.delete();
    }

    /**
     * Copies the sample files (src/test/resources/media) into the Music folder and lists them,
     * each with the artist "Tester".
     */
    public static List<File> addSamples(String... names) throws Exception {
        List<File> files = new ArrayList<>();
        MUSIC.mkdirs();
        for (String name : names) {
            File copy = new File(MUSIC, name);
            Files.copy(new File(SAMPLES, name).toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            files.add(addMedia(copy, "Tester"));
        }
        return files;
    }

    /**
     * Lists one file in MediaStore, as a device's media scanner would for a file without tags:
     * title from the file name, album from the folder, duration read from the file.
     */
    public static File addMedia(File file, String artist) throws Exception {
        String path = file.getAbsolutePath();
        String name = file.getName();
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String title = name.substring(0, name.lastIndexOf('.'));
        long duration = durationMs(file, ext);
        int id = audioRows.size() + videoRows.size() + 1;
        long date = 1500000000L + id * 100 * 86400L;  // 100 days apart from 2017-07-14: into 2018 by the second
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo((int) duration, 0));
        if (ext.equals("mp4") || ext.equals("avi"))
            videoRows.add(new Object[]{id, title, path, file.length(), duration, date, "video/" + ext, "320x240"});
        else
            audioRows.add(new Object[]{id, title, artist, file.getParentFile().getName(), path, file.length(),
                    duration, date, ext.equals("wav") ? "audio/x-wav" : ext.equals("mp3") ? "audio/mpeg" : "audio/mp4"});
        return file;
    }

    static long durationMs(File file, String ext) throws Exception {
        switch (ext) {
            case "wav": {
                WaveFile wave = WaveFile.open(file);
                WaveFile.close();
                return wave.getNumFrames() * 1000 / wave.getSampleRate();
            }
            case "mp3": {
                LameDecoder decoder = new LameDecoder(file.getPath());
                ByteBuffer buffer = ByteBuffer.allocate(decoder.getOutputBufferSize());
                long bytes = 0;
                while (decoder.decode(buffer))
                    bytes += buffer.capacity();
                decoder.close();
                return bytes * 1000 / (2L * decoder.getChannels() * decoder.getSampleRate());
            }
            case "avi": {
                // avih: microseconds per frame at byte 32, total frames at byte 48
                try (RandomAccessFile avi = new RandomAccessFile(file, "r")) {
                    byte[] header = new byte[52];
                    avi.readFully(header);
                    ByteBuffer b = ByteBuffer.wrap(header).order(java.nio.ByteOrder.LITTLE_ENDIAN);
                    return (long) b.getInt(32) * b.getInt(48) / 1000;
                }
            }
            default:
                try (IsoFile iso = new IsoFile(file.getPath())) {
                    return iso.getMovieBox().getMovieHeaderBox().getDuration() * 1000
                            / iso.getMovieBox().getMovieHeaderBox().getTimescale();
                }
        }
    }

    /** The host's MediaPlayer with playback params, which Robolectric leaves native (null). */
    @Implements(MediaPlayer.class)
    public static class Player extends ShadowMediaPlayer {
        @Implementation
        protected PlaybackParams getPlaybackParams() {
            return new PlaybackParams();
        }

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
        }
    }

    /** MediaStore's audio and video tables, for files that still exist. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            boolean video = uri.getPath().contains("/video/");
            MatrixCursor cursor = new MatrixCursor(video ? VIDEO_COLUMNS : AUDIO_COLUMNS);
            List<Object[]> rows = new ArrayList<>(video ? videoRows : audioRows);
            if (sortOrder != null)
                rows.sort(Comparator.comparing(row -> (String) row[1]));
            for (Object[] row : rows)
                if (new File((String) row[video ? 2 : 4]).exists())
                    cursor.addRow(row);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
