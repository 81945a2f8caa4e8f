package gardaria;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.entities.Entity;
import com.talvebex.voidengine.math.MathHelper;
import com.talvebex.voidengine.math.SinusoidAnimator;

///<summary>
///Just a visual element of the end platform. It's an entity that has a little
///flash when you use it, so this is where we handle that.
///</summary>
public class WarpFlash extends Entity
{
    private SinusoidAnimator sinusoidAnimator;

    @Override
    public void OnInit()
    {
        super.OnInit();

        SetName("WarpFlash");
        UseSprite("WarpFlash", "EndPlatformWarp:Sprites/GameSprites.lua");
        SetTag("World");
        sinusoidAnimator = new SinusoidAnimator(0.5f, MathHelper.PI, MathHelper.PI/2f, 0.5f);

        //Load all audio
        VoidEngineCore.GetVoidCore().GetAudioModule().LoadSound("Audio/Sound/EndPlatformWarp.ogg");

    }

    @Override
    public void OnStart()
    {
        super.OnStart();

        // Starts fully transparent. OnUpdate only writes the alpha while the animator plays, so
        // after it stops the last value stays.
        GetRenderComponent().Tint.A = 0.0f;
        sinusoidAnimator.Stop();
    }

    /**
     * Each call restarts the animation from 0 and plays the sound again, even while a flash is
     * already running.
     */
    public void Flash()
    {
        //Play sound
        VoidEngineCore.GetVoidCore().GetAudioModule().PlaySound("Audio/Sound/EndPlatformWarp.ogg");

        //Start flash sinusoid
        sinusoidAnimator.Start(0);
    }

    public boolean IsFlashing()
    {
        return sinusoidAnimator.IsPlaying();
    }

    @Override
    public void OnUpdate()
    {
        super.OnUpdate();

        if(sinusoidAnimator.IsPlaying())
        {
            sinusoidAnimator.StepAnimation();
            float opacity = sinusoidAnimator.GetValue();
            GetRenderComponent().Tint.A = opacity;
        }
    }

}
