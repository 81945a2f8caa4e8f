/*
 * Runs the main menu. OnInit registers two state transitions, builds a map of named UI callbacks
 * that the MainMenuUI.xml template refers to, and creates the menu camera and the
 * UserInterfaceSystem, so it must run before Enter. Enter resets the per-visit flags and creates
 * the background and profile entities the first time. It also starts the music, attaches the UI to
 * the camera, hides leftover error texts and subscribes to key presses; Exit resets scores and
 * sectors and unsubscribes. The startGame and rollCredits flags set by click listeners are what
 * the transition callbacks poll. hBenetProfile links listeners to the animated profile entity.
 */
package dranera;

import com.talvebex.voidengine.GameplaySystem;
import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.collections.VoidString;
import com.talvebex.voidengine.core_modules.RenderModule;
import com.talvebex.voidengine.core_modules.android_inputmodule.KeyEventMetadata;
import com.talvebex.voidengine.core_systems.CameraSystem;
import com.talvebex.voidengine.core_systems.State;
import com.talvebex.voidengine.core_systems.StateTransitionCallback;
import com.talvebex.voidengine.core_systems.event_system.HIDKeyPressed;
import com.talvebex.voidengine.core_systems.user_interface_system.ButtonElement;
import com.talvebex.voidengine.core_systems.user_interface_system.MenuState;
import com.talvebex.voidengine.core_systems.user_interface_system.TextElement;
import com.talvebex.voidengine.core_systems.user_interface_system.UIElementEntity;
import com.talvebex.voidengine.core_systems.user_interface_system.UIElementGroup;
import com.talvebex.voidengine.core_systems.user_interface_system.UserInterfaceSystem;
import com.talvebex.voidengine.entities.Entity;
import com.talvebex.voidengine.gameplay.Scene;
import com.talvebex.voidengine.math.MathHelper;
import com.talvebex.voidengine.math.Vector3;
import com.talvebex.voidengine.utility.Color;
import com.talvebex.voidengine.utility.SQT;
import com.talvebex.voidengine.utility.TwoReturnValues;

import gardaria.BenetProfile;

import evrovik.ChampionDBSystem;
import evrovik.DifficultySystem;
import evrovik.HallOfFame;
import evrovik.InventorySystem;
import evrovik.ScoreSystem;
import evrovik.SectorManager;

import java.util.HashMap;

public class MainMenuState extends State implements HIDKeyPressed.HIDKeyPressedListener {
	/**
	 * Built at the end of OnInit from the XML template and the listener map; every listener,
	 * Enter, Iterate and the menu builders go through it, so it is null before OnInit.
	 */
	private UserInterfaceSystem uiSystem;
	/**
	 * One transform reused for every entity Enter creates; its Translate is overwritten before
	 * each CreateSceneEntity call.
	 */
	private SQT sqtSceneEntities;
	/**
	 * True only until the first Enter, which then skips ShowMenu("MainMenu") and leaves the
	 * template's own starting menu showing.
	 */
	private boolean firstTime;
	/**
	 * Set once by the StartGame listener and cleared in Enter; the GameState transition needs it
	 * together with the profile having stopped running.
	 */
	private boolean startGame;
	private boolean rollCredits;
	/**
	 * Records that the rules were shown because no high score exists, so ExitFromRules goes on to
	 * DifficultyMenu instead of back to MainMenu; RunIntoViewAndFadeIn clears it.
	 */
	private boolean forcedToShowRules;
	/**
	 * Scene handle of the BenetProfile entity, filled in by Enter; until then it holds the int
	 * default 0, and Enter uses EntityExists on it to create the entities only once.
	 */
	private int hBenetProfile;

