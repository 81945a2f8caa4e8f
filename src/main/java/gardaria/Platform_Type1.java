/*
 * Scores a platform the first time the entity named Benet lands on it without jumping. OnInit sets
 * up the sprite, collider, step sound and a Collide input port, and the port's callback does all
 * the scoring. On a valid landing the callback plays the sound and flashes a point text on the
 * player camera's HUD. It then adds 1 point (2 when Benet is life-hacked) to both the ScoreSystem
 * and the class-wide TOTAL_ITEMSCORE, counts the platform, starts its deconstruction and spawns a
 * PlatformDischarge just in front of it. The steppedOn flag, cleared in OnStart, limits each
 * platform to one payout per start.
 */
package gardaria;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.core_systems.event_system.DataPathwayCommunicationSystem;
import com.talvebex.voidengine.core_systems.user_interface_system.TextElement;
import com.talvebex.voidengine.core_systems.user_interface_system.UserInterfaceSystem;
import com.talvebex.voidengine.entities.Entity;
import com.talvebex.voidengine.entities.InputDataPathwayPort;
import com.talvebex.voidengine.gameplay.Scene;
import com.talvebex.voidengine.utility.Color;
import com.talvebex.voidengine.utility.SQT;

import evrovik.ScoreSystem;

import dranera.GameState;

//=================================================================================================
public class Platform_Type1 extends Entity
{
	/**
	 * Shared by every Platform_Type1 and never reset here, so it sums points from all type-1
	 * platforms: three normal landings and one life-hacked landing give 1+1+1+2 = 5.
	 */
	public static  int  TOTAL_ITEMSCORE = 0;
	/**
	 * One scratch transform shared by all instances; it is overwritten from the platform's world
	 * transform right before each spawn, so it keeps no state between landings.
	 */
	private static SQT dischargeSQT = new SQT();

	//---------------------------------------------------------
	private boolean steppedOn;
	/**
	 * HUD texts for a normal and a life-hacked landing; they must match the amounts added to the
	 * score in the callback.
	 */
	private String strItemPoints;
	private String strLifeHackedItemPoints;
	//---------------------------------------------------------

	//-----------------------------------------------------------------------------------------
	@Override
	public void OnInit()
	{
		super.OnInit();

		super.SetName("Platform_Type1");
		super.UseSprite("PlatformSprite","Platform_Type1:Sprites/GameSprites.lua");
		super.SetTag("Platforms");
		super.UseCollidable(0);

		// Loaded once at init; the callback only plays it.
		VoidEngineCore.GetVoidCore().GetAudioModule().LoadSound("Audio/Sound/PlatformStep.ogg");

		strItemPoints = "1 Points";
		strLifeHackedItemPoints = "2 Points";

		// Only entities named Benet may connect to this port, which is why the callback casts the
		// outputting entity to Benet.
		String[] soConnectableEntityNames = {"Benet"};
		SubmitInputPort("SteppedOn",0,"Collide",soConnectableEntityNames,
		new InputDataPathwayPort.InputPortActionCallback<Boolean>() 
		{
			@Override
			public void InputPortActionFunction(Boolean dataSignal)
			{
				// A false Collide signal or a paused game makes the callback do nothing.
				if(dataSignal && !GameState.Paused)
				{
					//check if Benet is jumping...
					Benet benet = (Benet)DataPathwayCommunicationSystem.CurrentOutputtingEntity;
					// A landing counts only while Benet is not jumping, so crossing the platform
					// mid-jump scores nothing.
					if(!benet.IsJumping())
					{
						Entity outputtingEntity = DataPathwayCommunicationSystem.CurrentOutputtingEntity;
						// steppedOn blocks further Collide signals from scoring the same platform
						// again while it is being deconstructed.
						if (IsCollidingWith(outputtingEntity) && !steppedOn)
						{
							VoidEngineCore.GetVoidCore().GetAudioModule().PlaySound("Audio/Sound/PlatformStep.ogg");

							ScoreSystem scoreSystem = (ScoreSystem)VoidEngineCore.GetVoidCore().GetGameplaySystem().GetCraftGameplaySystem("ScoreSystem");
							
							//show commentary point spread text...
							UserInterfaceSystem gameHUD = VoidEngineCore.GetVoidCore().GetCameraSystem().GetGUI("PlayerCamera");
							TextElement scoreCommentaryText = (TextElement)gameHUD.GetShowingMenu().GetElementFromUITag("ScoreCommentaryText");
							// Opacity goes back to full before the fade, because the shared HUD
							// text may still be faded out from an earlier landing.
							scoreCommentaryText.SetOpacity(1.0f);
							
							// Life-hacked landings pay double: 2 points in red instead of 1 in
							// green.
							if(benet.IsLifeHacked())
							{	
								scoreCommentaryText.SetTintColor(Color.RED);
								scoreCommentaryText.SetText(strLifeHackedItemPoints);
								scoreCommentaryText.FadeTo(0.0f, 1.0f);
								//Update for LifeHack score bonus...
								scoreSystem.AddScore(2);
								TOTAL_ITEMSCORE += 2;
							}
							else
							{
								scoreCommentaryText.SetTintColor(Color.GREEN);
								scoreCommentaryText.SetText(strItemPoints);
								scoreCommentaryText.FadeTo(0.0f, 1.0f);
								
								//Update for normal score bonus...
								scoreSystem.AddScore(1);
								TOTAL_ITEMSCORE += 1;
							}				
							
							
							scoreSystem.AddPlatformType1Total();
								
							// Type-1 platforms pass 7.0 here, more than type 2 (3.0) or type 3
							// (1.5).
							Platform_Type1.this.Deconstruct(7.0f);

							Scene sceneSystem = VoidEngineCore.GetVoidCore().GetGameplaySystem().GetSceneSystem();
							dischargeSQT.Set(WorldTransform);
							// Moves the discharge 0.05 along Z from the platform so the two are
							// not drawn at the same depth.
							dischargeSQT.Translate.Z = dischargeSQT.Translate.Z + 0.05f;
							Entity dischargeEntity = sceneSystem.CreateSceneEntity("gardaria.PlatformDischarge",dischargeSQT);
							// The bluish tint tells this discharge apart from those of the other
							// platform types.
							dischargeEntity.SetTintColor(0.5f,0.6f,1.0f,1.0f);
							
							
							steppedOn = true;
						}		
					}
				}
			}
		});			
	}

	@Override
	public void OnStart()
	{
		super.OnStart();

		// Cleared on each start so a restarted platform can pay out again.
		steppedOn = false;	
	}
}
//=================================================================================================
