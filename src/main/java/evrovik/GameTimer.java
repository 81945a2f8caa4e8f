/*
 * Runs a countdown clock for the play session and draws it on the player camera's HUD each frame.
 * While the game is not paused the public SessionTimer is ticked, and the first text element of
 * the HUD's "GeneralGroup" gets the remaining time as minutes and seconds. Once the timer's
 * duration is met, the text is fixed at "0:0" and its alpha tint follows a sinusoid animator, so
 * the readout pulses instead of counting.
 */
package evrovik;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.collections.VoidString;
import com.talvebex.voidengine.core_systems.CameraSystem;
import com.talvebex.voidengine.core_systems.CraftGameplaySystem;
import com.talvebex.voidengine.core_systems.user_interface_system.TextElement;
import com.talvebex.voidengine.core_systems.user_interface_system.UserInterfaceSystem;
import com.talvebex.voidengine.math.MathHelper;
import com.talvebex.voidengine.math.SinusoidAnimator;
import com.talvebex.voidengine.utility.SessionTimer;

import dranera.GameState;

public class GameTimer extends CraftGameplaySystem {
    public  SessionTimer    Timer;
    private SinusoidAnimator sinusoidAnimator;
    private VoidString       strTime;
    private String           strColon = ":";

    @Override
    public void OnInit() {
        Timer = new SessionTimer();
        strTime = new VoidString();
        sinusoidAnimator = new SinusoidAnimator(0.5f, MathHelper.PI, MathHelper.PI / 2.0f, 0.5f);
    }

    @Override
    public void OnUpdate() {
        if (!GameState.Paused){
            // Ticking sits inside the pause check, so paused frames do not use up the countdown.
            Timer.Tick();

            VoidEngineCore  voiderObject = VoidEngineCore.GetVoidCore();
            CameraSystem    cameraSystem = voiderObject.GetCameraSystem();

            // The HUD is touched only when "PlayerCamera" exists, but the timer ticks either way.
            if (cameraSystem.CameraExists("PlayerCamera")){
                UserInterfaceSystem  gameHUD = cameraSystem.GetGUI("PlayerCamera");
                TextElement timeTextElement = gameHUD.GetShowingMenu().GetElementGroup("GeneralGroup").GetTextElement(0);


                if (Timer.IsDurationMet()){
                    // The animator is started only when it is not already playing, then stepped on
                    // every frame.
                    if (!sinusoidAnimator.IsPlaying())
                        sinusoidAnimator.Start(1);

                    sinusoidAnimator.StepAnimation();
                    timeTextElement.SetText("0:0");
                    timeTextElement.GetRenderComponent().Tint.A = sinusoidAnimator.GetValue();
                } else{
                    float secondsRemaining = Timer.GetRemainingTimeInSeconds();
                    // Worked example: 125.7 seconds gives minute 2 and seconds 5, shown as "2:5"
                    // because no zero padding is added.
                    int minute = (int)(secondsRemaining  / 60.0f);
                    int seconds = (int)(secondsRemaining % 60.0f);
                    strTime.Clear();
                    strTime.Append(minute);
                    strTime.Append(strColon);
                    strTime.Append(seconds);

                    timeTextElement.SetText(strTime);
                }

            }
        }
    }
}
