/*
 * Runs the end-of-session screen: on entry it plays a slide cinematic over a full-screen
 * orthographic camera and shows menus built from an XML template whose callbacks are bound by
 * name. OnInit builds the cinematic, the camera and a map of named show, click and focus
 * listeners, and passes that map to a UserInterfaceSystem. The listeners fill the score, bonus and
 * hall-of-fame menus, drive champion login, registration and location-fix requests, and set the
 * toMainMenu flag that the registered transition polls. Enter resets the per-visit flags and shows
 * the first menu. Iterate waits for a pending location fix to finish and then chooses which
 * champion menu to show.
 */
package dranera;

import com.talvebex.voidengine.GameplaySystem;
import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.core_modules.RenderModule;
import com.talvebex.voidengine.core_systems.CameraSystem;
import com.talvebex.voidengine.core_systems.State;
import com.talvebex.voidengine.core_systems.StateTransitionCallback;
import com.talvebex.voidengine.core_systems.cinema_system.CinemaSystem;
import com.talvebex.voidengine.core_systems.cinema_system.SlideCinematicAssembler;
import com.talvebex.voidengine.core_systems.user_interface_system.MenuState;
import com.talvebex.voidengine.core_systems.user_interface_system.TextElement;
import com.talvebex.voidengine.core_systems.user_interface_system.UIElementEntity;
import com.talvebex.voidengine.core_systems.user_interface_system.UIElementGroup;
import com.talvebex.voidengine.core_systems.user_interface_system.UserInterfaceSystem;
import com.talvebex.voidengine.math.MathHelper;
import com.talvebex.voidengine.math.Vector3;
import com.talvebex.voidengine.utility.Color;
import com.talvebex.voidengine.utility.TwoReturnValues;

import gardaria.Benet;
import gardaria.DatumModule;
import gardaria.LifeHack;
import gardaria.NarochBoots;
import gardaria.Platform_Type1;
import gardaria.Platform_Type2;
import gardaria.Platform_Type3;
import gardaria.Teleporter;

import evrovik.ChampionDBSystem;
import evrovik.DifficultySystem;
import evrovik.HallOfFame;
import evrovik.InventorySystem;
import evrovik.ScoreSystem;

import java.util.HashMap;
import java.util.UUID;

/**
 * A State whose transitions, cinematic, camera and UI are built in OnInit and reused by Enter,
 * Iterate and the listeners; per-visit state is held in the two boolean fields that Enter resets.
 */
public class EndGameState extends State
{
	
	/**
	 * Assigned at the end of OnInit. The listeners read this field only when they are invoked, so
	 * it can be referenced in them before it is assigned, but none of them may run before OnInit
	 * finishes.
	 */
	private UserInterfaceSystem endGameUI;
	/**
	 * Handle returned when the cinematic is registered; Enter passes it back to the cinema system
	 * to replay the same slides on each visit.
	 */
	private UUID hEndGameCinematic;
	/**
	 * Polled by the MainMenuState transition and set only by the ToMainMenuState click listener.
	 * Enter and Exit both clear it, so a true value left from one visit cannot make the next visit
	 * leave at once.
	 */
	private boolean toMainMenu = false;
	/**
	 * Guards the final score bonus so that showing the final score menu again during one visit
	 * does not add the bonus a second time; Enter clears it.
	 */
	private boolean finalScoreBonusAdded = false;
	
