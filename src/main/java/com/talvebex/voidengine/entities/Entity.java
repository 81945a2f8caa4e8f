/*
 * Base class for scene objects. Each instance gets a unique ID from a shared manager and holds a
 * world transform. It can own one render component, one AI component, bounds and collision
 * settings. The Use* methods replace the render component, rebuild bounds and send a change event
 * through the engine's event system. OnStart, OnUpdate and OnRelease form the lifecycle, and
 * OnUpdate ticks the components and fades opacity while the entity deconstructs. Named input and
 * output port lists hold the data-pathway connections that other code reads.
 */
package com.talvebex.voidengine.entities;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.collections.ChunkArray;
import com.talvebex.voidengine.core_systems.LogSystem;
import com.talvebex.voidengine.core_systems.ai_system.AIComponent;
import com.talvebex.voidengine.core_systems.collision_system.CollisionSystem;
import com.talvebex.voidengine.core_systems.collision_system.CollisionWorld;
import com.talvebex.voidengine.core_systems.event_system.RenderComponentChanged;
import com.talvebex.voidengine.math.Matrix4;
import com.talvebex.voidengine.math.Vector3;
import com.talvebex.voidengine.mesh.PrimitiveLine;
import com.talvebex.voidengine.mesh.PrimitivePoint;
import com.talvebex.voidengine.mesh.PrimitivePolygon;
import com.talvebex.voidengine.sprite.Sprite;
import com.talvebex.voidengine.sprite.TextSprite;
import com.talvebex.voidengine.utility.Color;
import com.talvebex.voidengine.utility.SQT;
import com.talvebex.voidengine.utility.SessionTimer;

import java.util.ArrayList;

public abstract class Entity
{
	/**
	 * One event object is shared by every entity; each notifying method sets its Entity field to
	 * this just before Notify, so the field only reflects the most recent sender.
	 */
	private static RenderComponentChanged renderComponentChangedEvent = new RenderComponentChanged();
	/**
	 * Shared by all entities: the constructor takes an ID from it and finalize hands that ID back.
	 */
	static EntityIDManager entityIDManager = new EntityIDManager();

	/**
	 * Runs when the garbage collector reclaims the entity, returning its ID to the manager so it
	 * can be handed out again.
	 */
	protected void finalize()
	{
		entityIDManager.FreeID(this);
	}

	private AIComponent			aiComponent;

	/**
	 * When null or empty, CreateBounds takes bounds from the render component instead of building
	 * a box.
	 */
	private Object[]			boundsContructionArgs;
	private Object[]			collidableArgs;

	protected String name;
	protected Bounds	worldBounds;
	public SQT			WorldTransform;
	/**
	 * Scratch matrix reused by GetWorldMatrix and the GetLocal*Vec methods, so each call
	 * overwrites the result of the previous one.
	 */
	private Matrix4		mtxWorld;

	/**
	 * Set by Deconstruct and cleared by OnStart; while true, OnUpdate lowers the tint alpha over
	 * the timer's duration.
	 */
	private boolean				deconstructing;
	private SessionTimer		deconstructingSessionTimer;

	private RenderComponent		renderComponent;

	// Collision Systems
	protected String tagname;
	protected short tag;
	private int boundsType;
	/**
	 * -1 means no collidable has been requested; HasCollidable tests for exactly this value.
	 */
	private int collidableType;

	// Pathway System
	public final int ID;
	protected ArrayList<OutputDataPathwayPort> outputPorts;
	protected ArrayList<InputDataPathwayPort>  inputPorts;

	private Vector3 vecLocalX;
	private Vector3 vecLocalY;
	private Vector3 vecLocalZ;

	protected int bucketTier;

	/**
	 * The engine core and its gameplay system must already exist, because the constructor looks up
	 * the "Default" tag flag.
	 */
	public Entity()
	{
		SetName("Noname");
		WorldTransform = new SQT();
		mtxWorld = new Matrix4();

		deconstructing = false;
		deconstructingSessionTimer = new SessionTimer();

		renderComponent = null;

		tagname = "Default";
		tag = VoidEngineCore.GetVoidCore().GetGameplaySystem().GetTagFlag("Default");

		boundsType = 0;
		collidableType = -1;

		// Assigned once here and compared by the collision port and FreeID, so it must stay unique
		// while the entity is alive.
		ID = entityIDManager.GenerateUniqueID(this);
		outputPorts = new ArrayList<OutputDataPathwayPort>();
		inputPorts = new ArrayList<InputDataPathwayPort>();

		vecLocalX = new Vector3();
		vecLocalY = new Vector3();
		vecLocalZ = new Vector3();

		bucketTier = 0;
	}

