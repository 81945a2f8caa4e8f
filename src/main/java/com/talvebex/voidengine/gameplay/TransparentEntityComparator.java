package com.talvebex.voidengine.gameplay;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.core_systems.Camera;
import com.talvebex.voidengine.entities.Entity;
import com.talvebex.voidengine.math.Plane;
import com.talvebex.voidengine.math.Vector3;

import java.util.Comparator;

/**
 * Orders entities by distance of their world position from the active camera's near plane, nearer
 * first. While the scene is building every pair compares equal.
 */
class TransparentEntityComparator implements Comparator<Entity>
{

    @Override
    public int compare(Entity lhs, Entity rhs)
    {
        int result = 0;

        VoidEngineCore core = VoidEngineCore.GetVoidCore();
        Scene scene = core.GetGameplaySystem().GetSceneSystem();

        // Only compare entity depth if scene is not building
        if(!scene.IsBuilding())
        {
            Camera camera = core.GetCameraSystem().GetActiveCamera();
            Plane nearPlane = camera.GetNearFrustumPlane();

            Vector3 lhsWorldPosition = lhs.WorldTransform.Translate;
            Vector3 rhsWorldPosition = rhs.WorldTransform.Translate;

            // Classify the lhs entity against the near frustum plane
            int lhsLocation = nearPlane.ClassifyPosition(lhsWorldPosition);
            int rhsLocation = nearPlane.ClassifyPosition(rhsWorldPosition);
            boolean lhsCompared = (lhsLocation == 0) || (lhsLocation == 2);
            boolean rhsCompared = (rhsLocation == 0) || (rhsLocation == 2);

            // Only classifications 0 and 2 are compared by distance; any other sorts the entity last

            if(lhsCompared && rhsCompared)
            {
                // Compare distance from plane
                float distToLHSComponent = nearPlane.GetDistanceFromPosition(lhsWorldPosition);
                float distToRHSComponent = nearPlane.GetDistanceFromPosition(rhsWorldPosition);

                // Objects further from the plane being greater than objects closer to the plane
                if(distToLHSComponent < distToRHSComponent)
                {
                    result = -1;
                }
                else if(distToLHSComponent > distToRHSComponent)
                {
                    result = 1;
                }
            }
            else if(lhsCompared != rhsCompared)
            {
                result = lhsCompared ? -1 : 1;
            }
        }

        return result;
    }
}
