package gardaria;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.entities.Entity;
import com.talvebex.voidengine.gameplay.Scene;
import com.talvebex.voidengine.math.MathHelper;
import com.talvebex.voidengine.math.Quaternion;
import com.talvebex.voidengine.math.Vector3;
import com.talvebex.voidengine.utility.FloatLerp;

/**
 * Shows a guide sprite that launches from Benet and accelerates toward the first EndPlatform,
 * fading out near it.
 */
public class DynaGuide extends Entity {
    //guiding member
    private boolean guiding;

    //maxspeed member
    private float maxspeed;

    //velocity member
    private Vector3 velocity;

    //acceleration scalar
    private float accelerationScalar;

    private Vector3 accelerationVec;

    //delta velocity
    private Vector3 velocityDelta;

    //distance from destination member
    private Vector3 distanceVec;

    //direction from source towards destination
    private Vector3 directionVec;

    //end platform translate
    private Vector3 endPlatformTranslate;

    //member quaternion for angular displacement for guidance orientation
    private Quaternion qAngularDisplacement;

    //disappear animation member
    private FloatLerp disappearAnimator;


    @Override
    public void OnInit() {
        super.OnInit();

        SetName("DynaGuide");
        UseSprite("Guidance", "Guidance:Sprites/GameSprites.lua");
        SetTag("World");

        velocityDelta = new Vector3();
        velocity = new Vector3();
        accelerationVec = new Vector3();
        disappearAnimator = new FloatLerp();
        directionVec = new Vector3();
        distanceVec = new Vector3();
        endPlatformTranslate = new Vector3();

        accelerationScalar = 1.8f;

        maxspeed = 10.0f;

        guiding = false;

        qAngularDisplacement = new Quaternion();

        VoidEngineCore.GetVoidCore().GetAudioModule().LoadSound("Audio/Sound/DynaGuide.ogg");
    }


    @Override
    public void OnStart() {
        super.OnStart();

        guiding = false;
        SetOpacity(0);
    }

    @Override
    public void OnUpdate() {
        super.OnUpdate();
        if(guiding) {
            // Zero opacity means the fade-out finished, so guiding stops until Guide is called
            // again.
            if(GetOpacity() == 0) {
                guiding = false;
            }else {
                //get the delta time for delta motion
                float dt = VoidEngineCore.GetVoidCore().GetGlobalTimer().GetElapsedTimeInSeconds();

                //compute delta velocity
                Vector3.Multiply(velocityDelta, accelerationVec, dt);

                //add delta velocity to velocity
                velocity = velocity.Add(velocityDelta);

                //if above max speed, then scale the velocity back down
                float newSpeed = velocity.MagnitudeSQ();
                // Compared squared to skip a square root; e.g. a speed of 12 gives 100 / 144 ≈
                // 0.69. That ratio is squared, so the speed becomes about 8.3, below the 10 cap
                // rather than at it.
                if(newSpeed > maxspeed * maxspeed) {
                    float percent  = (maxspeed * maxspeed) / newSpeed;
                    velocity = velocity.Multiply(percent);
                }
                //add desired motion based on velocity

                WorldTransform.Translate.X += velocity.X * dt;
                WorldTransform.Translate.Y += velocity.Y * dt;

                //check distance to end platform and if within 2 units away, then disappear
                Vector3.Sub(distanceVec, endPlatformTranslate, WorldTransform.Translate);
                // Depth is ignored so the distance check works in the XY plane only.
                distanceVec.Z = 0.0f;
                // Squared radius 4 means within 2 units; the animating check keeps the fade from
                // restarting every frame.
                if(distanceVec.MagnitudeSQ() < 4.0f && !disappearAnimator.IsAnimating()) {
                    disappearAnimator.SetSource(1);
                    disappearAnimator.SetDestination(0);
                    disappearAnimator.SetDuration(0.1f);
                    disappearAnimator.Start();
                }

                //if disappear is animating, then play a disappear fading animation
                if(disappearAnimator.IsAnimating()) {
                    SetOpacity(disappearAnimator.Step());
                }


            }
        }
    }


    public void Guide() {
        guiding = true;
        SetOpacity(1);
        disappearAnimator.Stop();

        //reset the velocity before guiding again
        velocity.Zero();

        //get the entities from the scene system
        Scene sceneSystem = VoidEngineCore.GetVoidCore().GetGameplaySystem().GetSceneSystem();
        // Assumes at least one "Player" and one "EndPlatform" entity exist; get(0) throws on an
        // empty list.
        Entity benet = sceneSystem.GetEntitiesByTag("Player").get(0);
        Entity endPlatform = sceneSystem.GetEntitiesByTag("EndPlatform").get(0);

        //compute the direction towards the end platform to guide the dynaguide towards
        Vector3.Sub(directionVec, endPlatform.WorldTransform.Translate, benet.WorldTransform.Translate);
        // Flattened before normalising so the guide moves and turns in the XY plane.
        directionVec.Z = 0.0f;
        directionVec.Normalize();

        //get entities facing direction
        Vector3 facingDirection = GetLocalXVec();

        //compute angular displacement
        float angularDisplacment = MathHelper.AngleTo(facingDirection, directionVec);
        // Converted because FromEulerAngles is given degrees here.
        angularDisplacment = MathHelper.RadiansToDegrees(angularDisplacment);

        //compute the rotation quaternion around the z axis
        qAngularDisplacement.FromEulerAngles(0,0,angularDisplacment);

        //update the rotation
        WorldTransform.Rotate.Multiply(qAngularDisplacement);


        //update the world transform translate based on guidance direction
        WorldTransform.Translate.X = benet.WorldTransform.Translate.X + directionVec.X * 1.0f;
        WorldTransform.Translate.Y = benet.WorldTransform.Translate.Y + directionVec.Y * 1.0f;
        // The extra 1.0 on Z places the guide one unit off Benet's depth.
        WorldTransform.Translate.Z = benet.WorldTransform.Translate.Z + 1.0f;

        // Stored so OnUpdate measures toward where the platform was when guiding began.
        endPlatformTranslate.Set(endPlatform.WorldTransform.Translate);

        // Constant acceleration of 1.8 units/s² along the guide direction.
        Vector3.Multiply(accelerationVec, directionVec, accelerationScalar);

        VoidEngineCore.GetVoidCore().GetAudioModule().PlaySound("Audio/Sound/DynaGuide.ogg");
    }
}