	/**
	 * Called once before Enter; the transitions and listeners capture this instance's fields, so
	 * they see flag changes made later.
	 */
	public void OnInit() {
		this.firstTime = true;
		this.forcedToShowRules = false;

		// Waits for the profile to finish its run out of view after Start is clicked, so the
		// animation completes before GameState takes over.
		AddTransition("GameState", new StateTransitionCallback() {
			public boolean Function() {
				Scene scene = VoidEngineCore.GetVoidCore().GetGameplaySystem().GetSceneSystem();
				// Assumes hBenetProfile already refers to a live BenetProfile, which holds only
				// after Enter has run.
				BenetProfile benetProfile = (BenetProfile) scene.GetEntityByHandle(hBenetProfile);
				
				return startGame && !benetProfile.IsRunning();
			}
		});

		AddTransition("CreditsState", new StateTransitionCallback() {
			public boolean Function() {
				return rollCredits;
			}
		});

		// Keys are the names the UI template uses to bind callbacks, so renaming a key here breaks
		// that binding.
		HashMap<String, Object> uiListenerMap = new HashMap<String, Object>();

		UIElementEntity.OnClickListener startGameListener = new UIElementEntity.OnClickListener() {
			public void OnClick(UIElementEntity clickElement) {
				// Ignores repeat clicks while the profile is still running off screen.
				if (startGame == false) {
					startGame = true;

					// Set difficulty
					ButtonElement diffButton = (ButtonElement) clickElement;
					// Difficulty comes from the clicked button's label, compared without case:
					// "Dash" configures 0, "Run" 1, and any other text 2, so a label "RUN" gives
					// Configure(1).
					VoidString difficultySetting = diffButton.GetTextElement().GetText();
					DifficultySystem difficultySystem = (DifficultySystem) VoidEngineCore
							.GetVoidCore().GetGameplaySystem().GetCraftGameplaySystem("DifficultySystem");
					if (difficultySetting.EqualsIgnoreCase("Dash")) {
						difficultySystem.Configure(0);
					} else if (difficultySetting.EqualsIgnoreCase("Run")) {
						difficultySystem.Configure(1);
					} else {
						difficultySystem.Configure(2);
					}

					// Scores are reset and starting teleporters handed out before the run begins,
					// not when GameState starts.
					ScoreSystem scoreSystem = (ScoreSystem) VoidEngineCore
							.GetVoidCore().GetGameplaySystem().GetCraftGameplaySystem("ScoreSystem");
							scoreSystem.Reset();

					InventorySystem inventorySystem = (InventorySystem) VoidEngineCore
							.GetVoidCore().GetGameplaySystem().GetCraftGameplaySystem("InventorySystem");
							inventorySystem.GiveInitialTeleporters();

					Scene scene = VoidEngineCore.GetVoidCore().GetGameplaySystem().GetSceneSystem();
					BenetProfile benetProfile = (BenetProfile) scene.GetEntityByHandle(hBenetProfile);

					// Starts the exit animation; the GameState transition fires once IsRunning
					// turns false.
					benetProfile.RunOutOfView();
				}
			}
		};
		uiListenerMap.put("StartGame", startGameListener);

		UIElementEntity.OnClickListener rollCreditsListener = new UIElementEntity.OnClickListener() {
			public void OnClick(UIElementEntity clickElement) {
				rollCredits = true;
			}
		};
		uiListenerMap.put("RollCredits", rollCreditsListener);

		UIElementEntity.OnClickListener populateLocalScoreGroup = new UIElementEntity.OnClickListener() {
			public void OnClick(UIElementEntity clickElement) {
				// Fills textboxes 0, 1 and 2 of MainGroup with the dash, run and marathon high
				// scores before the menu shows, so the group needs at least three textboxes.
				HallOfFame hallOfFame = (HallOfFame) VoidEngineCore
						.GetVoidCore().GetGameplaySystem().GetCraftGameplaySystem("HallOfFame");
				UIElementGroup mnGrp = uiSystem.GetMenuByName("LocalScoreMenu").GetElementGroup(
						"MainGroup");
				mnGrp.GetTextboxElement(0).SetText(String.valueOf(hallOfFame.GetDashHighScore()));
				mnGrp.GetTextboxElement(1).SetText(String.valueOf(hallOfFame.GetRunHighScore()));
				mnGrp.GetTextboxElement(2).SetText(String.valueOf(hallOfFame.GetMarathonHighScore()));
			
				uiSystem.ShowMenu("LocalScoreMenu");
			}
		};
		uiListenerMap.put("PopulateHallOfFame", populateLocalScoreGroup);

		// On focus, moves UsernameGroup to y=100 px with the z of the focused element's parent
		// group and fades it in from zero while the other groups fade out. On blur, it returns to
		// y=100, z=0 and every group fades back in.
		UIElementEntity.OnFocusListener moveUsernameGroup = new UIElementEntity.OnFocusListener() {
			public void OnFocus(UIElementEntity uiElement, boolean focused) {
				MenuState menu = uiElement.GetMenu();
				if (focused) {
					Vector3 pos = uiElement.GetParentGroup().UITransform.Translate;
					menu.GetElementGroup("UsernameGroup").SetOpacity(0.0f);
					menu.GetElementGroup("UsernameGroup").UITransform.Translate.Set(0.0f,
							MathHelper.Pixels(100.0f), pos.Z);
					menu.GetElementGroup("UsernameGroup").FadeTo(1.0f, 1.0f);
					menu.GetElementGroup("PasswordGroup").FadeTo(0.0f, 1.0f);
					// EmailAddressGroup is only touched when the menu is named RegisterMenu, so
					// the same listener also serves the login menu.
					if (menu.GetName().equalsIgnoreCase("RegisterMenu")) {
						menu.GetElementGroup("EmailAddressGroup").FadeTo(0.0f, 1.0f);
					}
					menu.GetElementGroup("GeneralGroup").FadeTo(0.0f, 1.0f);
				} else {
					menu.GetElementGroup("UsernameGroup").SetOpacity(0.0f);
					menu.GetElementGroup("UsernameGroup").UITransform.Translate.Set(0.0f,
							MathHelper.Pixels(100.0f), 0.0f);
					menu.GetElementGroup("UsernameGroup").FadeTo(1.0f, 1.0f);
					menu.GetElementGroup("PasswordGroup").FadeTo(1.0f, 1.0f);
					if (menu.GetName().equalsIgnoreCase("RegisterMenu")) {
						menu.GetElementGroup("EmailAddressGroup").FadeTo(1.0f, 1.0f);
					}
					menu.GetElementGroup("GeneralGroup").FadeTo(1.0f, 1.0f);
				}
			}
		};
		uiListenerMap.put("MoveUsernameGroup", moveUsernameGroup);

		// Same scheme as the username listener, but on blur PasswordGroup rests at y=0, below the
		// username group at 100.
		UIElementEntity.OnFocusListener movePasswordGroup = new UIElementEntity.OnFocusListener() {
			public void OnFocus(UIElementEntity uiElement, boolean focused) {
				MenuState menu = uiElement.GetMenu();
				if (focused) {
					Vector3 pos = uiElement.GetParentGroup().UITransform.Translate;
					menu.GetElementGroup("PasswordGroup").SetOpacity(0.0f);
					menu.GetElementGroup("PasswordGroup").UITransform.Translate.Set(0.0f,
							MathHelper.Pixels(100.0f), pos.Z);
					menu.GetElementGroup("PasswordGroup").FadeTo(1.0f, 1.0f);
					menu.GetElementGroup("UsernameGroup").FadeTo(0.0f, 1.0f);
					if (menu.GetName().equalsIgnoreCase("RegisterMenu")) {
						menu.GetElementGroup("EmailAddressGroup").FadeTo(0.0f, 1.0f);
					}
					menu.GetElementGroup("GeneralGroup").FadeTo(0.0f, 1.0f);
				} else {
					menu.GetElementGroup("PasswordGroup").SetOpacity(0.0f);
					menu.GetElementGroup("PasswordGroup").UITransform.Translate.Set(0.0f,
							MathHelper.Pixels(0.0f), 0.0f);
					menu.GetElementGroup("PasswordGroup").FadeTo(1.0f, 1.0f);
					menu.GetElementGroup("UsernameGroup").FadeTo(1.0f, 1.0f);
					if (menu.GetName().equalsIgnoreCase("RegisterMenu")) {
						menu.GetElementGroup("EmailAddressGroup").FadeTo(1.0f, 1.0f);
					}
					menu.GetElementGroup("GeneralGroup").FadeTo(1.0f, 1.0f);
				}
			}
		};
		uiListenerMap.put("MovePasswordGroup", movePasswordGroup);

		// On blur EmailAddressGroup rests at y=-100, giving a resting stack of 100, 0 and -100;
		// unlike the other two listeners it does not check the menu name.
		UIElementEntity.OnFocusListener moveEmailAddressGroup = new UIElementEntity.OnFocusListener() {
			public void OnFocus(UIElementEntity uiElement, boolean focused) {
				MenuState menu = uiElement.GetMenu();
				if (focused) {
					Vector3 pos = uiElement.GetParentGroup().UITransform.Translate;
					menu.GetElementGroup("EmailAddressGroup").SetOpacity(0.0f);
					menu.GetElementGroup("EmailAddressGroup").UITransform.Translate.Set(0.0f,
							MathHelper.Pixels(100.0f), pos.Z);
					menu.GetElementGroup("EmailAddressGroup").FadeTo(1.0f, 1.0f);
					menu.GetElementGroup("UsernameGroup").FadeTo(0.0f, 1.0f);
					menu.GetElementGroup("PasswordGroup").FadeTo(0.0f, 1.0f);
					menu.GetElementGroup("GeneralGroup").FadeTo(0.0f, 1.0f);
				} else {
					menu.GetElementGroup("EmailAddressGroup").SetOpacity(0.0f);
					menu.GetElementGroup("EmailAddressGroup").UITransform.Translate.Set(0.0f,
							MathHelper.Pixels(-100.0f), 0.0f);
					menu.GetElementGroup("EmailAddressGroup").FadeTo(1.0f, 1.0f);
					menu.GetElementGroup("UsernameGroup").FadeTo(1.0f, 1.0f);
					menu.GetElementGroup("PasswordGroup").FadeTo(1.0f, 1.0f);
					menu.GetElementGroup("GeneralGroup").FadeTo(1.0f, 1.0f);
				}
			}
		};
		uiListenerMap.put("MoveEmailAddressGroup", moveEmailAddressGroup);

		// Offline shows NoProvidersMenu and online without a login shows LoginMenu. Otherwise, a
		// label exactly "GEO SCORES" (case-sensitive) opens the geo score list, and any other
		// label starts a location fix and shows FetchingGeofixMenu, which Iterate then polls.
		UIElementEntity.OnClickListener geoButtonClickListener = new UIElementEntity.OnClickListener() {
			public void OnClick(UIElementEntity clickElement) {
				ChampionDBSystem championDBSystem = (ChampionDBSystem) VoidEngineCore
						.GetVoidCore().GetGameplaySystem().GetCraftGameplaySystem("ChampionDBSystem");
				if (!championDBSystem.IsLoggedIn() || !championDBSystem.IsOnline()) {
					if (!championDBSystem.IsOnline()) {
						clickElement.GetMenu().GetUserInterfaceSystem().ShowMenu("NoProvidersMenu");
					} else {
						clickElement.GetMenu().GetUserInterfaceSystem().ShowMenu("LoginMenu");
					}
					return;
				}

				ButtonElement button = (ButtonElement) clickElement;
				if (button.GetText().Equals("GEO SCORES")) {
					ToGeoscoresMenu();
				} else {
					// A location fix needs CanGeoFix as well; without it the user is sent to
					// NoProvidersMenu rather than left waiting on the fetching menu.
					if (!championDBSystem.IsOnline() || !championDBSystem.CanGeoFix()) {
						clickElement.GetMenu().GetUserInterfaceSystem()
								.ShowMenu("NoProvidersMenu");
						return;
					}
					championDBSystem.LocationFix();
					uiSystem.ShowMenu("FetchingGeofixMenu");
				}
			}
		};
		uiListenerMap.put("CheckLoggedIn", geoButtonClickListener);

		// Sends the username and password textbox contents to Login; any status other than 2, 3 or
		// 5 opens ScoreMenu.
		UIElementEntity.OnClickListener loginListener = new UIElementEntity.OnClickListener() {
			public void OnClick(UIElementEntity clickElement) {
				ChampionDBSystem championDBSystem = (ChampionDBSystem) VoidEngineCore
						.GetVoidCore().GetGameplaySystem().GetCraftGameplaySystem("ChampionDBSystem");
				MenuState menu = clickElement.GetMenu();
				UIElementGroup champNameGrp = menu.GetElementGroup("UsernameGroup");
				UIElementGroup champPwGrp = menu.GetElementGroup("PasswordGroup");
				String un = champNameGrp.GetTextboxElement(0).GetText().ToJString();
				String pw = champPwGrp.GetTextboxElement(0).GetText().ToJString();
				UIElementEntity invalidLoginText = menu.GetElementFromUITag("InvalidLoginText");
				int statusCode = championDBSystem.Login(un, pw);
				// 2 and 3: credentials rejected, 5: no connection
				if (statusCode == 2
						|| statusCode == 3) {
					invalidLoginText.Hide = false;
				} else if (statusCode == 5) {
					invalidLoginText.Hide = true;
					menu.GetUserInterfaceSystem().ShowMenu("NoProvidersMenu");
				} else {
					uiSystem.ShowMenu("ScoreMenu");
				}
			}
		};
		uiListenerMap.put("Login", loginListener);

		// Refuses to call Register while any field is empty. Each status then sets all three
		// message texts so at most one shows: 0 reports the username taken and clears it, 1
		// reports the email taken and clears it, 5 opens NoProvidersMenu, and anything else opens
		// RegistrationEmailMenu.
		UIElementEntity.OnClickListener registerListener = new UIElementEntity.OnClickListener() {
			public void OnClick(UIElementEntity clickElement) {
				ChampionDBSystem championDBSystem = (ChampionDBSystem) VoidEngineCore
						.GetVoidCore().GetGameplaySystem().GetCraftGameplaySystem("ChampionDBSystem");
				MenuState menu = clickElement.GetMenu();
				UIElementGroup champNameGrp = menu.GetElementGroup("UsernameGroup");
				UIElementGroup champPwGrp = menu.GetElementGroup("PasswordGroup");
				UIElementGroup champEmailAddressGrp = menu.GetElementGroup("EmailAddressGroup");
				String un = champNameGrp.GetTextboxElement(0).GetText().ToJString();
				String pw = champPwGrp.GetTextboxElement(0).GetText().ToJString();
				String ea = champEmailAddressGrp.GetTextboxElement(0).GetText().ToJString();
				UIElementEntity nameUsedText = menu.GetElementFromUITag("UsernameInUseText");
				UIElementEntity emailAddressUsedText = menu
						.GetElementFromUITag("EmailAddressInUseText");
				UIElementEntity unfilledFields = menu.GetElementFromUITag("UnfilledFieldsText");
				if (un.length() == 0 || pw.length() == 0 || ea.length() == 0) {
					nameUsedText.Hide = true;
					emailAddressUsedText.Hide = true;
					unfilledFields.Hide = false;
					return;
				}
				int statusCode = championDBSystem.Register(un, pw, ea);
				if (statusCode == 0) {
					nameUsedText.Hide = false;
					emailAddressUsedText.Hide = true;
					unfilledFields.Hide = true;
					champNameGrp.GetTextboxElement(0).Clear();
				} else if (statusCode == 1) {
					nameUsedText.Hide = true;
					emailAddressUsedText.Hide = false;
					unfilledFields.Hide = true;
					champEmailAddressGrp.GetTextboxElement(0).Clear();
				} else if (statusCode == 5) {
					nameUsedText.Hide = true;
					emailAddressUsedText.Hide = true;
					unfilledFields.Hide = true;
					menu.GetUserInterfaceSystem().ShowMenu("NoProvidersMenu");
				} else {
					nameUsedText.Hide = true;
					emailAddressUsedText.Hide = true;
					unfilledFields.Hide = true;
					menu.GetUserInterfaceSystem().ShowMenu("RegistrationEmailMenu");
				}
			}
		};
		uiListenerMap.put("Register", registerListener);

		// Shows the address from RegisteredEmailAddress in the menu's EmailAddress text element
		// each time the menu opens.
		MenuState.OnShowListener showRegistrationInfoListener = new MenuState.OnShowListener() {
			public void OnShow(MenuState showingMenu) {
				ChampionDBSystem championDBSystem = (ChampionDBSystem) VoidEngineCore
						.GetVoidCore().GetGameplaySystem().GetCraftGameplaySystem("ChampionDBSystem");
				((TextElement) showingMenu.GetElementFromUITag("EmailAddress"))
						.SetText(championDBSystem.RegisteredEmailAddress());
			}
		};
		uiListenerMap.put("ShowRegistrationInfo", showRegistrationInfoListener);

		// Clears the forced-rules flag, brings the profile on screen if it is not in view, and
		// fades in the GeneralGroup controls from zero. Each button gets a FadeTo argument 0.1
		// larger than the one before, from 0.1 to 0.5. The group must hold at least five buttons,
		// two toggle buttons and one image.
		MenuState.OnShowListener runIntoViewAndFadeInListener = new MenuState.OnShowListener() {
			public void OnShow(MenuState showingMenu) {
				forcedToShowRules = false;
				Scene scene = VoidEngineCore.GetVoidCore().GetGameplaySystem().GetSceneSystem();
				BenetProfile benetProfile = (BenetProfile) scene.GetEntityByHandle(hBenetProfile);
				if (benetProfile.InView() == false) {
					benetProfile.RunToView();
				}

				UIElementGroup generalGroup = showingMenu.GetElementGroup("GeneralGroup");
				generalGroup.GetButtonElement(0).SetOpacity(0.0f);
				generalGroup.GetButtonElement(0).FadeTo(1.0f, 0.1f);
				generalGroup.GetButtonElement(1).SetOpacity(0.0f);
				generalGroup.GetButtonElement(1).FadeTo(1.0f, 0.2f);
				generalGroup.GetButtonElement(2).SetOpacity(0.0f);
				generalGroup.GetButtonElement(2).FadeTo(1.0f, 0.3f);
				generalGroup.GetButtonElement(3).SetOpacity(0.0f);
				generalGroup.GetButtonElement(3).FadeTo(1.0f, 0.4f);
				generalGroup.GetButtonElement(4).SetOpacity(0.0f);
				generalGroup.GetButtonElement(4).FadeTo(1.0f, 0.5f);
				generalGroup.GetToggleButtonElement(0).SetOpacity(0.0f);
				generalGroup.GetToggleButtonElement(0).FadeTo(1.0f, 0.1f);
				generalGroup.GetToggleButtonElement(1).SetOpacity(0.0f);
				generalGroup.GetToggleButtonElement(1).FadeTo(1.0f, 0.1f);
				generalGroup.GetImageElement(0).SetOpacity(0.0f);
				generalGroup.GetImageElement(0).FadeTo(1.0f, 0.1f);
			}
		};
		uiListenerMap.put("RunIntoViewAndFadeIn", runIntoViewAndFadeInListener);

		// The next four listeners switch music or sound muting on the shared audio module; each
		// handles a single direction, so the template wires mute and unmute separately.
		UIElementEntity.OnClickListener muteMusicListener = new UIElementEntity.OnClickListener() {
			public void OnClick(UIElementEntity clickElement) {
				VoidEngineCore.GetVoidCore().GetAudioModule().MuteMusic(true);
			}
		};
		uiListenerMap.put("MuteMusic", muteMusicListener);

		UIElementEntity.OnClickListener unmuteMusicListener = new UIElementEntity.OnClickListener() {
			public void OnClick(UIElementEntity clickElement) {
				VoidEngineCore.GetVoidCore().GetAudioModule().MuteMusic(false);
			}
		};
		uiListenerMap.put("UnmuteMusic", unmuteMusicListener);

		UIElementEntity.OnClickListener muteSoundListener = new UIElementEntity.OnClickListener() {
			public void OnClick(UIElementEntity clickElement) {
				VoidEngineCore.GetVoidCore().GetAudioModule().MuteSound(true);
			}
		};
		uiListenerMap.put("MuteSound", muteSoundListener);

		UIElementEntity.OnClickListener unmuteSoundListener = new UIElementEntity.OnClickListener() {
			public void OnClick(UIElementEntity clickElement) {
				VoidEngineCore.GetVoidCore().GetAudioModule().MuteSound(false);
			}
		};
		uiListenerMap.put("UnmuteSound", unmuteSoundListener);

		// With all three high scores at zero the player is sent through the rules first and the
		// forced flag is set; otherwise straight to DifficultyMenu.
		UIElementEntity.OnClickListener checkShowRulesListener = new UIElementEntity.OnClickListener() {
			public void OnClick(UIElementEntity clickElement) {
				HallOfFame hof = (HallOfFame) VoidEngineCore
						.GetVoidCore().GetGameplaySystem().GetCraftGameplaySystem("HallOfFame");
				if (hof.GetDashHighScore() == 0 && hof.GetRunHighScore() == 0
						&& hof.GetMarathonHighScore() == 0) {
					clickElement.GetMenu().GetUserInterfaceSystem().ShowMenu("RulesMenu");
					forcedToShowRules = true;
				} else {
					clickElement.GetMenu().GetUserInterfaceSystem().ShowMenu("DifficultyMenu");
				}
			}
		};
		uiListenerMap.put("CheckShowRules", checkShowRulesListener);

		UIElementEntity.OnClickListener exitFromRulesListener = new UIElementEntity.OnClickListener() {
			public void OnClick(UIElementEntity clickElement) {
				if (forcedToShowRules) {
					clickElement.GetMenu().GetUserInterfaceSystem().ShowMenu("DifficultyMenu");
				} else {
					clickElement.GetMenu().GetUserInterfaceSystem().ShowMenu("MainMenu");
				}
			}
		};
		uiListenerMap.put("ExitFromRules", exitFromRulesListener);

		// Sends the profile off screen when the title shows, including one still mid-run.
		MenuState.OnShowListener onShowTitleListener = new MenuState.OnShowListener() {
			public void OnShow(MenuState showingMenu) {
				Scene scene = VoidEngineCore.GetVoidCore().GetGameplaySystem().GetSceneSystem();
				BenetProfile benetProfile = (BenetProfile) scene.GetEntityByHandle(hBenetProfile);
				if (benetProfile.InView() == true || benetProfile.IsRunning() == true) {
					benetProfile.RunOutOfView();
				}
			}
		};
		uiListenerMap.put("OnShowTitle", onShowTitleListener);

		// Prefills the username and password boxes from the last login; a null result leaves the
		// boxes as they are.
		MenuState.OnShowListener initCredentialsListener = new MenuState.OnShowListener() {
			public void OnShow(MenuState showingMenu) {
				ChampionDBSystem championDBSystem = (ChampionDBSystem) VoidEngineCore
						.GetVoidCore().GetGameplaySystem().GetCraftGameplaySystem("ChampionDBSystem");
				TwoReturnValues<String, String> loginCredentials = championDBSystem.GetLastLoginCredentials();
				if (loginCredentials != null) {
					showingMenu.GetElementGroup("UsernameGroup").GetTextboxElement(0).SetText(loginCredentials.First);
					showingMenu.GetElementGroup("PasswordGroup").GetTextboxElement(0).SetText(loginCredentials.Second);
				}
			}
		};
		uiListenerMap.put("InitCredentials", initCredentialsListener);

		// Generic components: Camera, UISystem
		RenderModule rm = VoidEngineCore.GetVoidCore().GetRenderModule();
		CameraSystem cameraSystem = VoidEngineCore.GetVoidCore().GetCameraSystem();
		cameraSystem.OrthoCamera("MainMenuCamera", 0, 0, rm.GetScreenWidth(),
				rm.GetScreenHeight(), 0, 30).SetPosition(0, 0, 4);

		// Created last so the listener map is complete when the template's callbacks are bound.
		this.uiSystem = new UserInterfaceSystem("MainMenuUI", "UITemplates/MainMenuUI.xml",
				uiListenerMap);
		this.sqtSceneEntities = new SQT();
	}

