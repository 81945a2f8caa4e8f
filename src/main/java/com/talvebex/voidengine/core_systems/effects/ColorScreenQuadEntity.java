/*
 * Builds one four-vertex quad at construction and, on each update, moves it to the active camera's
 * world transform with a small Z offset, so it follows the view as a full-screen color overlay.
 * The constructor fills the entity's "TintQuad" primitive once. SetColor writes into the render
 * component's Tint. OnUpdate rewrites WorldTransform on every call, so a transform set elsewhere
 * is overwritten on the next update.
 */
package com.talvebex.voidengine.core_systems.effects;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.core_modules.RenderModule;
import com.talvebex.voidengine.core_systems.Camera;
import com.talvebex.voidengine.entities.Entity;
import com.talvebex.voidengine.math.Matrix4;
import com.talvebex.voidengine.math.Vector3;
import com.talvebex.voidengine.mesh.MetaVertex;
import com.talvebex.voidengine.mesh.Polygon;
import com.talvebex.voidengine.mesh.PrimitivePolygon;
import com.talvebex.voidengine.utility.Color;
import com.talvebex.voidengine.utility.SQT;

public class ColorScreenQuadEntity extends Entity
{
    /**
     * Reused on every update as the target of ToSQT, so no new SQT is made per frame.
     */
    private SQT sqtCamera;

    public ColorScreenQuadEntity()
    {
        PrimitivePolygon tintQuadPrimitive = UsePolygonPrimitives("TintQuad");
        tintQuadPrimitive.AddPolygons(1);

        Polygon tintQuad = new Polygon();
        tintQuad.SetMaterial("M:Primitive:Materials/PrimitiveMaterials.lua");
        tintQuad.AddVertex(4, 9);

        int height = RenderModule.TARGET_DISPLAY_WIDTH;
        int width = RenderModule.TARGET_DISPLAY_HEIGHT;

        // Corners run top-left, bottom-left, bottom-right, top-right around the origin. Each sits
        // at half the local width in x and half the local height in y, with its normal along +Z.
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
        // ToSQT overwrites sqtCamera. The Z shift that follows is in world space, so a camera at Z
        // = 5 puts the quad at Z = 4.8 whatever way the camera faces.
        cameraWorldMatrix.ToSQT(sqtCamera);

        // Push tint to the camera
        sqtCamera.Translate.Z -= 0.2f;

        WorldTransform.Set(sqtCamera);
    }
}
