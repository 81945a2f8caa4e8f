/*
 * Slides a profile sprite horizontally into and out of view by driving one mover between two
 * preset pairs of positions. OnInit creates the mover and the four SQT endpoints. OnStart fills
 * their translations from the entity's current Y and Z, so OnStart must run before either run
 * method is called. Each OnUpdate steps the mover onto WorldTransform, and callers can poll
 * IsRunning to wait for a slide to end and InView to check for arrival.
 */
package gardaria;

import com.talvebex.voidengine.entities.Entity;
import com.talvebex.voidengine.utility.Mover;
import com.talvebex.voidengine.utility.SQT;

public class BenetProfile extends Entity {
    /**
     * Shared by both slides: starting a new run replaces the source, destination and duration that
     * the previous run set.
     */
    private Mover benetMover;
    private SQT srcToView;
    private SQT dstToView;
    private SQT srcOutOfView;
    private SQT dstOutOfView;

    @Override
    public void OnInit() {
        super.OnInit();
        super.SetName("BenetProfile");

        super.UseSprite("BenetProfileSprite", "BenetProfile:Sprites/UISprites.lua");
        super.SetTag("World");

        benetMover = new Mover();

        srcToView = new SQT();
        dstToView = new SQT();
        srcOutOfView = new SQT();
        dstOutOfView = new SQT();
    }

    @Override
    public void OnStart() {
        // X moves from 12 to 2 on entering and from 2 to -12 on leaving. Y and Z are copied once
        // at start, so later vertical moves of the entity are not tracked.
        srcToView.Translate.Set(12.0f, WorldTransform.Translate.Y, WorldTransform.Translate.Z);
        dstToView.Translate.Set(2.0f, WorldTransform.Translate.Y, WorldTransform.Translate.Z);

        srcOutOfView.Translate.Set(2.0f, WorldTransform.Translate.Y, WorldTransform.Translate.Z);
        dstOutOfView.Translate.Set(-12.0f, WorldTransform.Translate.Y, WorldTransform.Translate.Z);
    }

    public void RunToView() {
        benetMover.SetSource(srcToView);
        benetMover.SetDestination(dstToView);
        benetMover.SetDuration(0.5f);
        benetMover.StartTransformation();
    }

    public void RunOutOfView() {
        benetMover.SetSource(srcOutOfView);
        benetMover.SetDestination(dstOutOfView);
        benetMover.SetDuration(0.5f);
        benetMover.StartTransformation();
    }

    @Override
    public void OnUpdate() {
        // Runs every frame, even when idle, so the mover itself decides whether the transform
        // changes.
        benetMover.StepTransform(WorldTransform);
    }

    public boolean IsRunning() {
        return benetMover.IsTransforming();
    }

    public boolean InView() {
        // Compares the whole transform with the entry destination, so this reports false while
        // entering and after RunOutOfView starts.
        return dstToView.Equals(WorldTransform);
    }
}
