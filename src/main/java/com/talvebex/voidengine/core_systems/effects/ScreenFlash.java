/*
 * Builds the same camera-following full-screen quad as the tint overlay, under the primitive name
 * "FlashQuad", but creates its geometry, animator and SQT in OnStart rather than in the
 * constructor. OnUpdate copies the active camera's world transform into the reused SQT, moves it
 * 0.2 back in world Z and assigns it to WorldTransform. sqtCamera is only created in OnStart, so
 * OnUpdate must not run before OnStart. SetColor writes the render component's Tint.
 */
package com.talvebex.voidengine.core_systems.effects;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.core_modules.RenderModule;
import com.talvebex.voidengine.core_systems.Camera;
import com.talvebex.voidengine.entities.Entity;
import com.talvebex.voidengine.math.MathHelper;
import com.talvebex.voidengine.math.Matrix4;
import com.talvebex.voidengine.math.SinusoidAnimator;
import com.talvebex.voidengine.math.Vector3;
import com.talvebex.voidengine.mesh.MetaVertex;
import com.talvebex.voidengine.mesh.Polygon;
import com.talvebex.voidengine.mesh.PrimitivePolygon;
import com.talvebex.voidengine.utility.Color;
import com.talvebex.voidengine.utility.SQT;

public class ScreenFlash extends Entity
{
    // Effects
    SinusoidAnimator sinusoidAnimator;
    /**
     * Null until OnStart runs, then reused as the ToSQT target on every update.
     */
    private SQT sqtCamera;

    public ScreenFlash()
    {
    }

    @Override
    public void OnStart()
    {
        PrimitivePolygon tintQuadPrimitive = UsePolygonPrimitives("FlashQuad");
        tintQuadPrimitive.AddPolygons(1);

        Polygon tintQuad = new Polygon();
        tintQuad.AddVertex(4, 9);
        tintQuad.SetMaterial("M:Primitive:Materials/PrimitiveMaterials.lua");

        sinusoidAnimator = new SinusoidAnimator(1.f, MathHelper.PI, 0.f, 0.f);

        int height = RenderModule.TARGET_DISPLAY_WIDTH;
        int width = RenderModule.TARGET_DISPLAY_HEIGHT;

        // Corners are listed top-left, bottom-left, bottom-right, top-right around the origin,
        // each with a +Z normal and white vertex color.
        MetaVertex v0 = new MetaVertex(new Vector3(-width * 0.5f, height * 0.5f, 0.f), new Vector3(0.f, 0.f, 1.f), Color.WHITE);
        MetaVertex v1 = new MetaVertex(new Vector3(-width * 0.5f, -height * 0.5f, 0.f), new Vector3(0.f, 0.f, 1.f), Color.WHITE);
        MetaVertex v2 = new MetaVertex(new Vector3(width * 0.5f, -height * 0.5f, 0.f), new Vector3(0.f, 0.f, 1.f), Color.WHITE);
        MetaVertex v3 = new MetaVertex(new Vector3(width * 0.5f, height * 0.5f, 0.f), new Vector3(0.f, 0.f, 1.f), Color.WHITE);

        tintQuad.InsertVertex(0, v0);
        tintQuad.InsertVertex(1, v1);
        tintQuad.InsertVertex(2, v2);
        tintQuad.InsertVertex(3, v3);

        tintQuadPrimitive.InsertPolygon(0, tintQuad);

        sqtCamera = new SQT();
    }

    public void Flash()
    {
    }

    public void SetColor(Color color)
    {
        GetRenderComponent().Tint.Set(color);
    }

    @Override
    public void OnUpdate()
    {
        super.OnUpdate();

        // Get camera
        Camera camera = VoidEngineCore.GetVoidCore().GetCameraSystem().GetActiveCamera();

        // keep screen tint with the camera
        Matrix4 cameraWorldMatrix = camera.GetCameraWorldMatrix();
        // The Z shift that follows is in world space, so a camera at Z = 2 puts the flash quad at
        // Z = 1.8.
        cameraWorldMatrix.ToSQT(sqtCamera);

        // Push tint to the camera
        sqtCamera.Translate.Z -= 0.2f;

        WorldTransform.Set(sqtCamera);
    }
}
