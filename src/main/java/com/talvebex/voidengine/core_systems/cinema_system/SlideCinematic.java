package com.talvebex.voidengine.core_systems.cinema_system;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.core_modules.AudioModule;
import com.talvebex.voidengine.core_modules.RenderModule;
import com.talvebex.voidengine.utility.Timer;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Class implementing BaseCinematic; used to play an image sequence.
 */
public class SlideCinematic extends BaseCinematic
{
	///////////////////////////////////////////////////////////////////////////
	// DATA
	///////////////////////////////////////////////////////////////////////////
	private float totalTimeElasped = 0;
	/**
	 * Built once in the constructor in presentation order; each entry comes from one fade node
	 * plus the slide node after it.
	 */
	private ArrayList<SlideEntity> slideList;

	private boolean loop;
	private float loopFadeToDuration;

	private boolean firstPresentation = true;
	private String soundName;
	private String musicName;
	private int currentSlideIndex;

	///////////////////////////////////////////////////////////////////////////
	// FUNCTIONS
	///////////////////////////////////////////////////////////////////////////

	/**
	 * Overload;
	 *
	 * @param name                   - Name of the cinematic object.
	 * @param slideCinematicAssembler- Cinematic Data.
	 * @param iSkippable             - Whether or not the cinematic can be skipped.
	 */
	public SlideCinematic(String name, UUID handle, SlideCinematicAssembler slideCinematicAssembler,
			CinematicCameraAnimator cinematicCameraAnimator, boolean iSkippable)
	{
		super(name, handle, iSkippable, cinematicCameraAnimator);

		slideList = new ArrayList<SlideEntity>();
		loop = false;

		soundName = slideCinematicAssembler.GetSound();
		musicName = slideCinematicAssembler.GetMusic();

		AudioModule audioModule = VoidEngineCore.GetVoidCore().GetAudioModule();

		// Startup frame sound.
		if (soundName != null)
		{
			audioModule.LoadSound(soundName);
		}

		// Setup the display queue.
		ArrayList<Object> slideNodeDataArray = slideCinematicAssembler.GetSlideNodeSequence();
		int currSlideDataIndex = 0;
		// Nodes are consumed in fade-then-slide pairs; every even index except a trailing one is
		// cast to FadeNode, so the list must start with a fade and alternate.
		while (currSlideDataIndex < slideNodeDataArray.size())
		{
			// Fade node must proceed the slides with a fade to duration.
			FadeNode fadeNode = (currSlideDataIndex != slideNodeDataArray.size() - 1)
					? (FadeNode) slideNodeDataArray.get(currSlideDataIndex) : null;

			// Non-Fade node occuring after a Fade node must constitute and entry in the display queue.
			if (currSlideDataIndex != slideNodeDataArray.size() - 1)
			{
				// Check the next slide node in the array.
				if (slideNodeDataArray.get(currSlideDataIndex + 1) instanceof SpriteSlideNode)
				{
					SpriteSlideNode spriteSlideNode = (SpriteSlideNode) slideNodeDataArray.get(currSlideDataIndex + 1);

					/*
					The loop node or fade node after a sprite slide node can afect the duration of the pan animation.
					Look ahead for either node to extrapolate that for deriving the future MOver.
					 */
					float nextFadeDuration = 0;
					// The node after the slide sets how long its pan runs past its own display
					// time.
					if (currSlideDataIndex + 2 < slideNodeDataArray.size())
					{
						boolean isFadeNode = slideNodeDataArray.get(currSlideDataIndex + 2) instanceof FadeNode;
						boolean isLoopNode = slideNodeDataArray.get(currSlideDataIndex + 2) instanceof LoopNode;

						// Loop node only.
						if (isLoopNode)
						{
							LoopNode loopNode = (LoopNode) slideNodeDataArray.get(currSlideDataIndex + 2);
							nextFadeDuration = loopNode.FadeToFirstSlideDuration;
						}

						// Fade node only.
						if (isFadeNode)
						{
							FadeNode nextFadeNode = (FadeNode) slideNodeDataArray.get(currSlideDataIndex + 2);
							nextFadeDuration = nextFadeNode.FadeToDuration;
						}
					}
					SpriteSlideEntity spriteSlide = new SpriteSlideEntity(fadeNode.FadeToDuration, nextFadeDuration, spriteSlideNode);
					slideList.add(spriteSlide);
				}
				if (slideNodeDataArray.get(currSlideDataIndex + 1) instanceof ColorSlideNode)
				{
					ColorSlideNode colorSlideNode = (ColorSlideNode) slideNodeDataArray.get(currSlideDataIndex + 1);
					ColorSlideEntity colorSlide = new ColorSlideEntity(fadeNode.FadeToDuration, colorSlideNode);
					slideList.add(colorSlide);
				}
				// Skips the pair; a trailing LoopNode then lands on the last index and is handled
				// by the else branch.
				currSlideDataIndex += 2;
			}
			// Look for a loop opcode at the end of the sequence.
			else
			{
				// Sequence will loop back to the beginning.
				if (slideNodeDataArray.get(slideNodeDataArray.size() - 1) instanceof LoopNode)
				{
					// Grab the looping info from the array.
					loop = true;
					LoopNode loopNodeData = (LoopNode) slideNodeDataArray.get(slideNodeDataArray.size() - 1);
					loopFadeToDuration = loopNodeData.FadeToFirstSlideDuration;
				}
				break;
			}
		}
	}

