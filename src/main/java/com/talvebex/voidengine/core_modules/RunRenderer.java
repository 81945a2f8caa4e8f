/*
 * Gathers entities' triangles into one world-space vertex buffer and draws them with a single
 * material bind per run. Draw transforms each render datum by its entity's world matrix and
 * appends it, calling Flush first when the batch ID changes or the buffer lacks room. Flush binds
 * the run's material, loads the active camera's view and projection matrices into shader uniforms
 * or the fixed-function stacks, draws, then clears the buffer. Vertices still queued after the
 * last Draw stay undrawn until the next Flush.
 */
package com.talvebex.voidengine.core_modules;

import android.opengl.GLES10;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.core_systems.Camera;
import com.talvebex.voidengine.core_systems.LogSystem;
import com.talvebex.voidengine.core_systems.LogSystem.Channel;
import com.talvebex.voidengine.entities.Entity;
import com.talvebex.voidengine.entities.RCRenderData;
import com.talvebex.voidengine.math.Matrix4;
import com.talvebex.voidengine.mesh.VertexArray;
import com.talvebex.voidengine.mesh.Vertices;
import com.talvebex.voidengine.runtime_resource_manager.GLSLProgram;
import com.talvebex.voidengine.runtime_resource_manager.Material;
import com.talvebex.voidengine.runtime_resource_manager.RuntimeResourceManager;

import java.util.ArrayList;
import java.util.UUID;

public class RunRenderer
{
	private final static int MAX_ENTITY_VERTEX_SIZE = Integer.parseInt(VoidEngineCore.GetVoidCore().GetConfiguration().GetConfigOption("MaxEntityVertexSize"));
	
	private Batch runBatch;
	private int currentBatchID;

	private VertexArray triWorldVertices;
	
	private class Batch
	{
		public UUID MaterialID;
		public Vertices VerticesBuffer;
		
		public Batch()
		{
			VerticesBuffer = new Vertices(GLES10.GL_TRIANGLES);
		}
	}
	
	public RunRenderer()
	{
		runBatch = new Batch();
		// Starting at Integer.MAX_VALUE makes the first datum's batch ID differ, unless it equals
		// that value, so the run picks up its material and primitive mode.
		currentBatchID = Integer.MAX_VALUE;
		
		triWorldVertices = new VertexArray(4, MAX_ENTITY_VERTEX_SIZE, 1);
	}
	
	public void Flush()
	{
		// An empty buffer makes Flush a no-op, so the flush on the first batch switch binds
		// nothing while MaterialID is still unset.
		if (runBatch.VerticesBuffer.GetVertexCount() != 0)
		{
			Camera camera = VoidEngineCore.GetVoidCore().GetCameraSystem().GetActiveCamera();
			Matrix4 viewMatrix = camera.GetViewMatrix();
			Matrix4 projMatrix = camera.GetProjectionMatrix();
			
			boolean usingShaders = VoidEngineCore.GetVoidCore().GetRenderModule().UsingShaders();
			
			if(LogSystem.Enabled)
			{
				Material mtr = VoidEngineCore.GetVoidCore().GetRuntimeResourceManager().GetMaterialByID(runBatch.MaterialID);
				
				VoidEngineCore.GetVoidCore().GetLogSystem().Log(Channel.Debug, "RunRenderer", "Flushing " + runBatch.VerticesBuffer.GetVertexCount() + " vertices. Batch MID: " + mtr.GetResourceName());
			}
	
			RuntimeResourceManager rrm = VoidEngineCore.GetVoidCore().GetRuntimeResourceManager();
			
			rrm.BindMaterial(runBatch.MaterialID);
			
			if (usingShaders)
			{
				GLSLProgram shaderProgram = rrm.GetActiveShaderProgram();
				
				shaderProgram.SendUniform("u_view_matrix", viewMatrix.GetArray(), false, 4, 1);
				shaderProgram.SendUniform("u_projection_matrix", projMatrix.GetArray(), false, 4, 1);
				
				runBatch.VerticesBuffer.Draw();
			}
			else
			{
				// Vertices are already in world space, so modelview needs only the view matrix.
				GLES10.glMatrixMode(GLES10.GL_MODELVIEW);
				GLES10.glLoadMatrixf(viewMatrix.GetArray(), 0);
				GLES10.glMatrixMode(GLES10.GL_PROJECTION);
				GLES10.glLoadMatrixf(projMatrix.GetArray(), 0);
				
				runBatch.VerticesBuffer.Draw();
			}
			
			// Clearing leaves MaterialID and primitive mode as they are; only a new batch ID in
			// Draw changes them.
			runBatch.VerticesBuffer.Clear();
		}
	}
	
	public void Draw(Entity entity)
	{
		// Entities without an enabled render component, or with opacity of exactly zero, add
		// nothing to the run.
		if(entity.GetRenderComponent() != null && entity.GetRenderComponent().IsEnabled() && entity.GetOpacity() != 0.0f)
		{
			ArrayList<RCRenderData> rcRenderData = entity.GetRenderComponent().GetRenderData();
			
			int numRenderData = rcRenderData.size();
			for (int i = 0; i < numRenderData; ++i)
			{
				RCRenderData rcRenderDatum = rcRenderData.get(i);
				
				if (currentBatchID != rcRenderDatum.GetBatchID())
				{
					// Flushing before the switch draws the queued vertices with the material and
					// primitive mode they were added under.
					this.Flush();
					
					currentBatchID = rcRenderDatum.GetBatchID();
					runBatch.MaterialID = rcRenderDatum.MaterialID;
					
					runBatch.VerticesBuffer.SetPrimitiveMode(rcRenderDatum.Vertices.GetPrimitiveMode());
				}
					
				// The world transform is applied here, per datum, rather than in Flush's matrices.
				Matrix4 worldMatrix = entity.GetWorldMatrix();
				
				triWorldVertices.Set(rcRenderDatum.Vertices);
				triWorldVertices.TransformVertexArray(worldMatrix);
				
				// AddVertices copies the whole scratch array, MAX_ENTITY_VERTEX_SIZE vertices, so a
				// buffer without room for that is drawn first.
				if (runBatch.VerticesBuffer.GetVertexCount() + MAX_ENTITY_VERTEX_SIZE > Vertices.VERTEX_BUFFER_SIZE)
					this.Flush();
				runBatch.VerticesBuffer.AddVertices(triWorldVertices);
			}
		}
	}
}
