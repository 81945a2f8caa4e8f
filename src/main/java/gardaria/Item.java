/*
 * Provides the base for pickups that sit on a platform and vanish when that platform fades away.
 * OnStart casts a ray downward to find the platform under the item and stores it if its name
 * matches one of three platform types. OnUpdate watches that platform's opacity; once it drops to
 * 0.2 or below, the item starts shrinking and schedules its own deconstruction. Subclasses call
 * super.OnInit and super.OnStart so this setup runs.
 */
package gardaria;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.core_systems.collision_system.Collidable;
import com.talvebex.voidengine.core_systems.collision_system.CollisionSystem;
import com.talvebex.voidengine.entities.Entity;
import com.talvebex.voidengine.math.Ray;
import com.talvebex.voidengine.math.Vector3;
import com.talvebex.voidengine.utility.FloatLerp;

public abstract class Item extends Entity {
    private FloatLerp scaleAnimator;

    private Entity underPlatform;

    /**
     * Static and reused by every instance, so it must be fully reset with Set before each ray
     * test.
     */
    private static final Ray platformProbeRay = new Ray();

    @Override
    public void OnInit() {
        super.OnInit();

        scaleAnimator = new FloatLerp();
        scaleAnimator.SetSource(1.0f);
        scaleAnimator.SetDestination(0.2f);
        scaleAnimator.SetDuration(0.5f);
    }

    @Override
    public void OnStart() {
        super.OnStart();

        CollisionSystem collisionSystem = VoidEngineCore.GetVoidCore().GetCollisionSystem();

        Vector3 tVec = WorldTransform.Translate;
        // The ray starts 0.1 below the item and extends -3.9 along Z, so it probes roughly four
        // units beneath the item.
        platformProbeRay.Set(tVec.X, tVec.Y, tVec.Z - 0.1f,0,0,-3.9f);
        // Only the first hit, at index 0, is examined.
        Collidable probedCollidable = collisionSystem.RayTest(platformProbeRay).ValueAt(0);

        // Any other first hit leaves underPlatform unchanged.
        if(probedCollidable.Entity.GetName().equals("Platform_Type1") || probedCollidable.Entity.GetName().equals("Platform_Type2") || probedCollidable.Entity.GetName().equals("Platform_Type3")) {
            underPlatform = probedCollidable.Entity;
        }

        // Restores full size in case the item is started again after a shrink.
        scaleAnimator.Stop();
        WorldTransform.Scale.Set(1.0f,1.0f,1.0f);
    }

    @Override
    public void OnUpdate() {
        super.OnUpdate();

        //check if platform is falling

        if(underPlatform.GetOpacity() <= 0.2f) {
            // Opacity at or below 0.2 counts as the platform falling, so the item starts shrinking
            // and is deconstructed within 0.5.
            scaleAnimator.Start();
            //deconstruct the item
            Deconstruct(0.5f);
        }

        if(scaleAnimator.IsAnimating()) {
            float fallScale = scaleAnimator.Step();
            // Scale runs from 1.0 down to 0.2 over 0.5 in X and Y only, while Z stays 1 for a flat
            // sprite.
            WorldTransform.Scale.Set(fallScale, fallScale, 1.0f);
        }
    }


}
