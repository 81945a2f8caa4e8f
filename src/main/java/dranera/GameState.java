/*
 * Drives live gameplay: on entry it builds the next sector, then it reacts to scene-built,
 * cinematic-finished and key events and polls four transitions to defeat, victory or the main
 * menu. OnInit builds the HUD and pause UIs and registers two cinematics, falling and teleporting,
 * whose UUIDs the event handlers compare against. When the falling cinematic ends, or a cinematic
 * ends after the player has blown up, a teleporter is used up. The player is then either sent to
 * the nearest platform by the teleport cinematic, or defeat music plays and the negative
 * teleporter count lets a defeat transition fire. The static Paused flag ties Pause, Resume and
 * Exit together, and Exit undoes a pause so time scale and audio are restored.
 */
package dranera;

import com.talvebex.voidengine.GameplaySystem;
import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.core_modules.RenderModule;
import com.talvebex.voidengine.core_modules.android_inputmodule.KeyEventMetadata;
import com.talvebex.voidengine.core_systems.Camera;
import com.talvebex.voidengine.core_systems.CameraSystem;
import com.talvebex.voidengine.core_systems.State;
import com.talvebex.voidengine.core_systems.StateTransitionCallback;
import com.talvebex.voidengine.core_systems.cinema_system.CinemaSystem;
import com.talvebex.voidengine.core_systems.cinema_system.CinematicCameraAnimator;
import com.talvebex.voidengine.core_systems.cinema_system.LinearViewSequence;
import com.talvebex.voidengine.core_systems.cinema_system.ViewSequence;
import com.talvebex.voidengine.core_systems.event_system.CinematicFinished;
import com.talvebex.voidengine.core_systems.event_system.EventSystem;
import com.talvebex.voidengine.core_systems.event_system.HIDKeyPressed;
import com.talvebex.voidengine.core_systems.event_system.SceneBuilt;
import com.talvebex.voidengine.core_systems.user_interface_system.ImageElement;
import com.talvebex.voidengine.core_systems.user_interface_system.MenuState;
import com.talvebex.voidengine.core_systems.user_interface_system.TextElement;
import com.talvebex.voidengine.core_systems.user_interface_system.UIElementEntity;
import com.talvebex.voidengine.core_systems.user_interface_system.UIElementGroup;
import com.talvebex.voidengine.core_systems.user_interface_system.UserInterfaceSystem;
import com.talvebex.voidengine.entities.Entity;
import com.talvebex.voidengine.gameplay.Scene;
import com.talvebex.voidengine.gameplay.Trigger;
import com.talvebex.voidengine.utility.Color;
import com.talvebex.voidengine.utility.SQT;

import gardaria.Benet;

import evrovik.DifficultySystem;
import evrovik.GameTimer;
import evrovik.InventorySystem;
import evrovik.ScoreSystem;
import evrovik.SectorManager;

import java.util.HashMap;
import java.util.UUID;

public class GameState extends State implements SceneBuilt.SceneBuiltListener, CinematicFinished.CinematicFinishedListener, HIDKeyPressed.HIDKeyPressedListener {

    /**
     * Fetched once in OnInit. Exit uses them to stop the timer and compile end-of-sector stats.
     */
    private GameTimer gameTimer;
    private ScoreSystem scoreSystem;

    /**
     * UUIDs returned when OnInit registers the two cinematics. CinematicFinished compares the
     * finished ID to hFallingBenetIGC with ==, which matches only the same UUID object.
     */
    private UUID hFallingBenetIGC;
    private UUID hTeleportBenetIGC;

    /**
     * Set by the pause menu's Quit button and read by the MainMenuState transition. It is cleared
     * on each Enter.
     */
    private boolean mQuitting;

    /**
     * Static, so it is shared by every instance and readable from other classes. Pause sets it,
     * Resume clears it and Exit checks it.
     */
    public static boolean Paused = false;
    /**
     * The two GUIs that Pause and Resume swap on the player camera.
     */
    private UserInterfaceSystem mGameHudUI;
    private UserInterfaceSystem mPausedUI;

