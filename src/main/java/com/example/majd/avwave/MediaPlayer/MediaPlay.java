/*
 * Plays, seeks and trims media by branching on one static format code. WAV audio goes to WaveFile
 * and a static AudioTrack, AVI video goes to AviFile, and all other audio goes to an instance
 * MediaPlayer. play() and setFormat() set the code from a MIME string, and stop, pause, resume,
 * seek and the position getters then branch on it. Because offset, currentTime, the AudioTrack and
 * both listeners are static, every instance shares them. trim() writes a cut copy on a worker
 * thread and reports through onProcessingFinish, which must be set before the thread finishes.
 */
package com.example.majd.avwave.MediaPlayer;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.widget.ImageView;

import com.example.majd.avwave.AudioTrim.CheapAAC;
import com.example.majd.avwave.AudioTrim.CheapMP3;
import com.example.majd.avwave.AudioTrim.CheapWAV;
import com.example.majd.avwave.AudioTrim.Util;
import com.example.majd.avwave.Constant;

import java.io.File;
import java.io.IOException;

public class MediaPlay
{
    /**
     * -1 until play(), setFormat() or startVideo() assigns it. WAV_FORMAT is handled by WaveFile,
     * AVI_FORMAT by AviFile, and MP3_FORMAT, AAC_FORMAT and ANOTHER_FORMAT by mediaPlayer.
     */
    private static int format = -1;
    protected long startTime = 0;
    private MediaPlayer mediaPlayer = new MediaPlayer();
    protected String path;
    /**
     * Shared by all instances and replaced each time AudioTrackInit runs (the no-argument
     * constructor calls it). release() frees it, and getLastStartPlayTime reads its playback head.
     */
    public static AudioTrack mAudioTrack;
    protected static OnAudioTrackFinishListener onTrackFinish;
    protected static OnProcessingFinishListener onProcessingFinish;
    /**
     * Position in whole seconds. pause(), seek(), seekToVideo() and setOffset() write it, stop()
     * clears it, and resume(), setFormat() and getCurrentMilliTime() read it back.
     */
    protected static long offset = 0;
    /**
     * Written only through setCurrentTime; stop() resets it to 0.
     */
    protected static long currentTime = 0;
    protected static int currVideoFrameRate = 0;
    protected static ImageView videoViewer;

    /**
     * Codes are compared only with ==, so their numeric order carries no meaning.
     */
    public static final int AAC_FORMAT = 3;
    public static final int MP3_FORMAT = 1;
    public static final int AVI_FORMAT = 2;
    public static final int WAV_FORMAT = 0;
    public static final int ANOTHER_FORMAT = 4;
    public static final int ANOTHER_VIDEO_FORMAT = 6;
    public static final int MP4_FORMAT = 5;

    public MediaPlay(String path)
    {
        this.path = path;
    }

    /**
     * Leaves path null until setDataSource is called, and builds a 44100 Hz stereo track at speed
     * 1, replacing the track any other instance holds.
     */
    public MediaPlay() {
        AudioTrackInit(44100,2,1);
    }

