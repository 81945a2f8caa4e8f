package com.talvebex.voidengine.core_systems.cinema_system;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.core_modules.AudioModule;
import com.talvebex.voidengine.core_systems.LogSystem;
import com.talvebex.voidengine.math.MathHelper;
import com.talvebex.voidengine.utility.Color;

import java.util.ArrayList;

/**
 * Script templete class that helps produce commands to be used for the cinematic.
 */
public class SlideCinematicAssembler
{
	///////////////////////////////////////////////////////////////////////////
	// DATA
	///////////////////////////////////////////////////////////////////////////

	private String sound;
	private String music;
	private ArrayList<Object> slideNodeList;

	///////////////////////////////////////////////////////////////////////////
	// FUNCTIONS
	///////////////////////////////////////////////////////////////////////////

	/**
	 * Default Constructor.
	 */
	public SlideCinematicAssembler()
	{
		sound = null;
		music = null;
		// Holds FadeNode, SpriteSlideNode, ColorSlideNode and LoopNode objects mixed, so readers
		// must check types.
		slideNodeList = new ArrayList<Object>(4);
	}

	/**
	 * Sets an single instance of music to play over the duration of the cinematic.
	 *
	 * @param musicpath
	 */
	public void SetGlobalMusic(String musicpath)
	{
		music = musicpath;
	}

	/**
	 * Sets an single sound to play over the duration of the cinematic
	 *
	 * @param soundpath
	 */
	public void SetGlobalSound(String soundpath)
	{
		AudioModule am = VoidEngineCore.GetVoidCore().GetAudioModule();
		am.LoadSound(soundpath);
		// The global sound is loaded as soon as it is set; SlideCinematic loads it again in its
		// constructor.
		sound = soundpath;
	}

	/**
	 * Appends a sprite slide node onto the array list.
	 *
	 * @param spriteMacro
	 * @param duration
	 * @param sound
	 * @param music
	 */
	public void AddSpriteSlideNode(String spriteMacro, float duration, String music, String sound,
								   float panSrcPosX, float panSrcPosY,
								   float panDstPosX, float panDstPosY, float zoom)
	{
		// Is -1 for an empty list; every lookup below is guarded by the size check first.
		final int lastNodeIndex = slideNodeList.size() - 1;

		// Check for improper sequence in which a fade node has not been added before a sprite slide node.
		if (slideNodeList.size() != 0 && !(slideNodeList.get(lastNodeIndex) instanceof FadeNode))
		{
			VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Error, "SlideCinematicAssembler",
					"A sprite node must come after a fade node.");
			return;
		}

		// Check for improper sequence in which a loop node has already been appended.
		if (slideNodeList.size() != 0 && slideNodeList.get(lastNodeIndex) instanceof LoopNode)
		{
			VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Error, "SlideCinematicAssembler",
					"Loop node has been appended");
			return;
		}

		SpriteSlideNode spriteNode = new SpriteSlideNode();
		spriteNode.SpriteMacro = spriteMacro;
		spriteNode.Duration = duration;
		// Pan coordinates are given in centimeters and stored in meters.
		spriteNode.PanBeginPosition.X = MathHelper.CentimetersToMeters(panSrcPosX);
		spriteNode.PanBeginPosition.Y = MathHelper.CentimetersToMeters(panSrcPosY);
		spriteNode.PanEndPosition.X = MathHelper.CentimetersToMeters(panDstPosX);
		spriteNode.PanEndPosition.Y = MathHelper.CentimetersToMeters(panDstPosY);
		spriteNode.Zoom = zoom;


		if (music != null)
		{

			spriteNode.Music = music;
		}

		if (sound != null)
		{
			AudioModule am = VoidEngineCore.GetVoidCore().GetAudioModule();
			// Per-slide sounds are loaded while the script is assembled, before playback.
			am.LoadSound(sound);
			spriteNode.Sound = sound;
		}
		slideNodeList.add(spriteNode);
	}

	/**
	 * Appends a color slide node onto the array list.
	 *
	 * @param color
	 * @param duration
	 * @param sound
	 * @param music
	 */
	public void AddColorSlideNode(Color color, float duration, String music, String sound)
	{
		final int lastNodeIndex = slideNodeList.size() - 1;

		// Check for improper sequence in which a fade node has not been added before a color slide node.
		if (slideNodeList.size() != 0 && !(slideNodeList.get(lastNodeIndex) instanceof FadeNode))
		{
			VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Error, "SlideCinematicAssembler",
					"A color node must come after a fade node.");
			return;
		}

		// Check for improper sequence in which a loop node has already been appended.
		if (slideNodeList.size() != 0 && slideNodeList.get(lastNodeIndex) instanceof LoopNode)
		{
			VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Error, "SlideCinematicAssembler",
					"Loop node has been appended");
			return;
		}

		ColorSlideNode colorNode = new ColorSlideNode();
		colorNode.Color.Set(color);
		colorNode.Duration = duration;

		if (music != null)
		{

			colorNode.Music = music;
		}

		if (sound != null)
		{
			AudioModule am = VoidEngineCore.GetVoidCore().GetAudioModule();
			am.LoadSound(sound);
			colorNode.Sound = sound;
		}
		slideNodeList.add(colorNode);
	}

	/**
	 * Appends a fade node onto the slide node array.
	 *
	 * @param fadeToDuration - Fade to duration.
	 */
	public void AddFadeNode(float fadeToDuration)
	{
		final int lastNodeIndex = slideNodeList.size() - 1;

		// Don't add the fade node if the last node is a fade node (double fade).
		if (slideNodeList.size() != 0 && slideNodeList.get(lastNodeIndex) instanceof FadeNode)
		{
			VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Error, "SlideCinematicAssembler",
					"A fade node can not come after another fade node.");
			return;
		}

		// Check for improper sequence in which a loop node has already been appended.
		if (slideNodeList.size() != 0 && slideNodeList.get(lastNodeIndex) instanceof LoopNode)
		{
			VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Error, "SlideCinematicAssembler",
					"Loop node has been appended");
			return;
		}

		FadeNode fadeNode = new FadeNode();
		fadeNode.FadeToDuration = fadeToDuration;

		slideNodeList.add(fadeNode);
	}

	/**
	 * Appends a loop node to the end of the slide node array for looping.
	 *
	 * @param fadeToFirstSlideDuration
	 */
	public void AppendLoopNode(float fadeToFirstSlideDuration)
	{
		final int lastNodeIndex = slideNodeList.size() - 1;

		// Reject a loop over a sequence holding a single node.
		if (slideNodeList.size() != 0 && lastNodeIndex == 0)
		{
			VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Error, "SlideCinematicAssembler",
					"Looping nothing is an interesting concept.");
			return;
		}

		// Append it.
		LoopNode loopNode = new LoopNode();
		loopNode.FadeToFirstSlideDuration = fadeToFirstSlideDuration;

		slideNodeList.add(loopNode);
	}

	/**
	 * Gets the slide node sequence Array to mess with.
	 *
	 * @return
	 */
	public ArrayList<Object> GetSlideNodeSequence()
	{
		// Returns the live list, so callers can reorder it and break the pairing rules checked
		// above.
		return slideNodeList;
	}

	/**
	 * Getter.
	 *
	 * @return
	 */
	public String GetSound()
	{
		return sound;
	}

	/**
	 * Getter.
	 *
	 * @return
	 */
	public String GetMusic()
	{
		return music;
	}


}
