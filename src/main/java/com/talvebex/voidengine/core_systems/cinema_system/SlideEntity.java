package com.talvebex.voidengine.core_systems.cinema_system;

import com.talvebex.voidengine.entities.Entity;

/**
 * Base slide entity class that supports slide node data.
 */
public abstract class SlideEntity extends Entity
{
	///////////////////////////////////////////////////////////////////////////
	// DATA
	///////////////////////////////////////////////////////////////////////////
	protected float duration;
	/**
	 * The fade-in time used before this slide is displayed; it is counted as part of the slide's
	 * time on screen.
	 */
	protected float fadeToDuration;
	protected String musicName;
	/**
	 * Null means no sound is played when the slide starts.
	 */
	protected String soundName;

	///////////////////////////////////////////////////////////////////////////
	// FUNCTIONS
	///////////////////////////////////////////////////////////////////////////

	/**
	 * Getter.
	 *
	 * @return
	 */
	public float GetDuration()
	{
		return duration;
	}

	/**
	 * Getter.
	 *
	 * @return
	 */
	public float GetFadeToDuration()
	{
		return fadeToDuration;
	}

	/**
	 * Getter.
	 *
	 * @return
	 */
	public String GetSoundName()
	{
		return soundName;
	}

	/**
	 * Getter.
	 *
	 * @return
	 */
	public String GetMusicName()
	{
		return musicName;
	}

	/**
	 * Setter.
	 *
	 * @param duration - Duration of the frame.
	 */
	public void SetDuration(float duration)
	{
		this.duration = duration;
	}

	/**
	 * Setter.
	 *
	 * @param fadeToDuration - Duration to fade into the next frame from this frame.
	 */
	public void SetFadeToDuration(float fadeToDuration)
	{
		this.fadeToDuration = fadeToDuration;
	}

	/**
	 * Setter.
	 *
	 * @param soundName - Sound name to play upon the start of this frame.
	 */
	public void SetSoundName(String soundName)
	{
		this.soundName = soundName;
	}

	/**
	 * Setter.
	 *
	 * @param musicName - Musica name to stream upon the start of this frame.
	 */
	public void SetMusicName(String musicName)
	{
		this.musicName = musicName;
	}

}