	@Override
	public void OnInit() 
	{
		
		// The transition fires whenever this callback returns true, which happens only after the
		// ToMainMenuState button has been clicked.
		AddTransition("MainMenuState", new StateTransitionCallback()
		{
			@Override
			public boolean Function() 
			{
				return toMainMenu;
			}
		});
		
        // Slides play in the order they are added here, with fade nodes placed between the picture
        // and colour slides, each fade taking its own float argument.
        SlideCinematicAssembler endGameCinematic = new SlideCinematicAssembler();

        endGameCinematic.AddFadeNode(0.0f);
        endGameCinematic.AddSpriteSlideNode("EGC_BenetInsideHoldingModule:Sprites/SlideCinematicSprites.lua", 5.0f, null, null, 0,0,0,0,1.0f);
        endGameCinematic.AddFadeNode(0.2f);
        endGameCinematic.AddColorSlideNode(Color.YELLOW, 0.1f, null, null);
        endGameCinematic.AddFadeNode(0.2f);
        endGameCinematic.AddSpriteSlideNode("EGC_BenetVanish:Sprites/SlideCinematicSprites.lua", 5.0f, null, null, 0,0,0,0,1.0f);
        endGameCinematic.AddFadeNode(0.8f);
        endGameCinematic.AddSpriteSlideNode("EGC_BenetExtraction_HelmPause:Sprites/SlideCinematicSprites.lua", 4.0f, null, null, 0,0,0,0,1.0f);
        endGameCinematic.AddFadeNode(0.0f);
        // The only slide here that passes non-zero values among its four integer arguments, 0,240
        // and then 0,-240; every other sprite slide passes all zeros.
        endGameCinematic.AddSpriteSlideNode("EGC_BenetExtraction:Sprites/SlideCinematicSprites.lua", 4.5f, null, null, 0,240,0,-240,1.0f);
        endGameCinematic.AddFadeNode(0.0f);
        endGameCinematic.AddSpriteSlideNode("EGC_BenetExtraction_RondevuPause:Sprites/SlideCinematicSprites.lua", 4.0f, null, null, 0,0,0,0,1.0f);

        // The returned UUID is the only reference kept to this cinematic, and Enter plays it
        // through that handle.
        hEndGameCinematic = VoidEngineCore.GetVoidCore().GetCinemaSystem().RegisterSlideCinematic("EndgameSlideCinematic", endGameCinematic, true);
		
		CameraSystem cameraSystem = VoidEngineCore.GetVoidCore().GetCameraSystem();
		RenderModule rm = VoidEngineCore.GetVoidCore().GetRenderModule();

		// Covers the screen size read at init time. The name "EndGameCamera" is used again in
		// Enter for both the UI and the cinematic, so the string must match in all three places.
		cameraSystem.OrthoCamera("EndGameCamera", 0, 0, rm.GetScreenWidth(), rm.GetScreenHeight(), 0.0f, 30.0f).SetPosition(0,0,4.0f);


        // Keys are the names the UI template uses to bind callbacks. The map is passed to the
        // UserInterfaceSystem constructor at the end of OnInit, so every entry must be added
        // before that call.
        HashMap<String, Object> uiListenerMap = new HashMap<>();

        // Fills the session stats menu each time it is shown. The two groups are parallel: text
        // element i in ScoreStatGroup and in ScoreValueGroup refer to the same item type, indices
        // 0 to 6, so reordering one requires reordering the other and the template.
        MenuState.OnShowListener updateSessionStatsMenu = new MenuState.OnShowListener()
		{
			@Override
			public void OnShow(MenuState showingMenu) 
			{
                GameplaySystem gameplaySystem = VoidEngineCore.GetVoidCore().GetGameplaySystem();
				ScoreSystem scoreSystem = (ScoreSystem)gameplaySystem.GetCraftGameplaySystem("ScoreSystem");

                // Looked up by name on endGameUI rather than through showingMenu, so this listener
                // relies on the template naming the menu SessionStatsMenu.
                MenuState sectorStatsMenu = endGameUI.GetMenuByName("SessionStatsMenu");

                UIElementGroup scoreStatGroup = sectorStatsMenu.GetElementGroup("ScoreStatGroup");
                scoreStatGroup.GetTextElement(0).SetText(String.valueOf(scoreSystem.GetSessionPlatformType1Total()));
                scoreStatGroup.GetTextElement(1).SetText(String.valueOf(scoreSystem.GetSessionPlatformType2Total()));
                scoreStatGroup.GetTextElement(2).SetText(String.valueOf(scoreSystem.GetSessionPlatformType3Total()));
                scoreStatGroup.GetTextElement(3).SetText(String.valueOf(scoreSystem.GetSessionDatumModuleTotal()));
                scoreStatGroup.GetTextElement(4).SetText(String.valueOf(scoreSystem.GetSessionLifeHackTotal()));
                scoreStatGroup.GetTextElement(5).SetText(String.valueOf(scoreSystem.GetSessionNarochBootsTotal()));
                scoreStatGroup.GetTextElement(6).SetText(String.valueOf(scoreSystem.GetSessionTeleporterTotal()));

                UIElementGroup scoreValueGroup = sectorStatsMenu.GetElementGroup("ScoreValueGroup");
                scoreValueGroup.GetTextElement(0).SetText(Platform_Type1.TOTAL_ITEMSCORE + "pts");
                scoreValueGroup.GetTextElement(1).SetText(Platform_Type2.TOTAL_ITEMSCORE + "pts");
                scoreValueGroup.GetTextElement(2).SetText(Platform_Type3.TOTAL_ITEMSCORE + "pts");
                scoreValueGroup.GetTextElement(3).SetText(DatumModule.TOTAL_ITEMSCORE + "pts");
                scoreValueGroup.GetTextElement(4).SetText(LifeHack.TOTAL_ITEMSCORE + "pts");
                scoreValueGroup.GetTextElement(5).SetText(NarochBoots.TOTAL_ITEMSCORE + "pts");
                scoreValueGroup.GetTextElement(6).SetText(Teleporter.TOTAL_ITEMSCORE + "pts");

                // Error labels on the login and register menus are hidden each time the stats menu
                // opens, so messages from an earlier visit are not still showing when those menus
                // are reached again.
                endGameUI.GetMenuByName("LoginMenu").GetElementFromUITag("InvalidLoginText").Hide = true;

                endGameUI.GetMenuByName("RegisterMenu").GetElementFromUITag("UsernameInUseText").Hide = true;
                endGameUI.GetMenuByName("RegisterMenu").GetElementFromUITag("EmailAddressInUseText").Hide = true;
                endGameUI.GetMenuByName("RegisterMenu").GetElementFromUITag("UnfilledFieldsText").Hide = true;
            }
		};
		uiListenerMap.put("UpdateSessionStatsMenu", updateSessionStatsMenu);

		// Computes four end-of-session bonuses, shows each one, adds their sum to the running
		// score once per visit, and then shows the new total.
		MenuState.OnShowListener updateSessionFinalScoreMenu = new MenuState.OnShowListener()
		{
			@Override
			public void OnShow(MenuState showingMenu)
			{
                GameplaySystem gameplaySystem = VoidEngineCore.GetVoidCore().GetGameplaySystem();
                ScoreSystem scoreSystem = (ScoreSystem)gameplaySystem.GetCraftGameplaySystem("ScoreSystem");
                InventorySystem inventorySystem = (InventorySystem)gameplaySystem.GetCraftGameplaySystem("InventorySystem");

                int datumModuleTotal = scoreSystem.GetTotalSectorsCleared();
                int datumModulesObtained = scoreSystem.GetSessionDatumModuleTotal();

                int sectorsCleared = scoreSystem.GetTotalSectorsCleared();
                int remainingTeleporters = inventorySystem.NumTeleporters;

                // The cast truncates fractional seconds, so 20.9 becomes 20. The same truncated
                // value is both displayed and used for scoring below.
                int lhSeconds = (int)Benet.TOTAL_LIFEHACK_TIME;

                MenuState sectorStatsMenu = endGameUI.GetMenuByName("SessionFinalScoreMenu");

                UIElementGroup scoreStatGroup = sectorStatsMenu.GetElementGroup("ScoreStatGroup");
                scoreStatGroup.GetTextElement(0).SetText(String.valueOf(sectorsCleared));
                // Shown as obtained OF total, for example "3 OF 5".
                scoreStatGroup.GetTextElement(1).SetText(datumModulesObtained + " OF " + datumModuleTotal);
                scoreStatGroup.GetTextElement(2).SetText(String.valueOf(remainingTeleporters));
                scoreStatGroup.GetTextElement(3).SetText(String.valueOf(lhSeconds + " Sec"));

                //now calculate total score
                UIElementGroup scoreValueGroup = sectorStatsMenu.GetElementGroup("ScoreValueGroup");

                // Grows quadratically as 3·n²; for example, 4 sectors gives 4 * (4 * 3) = 48
                // points.
                int sectorsClearedScore = (sectorsCleared * (sectorsCleared * 3));

                float fDatumModulesObtained = datumModulesObtained;
                float fDatumModuleTotal = datumModuleTotal;

                // Prevents division by zero. With a total of 0 the ratio becomes obtained/1, so 0
                // obtained still scores 0.
                if(fDatumModuleTotal == 0.0f)
                    fDatumModuleTotal = 1.0f;

                // Computes 200 × (obtained/total) × obtained and truncates it to int. For example,
                // 3 of 5 gives 200 × 0.6 × 3 = 360 points, while a full 5 of 5 gives 1000.
                int modulesObtainedScore = (int)(200.0f * (fDatumModulesObtained / fDatumModuleTotal) * fDatumModulesObtained);
                // A flat 400 points per teleporter left in the inventory; for example, 2 remaining
                // gives 800.
                int remainingTeleportersScore = remainingTeleporters * 400;

                // Dividing by 7 and then multiplying by 7 and by the quotient again amounts to
                // s²/7. For example, 21 seconds gives 3 × 7 × 3 = 63 points, and 10 seconds gives
                // 14.28, truncated to 14.
                float lhSessionCount = (float)lhSeconds / 7.0f;
                int lifeHackTimeTotalScore = (int)(lhSessionCount * 7.0f * lhSessionCount);

                scoreValueGroup.GetTextElement(0).SetText(sectorsClearedScore + "pts");
                scoreValueGroup.GetTextElement(1).SetText(modulesObtainedScore + "pts");
                scoreValueGroup.GetTextElement(2).SetText(remainingTeleportersScore + "pts");
                scoreValueGroup.GetTextElement(3).SetText(lifeHackTimeTotalScore + "pts");

                // This adds the bonus to the running score once per visit to this state, and the
                // hall-of-fame check reads the result.
                if(!finalScoreBonusAdded)
                {
                    // The sum is added only while the flag is false. Later showings of this menu
                    // in the same visit still recompute and display the four bonuses but leave the
                    // score unchanged.
                    scoreSystem.AddScore(sectorsClearedScore + modulesObtainedScore +
                                         remainingTeleportersScore + lifeHackTimeTotalScore);
                    finalScoreBonusAdded = true;
                }

                UIElementGroup generalGroup = sectorStatsMenu.GetElementGroup("GeneralGroup");
                // Read after the AddScore above, so the displayed total already includes the bonus
                // on the first showing.
                generalGroup.GetTextElement(2).SetText(scoreSystem.GetScoreAsString());

            }
		};
		uiListenerMap.put("UpdateSessionFinalScoreMenu", updateSessionFinalScoreMenu);

		// Shows the three stored high scores, one for each difficulty index from 0 to 2. For the
		// current difficulty, it records the running score if it is higher and highlights it.
		MenuState.OnShowListener updateHallOfFameMenu = new MenuState.OnShowListener()
		{
			@Override
			public void OnShow(MenuState showingMenu)
			{
                GameplaySystem gameplaySystem = VoidEngineCore.GetVoidCore().GetGameplaySystem();
				ScoreSystem scoreSystem = (ScoreSystem)gameplaySystem.GetCraftGameplaySystem("ScoreSystem");
				HallOfFame hallOfFameSystem = (HallOfFame)gameplaySystem.GetCraftGameplaySystem("HallOfFame");
                DifficultySystem difficultySystem = (DifficultySystem)gameplaySystem.GetCraftGameplaySystem("DifficultySystem");
	
				UIElementGroup mainGroup = showingMenu.GetElementGroup("MainGroup");
				// Textbox indices 0, 1 and 2 follow the same difficulty order that the switch
				// below uses when highlighting. Setting white first clears any red highlight left
				// from an earlier showing.
				mainGroup.GetTextboxElement(0).SetText(String.valueOf(hallOfFameSystem.GetDashHighScore()));
                mainGroup.GetTextboxElement(0).SetTextColor(Color.WHITE);
				mainGroup.GetTextboxElement(1).SetText(String.valueOf(hallOfFameSystem.GetRunHighScore()));
                mainGroup.GetTextboxElement(1).SetTextColor(Color.WHITE);
				mainGroup.GetTextboxElement(2).SetText(String.valueOf(hallOfFameSystem.GetMarathonHighScore()));
                mainGroup.GetTextboxElement(2).SetTextColor(Color.WHITE);

                TextElement highScoreText = (TextElement)showingMenu.GetElementFromUITag("HighScore");
                // Hidden by default and revealed only when a new record is set, so a banner from
                // an earlier showing does not stay visible.
                highScoreText.Hide = true;
                //check if player has a new hi score
                switch(difficultySystem.GetDifficulty())
                {
                    // Case values are the same difficulty indices passed to SetHighScore; a
                    // difficulty outside 0 to 2 reaches the default branch and records nothing.
                    case 0:
                    {

                        //check if player has a new hi score.
                        if(scoreSystem.GetScoreAsInt() > hallOfFameSystem.GetDashHighScore())
                        {
                            //Save Score
                            hallOfFameSystem.SetHighScore(0, scoreSystem.GetScoreAsInt());

                            // Reached only when the score strictly beats the stored one, so tying
                            // the record leaves the banner hidden and the value white.
                            highScoreText.Hide = false;

                            mainGroup.GetTextboxElement(0).SetText(String.valueOf(hallOfFameSystem.GetDashHighScore()));
                            mainGroup.GetTextboxElement(0).SetTextColor(Color.RED);
                            hallOfFameSystem.SetHighScore(0, scoreSystem.GetScoreAsInt());
                        }
                    }
                    break;

                    case 1:
                    {
                        if(scoreSystem.GetScoreAsInt() > hallOfFameSystem.GetRunHighScore())
                        {
                            //Save Score
                            hallOfFameSystem.SetHighScore(1, scoreSystem.GetScoreAsInt());

                            highScoreText.Hide = false;

                            mainGroup.GetTextboxElement(1).SetText(String.valueOf(hallOfFameSystem.GetRunHighScore()));
                            mainGroup.GetTextboxElement(1).SetTextColor(Color.RED);
                            hallOfFameSystem.SetHighScore(1, scoreSystem.GetScoreAsInt());
                        }
                    }
                    break;

                    case 2:
                    {
                        if(scoreSystem.GetScoreAsInt() > hallOfFameSystem.GetMarathonHighScore())
                        {
                            //Save Score
                            hallOfFameSystem.SetHighScore(2, scoreSystem.GetScoreAsInt());

                            highScoreText.Hide = false;

                            mainGroup.GetTextboxElement(2).SetText(String.valueOf(hallOfFameSystem.GetMarathonHighScore()));
                            mainGroup.GetTextboxElement(2).SetTextColor(Color.RED);
                            hallOfFameSystem.SetHighScore(2, scoreSystem.GetScoreAsInt());
                        }
                    }
                    break;

                    default:
                    break;
                }
            }
		};
		uiListenerMap.put("UpdateHallOfFameMenu", updateHallOfFameMenu);

		// Checks that all three fields are filled and then calls Register. Status 0 shows the
		// username-in-use label and clears only the username; 1 shows the email-in-use label and
		// clears only the email; 5 opens NoProvidersMenu; any other code opens
		// RegistrationEmailMenu.
		UIElementEntity.OnClickListener registerButtonClickListener = new UIElementEntity.OnClickListener()
		{
			@Override
			public void OnClick(UIElementEntity clickElement)
			{
                ChampionDBSystem championDBSystem = (ChampionDBSystem)VoidEngineCore.GetVoidCore().GetGameplaySystem().GetCraftGameplaySystem("ChampionDBSystem");
				MenuState menu = clickElement.GetMenu();

				UIElementGroup champNameGrp = menu.GetElementGroup("UsernameGroup");
				UIElementGroup champPwGrp = menu.GetElementGroup("PasswordGroup");
				UIElementGroup champEmailAddressGrp = menu.GetElementGroup("EmailAddressGroup");

                String un = champNameGrp.GetTextboxElement(0).GetText().ToJString();
                String pw = champPwGrp.GetTextboxElement(0).GetText().ToJString();
                String ea = champEmailAddressGrp.GetTextboxElement(0).GetText().ToJString();

				UIElementEntity nameUsedText = menu.GetElementFromUITag("UsernameInUseText");
				UIElementEntity emailAddressUsedText = menu.GetElementFromUITag("EmailAddressInUseText");
				UIElementEntity unfilledFields = menu.GetElementFromUITag("UnfilledFieldsText");

                // Only length is checked, so a field containing just spaces counts as filled. All
                // three labels are set on each path, so exactly one message or none is visible
                // afterwards.
                if(un.length() == 0 || pw.length() == 0 || ea.length() == 0)
                {
                    nameUsedText.Hide = true;
                    emailAddressUsedText.Hide = true;
                    unfilledFields.Hide = false;
                }
                else
                {
                    int statusCode = championDBSystem.Register(un, pw, ea);

                    if(statusCode == 0)
                    {
                        nameUsedText.Hide = false;
                        emailAddressUsedText.Hide = true;
                        unfilledFields.Hide = true;

                        // Only the rejected field is cleared, so the user keeps the other entries
                        // when trying again.
                        champNameGrp.GetTextboxElement(0).Clear();
                    }
                    else if(statusCode == 1)
                    {
                        nameUsedText.Hide = true;
                        emailAddressUsedText.Hide = false;
                        unfilledFields.Hide = true;

                        champEmailAddressGrp.GetTextboxElement(0).Clear();
                    }
                    else if(statusCode == 5)
                    {
                        nameUsedText.Hide = true;
                        emailAddressUsedText.Hide = true;
                        unfilledFields.Hide = true;

                        menu.GetUserInterfaceSystem().ShowMenu("NoProvidersMenu");

                    }
                    else
                    {
                        nameUsedText.Hide = true;
                        emailAddressUsedText.Hide = true;
                        unfilledFields.Hide = true;

                        // Every code other than 0, 1 and 5 is handled as success here, so any new
                        // status value returned by Register would lead to this menu.
                        clickElement.GetMenu().GetUserInterfaceSystem().ShowMenu("RegistrationEmailMenu");
                    }
                }
			}
		};
		uiListenerMap.put("Register", registerButtonClickListener);
		
		// Starts a location fix only when the user is both logged in and online. Being offline
		// takes precedence and shows NoProvidersMenu whatever the login state; an online user who
		// is not logged in is sent to LoginMenu first.
		UIElementEntity.OnClickListener geoButtonClickListener = new UIElementEntity.OnClickListener()
		{
			@Override
			public void OnClick(UIElementEntity clickElement)
			{
				ChampionDBSystem championDBSystem = (ChampionDBSystem)VoidEngineCore.GetVoidCore().GetGameplaySystem().GetCraftGameplaySystem("ChampionDBSystem");
				
				if(championDBSystem.IsLoggedIn() && championDBSystem.IsOnline())
				{
					championDBSystem.LocationFix();
					// Once this menu is showing, Iterate polls IsFetchingGeofix and moves on when
					// the fetch is done, so the name must match the one Iterate checks.
					endGameUI.ShowMenu("FetchingGeofixMenu");
				}
				else if(!championDBSystem.IsOnline())
				{
                    clickElement.GetMenu().GetUserInterfaceSystem().ShowMenu("NoProvidersMenu");
				}
				else
				{
					clickElement.GetMenu().GetUserInterfaceSystem().ShowMenu("LoginMenu");
				}
			}
		};
		uiListenerMap.put("CheckLoggedIn", geoButtonClickListener);

		// Tries to log in. Codes 2 and 3 show the invalid-login label and clear only the password;
		// 5 opens NoProvidersMenu; any other code is treated as success and goes straight on to
		// the location fix.
		UIElementEntity.OnClickListener loginButtonClickListener = new UIElementEntity.OnClickListener()
        {
            @Override
            public void OnClick(UIElementEntity clickElement)
            {
                ChampionDBSystem championDBSystem = (ChampionDBSystem) VoidEngineCore.GetVoidCore().GetGameplaySystem().GetCraftGameplaySystem("ChampionDBSystem");
                MenuState menu = clickElement.GetMenu();

                UIElementGroup champNameGrp = menu.GetElementGroup("UsernameGroup");
                UIElementGroup champPwGrp = menu.GetElementGroup("PasswordGroup");

                String un = champNameGrp.GetTextboxElement(0).GetText().ToJString();
                String pw = champPwGrp.GetTextboxElement(0).GetText().ToJString();

                UIElementEntity invalidLoginText = menu.GetElementFromUITag("InvalidLoginText");

                int statusCode = championDBSystem.Login(un, pw);

                if(statusCode == 2 || statusCode == 3)
                {
                    invalidLoginText.Hide = false;
                    menu.GetElementGroup("PasswordGroup").GetTextboxElement(0).Clear();
                }
                else if(statusCode == 5)
                {
                    invalidLoginText.Hide = true;
                    menu.GetUserInterfaceSystem().ShowMenu("NoProvidersMenu");
                }
                else
                {
                    invalidLoginText.Hide = true;

                    // now check if we have geofix locks

                    if (championDBSystem.CanGeoFix() == false)
                    {
                        // When geofixing is not available, the early return skips both LocationFix
                        // and the fetching menu, leaving NoProvidersMenu in view.
                        menu.GetUserInterfaceSystem().ShowMenu("NoProvidersMenu");
                        return;
                    }

                    championDBSystem.LocationFix();
                    // Same handoff as the CheckLoggedIn listener: Iterate takes over once
                    // FetchingGeofixMenu is showing.
                    endGameUI.ShowMenu("FetchingGeofixMenu");
                }
            }
        };
        uiListenerMap.put("Login", loginButtonClickListener);

        // Shown by ToChampionMenu after the high score upload. It writes the difficulty, the
        // player's name, placement, location and score, and the rival's name and score into fixed
        // MainGroup indices, which the template must provide.
        MenuState.OnShowListener updateChampionStatusMenu = new MenuState.OnShowListener()
        {
            @Override
            public void OnShow(MenuState showingMenu)
            {
                GameplaySystem gameplaySystem = VoidEngineCore.GetVoidCore().GetGameplaySystem();
                ChampionDBSystem championSystem = (ChampionDBSystem)gameplaySystem.GetCraftGameplaySystem("ChampionDBSystem");
                DifficultySystem difficultySystem = (DifficultySystem)gameplaySystem.GetCraftGameplaySystem("DifficultySystem");

                // Precondition: both champion records exist when this menu opens, because their
                // fields are read directly below.
                ChampionDBSystem.Champion playerChamp = championSystem.GetPlayerChamp();
                ChampionDBSystem.Champion rivalChamp = championSystem.GetRivalChamp();

                UIElementGroup mainUIGrp = showingMenu.GetElementGroup("MainGroup");
                mainUIGrp.GetTextElement(1).SetText(difficultySystem.GetDifficultyAsName().toUpperCase() + " MODE");
                mainUIGrp.GetTextElement(2).SetText(playerChamp.Name);
                mainUIGrp.GetTextElement(3).SetText(playerChamp.GeoScore.Placement + "th best of");
                // City, state and country are joined with single spaces.
                mainUIGrp.GetTextElement(4).SetText(playerChamp.GeoScore.City + " " + playerChamp.GeoScore.State + " " + playerChamp.GeoScore.Country);
                mainUIGrp.GetTextElement(5).SetText("High Score: " + playerChamp.GeoScore.Score);
                mainUIGrp.GetTextElement(7).SetText(rivalChamp.Name);
                mainUIGrp.GetTextElement(8).SetText("High Score: " + rivalChamp.GeoScore.Score);
            }
        };
        uiListenerMap.put("UpdateGeoChampionStatusMenu", updateChampionStatusMenu);

        // Counterpart of the status menu, chosen when IsSupremeChampion is true. It has no rival
        // row, and its MainGroup indices differ from the status menu's, so they must match this
        // menu's own template entries.
        MenuState.OnShowListener updateSupremeChampionMenu = new MenuState.OnShowListener()
        {
            @Override
            public void OnShow(MenuState showingMenu)
            {
                GameplaySystem gameplaySystem = VoidEngineCore.GetVoidCore().GetGameplaySystem();
                ChampionDBSystem championSystem = (ChampionDBSystem)gameplaySystem.GetCraftGameplaySystem("ChampionDBSystem");
                DifficultySystem difficultySystem = (DifficultySystem)gameplaySystem.GetCraftGameplaySystem("DifficultySystem");

                ChampionDBSystem.Champion playerChamp = championSystem.GetPlayerChamp();

                UIElementGroup mainUIGrp = showingMenu.GetElementGroup("MainGroup");

                mainUIGrp.GetTextElement(2).SetText(playerChamp.Name);
                mainUIGrp.GetTextElement(4).SetText(playerChamp.GeoScore.City + " " + playerChamp.GeoScore.State + " " + playerChamp.GeoScore.Country);
                mainUIGrp.GetTextElement(5).SetText(difficultySystem.GetDifficultyAsName().toUpperCase() + " MODE");
                mainUIGrp.GetTextElement(6).SetText("High Score: " + playerChamp.GeoScore.Score);
            }
        };
        uiListenerMap.put("UpdateSupremeGeoChampionMenu", updateSupremeChampionMenu);

        MenuState.OnShowListener showRegistrationInfoListener = new MenuState.OnShowListener()
        {
            @Override
            public void OnShow(MenuState showingMenu)
            {
                ChampionDBSystem championDBSystem = (ChampionDBSystem)VoidEngineCore.GetVoidCore().GetGameplaySystem().GetCraftGameplaySystem("ChampionDBSystem");
                // The cast assumes that the element tagged EmailAddress is a TextElement; any
                // other element type throws ClassCastException here.
                TextElement emailAddress = (TextElement)showingMenu.GetElementFromUITag("EmailAddress");

                emailAddress.SetText(championDBSystem.RegisteredEmailAddress());
            }
        };
        uiListenerMap.put("ShowRegistrationInfo", showRegistrationInfoListener);

        // On focus, the username group is moved to a height of 100 pixels and faded in from
        // transparent while the other groups fade out. On blur, every group fades back in. The
        // email group exists only on RegisterMenu, which is why its name is checked, ignoring
        // case.
        UIElementEntity.OnFocusListener moveUsernameGroup = new UIElementEntity.OnFocusListener()
        {
            @Override
            public void OnFocus(UIElementEntity uiElement, boolean focused)
            {
                MenuState menu = uiElement.GetMenu();

                if (focused)
                {
                    // x and y are overwritten below, and only z is taken from the focused
                    // element's parent group.
                    Vector3 pos = uiElement.GetParentGroup().UITransform.Translate;

                    menu.GetElementGroup("UsernameGroup").SetOpacity(0.0f);
                    menu.GetElementGroup("UsernameGroup").UITransform.Translate.Set(0, MathHelper.Pixels(100.0f), pos.Z);
                    menu.GetElementGroup("UsernameGroup").FadeTo(1.0f, 1);
                    menu.GetElementGroup("PasswordGroup").FadeTo(0,1);
                    
                    if(menu.GetName().equalsIgnoreCase("RegisterMenu"))
                    	menu.GetElementGroup("EmailAddressGroup").FadeTo(0, 1);
                }
                else
                {
                    // Setting opacity to 0 before FadeTo(1) restarts the fade from fully
                    // transparent, so the group fades in at its position rather than appearing at
                    // once.
                    menu.GetElementGroup("UsernameGroup").SetOpacity(0.0f);
                    menu.GetElementGroup("UsernameGroup").UITransform.Translate.Set(0, MathHelper.Pixels(100.0f), 0);
                    menu.GetElementGroup("UsernameGroup").FadeTo(1.0f, 1);
                    menu.GetElementGroup("PasswordGroup").FadeTo(1.0f,1);
                    
                    if(menu.GetName().equalsIgnoreCase("RegisterMenu"))
                    	menu.GetElementGroup("EmailAddressGroup").FadeTo(1.0f, 1);
                }
            }
        };
        uiListenerMap.put("MoveUsernameGroup", moveUsernameGroup);

        UIElementEntity.OnFocusListener movePasswordGroup = new UIElementEntity.OnFocusListener()
        {
            @Override
            public void OnFocus(UIElementEntity uiElement, boolean focused)
            {
                MenuState menu = uiElement.GetMenu();

                if (focused)
                {
                    Vector3 pos = uiElement.GetParentGroup().UITransform.Translate;

                    menu.GetElementGroup("PasswordGroup").SetOpacity(0.0f);
                    menu.GetElementGroup("PasswordGroup").UITransform.Translate.Set(0.0f, MathHelper.Pixels(100.0f), pos.Z);

                    menu.GetElementGroup("PasswordGroup").FadeTo(1.0f, 1);
                    menu.GetElementGroup("UsernameGroup").FadeTo(0.0f, 1);
                    
                    if(menu.GetName().equalsIgnoreCase("RegisterMenu"))
                    	menu.GetElementGroup("EmailAddressGroup").FadeTo(0, 1);
                }
                else
                {
                    menu.GetElementGroup("PasswordGroup").SetOpacity(0.0f);
                    // The resting positions after blur differ by group: username at 100 pixels,
                    // password at 0 and email at -100. This stacks the three fields top to bottom
                    // once no field has focus.
                    menu.GetElementGroup("PasswordGroup").UITransform.Translate.Set(0, MathHelper.Pixels(0), 0);
                    menu.GetElementGroup("PasswordGroup").FadeTo(1.0f, 1);
                    menu.GetElementGroup("UsernameGroup").FadeTo(1.0f, 1);
                    
                    if(menu.GetName().equalsIgnoreCase("RegisterMenu"))
                    	menu.GetElementGroup("EmailAddressGroup").FadeTo(1.0f, 1);
                }
            }
        };
        uiListenerMap.put("MovePasswordGroup", movePasswordGroup);
        
        // Same pattern as the other two focus listeners, except that this one never checks the
        // menu name, because the email group is used only on the register menu.
        UIElementEntity.OnFocusListener moveEmailAddressGroup = new UIElementEntity.OnFocusListener()
        {
            @Override
            public void OnFocus(UIElementEntity uiElement, boolean focused)
            {
                MenuState menu = uiElement.GetMenu();

                if (focused)
                {
                    Vector3 pos = uiElement.GetParentGroup().UITransform.Translate;

                    menu.GetElementGroup("EmailAddressGroup").SetOpacity(0.0f);
                    menu.GetElementGroup("EmailAddressGroup").UITransform.Translate.Set(0.0f, MathHelper.Pixels(100.0f), pos.Z);

                    menu.GetElementGroup("EmailAddressGroup").FadeTo(1.0f, 1);
                    menu.GetElementGroup("UsernameGroup").FadeTo(0.0f, 1);
                    menu.GetElementGroup("PasswordGroup").FadeTo(0.0f, 1);
                }
                else
                {
                    menu.GetElementGroup("EmailAddressGroup").SetOpacity(0.0f);
                    menu.GetElementGroup("EmailAddressGroup").UITransform.Translate.Set(0, MathHelper.Pixels(-100.0f), 0);
                    menu.GetElementGroup("EmailAddressGroup").FadeTo(1.0f, 1);
                    menu.GetElementGroup("UsernameGroup").FadeTo(1.0f, 1);
                    menu.GetElementGroup("PasswordGroup").FadeTo(1.0f, 1);
                }
            }
        };
        uiListenerMap.put("MoveEmailAddressGroup", moveEmailAddressGroup);

        // Only sets the flag; the state change happens the next time the transition callback is
        // polled.
        UIElementEntity.OnClickListener toMainMenuStateClickListener = new UIElementEntity.OnClickListener()
		{
			@Override
			public void OnClick(UIElementEntity clickElement)
			{
				toMainMenu = true;
			}
		};
		uiListenerMap.put("ToMainMenuState", toMainMenuStateClickListener);


        // Pre-fills username and password from the last stored login when there is one. When it
        // returns null nothing is written, and the boxes keep whatever they already held.
        MenuState.OnShowListener initCredentialsListener = new MenuState.OnShowListener()
        {
            @Override
            public void OnShow(MenuState showingMenu)
            {
                ChampionDBSystem championDBSystem = (ChampionDBSystem)VoidEngineCore.GetVoidCore().GetGameplaySystem().GetCraftGameplaySystem("ChampionDBSystem");

                TwoReturnValues<String, String> loginCredentials = championDBSystem.GetLastLoginCredentials();

                if(loginCredentials != null)
                {
                    showingMenu.GetElementGroup("UsernameGroup").GetTextboxElement(0).SetText(loginCredentials.First);
                    showingMenu.GetElementGroup("PasswordGroup").GetTextboxElement(0).SetText(loginCredentials.Second);
                }
            }
        };
        uiListenerMap.put("InitCredentials", initCredentialsListener);

		// Built last, after every listener has been added to the map it receives.
		endGameUI = new UserInterfaceSystem("EndGameUI", "UITemplates/EndGameUI.xml", uiListenerMap);
	}