	/**
	 * Runs on every entry to this state, including returns from GameState and CreditsState.
	 */
	public void Enter() {
		Scene scene = VoidEngineCore.GetVoidCore().GetGameplaySystem().GetSceneSystem();

		VoidEngineCore.GetVoidCore().GetRenderModule().SetGlobalAmbience(Color.WHITE);
		
		// On return visits the UI is sent back to MainMenu; the first visit keeps the template's
		// starting menu.
		if (this.firstTime == false) {
			uiSystem.ShowMenu("MainMenu");
		}
		this.firstTime = false;
		// Both flags must be cleared here, or the transitions would fire again immediately on
		// re-entry.
		this.startGame = false;
		this.rollCredits = false;

		// The background and profile are created together, so checking the profile handle alone
		// stops both from being created twice.
		if (scene.EntityExists(this.hBenetProfile) == false) {
			this.sqtSceneEntities.Translate.Set(0.0f, 0.0f, 0.0f);
			scene.CreateSceneEntity("gardaria.BackgroundProfile", this.sqtSceneEntities);

			// The profile starts at x=10, beside the background at the origin, until a menu's show
			// listener calls RunToView.
			this.sqtSceneEntities.Translate.Set(10.0f, -0.53f, 0.1f);
			Entity benetProfileEntity = scene.CreateSceneEntity("gardaria.BenetProfile",
					this.sqtSceneEntities);
			this.hBenetProfile = benetProfileEntity.ID;
		}

		VoidEngineCore.GetVoidCore().GetAudioModule().PlayMusic("Audio/Music/FellTheme.ogg", true);

		CameraSystem cameraSystem = VoidEngineCore.GetVoidCore().GetCameraSystem();
		// Attaching the UI to the active camera is what makes the menus draw in this state.
		cameraSystem.SetActiveCamera("MainMenuCamera");
		cameraSystem.SetGUI("MainMenuCamera", this.uiSystem);

		// Error texts left visible from an earlier visit are hidden again each time the state is
		// entered.
		MenuState loginMenu = uiSystem.GetMenuByName("LoginMenu");
		loginMenu.GetElementFromUITag("InvalidLoginText").Hide = true;

		MenuState registerMenu = uiSystem.GetMenuByName("RegisterMenu");
		registerMenu.GetElementFromUITag("UsernameInUseText").Hide = true;
		registerMenu.GetElementFromUITag("EmailAddressInUseText").Hide = true;
		registerMenu.GetElementFromUITag("UnfilledFieldsText").Hide = true;

		// Subscribed on each Enter and muted in Exit, so the back-key handler only acts while this
		// state is current.
		VoidEngineCore.GetVoidCore().GetEventSystem().Listen(1, HIDKeyPressed.class, this);
	}