    @Override
    public void OnInit() {
        // Defeat after a fall. The player has fallen, the falling cinematic is over and no
        // teleporters remain. Nothing is checked while the scene is building.
        AddTransition("DefeatState", new StateTransitionCallback() {
            @Override
            public boolean Function() {
                boolean ret = false;

                GameplaySystem gameplaySystem = VoidEngineCore.GetVoidCore().GetGameplaySystem();
                Scene scene = gameplaySystem.GetSceneSystem();

                if (!scene.IsBuilding()) {
                    // Assumes at least one entity is tagged Player once building is done. get(0)
                    // on an empty list would throw.
                    Benet benet = (Benet)scene.GetEntitiesByTag("Player").get(0);
                    InventorySystem inventorySystem = (InventorySystem)gameplaySystem.GetCraftGameplaySystem("InventorySystem");
                    CinemaSystem cinemaSystem = VoidEngineCore.GetVoidCore().GetCinemaSystem();

                    // A count below zero means no teleporters are left. For example,
                    // TakeTeleporter in CinematicFinished can leave it at -1, or it can be forced
                    // to -1 when no platform is found.
                    if (benet.HasFallen() && cinemaSystem.IsFinished(hFallingBenetIGC) && inventorySystem.NumTeleporters < 0) {
                        ret = true;
                    }
                }
                return ret;
            }
        });

        // Defeat after blowing up. Unlike the fall case, this one does not wait for any cinematic,
        // only for the negative teleporter count.
        AddTransition("DefeatState", new StateTransitionCallback() {
            @Override
            public boolean Function() {
                boolean ret = false;

                GameplaySystem gameplaySystem = VoidEngineCore.GetVoidCore().GetGameplaySystem();
                Scene scene = gameplaySystem.GetSceneSystem();

                if (!scene.IsBuilding()) {
                    Benet benet = (Benet)scene.GetEntitiesByTag("Player").get(0);
                    InventorySystem inventorySystem = (InventorySystem)gameplaySystem.GetCraftGameplaySystem("InventorySystem");

                    if (benet.HasBlownUp() && inventorySystem.NumTeleporters < 0) {
                        ret = true;
                    }
                }
                return ret;
            }
        });

        AddTransition("VictoryCinematicState", new StateTransitionCallback() {
            @Override
            public boolean Function() {
                boolean ret = false;

                GameplaySystem gameplaySystem = VoidEngineCore.GetVoidCore().GetGameplaySystem();
                Scene scene = gameplaySystem.GetSceneSystem();

                if (!scene.IsBuilding()) {
                    Benet benet = (Benet)scene.GetEntitiesByTag("Player").get(0);

                    // An escape counts as victory only if the player has neither blown up nor is
                    // in the middle of blowing up.
                    if (benet.HasEscapedSector() && !benet.HasBlownUp() && !benet.IsBlowingUp()) {
                        ret = true;
                    }
                }
                return ret;
            }
        });
        AddTransition("MainMenuState", new StateTransitionCallback() {
            @Override
            public boolean Function() {
                return mQuitting;
            }
        });

        mGameHudUI = new UserInterfaceSystem("GameHUD");

        MenuState hudMenu = mGameHudUI.CreateMenu("GameHUDMenu");
        hudMenu.AddGroup("GeneralGroup", new SQT());
        // The y offset works out to -242.5 + 365 = 122.5.
        hudMenu.AddImageElement("GeneralGroup", new SQT(270.0f, -242.5f +365.0f, 0.0f), "EmeraldGameUI:Sprites/UISprites.lua");
        hudMenu.AddProgressBarElement("GeneralGroup", new SQT(375.0f, 90.0f, 0.0f), "EmeraldProgressBarGameUI:Sprites/UISprites.lua", 0);

        // The y offset is 410 - 200 = 210. This same SQT object is passed for all three teleporter
        // icons, with Translate.X set to 0, then 50, then 100 between the calls.
        SQT teleporterUITranforms = SQT.FromTranslate( 0.0f, 410.0f -200.0f, 0.0f);

        ImageElement teleporterImage3 = hudMenu.AddImageElement("GeneralGroup", teleporterUITranforms, "TeleporterUI:Sprites/UISprites.lua");
        // Each icon gets a tag so it can be looked up by name, and it starts hidden.
        teleporterImage3.UITag("TeleporterImage3");
        teleporterImage3.Hide = true;

        teleporterUITranforms.Translate.X = 50.0f;

        ImageElement teleporterImage2 = hudMenu.AddImageElement("GeneralGroup", teleporterUITranforms, "TeleporterUI:Sprites/UISprites.lua");
        teleporterImage2.UITag("TeleporterImage2");
        teleporterImage2.Hide = true;
        teleporterUITranforms.Translate.X = 100.0f;

        ImageElement teleporterImage1 = hudMenu.AddImageElement("GeneralGroup", teleporterUITranforms, "TeleporterUI:Sprites/UISprites.lua");
        teleporterImage1.UITag("TeleporterImage1");
        teleporterImage1.Hide = true;
        
        // This is the first text element in GeneralGroup, so Enter reaches it as text element 0
        // when it restores its opacity.
        hudMenu.AddTextElement("GeneralGroup", SQT.FromTranslate(280.0f, -200.0f, 0.0f), "00:00", "Fonts/Optimus.lua", 0, Color.GREEN);         // Game Timer

        TextElement scoreCommentaryText = hudMenu.AddTextElement("GeneralGroup", SQT.FromTranslate(-380.0f, -200.0f, 0.0f), "", "Fonts/Optimus.lua", 0, Color.GREEN);   // Score Commentary
        scoreCommentaryText.UITag("ScoreCommentaryText");

        // Item Commentary
        TextElement itemCommentaryText = hudMenu.AddTextElement("GeneralGroup", SQT.FromTranslate(-380.0f, 220.0f, 0.0f), "", "Fonts/Optimus.lua", 0, Color.GREEN);
        itemCommentaryText.UITag("ItemCommentaryText");

        hudMenu.AddTextElement("GeneralGroup", SQT.FromScaleTranslate(0.7f,0.7f,1.0f, 259.0f, 228.0f, 0.0f), "", "Fonts/Optimus.lua", 1, Color.BLACK);

        RenderModule rm = VoidEngineCore.GetVoidCore().GetRenderModule();
        CameraSystem cameraSystem = VoidEngineCore.GetVoidCore().GetCameraSystem();
        // Full-screen orthographic camera, placed at z = 4 so it sits between the 0.1 and 20
        // values passed here.
        Camera playerCamera = cameraSystem.OrthoCamera("PlayerCamera", 0, 0, rm.GetScreenWidth(), rm.GetScreenHeight(), 0.1f, 20.0f);
        playerCamera.SetPosition(0.0f, 0.0f, 4.0f);
        cameraSystem.SetGUI("PlayerCamera", mGameHudUI);

        // The pause UI gets its click handlers by the names Resume and Quit.
        HashMap<String, Object> pausedUIListenerMap = new HashMap<String, Object>();
        UIElementEntity.OnClickListener onClickResumeListener = new UIElementEntity.OnClickListener() {
            @Override
            public void OnClick(UIElementEntity clickElement) {
                Resume();
            }
        };
        pausedUIListenerMap.put("Resume", onClickResumeListener);

        UIElementEntity.OnClickListener onClickQuitListener = new UIElementEntity.OnClickListener() {
            @Override
            public void OnClick(UIElementEntity clickElement) {
                // Only raises the flag. The MainMenuState transition does the leaving, and Exit
                // then undoes the pause.
                mQuitting = true;
            }
        };
        pausedUIListenerMap.put("Quit", onClickQuitListener);
        mPausedUI = new UserInterfaceSystem("PausedUI", "UITemplates/PausedUI.xml", pausedUIListenerMap);

        // Cinematic camera semi-setup
        CinemaSystem cinemaSystem = VoidEngineCore.GetVoidCore().GetCinemaSystem();
        CinematicCameraAnimator cca = new CinematicCameraAnimator("FallingBenetCinematicCamera", 0.1f, 30.0f);
        // On each animation step the falling cinematic's camera is re-centred on the player's
        // world X and Y at z = 4, so it follows the fall.
        cca.SetPostProcessAnimator(new CinematicCameraAnimator.PostProcessAnimatorCallback() {
            @Override
            public void PostProcessAnimate(Camera camera) {
                GameplaySystem gameplaySystem = VoidEngineCore.GetVoidCore().GetGameplaySystem();
                Benet benet = (Benet)gameplaySystem.GetSceneSystem().GetEntitiesByTag("Player").get(0);
                camera.SetPosition(benet.WorldTransform.Translate.X, benet.WorldTransform.Translate.Y, 4.0f);
            }
        });

        hFallingBenetIGC = cinemaSystem.RegisterInGameCinematic("FallingBenetIGC", cca, false, "telsaria.FallingBenetSequence");
        // Putting the HUD on the cinematic camera keeps it visible while this cinematic has the
        // view.
        cameraSystem.SetGUI("FallingBenetCinematicCamera", mGameHudUI);

        // The single viewframe is moved to the closest platform before the teleport cinematic plays
        LinearViewSequence lvs = new LinearViewSequence(1.0f);
        ViewSequence.Viewframe vf0 = new ViewSequence.Viewframe();
        lvs.SetViewframes(vf0);

        CinematicCameraAnimator cca1 = new CinematicCameraAnimator("TeleportingBenetCinematicCamera", 0.1f, 30.0f, lvs);
        hTeleportBenetIGC = cinemaSystem.RegisterInGameCinematic("TeleportingBenetIGC", cca1, false, "telsaria.TeleportBenetSequence");
        cameraSystem.SetGUI("TeleportingBenetCinematicCamera", mGameHudUI);

        // System References
        GameplaySystem gameplaySystem = VoidEngineCore.GetVoidCore().GetGameplaySystem();
        gameTimer = (GameTimer)gameplaySystem.GetCraftGameplaySystem("GameTimer");
        scoreSystem = (ScoreSystem)gameplaySystem.GetCraftGameplaySystem("ScoreSystem");

        DifficultySystem debugDifficulty = (DifficultySystem)gameplaySystem.GetCraftGameplaySystem("DifficultySystem");
        // A difficulty of -1 is treated as not yet configured, so level 0 is applied and the game
        // can start without a prior difficulty choice.
        if (debugDifficulty.GetDifficulty() == -1) {
            debugDifficulty.Configure(0);
        }
    }

