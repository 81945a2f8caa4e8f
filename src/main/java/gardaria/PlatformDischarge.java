/*
 * Shows a short-lived sprite that grows after it is placed and then removes itself. OnStart starts
 * a scale animation from 1.0 to 3.2 over 1.5 and restarts the lifetime timer. Each OnUpdate ticks
 * the timer, applies the animated scale to X and Y, and begins deconstruction once the timer's
 * duration is met.
 */
package gardaria;

import com.talvebex.voidengine.entities.Entity;
import com.talvebex.voidengine.utility.FloatLerp;
import com.talvebex.voidengine.utility.SessionTimer;

public class PlatformDischarge extends Entity {

    //member scale animator for growing the sprite
    private FloatLerp scaleAnimator;



    //once the lifetime is met, the entity is deconstructed
    private SessionTimer lifetime;

    @Override
    public void OnInit() {
        super.OnInit();

        super.SetName("PlatformDischarge");

        super.UseSprite("PlatformSprite", "PlatformDischarge:Sprites/GameSprites.lua");
        super.SetTag("World");

        scaleAnimator = new FloatLerp();


        // The timer is created and started here, but OnStart resets and restarts it, so the
        // lifetime is measured from OnStart.
        lifetime = new SessionTimer(1);
        lifetime.Go();
    }

    @Override
    public void OnStart() {
        super.OnStart();

        scaleAnimator.SetSource(1.0f);
        scaleAnimator.SetDestination(3.2f);
        scaleAnimator.SetDuration(1.5f);
        scaleAnimator.Start();

        lifetime.Reset();
        lifetime.Go();
    }


    @Override
    public void OnUpdate() {
        super.OnUpdate();

        lifetime.Tick();

        // Only X and Y are scaled, so Z keeps whatever scale the entity already had.
        float scaleValue = scaleAnimator.Step();
        WorldTransform.Scale.X = scaleValue;
        WorldTransform.Scale.Y = scaleValue;

        // The IsDeconstructing check stops Deconstruct(0.2f) from being called again on every
        // frame after the lifetime ends.
        if(lifetime.IsDurationMet() && !IsDeconstructing()) {
            Deconstruct(0.2f);
        }
    }
}