	/**
	 * While FetchingGeofixMenu is showing, each call checks whether the fetch has ended and then
	 * opens either the champions list or NoProvidersMenu; nothing happens while the fetch is still
	 * running.
	 */
	public void Iterate() {
		ChampionDBSystem championDBSystem = (ChampionDBSystem) VoidEngineCore
				.GetVoidCore().GetGameplaySystem().GetCraftGameplaySystem("ChampionDBSystem");
		if (uiSystem.IsShowing("FetchingGeofixMenu")) {
			if (!championDBSystem.IsFetchingGeofix()) {
				boolean locationSuccessful = championDBSystem.LocationFixSuccessful();
				if (locationSuccessful) {
					// Get current city leaders.
					ToReigningChampionsMenu();
				} else {
					uiSystem.ShowMenu("NoProvidersMenu");
				}
			}
		}
	}

	/**
	 * Resets score and sector state on the way out and drops the key subscription taken in Enter.
	 */
	public void Exit() {
		GameplaySystem gameplaySystem = VoidEngineCore.GetVoidCore().GetGameplaySystem();

		ScoreSystem scoreSystem = (ScoreSystem) gameplaySystem.GetCraftGameplaySystem("ScoreSystem");
		scoreSystem.Reset();

		SectorManager sectorManager = (SectorManager) gameplaySystem
				.GetCraftGameplaySystem("SectorManager");
		sectorManager.Reset();

		VoidEngineCore.GetVoidCore().GetEventSystem().Mute(HIDKeyPressed.class, this);
	}

