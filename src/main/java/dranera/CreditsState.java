/*
 * Plays an in-game credits cinematic and goes back to the main menu once the cinema system reports
 * it finished. OnInit registers the cinematic and stores its ID in a field that both the
 * transition check and Enter read, so OnInit must run before either of them. Enter starts the
 * cinematic and makes the scene entity at index 1 run out of view.
 */
package dranera;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.core_systems.State;
import com.talvebex.voidengine.core_systems.StateTransitionCallback;
import com.talvebex.voidengine.core_systems.cinema_system.CinemaSystem;
import com.talvebex.voidengine.core_systems.cinema_system.CinematicCameraAnimator;
import com.talvebex.voidengine.core_systems.cinema_system.LinearViewSequence;
import com.talvebex.voidengine.core_systems.cinema_system.ViewSequence;
import com.talvebex.voidengine.math.Quaternion;
import com.talvebex.voidengine.math.Vector3;

import gardaria.BenetProfile;

import java.util.UUID;

public class CreditsState extends State {

    /**
     * Stays null until OnInit registers the cinematic. The transition callback reads it each time
     * it is polled.
     */
    private UUID creditsCinematicID = null;

    @Override
    public void OnInit() {
        AddTransition("MainMenuState", new StateTransitionCallback() {
            @Override
            public boolean Function() {
                CinemaSystem cinemaSystem = VoidEngineCore.GetVoidCore().GetCinemaSystem();
                return cinemaSystem.IsFinished(creditsCinematicID);
            }
        });

        CinemaSystem cinemaSystem = VoidEngineCore.GetVoidCore().GetCinemaSystem();
        LinearViewSequence linearViewSequence = new LinearViewSequence(0.0f);
        // A single viewframe at z = 4 with a default quaternion gives the credits camera one fixed
        // pose.
        ViewSequence.Viewframe vf = new ViewSequence.Viewframe(new Vector3(0.0f, 0.0f, 4.0f), new Quaternion());
        linearViewSequence.SetViewframes(vf);

        CinematicCameraAnimator cca = new CinematicCameraAnimator("CreditsIGCCinematicCamera", 0.1f, 20.0f, linearViewSequence);
        creditsCinematicID = cinemaSystem.RegisterInGameCinematic("CreditsIGC", cca, true, "telsaria.CreditsSequence");
    }

    @Override
    public void Enter() {
        CinemaSystem cinemaSystem = VoidEngineCore.GetVoidCore().GetCinemaSystem();
        cinemaSystem.PlayCinematic(creditsCinematicID, "MainMenuCamera");

        // The cast assumes the scene entity at index 1 is a BenetProfile. Any other type throws
        // ClassCastException.
        BenetProfile benetProfile = (BenetProfile)VoidEngineCore.GetVoidCore().GetGameplaySystem().GetSceneSystem().GetEntitiyByIndex(1);
        benetProfile.RunOutOfView();
    }

    @Override
    public void Iterate() {

    }

    @Override
    public void Exit() {

    }
}