	public void OnInit()
	{
	}

	/**
	 * Re-syncs bounds with the transform, then cancels any running or finished fade and restores
	 * full opacity, so a restarted entity is visible again.
	 */
	public void OnStart()
	{
		UpdateBounds();

		if(IsDeconstructed() || deconstructing)
		{
			deconstructingSessionTimer.Reset();
			deconstructingSessionTimer.Stop();
			deconstructing = false;

			if(renderComponent != null)
				renderComponent.Tint.A = 1.0f;
		}
	}

	public void UseModelRepresentation(String[] materialMacros, String meshpathname)
	{
		renderComponentChangedEvent.Entity = this;
		VoidEngineCore.GetVoidCore().GetEventSystem().Notify(renderComponentChangedEvent);
	}

	/**
	 * Each Use* method follows the same order: release the old component, install the new one,
	 * then notify listeners so they see the new component.
	 */
	public Sprite UseSprite(String name,String macro)
	{
		if(renderComponent != null)
			renderComponent.Release();

		Sprite spriteComponent = new Sprite(name, this, macro);
		renderComponent = spriteComponent;

		// Called after the field is assigned, so CreateBounds can read bounds from the new sprite
		// when no construction arguments were given.
		CreateBounds();

		renderComponentChangedEvent.Entity = this;
		VoidEngineCore.GetVoidCore().GetEventSystem().Notify(renderComponentChangedEvent);

		if (LogSystem.Enabled)
			VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "Sprite entity component '"+name+"' added to entity '"+this.name+"'");

