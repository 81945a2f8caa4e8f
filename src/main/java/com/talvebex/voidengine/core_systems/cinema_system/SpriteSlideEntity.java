/*
 * Shows one sprite as a slide and, when its begin and end pan positions differ, moves it between
 * them with a Mover at a fixed zoom. The pan spans the incoming fade, the hold time and the
 * following fade, so motion continues while the slide fades in and out. SlideCinematic rebuilds
 * the pan through ResetPan when a slide is re-entered and starts it through GetPanTransformer;
 * OnUpdate then steps it each frame.
 */
package com.talvebex.voidengine.core_systems.cinema_system;

import com.talvebex.voidengine.math.Vector3;
import com.talvebex.voidengine.utility.Mover;
import com.talvebex.voidengine.utility.SQT;

/**
 * Slide entitity that present sprites.
 */
class SpriteSlideEntity extends SlideEntity
{
	///////////////////////////////////////////////////////////////////////////
	// DATA
	///////////////////////////////////////////////////////////////////////////
	public boolean pans;
	public Mover panMover;
	private Vector3 panBeginPosition;
	private Vector3 panEndPosition;
	private float zoom;
	private float nextFadeToDuration;

	///////////////////////////////////////////////////////////////////////////
	// FUNCTIONS
	///////////////////////////////////////////////////////////////////////////

	/**
	 * Default constructor; requires a sprite slide node to initialize.
	 *
	 * @param previousFadeToDuration- Fade to duration from the previous slide.
	 * @param spriteSlideNode       - Sprite slide node containing slide entity data.
	 */
	public SpriteSlideEntity(float previousFadeToDuration, float nextFadeToDuration, SpriteSlideNode spriteSlideNode)
	{
		super();

		super.SetName("SpriteSlide-" + spriteSlideNode.SpriteMacro);

		soundName = spriteSlideNode.Sound;
		musicName = spriteSlideNode.Music;
		duration = spriteSlideNode.Duration;
		fadeToDuration = previousFadeToDuration;
		panBeginPosition = new Vector3(spriteSlideNode.PanBeginPosition, 0);
		panEndPosition = new Vector3(spriteSlideNode.PanEndPosition, 0);
		zoom = spriteSlideNode.Zoom;

		UseSprite("SlideSprite", spriteSlideNode.SpriteMacro);

		if (!panBeginPosition.Equals(panEndPosition))
		{
			pans = true;
			// Stored only when panning, since ResetPan is its only reader.
			this.nextFadeToDuration = nextFadeToDuration;
			ResetPan();
		}
		else
		{
			pans = false;
		}

		// Starts fully transparent; SlideCinematic raises alpha during the fade-in.
		super.GetRenderComponent().Tint.A = 0;
	}

	public void ResetPan()
	{
		// Create the pan motion.
		if (pans)
		{
			// The same uniform scale at both ends, so only the translation changes.
			Vector3 scaleVec = new Vector3(zoom, zoom, zoom);
			SQT sourceSQT = new SQT(scaleVec, panBeginPosition);
			SQT destinationSQT = new SQT(scaleVec, panEndPosition);

			// Pan length example: fade-in 1, duration 4, next fade 2 gives 7 seconds.
			panMover = new Mover(sourceSQT, destinationSQT, fadeToDuration + duration + nextFadeToDuration, 0);
		}
	}

	/**
	 * Override.
	 */
	public void OnUpdate()
	{
		super.OnUpdate();

		if (pans)
		{
			// Guarded by pans because panMover is only built when the slide pans.
			panMover.StepTransform(WorldTransform);
		}
	}

	/**
	 * Getter.
	 *
	 * @return
	 */
	public boolean Pans()
	{
		return pans;
	}

	/**
	 * Setter.
	 *
	 * @param panTransformer
	 */
	public void SetPanTransformer(Mover panTransformer)
	{
		// Any mover set here is replaced by the next ResetPan call.
		this.panMover = panTransformer;
	}

	public Mover GetPanTransformer()
	{
		return panMover;
	}
}