    @Override
    public void Enter() {
        EventSystem eventSystem = VoidEngineCore.GetVoidCore().GetEventSystem();
        // Listening starts before the sector is built below, so a SceneBuilt event raised by that
        // build reaches this state.
        eventSystem.Listen(SceneBuilt.class, this);
        eventSystem.Listen(1, CinematicFinished.class, this);
        eventSystem.Listen(HIDKeyPressed.class, this);

        GameplaySystem gameplaySystem = VoidEngineCore.GetVoidCore().GetGameplaySystem();
        // The scene is reset before the next sector is built. The SceneBuilt handler then sets the
        // active camera and adds the falling trigger.
        gameplaySystem.GetSceneSystem().Reset(true);

        SectorManager sectorManager = (SectorManager)gameplaySystem.GetCraftGameplaySystem("SectorManager");
        sectorManager.BuildNextSector();

        UserInterfaceSystem gameHUD = VoidEngineCore.GetVoidCore().GetCameraSystem().GetGUI("PlayerCamera");
        UIElementGroup uiGroup = gameHUD.GetShowingMenu().GetElementGroup("GeneralGroup");
        // Text element 0 of GeneralGroup is the game timer text. Its opacity is set back to full
        // on every entry.
        uiGroup.GetTextElement(0).SetOpacity(1.0f);

        VoidEngineCore.GetVoidCore().GetAudioModule().PlayMusic("Audio/Music/Escape.ogg", true);

        // Cleared so a Quit from an earlier session does not send the player straight back to the
        // menu.
        mQuitting = false;
    }