	/**
	 * Override.
	 */
	public void Release()
	{
		final int numSlides = slideList.size();
		for (int i = 0; i < numSlides; ++i)
		{
			slideList.get(i).OnRelease();
		}
	}

	/**
	 * Override.
	 */
	public void Prepare()
	{
		super.Prepare();

		currentSlideIndex = 0;
		totalTimeElasped = 0;

		final int numSlides = slideList.size();
		for (int i = 0; i < numSlides; i++)
		{
			// Every slide starts invisible so each fade in ramps from zero.
			slideList.get(i).GetRenderComponent().Tint.A = 0.0f;
		}
	}

	/**
	 * Override.
	 */
	public void Update()
	{
		cinematicCameraAnimator.Step();
		// Get global timer dt.
		Timer timer = VoidEngineCore.GetVoidCore().GetGlobalTimer();
		AudioModule audioModule = VoidEngineCore.GetVoidCore().GetAudioModule();

		// Check to see if we've moved to a new slide.
		if (totalTimeElasped > GetCurrentSlide().GetFadeToDuration() + GetCurrentSlide().GetDuration())
		{
			currentSlideIndex++;
			totalTimeElasped = 0;

			if (currentSlideIndex == slideList.size())
			{
				// Stop displaying frames; slideshow is over.
				if (!loop)
				{
					SetPlaybackState(CinemaSystem.PlaybackState.Finished);
					return;
				}
				// Loop back to the first frame.
				else
				{
					for (int slideIndex = 0; slideIndex < slideList.size(); ++slideIndex)
					{
						// The first slide is about to fade in and the last fades out underneath
						// it, so only the middle slides are cleared.
						if (slideIndex != 0 && slideIndex != slideList.size() - 1)
						{
							slideList.get(slideIndex).GetRenderComponent().Tint.A = 0.0f;
						}
					}
					currentSlideIndex = 0;
					// Casts without an instanceof check, so a looping sequence whose first slide
					// is a color slide throws here.
					SpriteSlideEntity spriteSlide = (SpriteSlideEntity) GetCurrentSlide();

					if (spriteSlide != null)
					{
						if (spriteSlide.Pans())
						{
							spriteSlide.ResetPan();
						}
					}
					firstPresentation = false;
				}
			}
			else
			{
				if (GetCurrentSlide() instanceof SpriteSlideEntity)
				{
					SpriteSlideEntity spriteSlide = (SpriteSlideEntity) GetCurrentSlide();
					spriteSlide.ResetPan();
				}
			}
		}

		// Fires only at the very start of slide 0; after a loop wrap it fires again because
		// elapsed time is reset to zero.
		if (GetPreviousSlide() == null && totalTimeElasped == 0 && totalTimeElasped == 0)
		{
			if (soundName != null)
			{
				audioModule.PlaySound(soundName);
			}

			if (musicName != null)
			{
				audioModule.PlayMusic(musicName, false);
			}
		}

		if (totalTimeElasped == 0)
		{
			// Play the sound tied to the frame, if there is one.
			if (GetCurrentSlide().GetSoundName() != null)
			{
				audioModule.PlaySound(GetCurrentSlide().GetSoundName());
			}

			// Play the music tied to the frame, if there is onoe.
			if (GetCurrentSlide().GetMusicName() != null)
			{
				audioModule.PlayMusic(GetCurrentSlide().GetMusicName(), false);
			}

			if(GetCurrentSlide() instanceof SpriteSlideEntity)
			{
				SpriteSlideEntity currentSpriteSlide = (SpriteSlideEntity)GetCurrentSlide();
				if(currentSpriteSlide.Pans())
				{
					currentSpriteSlide.GetPanTransformer().StartTransformation();
				}
			}
		}

		float opacityPercentage;
		// On the wrap back to slide 0 the first slide stays opaque while the last slide fades out
		// over it.
		if (loop && currentSlideIndex == 0 && !firstPresentation)
		{
			/*
			OpacityPercentage in opposite order for linear interpolation on the loop
			pass-through case back to the first slide.
			 */
			if (loopFadeToDuration == 0)
			{
				opacityPercentage = 1.0f;
			}
			else
			{
				opacityPercentage = 1.0f - totalTimeElasped / loopFadeToDuration;
			}

			slideList.get(slideList.size() - 1).GetRenderComponent().Tint.A = opacityPercentage;

			// The last slide is reset to its pan start once it is effectively invisible; this cast
			// also assumes a sprite slide.
			if(opacityPercentage <= 0.001)
			{
				SpriteSlideEntity lastSpriteSlide = (SpriteSlideEntity)slideList.get(slideList.size() - 1);
				lastSpriteSlide.ResetPan();
			}
		}
		else
		{
			if (GetCurrentSlide().GetFadeToDuration() == 0)
			{
				opacityPercentage = 1.0f;
			}
			else
			{
				// Linear fade in; example: 0.5 s into a 2 s fade gives alpha 0.25. It is not
				// clamped, so it exceeds 1 during the display phase.
				opacityPercentage = totalTimeElasped / GetCurrentSlide().GetFadeToDuration();
			}

			GetCurrentSlide().GetRenderComponent().Tint.A = opacityPercentage;
		}
		// Time is added after drawing state is set, so the first frame of each slide runs with
		// zero elapsed time and triggers its sounds.
		totalTimeElasped += timer.GetElapsedTimeInSeconds();
	}

	/**
	 * Override.
	 */
	public void Draw()
	{
		RenderModule rm = VoidEngineCore.GetVoidCore().GetRenderModule();
		for (int i = 0; i < slideList.size(); ++i)
		{
			SlideEntity slideEntity = slideList.get(i);
			// All slides update and draw every frame; visibility depends on alpha alone.
			slideEntity.OnUpdate();
			rm.DrawRun(slideEntity);
		}
		rm.FlushRun();
	}

	/**
	 * Internal function; gets the previous slide in the array.
	 *
	 * @return
	 */
	private SlideEntity GetPreviousSlide()
	{
		// Null only for slide 0, which the start-of-show audio check relies on.
		return (currentSlideIndex != 0) ? slideList.get(currentSlideIndex - 1) : null;
	}

	/**
	 * Internal function gets the current slide.
	 *
	 * @return
	 */
	private SlideEntity GetCurrentSlide()
	{
		return slideList.get(currentSlideIndex);
	}

	/**
	 * Gets the slide list.
	 *
	 * @return
	 */
	public ArrayList<SlideEntity> GetSlideList()
	{
		return slideList;
	}


}
