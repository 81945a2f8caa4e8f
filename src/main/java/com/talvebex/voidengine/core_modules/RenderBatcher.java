/*
 * Groups entity geometry into batches that share a batch ID, transforms the vertices into world
 * space on the CPU, and draws each batch with one call. A frame runs BeginBatch, which empties the
 * buffers of batches drawn last frame, then Draw for each entity, which appends its transformed
 * vertices to the matching batch, then EndBatch, which binds each batch's material and draws it
 * with the active camera's view and projection. Batches stay in batchMap across frames and are
 * reused. drawnBatches lists only the batches filled since the last BeginBatch, in the order they
 * were first filled.
 */
package com.talvebex.voidengine.core_modules;

import android.opengl.GLES10;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.core_systems.Camera;
import com.talvebex.voidengine.core_systems.LogSystem;
import com.talvebex.voidengine.entities.Entity;
import com.talvebex.voidengine.entities.RCRenderData;
import com.talvebex.voidengine.math.Matrix4;
import com.talvebex.voidengine.mesh.VertexArray;
import com.talvebex.voidengine.mesh.Vertices;
import com.talvebex.voidengine.runtime_resource_manager.GLSLProgram;
import com.talvebex.voidengine.runtime_resource_manager.RuntimeResourceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class RenderBatcher
{
    /**************************************************************************
     * Data members
     **************************************************************************/
    private VertexArray triWorldVertices;

    /**
     * Keyed by render-data batch ID; entries are never removed, so a batch created once is reused
     * in every later frame.
     */
    private HashMap<Integer, Batch> batchMap;

    private ArrayList<Batch> drawnBatches;

    /**************************************************************************
     * Public functions
     **************************************************************************/

    public RenderBatcher()
    {
        batchMap = new HashMap<Integer, Batch>();
        drawnBatches = new ArrayList<Batch>();
        // Vertex capacity comes from the "MaxEntityVertexSize" configuration option; a value that
        // is not an integer throws NumberFormatException here.
        triWorldVertices = new VertexArray(4, Integer.parseInt(VoidEngineCore.GetVoidCore()
                .GetConfiguration().GetConfigOption("MaxEntityVertexSize")), 1);
    }

    public void BeginBatch()
    {
        int numBatches = drawnBatches.size();

        for (int i = 0; i < numBatches; i++)
        {
            Batch batch = drawnBatches.get(i);

            // Buffers that are already empty are not cleared again.
            if (batch.VerticesBuffer.GetVertexCount() > 0)
            {
                batch.VerticesBuffer.Clear();
            }
        }

        drawnBatches.clear();
    }

    public void EndBatch()
    {
        // If no entity was drawn since BeginBatch, nothing is bound or drawn.
        if (!drawnBatches.isEmpty())
        {
            Camera camera = VoidEngineCore.GetVoidCore().GetCameraSystem()
                    .GetActiveCamera();

            Matrix4 viewMatrix = camera.GetViewMatrix();
            Matrix4 projMatrix = camera.GetProjectionMatrix();
            boolean usingShaders = VoidEngineCore.GetVoidCore().GetRenderModule().UsingShaders();

            if (LogSystem.Enabled)
            {
                VoidEngineCore
                        .GetVoidCore()
                        .GetLogSystem()
                        .Log(LogSystem.Channel.Info, "RenderBatcher",
                                "Drawing " + drawnBatches.size() + " batches.");
            }

            int numBatches = drawnBatches.size();

            for (int i = 0; i < numBatches; i++)
            {
                Batch batch = drawnBatches.get(i);

                RuntimeResourceManager rrm = VoidEngineCore.GetVoidCore()
                        .GetRuntimeResourceManager();

                // The material is bound before the active shader program is fetched and before
                // drawing, so both apply to this batch.
                rrm.BindMaterial(batch.MaterialID);

                if (usingShaders)
                {
                    GLSLProgram shaderProgram = rrm.GetActiveShaderProgram();
                    
                    // No model matrix is sent because Draw has already moved every vertex into
                    // world space.
                    shaderProgram.SendUniform("u_view_matrix", viewMatrix.GetArray(),
                            false, 4, 1);
                    shaderProgram.SendUniform("u_projection_matrix", projMatrix.GetArray(),
                            false, 4, 1);

                    batch.VerticesBuffer.Draw();
                }
                else
                {
                    // Make sure the transformation matrix is set to model view matrix.
                    GLES10.glMatrixMode(GLES10.GL_MODELVIEW);

                    // Transform from world coords to camera coords
                    GLES10.glLoadMatrixf(viewMatrix.GetArray(), 0);

                    // Now, in camera coords, project this point through the view-box.
                    GLES10.glMatrixMode(GLES10.GL_PROJECTION);
                    GLES10.glLoadMatrixf(projMatrix.GetArray(), 0);

                    batch.VerticesBuffer.Draw();
                }
            }
        }
    }

    public void Draw(Entity entity)
    {
        // Entities without a render component, with it disabled, or at opacity 0 add nothing to
        // any batch.
        if (entity.GetRenderComponent() != null &&
                entity.GetRenderComponent().IsEnabled() &&
                entity.GetOpacity() != 0)
        {
            // Aquire the entity's render component render data
            ArrayList<RCRenderData> rcRenderData = entity.GetRenderComponent()
                    .GetRenderData();

            int numRenderData = rcRenderData.size();

            for (int i = 0; i < numRenderData; i++)
            {
                RCRenderData rcRenderDatum = rcRenderData.get(i);

                Batch batch;

                // The first render datum seen with a batch ID fixes that batch's material and
                // primitive mode; later data with the same ID are appended whatever their own
                // material.
                if (batchMap.containsKey(rcRenderDatum.GetBatchID()))
                {
                    batch = batchMap.get(rcRenderDatum.GetBatchID());
                } else
                {
                    Vertices newVerticesBuffer = new Vertices(rcRenderDatum.Vertices
                            .GetPrimitiveMode());

                    Batch newBatch = new Batch(rcRenderDatum.MaterialID,
                            newVerticesBuffer);

                    batchMap.put(rcRenderDatum.GetBatchID(), newBatch);

                    batch = newBatch;
                }

                Matrix4 worldMatrix = entity.GetWorldMatrix();

                triWorldVertices.Set(rcRenderDatum.Vertices);

                triWorldVertices.TransformVertexArray(worldMatrix);

                batch.VerticesBuffer.AddVertices(triWorldVertices);

                // The contains check keeps each batch listed once even when several entities feed
                // it.
                if (!drawnBatches.contains(batch))
                {
                    drawnBatches.add(batch);
                }
            }
        }
    }

    /**************************************************************************
     * Inner classes
     **************************************************************************/

    private class Batch
    {
        /**
         * Material bound in EndBatch before VerticesBuffer is drawn.
         */
        public UUID MaterialID;
        public Vertices VerticesBuffer;

        public Batch(UUID materialID, Vertices verticesBuffer)
        {
            MaterialID = materialID;
            VerticesBuffer = verticesBuffer;
        }
    }

}