    /**
     * The second frame count passed to WriteFile is built from end - start, so it is a length, not
     * an end point. For example, start 10 and end 25 trims a 15-unit span starting at 10.
     */
    public void trim(final Context context, final String name, final long start, final long end)
    {
        // Runs on a worker thread. WAV_FORMAT trims as WAV, MP3_FORMAT as MP3, and every other
        // value, including -1 and ANOTHER_FORMAT, as AAC.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

                if (format == WAV_FORMAT) {

                    CheapWAV cheapWAV     = new CheapWAV();
                    try
                    {
                        cheapWAV.ReadFile(new File(path));


                        // If name_Trim.wav exists, this tries name_Trim (0).wav, then name_Trim
                        // (1).wav, and so on until a free name is found.
                        File output = new File("storage/emulated/0/Music/"+name+"_Trim.wav");
                        int i = 0;
                        while(output.exists())
                        {
                            output = new File("storage/emulated/0/Music/"+name+"_Trim ("+i+").wav");
                            i++;
                        }
                        cheapWAV.WriteFile(output,Util.secondsToFrames(start,cheapWAV.getSampleRate(),cheapWAV.getSamplesPerFrame()),Util.secondsToFrames(end-start,cheapWAV.getSampleRate(),cheapWAV.getSamplesPerFrame()));
                        // The media scanner broadcast indexes the new file so that media listings
                        // can find it.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri uri = Uri.fromFile(output);
                        intent.setData(uri);
                        context.sendBroadcast(intent);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }



                }
                else if (format == MP3_FORMAT)
                {
                    CheapMP3 cheapMP3     = new CheapMP3();

                    try
                    {
                        cheapMP3.ReadFile(new File(path));

                        // Uses the same free-name numbering as the WAV branch, with an .mp3
                        // extension.
                        File output = new File("storage/emulated/0/Music/"+name+"_Trim.mp3");
                        int i = 0;
                        while(output.exists())
                        {
                            output = new File("storage/emulated/0/Music/"+name+"_Trim ("+i+").mp3");
                            i++;
                        }
                        cheapMP3.WriteFile(output,Util.secondsToFrames(start,cheapMP3.getSampleRate(),cheapMP3.getSamplesPerFrame()),Util.secondsToFrames(end-start,cheapMP3.getSampleRate(),cheapMP3.getSamplesPerFrame()));
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri uri = Uri.fromFile(output);
                        intent.setData(uri);
                        context.sendBroadcast(intent);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }



                }
                else
                {
                    CheapAAC cheapAAC = new CheapAAC();
                    // Any exception from reading is swallowed, so the write step below is still
                    // attempted.
                    try {
                        cheapAAC.ReadFile(new File(path));
                    }
                    catch (Exception e)
                    {
                    }
                    try {
                        File output = new File("storage/emulated/0/Music/"+name+"_Trim.m4a");
                        int i = 0;
                        while(output.exists())
                        {
                            output = new File("storage/emulated/0/Music/"+name+"_Trim ("+i+").m4a");
                            i++;
                        }
                        cheapAAC.WriteFile(output,Util.secondsToFrames(start,cheapAAC.getSampleRate(),cheapAAC.getSamplesPerFrame()),Util.secondsToFrames(end-start,cheapAAC.getSampleRate(),cheapAAC.getSamplesPerFrame()));
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri uri = Uri.fromFile(output);
                        intent.setData(uri);
                        context.sendBroadcast(intent);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Reached after every branch, including when an IOException was caught, so the
                // listener fires whether or not a file was written.
                onProcessingFinish.onProcessingFinish();
            }
        });
        t.start();
    }

    public void startVideo()
    {
      AviFile.playAvi(path);
        // The code is set after playAvi returns, so during that call format still holds the
        // previous value.
        format = AVI_FORMAT;
    }

    /**
     * sec is stored in the shared offset between the stop and the restart. The method returns true
     * on every path.
     */
    public boolean seekToVideo(int sec)
    {
        AviFile.Stop();
        offset = sec;
        AviFile.playAvi(path);

return true;
    }

    public void resumeVideo()
    {
        AviFile.Resume();
    }

    public void stopVideo()
    {
        AviFile.Stop();
    }

    public void pauseVideo()
    {
        AviFile.Pause();
    }

    /**
     * Work runs on a new thread, so prepare() does not block the caller.
     */
    public void play()
    {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

                // The MIME string comes from Constant.audioExpandObject, not from path.
                if (Constant.audioExpandObject.getFormat().equals("audio/x-wav"))
                {
                    format = WAV_FORMAT;
                    WaveFile.Play(path);
                }
                else
                {
                    // Resets the player only if the previous format was one of mediaPlayer's,
                    // because format is reassigned after this call. MediaPlayer must be idle
                    // before setDataSource() is called.
                    release();

                    if (Constant.audioExpandObject.getFormat().equals("audio/mp4")) format = AAC_FORMAT;
                    else if (Constant.audioExpandObject.getFormat().equals("audio/mpeg")) format = MP3_FORMAT;
                    else format = ANOTHER_FORMAT;
                    try {
                        mediaPlayer.setDataSource(path);
                        // Speed is applied before prepare() and only on API 23 and above; older
                        // devices play at normal speed.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                            mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed((float) Constant.playSpeed));
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                    } catch (Exception e) {}
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mp) {


                            // A completion reported at position 0 returns without notifying
                            // onTrackFinish.
                            if (mp.getCurrentPosition() == 0) {
                                    return;
                            }

                            // The static AudioTrack is passed on even though this path plays
                            // through MediaPlayer.
                            onTrackFinish.onFinish(mAudioTrack);

                        }
                    });

                }
            }
        });
        t.start();

    }

    public void stop()
    {
        // e.getStackTrace() only fetches the trace, so a failed or missing track is silently
        // skipped.
        try {
            mAudioTrack.stop();
        } catch (Exception e) {e.getStackTrace();}
        if (format == WAV_FORMAT) WaveFile.close();
        else mediaPlayer.stop();
        // Clearing both values makes the next position read start at 0.
        offset = 0;
        setCurrentTime(0);
    }

    public void pause()
    {
        if (format == WAV_FORMAT)
        {
            WaveFile.Pause();
        }
        else
        {
            // Truncates to whole seconds. A pause at 12 345 ms stores 12, so resume() seeks to 12
            // 000 ms and drops 345 ms.
            offset = mediaPlayer.getCurrentPosition()/1000;
            mediaPlayer.pause();
        }
    }

    public void resume()
    {
        if (format == WAV_FORMAT)
        {
            WaveFile.Resume(path);
        }
        else
        {
            // An offset of 0 skips the seek, and the player continues from its own position.
            if (offset != 0)
            mediaPlayer.seekTo((int)offset*1000);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {


                // Speed is reapplied on every resume, so a change to Constant.playSpeed made while
                // paused takes effect here.
                mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed((float) Constant.playSpeed));
            }
            mediaPlayer.start();
        }
    }

    public void release()
    {
        try {
            // The track is static, so this also frees it for every other instance.
            mAudioTrack.release();
        } catch (Exception e) {e.getStackTrace();}
        // reset() returns MediaPlayer to its idle state, which setDataSource() requires. WAV and
        // video codes leave the player untouched.
        if (format == ANOTHER_FORMAT || format == AAC_FORMAT || format == MP3_FORMAT)
        mediaPlayer.reset();
    }

    public void seek(int sec)
    {
        if (format == WAV_FORMAT)
        {
           WaveFile.Pause();
            offset = sec;
            // Handler() with no arguments binds to the calling thread's Looper, so seek() must run
            // on a thread that has one.
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // This is rechecked after the 30 ms delay, so the WAV resume is skipped if the
                    // format changed in the meantime.
                    if (format == WAV_FORMAT)
                    WaveFile.Resume(path);
                }
            },30);
        }
        else
        {
            // offset is not updated on this path. Playback starts if it was paused, so seeking
            // also resumes.
            mediaPlayer.seekTo(sec * 1000);
            if (!mediaPlayer.isPlaying())
                mediaPlayer.start();
        }
    }

    public void setStartTime(long time)
    {
        startTime = time;
    }

    public int getFormat()
    {
        return format;
    }

    public void setFormat(String f)
    {
        if (f.equals("audio/x-wav")) format = WAV_FORMAT;
        else
        {
            if (f.equals("audio/mp4")) format = AAC_FORMAT;
            else if (f.equals("audio/mpeg")) format = MP3_FORMAT;
            else format = ANOTHER_FORMAT;
            try {
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepare();
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {

                        if (mp.getCurrentPosition() == 0) {
                            return;
                        }

                        onTrackFinish.onFinish(mAudioTrack);

                    }
                });
                // Seeks to offset seconds, then start() followed by pause() leaves the prepared
                // player paused at that point. Only IOException is caught here.
                mediaPlayer.seekTo((int) offset * 1000);
                mediaPlayer.start();
                mediaPlayer.pause();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public long getCurrentTime()
    {
        return currentTime;
    }

    public static void setCurrentTime(long time)
    {
        currentTime = time;
    }

    public long getStartTime()
    {
        return startTime;
    }

    public void setDataSource(String path)
    {
        this.path = path;
    }

    public long getOffset()
    {
        return offset;
    }

    public void setOffset(long newOffset)
    {
        offset = newOffset;
    }




    public static long getLastStartPlayTime()
    {
        long s = 0;
        try
        {
            // Converts frames played into seconds, scaled by speed. At 441 000 frames and 44 100
            // Hz this gives 10 at speed 1 and 20 at speed 2. The cast truncates, and the method
            // returns 0 if the track is null or the call throws.
            s = (long) ((mAudioTrack.getPlaybackHeadPosition() / (mAudioTrack.getSampleRate()/Constant.playSpeed)));
        }
        catch (Exception e) { }
        return s;
    }


    public long getDuration()
    {
        // Both branches return whole seconds. The WAV branch divides the object's long duration by
        // 1000.
        return format == WAV_FORMAT ? Constant.audioExpandObject.getLongDuration()/1000 : mediaPlayer.getDuration()/1000;
    }

    public long getCurrentMilliTime()
    {
        long cur;
        if (format == WAV_FORMAT)
        {
            try
            {
                // Has one-second granularity. With offset 5 and 3 s played, this returns 8000 even
                // if playback is at 8.7 s.
                cur = (getOffset() + (getLastStartPlayTime()))*1000;
            }
            catch (Exception e) { cur = getOffset()*1000; }
        }
        else cur = mediaPlayer.getCurrentPosition();

        return cur;
    }

    protected static void AudioTrackInit(int sampleRate, int numChannels, double playSpeed)
    {
        // The sample rate is scaled by speed, so 44 100 Hz at speed 1.5 gives 66 150 Hz. Any
        // channel count other than 1 selects stereo.
        int frequency = (int) (sampleRate * playSpeed);
        int CHANNELS = numChannels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        // The minimum buffer for the scaled rate and 16-bit PCM is used as the stream buffer size.
        int mBufferSize = AudioTrack.getMinBufferSize(frequency, CHANNELS, AudioFormat.ENCODING_PCM_16BIT);
        mAudioTrack = new AudioTrack (AudioManager.STREAM_MUSIC, frequency, CHANNELS, AudioFormat.ENCODING_PCM_16BIT, mBufferSize, AudioTrack.MODE_STREAM);

        // Sets both channels to the maximum track volume.
        mAudioTrack.setStereoVolume(AudioTrack.getMaxVolume(),AudioTrack.getMaxVolume());
    }

    public void setAudioTrackMarkerPosition(int framesLeft)
    {
                // The marker is in frames, measured against the track's playback head position.
                mAudioTrack.setNotificationMarkerPosition(framesLeft);
    }

    public AudioTrack getAudioTrack()
    {
        return mAudioTrack;
    }

    public void setOnAudioTrackFinishListener(OnAudioTrackFinishListener listener) {
        onTrackFinish = listener;
    }

    public void setOnProcessingFinishListener(OnProcessingFinishListener listener) {
        onProcessingFinish = listener;
    }

    public interface OnAudioTrackFinishListener {
        void onFinish(AudioTrack track);
    }

    public interface OnProcessingFinishListener {
        void onProcessingFinish();
    }

    public void setPlaybackSpeed(double speed)
    {
        // Multiplies the current rate, so calls compound. Calling it twice with 2 on a 44 100 Hz
        // track gives 88 200 Hz, then 176 400 Hz.
        mAudioTrack.setPlaybackRate((int) (mAudioTrack.getPlaybackRate() * speed));
    }

    public MediaPlayer getMediaPlayer()
    {
        return mediaPlayer;
    }

    public void setVideoHolder(ImageView iv)
    {
        videoViewer = iv;
    }
}