	/**
	 * Computes the geo scores, then branches on the return code. Code 6 unhides text element 1 of
	 * MainGroup and shows the menu without rebuilding the list, while code 5 opens NoProvidersMenu
	 * and returns before GeoScoreMenu is shown. Any other code rebuilds the list.
	 */
	private void ToGeoscoresMenu() {
		ChampionDBSystem championDBSystem = (ChampionDBSystem) VoidEngineCore
				.GetVoidCore().GetGameplaySystem().GetCraftGameplaySystem("ChampionDBSystem");
		MenuState geoScoreMenu = uiSystem.GetMenuByName("GeoScoreMenu");

		int returnCode = championDBSystem.CalcAllGeoScores();
		// The array is fetched before the code is checked but only read in the rebuild branch.
		ChampionDBSystem.GeoScore[] geoScores = championDBSystem.GetAllGeoScores();
		if (returnCode == 6) {
			geoScoreMenu.GetElementGroup("MainGroup").GetTextElement(1).Hide = false;
		} else if (returnCode == 5) {
			uiSystem.ShowMenu("NoProvidersMenu");
			return;
		} else {
			geoScoreMenu.GetElementGroup("MainGroup").GetTextElement(1).Hide = true;

			UIElementGroup geoScoreListGroup = geoScoreMenu.GetElementGroup("GeoScoreListGroup");
			// Removes the previous columns so repeated visits do not stack text elements.
			geoScoreListGroup.Clear();

			SQT uiTextTransformation = new SQT();
			uiTextTransformation.Scale.X = 0.8f;
			uiTextTransformation.Scale.Y = 0.8f;
			int numGeoscores = geoScores.length;
			// The first limit is (n-1)*-260, the distance between the first and last column; with
			// 4 scores it is -780, and the last column at x=565 then sits at -215 where the first
			// one starts.
			geoScoreListGroup.DragLimits((numGeoscores - 1) * -260, 10, -30, -30);
			for (int i = 0; i < numGeoscores; ++i) {
				ChampionDBSystem.GeoScore geoscore = geoScores[i];
				Color columnColor;
				// Placement 1 or lower is drawn in gold, every other placement in white.
				if (geoscore.Placement > 1) {
					columnColor = Color.WHITE;
				} else {
					columnColor = Color.GOLD;
				}
				// Each score is a column 260 px wide starting at x=-215, holding six rows from
				// y=150 down to -100 in 50 px steps; the shared transform is rewritten before each
				// AddTextElement.
				uiTextTransformation.Translate.X = (i * 260) - 215;
				uiTextTransformation.Translate.Y = 150;
				geoScoreMenu.AddTextElement("GeoScoreListGroup", uiTextTransformation,
						String.valueOf(geoscore.Placement), "Fonts/Optimus.lua", 0, columnColor);
				uiTextTransformation.Translate.Y = 100;
				geoScoreMenu.AddTextElement("GeoScoreListGroup", uiTextTransformation,
						String.valueOf(geoscore.Score), "Fonts/Optimus.lua", 0, columnColor);
				uiTextTransformation.Translate.Y = 50;
				geoScoreMenu.AddTextElement("GeoScoreListGroup", uiTextTransformation,
						String.valueOf(geoscore.City), "Fonts/Optimus.lua", 0, columnColor);
				uiTextTransformation.Translate.Y = 0;
				geoScoreMenu.AddTextElement("GeoScoreListGroup", uiTextTransformation,
						String.valueOf(geoscore.State), "Fonts/Optimus.lua", 0, columnColor);
				uiTextTransformation.Translate.Y = -50;
				geoScoreMenu.AddTextElement("GeoScoreListGroup", uiTextTransformation,
						String.valueOf(geoscore.Country), "Fonts/Optimus.lua", 0, columnColor);
				uiTextTransformation.Translate.Y = -100;
				geoScoreMenu.AddTextElement("GeoScoreListGroup", uiTextTransformation,
						String.valueOf(geoscore.Difficulty), "Fonts/Optimus.lua", 0, columnColor);
			}
		}

		uiSystem.ShowMenu("GeoScoreMenu");
	}

