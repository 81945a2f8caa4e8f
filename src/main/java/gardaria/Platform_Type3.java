/*
 * Scores the highest-value platform the first time the entity named Benet lands on it without
 * jumping. OnInit sets up the sprite, collider, step sound and a Collide input port, and the
 * callback on that port runs the scoring. A valid landing plays the step sound and fades a HUD
 * point text over 0.5. It adds 4 points (8 when Benet is life-hacked) to the ScoreSystem and to
 * the shared TOTAL_ITEMSCORE, and counts a type-3 platform. It then starts deconstruction and
 * spawns a green PlatformDischarge. steppedOn, cleared in OnStart, allows a single payout per
 * start.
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
public class Platform_Type3 extends Entity
{
	/**
	 * Class-wide sum of type-3 points that nothing here resets: one normal and one life-hacked
	 * landing give 4+8 = 12.
	 */
	public static  int  TOTAL_ITEMSCORE = 0;
	/**
	 * Scratch transform shared by all type-3 platforms; every spawn first overwrites it from this
	 * platform's world transform.
	 */
	private static SQT dischargeSQT = new SQT();

	//---------------------------------------------------------
	private boolean steppedOn;
	/**
	 * HUD texts that have to agree with the 4 and 8 added to the score below.
	 */
	private String strItemPoints;
	private String strLifeHackedItemPoints;
	//---------------------------------------------------------

	//-----------------------------------------------------------------------------------------
	@Override
	public void OnInit()
	{
		super.OnInit();

		super.SetName("Platform_Type3");
		super.UseSprite("BonusPlatformSprite","Platform_Type3:Sprites/GameSprites.lua");
		super.SetTag("Platforms");
		super.UseCollidable(0);

		VoidEngineCore.GetVoidCore().GetAudioModule().LoadSound("Audio/Sound/PlatformStep.ogg");

		strItemPoints = "4 Points";
		strLifeHackedItemPoints = "8 Points";

		// Restricting the port to Benet is what makes the later cast to Benet hold.
		String[] soConnectableEntityNames = {"Benet"};
		SubmitInputPort("SteppedOn",0,"Collide",soConnectableEntityNames,
		new InputDataPathwayPort.InputPortActionCallback<Boolean>() 
		{
			@Override
			public void InputPortActionFunction(Boolean dataSignal)
			{

				// Only a true signal outside pause is handled.
				if(dataSignal && !GameState.Paused)
				{
					//check if Benet is jumping...
					Benet benet = (Benet)DataPathwayCommunicationSystem.CurrentOutputtingEntity;
					// Benet must be standing, not jumping, for the landing to count.
					if(!benet.IsJumping())
					{
						Entity outputtingEntity = DataPathwayCommunicationSystem.CurrentOutputtingEntity;
						// steppedOn makes sure repeated Collide signals during deconstruction
						// score nothing more.
						if (IsCollidingWith(outputtingEntity) && !steppedOn)
						{
							VoidEngineCore.GetVoidCore().GetAudioModule().PlaySound("Audio/Sound/PlatformStep.ogg");
							
							//show commentary point spread text...
							UserInterfaceSystem gameHUD = VoidEngineCore.GetVoidCore().GetCameraSystem().GetGUI("PlayerCamera");
							TextElement scoreCommentaryText = (TextElement)gameHUD.GetShowingMenu().GetElementFromUITag("ScoreCommentaryText");
							// Resets opacity before fading, since the HUD text is shared with
							// every other platform.
							scoreCommentaryText.SetOpacity(1.0f);
							
							ScoreSystem scoreSystem = (ScoreSystem)VoidEngineCore.GetVoidCore().GetGameplaySystem().GetCraftGameplaySystem("ScoreSystem");
							// Life-hacked landings pay 8 in red instead of 4 in green.
							if(benet.IsLifeHacked())
							{	
								scoreCommentaryText.SetTintColor(Color.RED);
								scoreCommentaryText.SetText(strLifeHackedItemPoints);
								scoreCommentaryText.FadeTo(0.0f, 0.5f);
								scoreSystem.AddScore(8);
								TOTAL_ITEMSCORE += 8;
							}
							else
							{
								scoreCommentaryText.SetTintColor(Color.GREEN);
								scoreCommentaryText.SetText(strItemPoints);
								scoreCommentaryText.FadeTo(0.0f, 0.5f);
								scoreSystem.AddScore(4);
								TOTAL_ITEMSCORE += 4;
							}
							
							scoreSystem.AddPlatformType3Total();
							
							// Passes 1.5, the smallest value of the three platform types.
							Platform_Type3.this.Deconstruct(1.5f);

							Scene sceneSystem = VoidEngineCore.GetVoidCore().GetGameplaySystem().GetSceneSystem();
							dischargeSQT.Set(WorldTransform);
							// The 0.05 Z step separates the discharge's depth from the platform's.
							dischargeSQT.Translate.Z = dischargeSQT.Translate.Z + 0.05f;
							Entity dischargeEntity = sceneSystem.CreateSceneEntity("gardaria.PlatformDischarge",dischargeSQT);
							dischargeEntity.SetTintColor(0.0f,1.0f,0.0f,1.0f);
							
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

		// Cleared on start so the platform can pay out again.
		steppedOn = false;	
	}
}
//=================================================================================================
