/*
 * Scores a bonus platform the first time the entity named Benet lands on it without jumping. It is
 * wired like the type-1 platform: OnInit sets the sprite, collider, step sound and a Collide input
 * port, and the port callback does the scoring. A valid landing plays the sound and fades a HUD
 * point text over 0.5. It adds 2 points (4 when Benet is life-hacked) to the ScoreSystem and to
 * the class-wide TOTAL_ITEMSCORE, and counts a type-2 platform. It then starts deconstruction and
 * spawns a magenta PlatformDischarge. steppedOn, reset in OnStart, allows one payout per start.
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
public class Platform_Type2 extends Entity
{
	/**
	 * Sum across all type-2 platforms and never reset here: two normal landings and one
	 * life-hacked landing give 2+2+4 = 8.
	 */
	public static  int  TOTAL_ITEMSCORE = 0;
	/**
	 * Shared scratch transform, rewritten from WorldTransform before every spawn, so instances
	 * never see each other's values.
	 */
	private static SQT dischargeSQT = new SQT();

	//---------------------------------------------------------
	private boolean steppedOn;
	/**
	 * Labels shown on the HUD; they must stay in step with the 2 and 4 passed to AddScore.
	 */
	private String strItemPoints;
	private String strLifeHackedItemPoints;
	//---------------------------------------------------------

	//-----------------------------------------------------------------------------------------
	@Override
	public void OnInit()
	{
		super.OnInit();

		super.SetName("Platform_Type2");
		super.UseSprite("BonusPlatformSprite","Platform_Type2:Sprites/GameSprites.lua");
		super.SetTag("Platforms");
		super.UseCollidable(0);

		VoidEngineCore.GetVoidCore().GetAudioModule().LoadSound("Audio/Sound/PlatformStep.ogg");

		strItemPoints = "2 Points";
		strLifeHackedItemPoints = "4 Points";

		// Only Benet can connect, so the cast to Benet in the callback relies on this list.
		String[] soConnectableEntityNames = {"Benet"};
		SubmitInputPort("SteppedOn",0,"Collide",soConnectableEntityNames,
		new InputDataPathwayPort.InputPortActionCallback<Boolean>() 
		{
			@Override
			public void InputPortActionFunction(Boolean dataSignal)
			{

				// Ignores false signals and any signal while the game is paused.
				if(dataSignal && !GameState.Paused)
				{
					//check if Benet is jumping...
					Benet benet = (Benet)DataPathwayCommunicationSystem.CurrentOutputtingEntity;
					// Touching the platform during a jump does not count as stepping on it.
					if(!benet.IsJumping())
					{
						Entity outputtingEntity = DataPathwayCommunicationSystem.CurrentOutputtingEntity;
						// steppedOn guards against repeated Collide signals paying out twice
						// before the platform is gone.
						if (IsCollidingWith(outputtingEntity) && !steppedOn)
						{
							VoidEngineCore.GetVoidCore().GetAudioModule().PlaySound("Audio/Sound/PlatformStep.ogg");
							
							//show commentary point spread text...
							UserInterfaceSystem gameHUD = VoidEngineCore.GetVoidCore().GetCameraSystem().GetGUI("PlayerCamera");
							TextElement scoreCommentaryText = (TextElement)gameHUD.GetShowingMenu().GetElementFromUITag("ScoreCommentaryText");
							// Full opacity first, since the same HUD text may still be mid-fade
							// from another platform.
							scoreCommentaryText.SetOpacity(1.0f);
							
							ScoreSystem scoreSystem = (ScoreSystem)VoidEngineCore.GetVoidCore().GetGameplaySystem().GetCraftGameplaySystem("ScoreSystem");
							// Life-hacked landings double the payout from 2 to 4 and tint the text
							// red instead of green.
							if(benet.IsLifeHacked())
							{	
								scoreCommentaryText.SetTintColor(Color.RED);
								scoreCommentaryText.SetText(strLifeHackedItemPoints);
								scoreCommentaryText.FadeTo(0.0f, 0.5f);
								scoreSystem.AddScore(4);
								TOTAL_ITEMSCORE += 4;
							}
							else
							{
								scoreCommentaryText.SetTintColor(Color.GREEN);
								scoreCommentaryText.SetText(strItemPoints);
								scoreCommentaryText.FadeTo(0.0f, 0.5f);
								scoreSystem.AddScore(2);
								TOTAL_ITEMSCORE += 2;
							}
							
							scoreSystem.AddPlatformType2Total();
							
							// Passes 3.0, between the 7.0 of type 1 and the 1.5 of type 3.
							Platform_Type2.this.Deconstruct(3.0f);

							Scene sceneSystem = VoidEngineCore.GetVoidCore().GetGameplaySystem().GetSceneSystem();
							dischargeSQT.Set(WorldTransform);
							// A 0.05 step along Z keeps the discharge off the platform's exact
							// depth.
							dischargeSQT.Translate.Z = dischargeSQT.Translate.Z + 0.05f;
							Entity dischargeEntity = sceneSystem.CreateSceneEntity("gardaria.PlatformDischarge",dischargeSQT);
							dischargeEntity.SetTintColor(1.0f,0.0f,1.0f,1.0f);
							
							// Set last, after every effect of this landing has been triggered.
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

		// Reset on start so the platform can score again after a restart.
		steppedOn = false;	
	}
}
//=================================================================================================