	/**
	 * Writes the fixed city, state and country, space-separated, into text element 2 of MainGroup.
	 * It then fills groups DifficultyMode0Group to DifficultyMode2Group with the champion name and
	 * score per difficulty, blanking both texts for a null entry. The champions array must hold at
	 * least three entries.
	 */
	private void ToReigningChampionsMenu() {
		ChampionDBSystem championDBSystem = (ChampionDBSystem) VoidEngineCore
				.GetVoidCore().GetGameplaySystem().GetCraftGameplaySystem("ChampionDBSystem");
		MenuState leadersMenu = uiSystem.GetMenuByName("ReigningChampionsMenu");

		UIElementGroup mainGrp = leadersMenu.GetElementGroup("MainGroup");
		mainGrp.GetTextElement(2).SetText(
				championDBSystem.GetCityFix() + " " + championDBSystem.GetStateFix() + " "
						+ championDBSystem.GetCountryFix());

		ChampionDBSystem.Champion[] reigningChampions = championDBSystem.GetReigningChampions();
		int difficultyCount;
		difficultyCount = 3;
		for (int i = 0; i < difficultyCount; ++i) {
			UIElementGroup modeGrp = leadersMenu.GetElementGroup("DifficultyMode" + i + "Group");
				if (reigningChampions[i] == null) {
					modeGrp.GetTextElement(1).SetText("");
					modeGrp.GetTextElement(2).SetText("");
				} else {
					String championName = reigningChampions[i].Name;
					String championScore = String.valueOf(reigningChampions[i].GeoScore.Score);

					modeGrp.GetTextElement(1).SetText(championName);
					modeGrp.GetTextElement(2).SetText(championScore);
				}
			
		}

		uiSystem.ShowMenu("ReigningChampionsMenu");
	}

	/**
	 * Only acts when the target platform is 0, and then only quits the engine when the UI is
	 * already at its minimum menu depth; otherwise this handler does nothing.
	 */
	@Override
	public void HIDKeyPressed(KeyEventMetadata keyEventData) {
		if (VoidEngineCore.GetVoidCore().GetTargetPlatform() == 0) {
			// Key code 4 is the back key
			if (keyEventData.Type == 1
					&& keyEventData.KeyCode == 4) {
				if (uiSystem.HasBackedMinDepth()) {
					VoidEngineCore.GetVoidCore().Kill();
				}
			}
		}
	}
}
