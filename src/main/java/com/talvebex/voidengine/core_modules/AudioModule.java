/*
 * Plays short sound effects through a SoundPool and one background music track through a
 * MediaPlayer, both read from the app's assets. An effect must be loaded with LoadSound before
 * PlaySound can play it, and is addressed by its asset path, which maps to its SoundPool ID. The
 * current track is tracked by playingMusicName, which PlayMusic sets and StopMusic or a failed
 * load clears; Resume restarts the player only while that name is set. Pause releases the player
 * and unloads the sounds once the activity is finishing. The context passed in must be an
 * Activity, because it is cast to one.
 */
package com.talvebex.voidengine.core_modules;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.collections.ArrayMap;
import com.talvebex.voidengine.core_systems.LogSystem;

import java.io.IOException;

public class AudioModule
{

    /**************************************************************************
     * Data members
     **************************************************************************/
    private SoundPool soundPool;
    /**
     * Maps each loaded asset path to the sound ID returned by SoundPool.load; PlaySound looks IDs
     * up here and Pause unloads the IDs it holds.
     */
    private ArrayMap<String, Integer> soundPoolMap;
    private MediaPlayer mediaPlayer;
    private AssetManager assetManager;
    private Context context;
    /**
     * Music volumes are kept apart from the player so MuteMusic can restore them after zeroing it,
     * and a replacement player can be given them after a failed load.
     */
    private float musicVolLeft;
    private float musicVolRight;
    private float soundVolLeft;
    private float soundVolRight;
    private boolean soundMuted;
    private boolean musicLooping;
    /**
     * Asset path of the loaded track, or null when none is loaded; used to skip reloading the same
     * track and to decide whether Resume restarts playback.
     */
    private String playingMusicName;

    /**************************************************************************
     * Public functions
     **************************************************************************/

    public AudioModule(Context theContext)
    {
        Init(theContext);
    }

    public void Init(Context theContext)
    {
        context = theContext;

        // Allows up to 20 simultaneous streams on the music stream, so the hardware volume keys
        // control effects and music alike.
        soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
        soundPoolMap = new ArrayMap<String, Integer>();
        soundMuted = false;

        // The player must exist before SetMusicVolume below, which applies the volume to it
        // directly.
        mediaPlayer = new MediaPlayer();
        assetManager = theContext.getAssets();

        // Throws ClassCastException if the context is not an Activity.
        Activity activity = (Activity) context;
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        SetMusicVolume(1.0f, 1.0f);
        SetSoundVolume(1.0f, 1.0f);

        if (LogSystem.Enabled)
        {
            VoidEngineCore.GetVoidCore().GetLogSystem()
                    .Log(LogSystem.Channel.Info, "Audio module initialized");
        }
    }

    public void Update()
    {

    }

    public void Resume()
    {
        // Restarts only when a track is loaded; a player left idle by StopMusic is not started.
        if (mediaPlayer != null && playingMusicName != null)
        {
            mediaPlayer.start();
        }

        ((Activity) context).setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    public void Pause()
    {
        if (mediaPlayer != null)
        {
            mediaPlayer.pause();
        }

        // Only when the activity is finishing are the player and the sounds released; an ordinary
        // pause keeps them for Resume.
        if (((Activity) context).isFinishing())
        {
            if (mediaPlayer != null)
            {
                mediaPlayer.stop();
                mediaPlayer.release();
            }

            int numSounds = soundPoolMap.Size();

            for (int i = 0; i < numSounds; i++)
            {
                Integer handle = soundPoolMap.GetFromList(i);
                soundPool.unload(handle);
            }
            soundPoolMap.Clear();
        }
    }

    public void MuteSound(boolean mute)
    {
        soundMuted = mute;
    }

    public void LoadSound(String soundPath)
    {
        // A path already in the map is skipped, so loading the same sound twice keeps one ID.
        if (!soundPoolMap.ContainsKey(soundPath))
        {
            try
            {
                AssetManager assetManager = context.getAssets();
                AssetFileDescriptor descriptor = assetManager.openFd(soundPath);

                soundPoolMap.Put(soundPath, soundPool.load(descriptor, 1));
            } catch (IOException e)
            {
                VoidEngineCore.GetVoidCore().GetLogSystem()
                        .Log(LogSystem.Channel.Error, e.getMessage());
                e.printStackTrace();
            }
        }
    }

    public void PlaySound(String soundPath)
    {
        if (!soundMuted)
        {
            if (soundPoolMap.ContainsKey(soundPath))
            {
                // Priority 0, no looping (0) and normal rate 1f; a path never loaded, or whose
                // load failed, plays nothing.
                soundPool.play(soundPoolMap.GetFromMap(soundPath), soundVolLeft,
                        soundVolRight, 0, 0, 1f);
            }
        }
    }

    public void SetSoundVolume(float leftChannel, float rightChannel)
    {
        soundVolLeft = leftChannel;
        soundVolRight = rightChannel;
    }

    public float GetLCSoundVolume()
    {
        return soundVolLeft;
    }

    public float GetRCSoundVolume()
    {
        return soundVolRight;
    }

    public void MuteMusic(boolean mute)
    {
        // Only the player's volume changes, not musicVolLeft or musicVolRight, so unmuting returns
        // to the last level set.
        if (mute)
        {
            mediaPlayer.setVolume(0.0f, 0.0f);
        } else
        {
            mediaPlayer.setVolume(musicVolLeft, musicVolRight);
        }
    }

    public void PlayMusic(String musicPath, boolean loop)
    {
        try
        {
            if (playingMusicName != null)
            {
                // Asking for the track already loaded returns at once, even if loop differs from
                // the earlier call.
                if (musicPath.equals(playingMusicName))
                {
                    return;
                }
                else
                {
                    // StopMusic resets the player to idle, the state setDataSource needs before a
                    // new source is set.
                    StopMusic();
                }
            }

            AssetFileDescriptor descriptor = assetManager.openFd(musicPath);

            mediaPlayer.setDataSource(descriptor.getFileDescriptor(),
                    descriptor.getStartOffset(), descriptor.getLength());
            mediaPlayer.prepare();
            mediaPlayer.setLooping(loop);
            mediaPlayer.start();

            playingMusicName = musicPath;
        } catch (IOException e)
        {
            VoidEngineCore.GetVoidCore().GetLogSystem()
                    .Log(LogSystem.Channel.Error, e.getMessage());
            // On failure the player is released and replaced by a fresh one at the current music
            // volume.
            mediaPlayer.release();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setVolume(musicVolLeft, musicVolRight);
            playingMusicName = null;
        }
    }

    public void StopMusic()
    {
        mediaPlayer.stop();
        // Resets the player to idle so a new source can be set; playingMusicName is cleared.
        mediaPlayer.reset();
        playingMusicName = null;
    }

    public void ResumeMusic()
    {
        // Calls start whether or not playingMusicName is set.
        mediaPlayer.start();
    }

    public void SetMusicVolume(float leftChannel, float rightChannel)
    {
        musicVolLeft = leftChannel;
        musicVolRight = rightChannel;

        mediaPlayer.setVolume(leftChannel, rightChannel);
    }

}