	@Override
	public void Enter() 
	{
		// Both flags are cleared before anything else, so a main-menu request or an added bonus
		// from the previous visit does not carry over.
		toMainMenu = false;
		finalScoreBonusAdded = false;
		VoidEngineCore.GetVoidCore().GetAudioModule().PlayMusic("Audio/Music/Extraction.ogg", false);
		
		CameraSystem cameraSystem = VoidEngineCore.GetVoidCore().GetCameraSystem();
		// Attaches the UI to the camera created in OnInit; the cinematic below plays on that same
		// camera.
		cameraSystem.SetGUI("EndGameCamera", endGameUI);
		
		
		CinemaSystem cinemaSystem = VoidEngineCore.GetVoidCore().GetCinemaSystem();
		cinemaSystem.PlayCinematic(hEndGameCinematic, "EndGameCamera");
		
		
		GameplaySystem gameplaySystem = VoidEngineCore.GetVoidCore().GetGameplaySystem();
		gameplaySystem.GetSceneSystem().Reset(true);

		// The stats menu always opens first, and its show listener also hides the login and
		// registration error labels.
		endGameUI.ShowMenu("SessionStatsMenu");
	}

	@Override
	public void Iterate() 
	{
		// Runs on every call, but acts only while FetchingGeofixMenu is showing and the fetch
		// reports that it has finished. Success goes to the champion menus and failure to
		// NoProvidersMenu.
		ChampionDBSystem championDBSystem = (ChampionDBSystem)VoidEngineCore.GetVoidCore().GetGameplaySystem().GetCraftGameplaySystem("ChampionDBSystem");
		
		//check if we are fetching geofix atm
		if(endGameUI.IsShowing("FetchingGeofixMenu") && !championDBSystem.IsFetchingGeofix())
		{
			if(championDBSystem.LocationFixSuccessful())
			{
				ToChampionMenu()	;
			}
			else
			{
                endGameUI.ShowMenu("NoProvidersMenu");
			}
		}
		
	}

	@Override
	public void Exit() 
	{
		// Clears only toMainMenu; finalScoreBonusAdded stays set until the next Enter clears it.
		toMainMenu = false;
	}
	
	public void GetPlayersLocationFix()
	{
	}
	
	/**
	 * Uploads the high score before choosing a menu, so the show listener of either champion menu
	 * reads the champion data after the upload call.
	 */
	private void ToChampionMenu()
	{
		ChampionDBSystem championSystem = (ChampionDBSystem)VoidEngineCore.GetVoidCore().GetGameplaySystem().GetCraftGameplaySystem("ChampionDBSystem");
		
		championSystem.UploadHighScore();
		
		if(championSystem.IsSupremeChampion())
        {
			endGameUI.ShowMenu("SupremeGeoChampionMenu");
		}
		else
        {
			endGameUI.ShowMenu("GeoChampionStatusMenu");
		}
	}

}