		return spriteComponent;
	}

	public TextSprite UseTextSprite(String name, String pathname)
	{
		if(renderComponent != null)
			renderComponent.Release();

		TextSprite textSpriteComponent = new TextSprite(name, this,pathname);
		renderComponent = textSpriteComponent;

		CreateBounds();

		renderComponentChangedEvent.Entity = this;
		VoidEngineCore.GetVoidCore().GetEventSystem().Notify(renderComponentChangedEvent);

		if (LogSystem.Enabled)
			VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "TextSprite entity component '"+name+"' added to entity '"+this.name+"'");

		return textSpriteComponent;
	}

	/**
	 * Unlike the sprite variants, this leaves worldBounds as it was; GetBounds rebuilds it later
	 * when it is null or the component reports dirty bounds.
	 */
	public PrimitivePoint UsePointPrimitives(String name)
	{
		if(renderComponent != null)
			renderComponent.Release();

		PrimitivePoint pointPrimitive = new PrimitivePoint(name,this);
		renderComponent = pointPrimitive;

		renderComponentChangedEvent.Entity = this;
		VoidEngineCore.GetVoidCore().GetEventSystem().Notify(renderComponentChangedEvent);

		if (LogSystem.Enabled)
			VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info,"PrimitivePoint entity component '"+name+"' added to entity '"+this.name+"'");

		return pointPrimitive;
	}


	public PrimitiveLine UseLinePrimitives(String name)
	{
		if(renderComponent != null)
			renderComponent.Release();

		PrimitiveLine linePrimitive = new PrimitiveLine(name,this);
		renderComponent = linePrimitive;

		renderComponentChangedEvent.Entity = this;
		VoidEngineCore.GetVoidCore().GetEventSystem().Notify(renderComponentChangedEvent);

		if (LogSystem.Enabled)
			VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info,"PrimitiveLine entity component '"+name+"' added to entity '"+this.name+"'");

		return linePrimitive;
	}

	public PrimitivePolygon UsePolygonPrimitives(String name)
	{
		if(renderComponent != null)
			renderComponent.Release();

		PrimitivePolygon polyPrimitive = new PrimitivePolygon(name,this);
		renderComponent = polyPrimitive;

		renderComponentChangedEvent.Entity = this;
		VoidEngineCore.GetVoidCore().GetEventSystem().Notify(renderComponentChangedEvent);

		if (LogSystem.Enabled)
			VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info,"Primitive polygon entity component '"+name+"' added to entity '"+this.name+"'");

		return polyPrimitive;
	}

	/**
	 * The component is ticked by OnUpdate and released by OnRelease.
	 */
	public AIComponent UseAI()
	{
		aiComponent = new AIComponent(this);
		return aiComponent;
	}

	/**
	 * Releases the render component, bounds and AI component, skipping any that were never
	 * created.
	 */
	public void OnRelease()
	{
		if(renderComponent != null)
			renderComponent.Release();

		if(worldBounds != null)
			worldBounds.OnRelease();

		if(aiComponent != null)
			aiComponent.Release();
	}

	public void SetName (String name)
	{
		this.name = name;
	}

	/**
	 * Returns the shared scratch matrix, rewritten from WorldTransform on every call; copy it if
	 * the value must survive another call.
	 */
	public final Matrix4 GetWorldMatrix()
	{
		return WorldTransform.ToMatrix(mtxWorld); 
	}

	public void SetTintColor (Color tintColor)
	{
		if(renderComponent != null)
			renderComponent.Tint.Set(tintColor);
        else
        {
            VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Warning,"Entity: "+name,"Attempted to set the tint color but has no render compoent.");
        }
	}

	public void SetTintColor (float r, float g, float b, float a)
	{
		if(renderComponent != null)
			renderComponent.Tint.Set(r, g, b, a);
        else
        {
            VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Warning,"Entity: "+name,"Attempted to set the tint color but has no render compoent.");
        }
	}

	/**
	 * Returns the component's own Color object, so changes made through it affect rendering
	 * directly; null when there is no render component.
	 */
	public Color GetTintColor ()
	{
		return renderComponent !=null ? renderComponent.Tint : null;
	}

	public void SetOpacity (float opacity)
	{
		if(renderComponent != null)
			renderComponent.Tint.A = opacity;
		else
        {
            if(LogSystem.Enabled)
                VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Warning,"Entity: "+name,"Attempted to set the opacity but has no render component.");
        }
	}

	public float GetOpacity ()
	{
		// Reports 0 when there is no render component, the same as a fully transparent one.
		return renderComponent !=null ? renderComponent.Tint.A : 0;
	}

	public String GetName ()
	{
		return name;
	}

	/**
	 * Returns the live list, so callers that add or remove entries change this entity's ports.
	 */
	public ArrayList<OutputDataPathwayPort> GetOutputPorts()
	{
		return this.outputPorts;
	}

	public ArrayList<InputDataPathwayPort>  GetInputPorts()
	{
		return this.inputPorts;
	}

	public RenderComponent GetRenderComponent()
	{
		return this.renderComponent;
	}

	public boolean HasRenderComponent()
	{
		return this.renderComponent != null;
	}

	/**
	 * Stores the type and arguments and adds a "Collide" output port; each call adds another port
	 * with the same name.
	 */
	public void UseCollidable(int collidableType, Object... args)
	{
		this.collidableType = collidableType;
		collidableArgs = args;

		SubmitOutputPort("Collide", 0, new OutputDataPathwayPort.OutputDataCallback<Boolean>()
		{
			@Override
			public Boolean OutputDataFunction()
			{
				// Each read scans the collision system's current list of active collisions, so the
				// answer reflects the most recent collision pass.
				CollisionSystem collisionSystem = VoidEngineCore.GetVoidCore().GetCollisionSystem();
				ChunkArray<CollisionWorld.ActiveEntityCollision> activeCollisions = collisionSystem.GetActiveEntityCollisions();
				int activeCollisionsCount = activeCollisions.Size();
				for (int i = 0; i < activeCollisionsCount; i++)
				{
					CollisionWorld.ActiveEntityCollision activeCollision = activeCollisions.Get(i);
					// Matches by ID on either side of the pair, so the port reports true whether
					// this entity is A or B.
					if (activeCollision.A.ID == ID || activeCollision.B.ID == ID)
					{
						return true;
					}
				}
				return false;
			}
		});
	}

	public int GetCollidableType()
	{
		return this.collidableType;
	}

	public boolean HasCollidable()
	{
		return collidableType != -1;
	}

	public void RemoveCollidable()
	{
		CollisionSystem collisionSystem = VoidEngineCore.GetVoidCore().GetCollisionSystem();
		
		if(collisionSystem.EntityExists(this))
			collisionSystem.UnregisterCollidable(this);
	}

	/**
	 * Stores the tag name and its flag, then pushes the new flags to the collision system only if
	 * this entity is already registered there.
	 */
	public void SetTag (String tag)
	{
		CollisionSystem collisionSystem = VoidEngineCore.GetVoidCore().GetCollisionSystem();
		
		tagname = tag;
		this.tag = VoidEngineCore.GetVoidCore().GetGameplaySystem().GetTagFlag(tag);
		
		if(collisionSystem.EntityExists(this))
			collisionSystem.UpdateCollisionFlags(this);
	}

	public final short GetTag ()
	{
		return tag;
	}

	public boolean IsCollidingWith (Entity otherEntity)
	{
		CollisionSystem collisionSystem = VoidEngineCore.GetVoidCore().GetCollisionSystem();
		return collisionSystem.IsCollidingWith(this,otherEntity);
	}

	/**
	 * Ticks AI first, then the render component; the deconstruction fade only advances while a
	 * render component exists and is enabled.
	 */
	public void OnUpdate ()
	{
		if (aiComponent != null)
			aiComponent.Update();
		if(renderComponent != null && renderComponent.IsEnabled())
		{
			renderComponent.Update();

			if(deconstructing)
			{
				deconstructingSessionTimer.Tick();
				float elapsedSessionTime= deconstructingSessionTimer.GetElapsedSessionTimeInSeconds();
				float sessionDuration = deconstructingSessionTimer.GetDuration();
				// For example, a 2 second duration with 0.5 seconds elapsed gives 0.25, so alpha
				// becomes 0.75.
				float deconstructionPercentage = elapsedSessionTime / sessionDuration;
				renderComponent.Tint.A = 1.0f - deconstructionPercentage;
			}
		}
	}

	/**
	 * Copies the current transform into the bounds; call it after moving the entity so the bounds
	 * follow.
	 */
	public void UpdateBounds()
	{
		if(worldBounds != null)
			worldBounds.WorldTransform.Set(WorldTransform);
	}

	/**
	 * Adds a port that names which output port and entity names it accepts connections from;
	 * duplicate names are not checked.
	 */
	public <T> void SubmitInputPort(String portname,int signalData, String connectableOutputPortName, String[] connectableEntityNames, InputDataPathwayPort.InputPortActionCallback<T> reaction)
	{
		InputDataPathwayPort inputPort = new InputDataPathwayPort();
		inputPort.PortName = portname;
		inputPort.OwnerEntity = this;
		inputPort.SignalData = signalData;
		inputPort.ConnectableOutputPortName = connectableOutputPortName;
		inputPort.ConnectableEntityNames = connectableEntityNames;
		inputPort.Reaction = reaction;
		inputPorts.add(inputPort);
	}
	
	/**
	 * Removes only the first port with a matching name; the break is needed because the loop bound
	 * was cached before the list shrank.
	 */
	public <T> void RemoveInputPort(String portname)
	{
		int numInputPorts = inputPorts.size();
		for(int i = 0; i < numInputPorts; i++)
		{
			if(inputPorts.get(i).PortName.equals(portname))
			{
				inputPorts.remove(i);
				break;
			}
		}
	}

	/**
	 * Wraps the callback in a port owned by this entity and appends it; existing ports with the
	 * same name are kept.
	 */
	public <T> void SubmitOutputPort(String portname, int signalData, OutputDataPathwayPort.OutputDataCallback<T> action)
	{
		OutputDataPathwayPort collideOutputPort = new OutputDataPathwayPort();
		collideOutputPort.PortName = portname;
		collideOutputPort.SignalData = signalData;
		collideOutputPort.OwnerEntity = this;
		collideOutputPort.OutputDataFunction = action;
		outputPorts.add(collideOutputPort);
	}
	
	public <T> void RemoveOutputPort(String portname)
	{
		int numOutputPorts = outputPorts.size();
		for(int i = 0; i < numOutputPorts; i++)
		{
			if(outputPorts.get(i).PortName.equals(portname))
			{
				outputPorts.remove(i);
				break;
			}
		}
	}

	/**
	 * Starts the fade only when none is running, so repeated calls do not restart the timer or
	 * change its duration.
	 */
	public void Deconstruct(float duration)
	{
		if (!deconstructing)
		{
			deconstructingSessionTimer.SetDuration(duration);
			deconstructingSessionTimer.Go();
			deconstructing = true;
		}
	}

	/**
	 * True once the timer's duration has been met; OnStart uses this to cancel a finished fade.
	 */
	public boolean IsDeconstructed()
	{
		return deconstructingSessionTimer.IsDurationMet();
	}

	public boolean IsDeconstructing()
	{
		return deconstructing;
	}
	
	/**
	 * Takes the first matrix row and normalizes it, which removes scale: a row of (2, 0, 0) gives
	 * (1, 0, 0). The returned vector is reused by later calls.
	 */
	public Vector3 GetLocalXVec()
	{
		WorldTransform.ToMatrix(mtxWorld);
		return vecLocalX.Set(mtxWorld.Get_11(), mtxWorld.Get_12(), mtxWorld.Get_13()).Normalize();
	}
	
	public Vector3 GetLocalYVec()
	{
		WorldTransform.ToMatrix(mtxWorld);
		return vecLocalY.Set(mtxWorld.Get_21(), mtxWorld.Get_22(), mtxWorld.Get_23()).Normalize();
	}
	
	public Vector3 GetLocalZVec()
	{
		WorldTransform.ToMatrix(mtxWorld);
		return vecLocalZ.Set(mtxWorld.Get_31(), mtxWorld.Get_32(), mtxWorld.Get_33()).Normalize();
	}

	public int GetBucketTier()
	{
		return this.bucketTier;
	}

	/**
	 * Stores the type and arguments, then rebuilds the bounds immediately.
	 */
	public void UseBounds(int boundsType, Object... boundContructionArgs)
	{
		this.boundsType = boundsType;
		this.boundsContructionArgs = boundContructionArgs;

		CreateBounds();
	}

	public final int GetBoundsType()
	{
		return this.boundsType;
	}

	/**
	 * Rebuilds lazily: only when no bounds exist yet or the render component reports its bounds as
	 * dirty.
	 */
	public Bounds GetBounds()
	{
		if(worldBounds == null || (renderComponent != null && renderComponent.IsBoundsDirty()))
			CreateBounds();

		return worldBounds;
	}

	/**
	 * Without construction arguments, the render component's bounds are used, and if there is no
	 * render component nothing is built. Type 0 builds a box centered on the origin; for example,
	 * a width of 4 gives x from -2 to 2. The arguments must be boxed Float values. Any other type
	 * builds nothing, and the entity is left without bounds.
	 */
	private void CreateBounds()
	{
		// The old bounds are released before anything replaces them, so a failed rebuild leaves
		// the entity without bounds.
		if(worldBounds != null)
		{
			worldBounds.OnRelease();
			worldBounds = null;
		}

		if(boundsContructionArgs == null || boundsContructionArgs.length == 0)
		{
			if(renderComponent == null)
				return;
			else
				renderComponent.CreateBounds();

			// Uses the render component's own bounds object, so both the entity and the component
			// refer to the same bounds.
			worldBounds = renderComponent.GetBounds();
		}
		else
		{
			// Bounds type 0: axis-aligned box from width, height and base
			if (boundsType == 0)
			{
				// Needs at least three arguments in the order width, height, base.
				final float width = (Float) boundsContructionArgs[0];
				final float height = (Float) boundsContructionArgs[1];
				final float base = (Float) boundsContructionArgs[2];

				float minX = -width * 0.5f;
				float maxX = width * 0.5f;
				float minY = -height * 0.5f;
				float maxY = height * 0.5f;
				float minZ = -base * 0.5f;
				float maxZ = base * 0.5f;

				worldBounds = new AABB(minX, minY, minZ, maxX, maxY, maxZ);
			}
		}

		// Reached when a render component gave no bounds or the type was not 0.
		if(worldBounds == null)
			return;

		// Every bounds object gets this label, including bounds taken from the render component,
		// and starts at the entity's current transform.
		worldBounds.SetName("Bounds-AABB: " + name);
		worldBounds.WorldTransform.Set(WorldTransform);
	}
}