    @Override
    public void Iterate() {

    }

    @Override
    public void Exit() {
        EventSystem eventSystem = VoidEngineCore.GetVoidCore().GetEventSystem();
        // Each Mute mirrors a Listen in Enter, so these handlers stop receiving events while
        // another state is active.
        eventSystem.Mute(SceneBuilt.class, this);
        eventSystem.Mute(CinematicFinished.class, this);
        eventSystem.Mute(HIDKeyPressed.class, this);

        // Stop counting time when getting out of the game state
        gameTimer.Timer.Stop();
        // Runs on every exit, whether the next state is defeat, victory or the main menu.
        scoreSystem.CompileEndSectorStats();

        // Leaving while paused only happens through the Quit button. The scene is reset and Resume
        // restores time scale 1, the audio and the HUD for the next entry.
        if (Paused) {
            VoidEngineCore.GetVoidCore().GetGameplaySystem().GetSceneSystem().Reset(true);
            Resume();
        }
    }

    @Override
    public void SceneBuilt(Scene scene) {
        VoidEngineCore.GetVoidCore().GetCameraSystem().SetActiveCamera("PlayerCamera");

        // A new trigger is created each time a scene is built. Its effect fires whenever its cause
        // returns true.
        Trigger fallingBenetTrigger = scene.CreateTrigger("FallingBenetTrigger");
        fallingBenetTrigger.SetCause(new Trigger.TriggerCauseCallback() {
            @Override
            public boolean Cause() {
                boolean ret = false;

                GameplaySystem gameplaySystem = VoidEngineCore.GetVoidCore().GetGameplaySystem();
                Scene scene = gameplaySystem.GetSceneSystem();

                // Guards against a scene with no Player entity, where get(0) would throw.
                if (scene.EntitiesExists("Player")) {
                    Benet benet = (Benet) scene.GetEntitiesByTag("Player").get(0);
                    CinemaSystem cinemaSystem = VoidEngineCore.GetVoidCore().GetCinemaSystem();

                    // True only for a plain fall, not during or after blowing up. It is also false
                    // while either cinematic is playing, so the falling cinematic is not restarted
                    // during its own run or during a teleport.
                    if (benet.HasFallen() && !benet.HasBlownUp() && !benet.IsBlowingUp() && !cinemaSystem.IsPlaying(hFallingBenetIGC) && !cinemaSystem.IsPlaying(hTeleportBenetIGC)) {
                        ret = true;
                    }
                }
                return ret;
            }
        });
        fallingBenetTrigger.SetEffect(new Trigger.TriggerEffectCallback() {
            @Override
            public void Fire() {
                // play falling Benet IGC
                CinemaSystem cinemaSystem = VoidEngineCore.GetVoidCore().GetCinemaSystem();
                cinemaSystem.PlayCinematic(hFallingBenetIGC, "PlayerCamera");
            }
        });
    }

