/*
 * Plays a single-viewframe warp cinematic over the scene's end platform, then moves the game state
 * machine on. OnInit registers the cinematic once and keeps its handle; Enter and both transitions
 * use that handle. Both transitions wait for the cinematic to finish and then split on whether the
 * GameTimer system's timer has met its duration, so exactly one of them holds once it ends. Enter
 * moves the viewframe to the end platform of the current scene on every entry, before playing.
 */
package dranera;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.core_systems.CameraSystem;
import com.talvebex.voidengine.core_systems.State;
import com.talvebex.voidengine.core_systems.StateTransitionCallback;
import com.talvebex.voidengine.core_systems.cinema_system.CinemaSystem;
import com.talvebex.voidengine.core_systems.cinema_system.CinematicCameraAnimator;
import com.talvebex.voidengine.core_systems.cinema_system.LinearViewSequence;
import com.talvebex.voidengine.core_systems.cinema_system.ViewSequence;
import com.talvebex.voidengine.entities.Entity;
import com.talvebex.voidengine.gameplay.Scene;

import evrovik.GameTimer;

import java.util.UUID;

/**
 * Game-state-machine state entered when Benet escapes a sector: it plays the warp off the end
 * platform, then goes on to the next sector while the session timer runs, or to the end of the
 * session once its duration is met.
 */
public class VictoryCinematicState extends State {
    /**
     * Handle given by RegisterInGameCinematic in OnInit; Enter and both transitions look the
     * cinematic up by it, so OnInit must run before any of them.
     */
    private UUID hWarpingBenetIGC;

    @Override
    public void OnInit() {
        // Taken while the session timer still runs: play goes on in GameState.
        AddTransition("GameState", new StateTransitionCallback() {
            @Override
            public boolean Function() {
                return VoidEngineCore.GetVoidCore().GetCinemaSystem().IsFinished(hWarpingBenetIGC) && !SessionOver();
            }
        });

        // The complement of the GameState condition on SessionOver: with the timer's duration met,
        // the session ends instead.
        AddTransition("EndGameState", new StateTransitionCallback() {
            @Override
            public boolean Function() {
                return VoidEngineCore.GetVoidCore().GetCinemaSystem().IsFinished(hWarpingBenetIGC) && SessionOver();
            }
        });

        // The single viewframe is moved to the end platform before the warp plays, as GameState
        // does for its teleport cinematic.
        CinemaSystem cinemaSystem = VoidEngineCore.GetVoidCore().GetCinemaSystem();
        LinearViewSequence lvs = new LinearViewSequence(1.0f);
        // A single default viewframe; Enter overwrites its position before each play.
        lvs.SetViewframes(new ViewSequence.Viewframe());
        CinematicCameraAnimator cca = new CinematicCameraAnimator("WarpingBenetCinematicCamera", 0.1f, 30.0f, lvs);
        hWarpingBenetIGC = cinemaSystem.RegisterInGameCinematic("WarpingBenetIGC", cca, false, "telsaria.WarpingBenetSequence");

        CameraSystem cameraSystem = VoidEngineCore.GetVoidCore().GetCameraSystem();
        // The cinematic camera is given the player camera's user interface object, so the same GUI
        // stays attached while the warp plays.
        cameraSystem.SetGUI("WarpingBenetCinematicCamera", cameraSystem.GetGUI("PlayerCamera"));
    }

    @Override
    public void Enter() {
        CinemaSystem cinemaSystem = VoidEngineCore.GetVoidCore().GetCinemaSystem();
        Scene scene = VoidEngineCore.GetVoidCore().GetGameplaySystem().GetSceneSystem();
        // The scene must hold at least one entity tagged EndPlatform, or get(0) throws; with
        // several, the first is used.
        Entity endPlatform = scene.GetEntitiesByTag("EndPlatform").get(0);

        // The first viewframe of the first view sequence of this cinematic's cinematographer is
        // edited in place.
        ViewSequence.Viewframe viewframe = cinemaSystem.GetCinematographer(hWarpingBenetIGC).GetViewSequence(0).GetViewframes()[0];
        viewframe.Position.X = endPlatform.WorldTransform.Translate.X;
        viewframe.Position.Y = endPlatform.WorldTransform.Translate.Y;
        // X and Y follow the platform; Z is set to 4.0 whatever the platform's own Z is.
        viewframe.Position.Z = 4.0f;
        cinemaSystem.PlayCinematic(hWarpingBenetIGC, "PlayerCamera");
    }

    @Override
    public void Iterate() {
    }

    @Override
    public void Exit() {
    }

    private boolean SessionOver() {
        // Looks up the gameplay system registered as GameTimer and casts it; its Timer meeting its
        // duration is what ends the session.
        GameTimer gameTimer = (GameTimer) VoidEngineCore.GetVoidCore().GetGameplaySystem().GetCraftGameplaySystem("GameTimer");
        return gameTimer.Timer.IsDurationMet();
    }
}