    private void Pause() {
        // Pausing is refused while any cinematic plays, because time scale and GUI would clash
        // with the cinematic camera.
        if (VoidEngineCore.GetVoidCore().GetCinemaSystem().IsCinematicPlaying()) {
            return;
        }

        CameraSystem cameraSystem = VoidEngineCore.GetVoidCore().GetCameraSystem();
        // Shows the pause menu on the player camera, stops game time with a time scale of 0 and
        // pauses audio. Resume reverses each of these steps.
        cameraSystem.SetGUI("PlayerCamera", mPausedUI);
        Paused = true;
        VoidEngineCore.GetVoidCore().GetGlobalTimer().TimeScale(0.0f);
        VoidEngineCore.GetVoidCore().GetAudioModule().Pause();
    }
    private void Resume() {
        CameraSystem cameraSystem = VoidEngineCore.GetVoidCore().GetCameraSystem();
        cameraSystem.SetGUI("PlayerCamera", mGameHudUI);
        Paused = false;
        VoidEngineCore.GetVoidCore().GetGlobalTimer().TimeScale(1.0f);
        VoidEngineCore.GetVoidCore().GetAudioModule().Resume();
    }

    @Override
    public void CinematicFinished(CinemaSystem cinemaSystem, UUID finishedCinematicID) {
        GameplaySystem gameplaySystem = VoidEngineCore.GetVoidCore().GetGameplaySystem();
        Scene sceneSystem = gameplaySystem.GetSceneSystem();

        if (sceneSystem.EntitiesExists("Player")) {
            Benet benet = (Benet) sceneSystem.GetEntitiesByTag("Player").get(0);

            // A teleport cinematic that finishes normally does not enter here, so it does not cost
            // a second teleporter.
            if (finishedCinematicID == hFallingBenetIGC || benet.HasBlownUp()) {
                InventorySystem inventorySystem = (InventorySystem) gameplaySystem.GetCraftGameplaySystem("InventorySystem");
                inventorySystem.TakeTeleporter();
                benet.Stop();

                if (inventorySystem.NumTeleporters < 0) {
                    VoidEngineCore.GetVoidCore().GetAudioModule().PlayMusic("Audio/Music/Defeat.ogg", false);
                } else {
                    Entity closestPlatform = null;
                    // The nearest platform is looked up only when at least one entity is tagged
                    // Platforms.
                    if (sceneSystem.EntitiesExists("Platforms")) {
                        closestPlatform = sceneSystem.GetClosestEntity(benet, "Platforms", true);
                    }

                    if (closestPlatform == null) {
                        // With no platform to teleport to, the count is forced to -1 so the defeat
                        // transitions fire as if teleporters had run out.
                        inventorySystem.NumTeleporters = -1;
                        VoidEngineCore.GetVoidCore().GetAudioModule().PlayMusic("Audio/Music/Defeat.ogg", false);
                    } else {
                        CinematicCameraAnimator cca = cinemaSystem.GetCinematographer(hTeleportBenetIGC);
                        // The teleport cinematic has the single viewframe set up in OnInit. It is
                        // moved to the chosen platform's X and Y at z = 4 before each play.
                        ViewSequence.Viewframe viewframe = cca.GetViewSequence(0).GetViewframes()[0];
                        viewframe.Position.X = closestPlatform.WorldTransform.Translate.X;
                        viewframe.Position.Y = closestPlatform.WorldTransform.Translate.Y;
                        viewframe.Position.Z = 4.0f;

                        cinemaSystem.PlayCinematic(hTeleportBenetIGC, "PlayerCamera");
                    }
                }
            }
        }
    }

    @Override
    public void HIDKeyPressed(KeyEventMetadata keyEventData) {
        GameplaySystem gameplaySystem = VoidEngineCore.GetVoidCore().GetGameplaySystem();
        Scene scene = gameplaySystem.GetSceneSystem();

        // Keys are ignored during any cinematic and while the scene is building. This also keeps
        // Pause and Resume from running then.
        if (VoidEngineCore.GetVoidCore().GetCinemaSystem().IsCinematicPlaying() || scene.IsBuilding()) {
            return;
        }

        // Key down of the back key toggles pause
        if (keyEventData.Type == 1) {
            if (keyEventData.KeyCode == 4) {
                if (Paused)
                    Resume();
                else
                    Pause();
            }
        }
    }
}
