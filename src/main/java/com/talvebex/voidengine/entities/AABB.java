/*
 * An axis-aligned box kept as local min and max corners, whose world extent on each axis is always
 * translate plus scale times the local corner from the inherited WorldTransform, with rotation
 * never read. Constructors take explicit corners, the world corners of another box, or the extent
 * of a vertex array, and Union merges two boxes into a new one centred on their combined extent.
 * The containment, overlap, point and ray queries all go through the world-space getters. Draw
 * builds a six-face mesh from the local corners the first time it is needed, then passes the box
 * to the render module. GetMin and GetMax return per-instance scratch vectors, so copy a result
 * before calling either again on the same box.
 */
package com.talvebex.voidengine.entities;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.core_modules.RenderModule;
import com.talvebex.voidengine.math.Ray;
import com.talvebex.voidengine.math.Vector3;
import com.talvebex.voidengine.mesh.MetaVertex;
import com.talvebex.voidengine.mesh.Polygon;
import com.talvebex.voidengine.mesh.PrimitivePolygon;
import com.talvebex.voidengine.mesh.VertexArray;
import com.talvebex.voidengine.utility.Color;

public class AABB extends Bounds
{
	// Static category helpers
	private static Vector3 tmpUnionTranslate = new Vector3(); 
	
	// private data
	private Vector3 min = new Vector3();
	/**
	 * min and max are local corners; every query reads them only after the world transform is
	 * applied.
	 */
	private Vector3 max = new Vector3();
	private boolean zEnable;
	
	/**
	 * Scratch vectors returned by GetMin and GetMax, overwritten in place on each call instead of
	 * allocating.
	 */
	private Vector3 tmpMinW = new Vector3();
	private Vector3 tmpMaxW = new Vector3();
	
	/**
	 * Every public constructor chains here so GetType reports BOUNDSTYPE_AABB, which
	 * QueryBoundsIntersection checks before casting.
	 */
	private AABB() 
	{
		super(BOUNDSTYPE_AABB);	
	}
	
	@Override
	protected void CreateDisplay()
	{
		// Built from local corners, so the mesh takes its placement from WorldTransform at draw
		// time; Draw and the tint setters call this only while no render component exists.
		PrimitivePolygon aabbPolygons = UsePolygonPrimitives("AABBPolys");
		aabbPolygons.AddPolygons(6);
		
		// Top +y
		Polygon topPoly = new Polygon();
		
		// Bottom -y
		Polygon bottomPoly = new Polygon();
		
		// Front -z
		Polygon frontPoly = new Polygon();
		
		// Back +z
		Polygon backPoly = new Polygon();
		
		// Left -x
		Polygon leftPoly = new Polygon();
		
		// Right +x
		Polygon rightPoly = new Polygon();
		
		// Setup vertex allocations
		topPoly.AddVertex(6, 9);
		// Each face reserves six vertices for two triangles, repeating the two corners on the
		// shared diagonal instead of indexing them.
		bottomPoly.AddVertex(6, 9);
		frontPoly.AddVertex(6, 9);
		backPoly.AddVertex(6, 9);
		leftPoly.AddVertex(6, 9);
		rightPoly.AddVertex(6, 9);
		
		String difMaterial = "M:Primitive:Materials/PrimitiveMaterials.lua";
		topPoly.SetMaterial(difMaterial);
		bottomPoly.SetMaterial(difMaterial);
		frontPoly.SetMaterial(difMaterial);
		backPoly.SetMaterial(difMaterial);
		leftPoly.SetMaterial(difMaterial);
		rightPoly.SetMaterial(difMaterial);
		
		// BUILD TOP //////////////////////
		Vector3 nTop = new Vector3(0.0f, 1.0f, 0.0f);
		// Vertices 0 to 2 and 3 to 5 form the two triangles; 2 and 3 are the same corner, as are 0
		// and 5, and the other five faces follow the same pattern.
		topPoly.InsertVertex(0, new MetaVertex(new Vector3(min.X, max.Y, min.Z),nTop, Color.WHITE));
		topPoly.InsertVertex(1, new MetaVertex(new Vector3(min.X, max.Y, max.Z),nTop, Color.WHITE));
		topPoly.InsertVertex(2, new MetaVertex(new Vector3(max.X, max.Y, max.Z),nTop, Color.WHITE));
		topPoly.InsertVertex(3, new MetaVertex(new Vector3(max.X, max.Y, max.Z),nTop, Color.WHITE));
		topPoly.InsertVertex(4, new MetaVertex(new Vector3(max.X, max.Y, min.Z),nTop, Color.WHITE));
		topPoly.InsertVertex(5, new MetaVertex(new Vector3(min.X, max.Y, min.Z),nTop, Color.WHITE));
		
		// BUILD BOTTOM/////////////////////
		Vector3 nBottom = new Vector3(0.0f, -1.0f, 0.0f);
		bottomPoly.InsertVertex(0, new MetaVertex(new Vector3(min.X, min.Y, max.Z),nBottom, Color.WHITE));
		bottomPoly.InsertVertex(1, new MetaVertex(new Vector3(min.X, min.Y, min.Z),nBottom, Color.WHITE));
		bottomPoly.InsertVertex(2, new MetaVertex(new Vector3(max.X, min.Y, min.Z),nBottom, Color.WHITE));
		bottomPoly.InsertVertex(3, new MetaVertex(new Vector3(max.X, min.Y, min.Z),nBottom, Color.WHITE));
		bottomPoly.InsertVertex(4, new MetaVertex(new Vector3(max.X, min.Y, max.Z),nBottom, Color.WHITE));
		bottomPoly.InsertVertex(5, new MetaVertex(new Vector3(min.X, min.Y, max.Z),nBottom, Color.WHITE));
		
		// BUILD BACK /////////////////////
		Vector3 nBack = new Vector3(0.0f, 0.0f, 1.0f);
		backPoly.InsertVertex(0, new MetaVertex(new Vector3(min.X, max.Y, max.Z),nBack, Color.WHITE));
		backPoly.InsertVertex(1, new MetaVertex(new Vector3(max.X, max.Y, max.Z),nBack, Color.WHITE));
		backPoly.InsertVertex(2, new MetaVertex(new Vector3(max.X, min.Y, max.Z),nBack, Color.WHITE));
		backPoly.InsertVertex(3, new MetaVertex(new Vector3(max.X, min.Y, max.Z),nBack, Color.WHITE));
		backPoly.InsertVertex(4, new MetaVertex(new Vector3(min.X, min.Y, max.Z),nBack, Color.WHITE));
		backPoly.InsertVertex(5, new MetaVertex(new Vector3(min.X, max.Y, max.Z),nBack, Color.WHITE));
		
		// BUILD FRONT ///////////////////
		Vector3 nFront = new Vector3(0.0f, 0.0f, -1.0f);
		frontPoly.InsertVertex(0, new MetaVertex(new Vector3(min.X, min.Y, min.Z),nFront, Color.WHITE));
		frontPoly.InsertVertex(1, new MetaVertex(new Vector3(min.X, max.Y, min.Z),nFront, Color.WHITE));
		frontPoly.InsertVertex(2, new MetaVertex(new Vector3(max.X, max.Y, min.Z),nFront, Color.WHITE));
		frontPoly.InsertVertex(3, new MetaVertex(new Vector3(max.X, max.Y, min.Z),nFront, Color.WHITE));
		frontPoly.InsertVertex(4, new MetaVertex(new Vector3(max.X, min.Y, min.Z),nFront, Color.WHITE));
		frontPoly.InsertVertex(5, new MetaVertex(new Vector3(min.X, min.Y, min.Z),nFront, Color.WHITE));
		
		// BUILD LEFT //////////////////// 
		Vector3 nLeft = new Vector3(-1.0f, 0.0f, 0.0f);
		leftPoly.InsertVertex(0, new MetaVertex(new Vector3(min.X, max.Y, min.Z),nLeft, Color.WHITE));
		leftPoly.InsertVertex(1, new MetaVertex(new Vector3(min.X, min.Y, min.Z),nLeft, Color.WHITE));
		leftPoly.InsertVertex(2, new MetaVertex(new Vector3(min.X, min.Y, max.Z),nLeft, Color.WHITE));
		leftPoly.InsertVertex(3, new MetaVertex(new Vector3(min.X, min.Y, max.Z),nLeft, Color.WHITE));
		leftPoly.InsertVertex(4, new MetaVertex(new Vector3(min.X, max.Y, max.Z),nLeft, Color.WHITE));
		leftPoly.InsertVertex(5, new MetaVertex(new Vector3(min.X, max.Y, min.Z),nLeft, Color.WHITE));
		
		// BUILD RIGHT ////////////////////
		Vector3 nRight = new Vector3(1.0f, 0.0f, 0.0f);
		rightPoly.InsertVertex(0, new MetaVertex(new Vector3(max.X, max.Y, max.Z),nRight, Color.WHITE));
		rightPoly.InsertVertex(1, new MetaVertex(new Vector3(max.X, min.Y, max.Z),nRight, Color.WHITE));
		rightPoly.InsertVertex(2, new MetaVertex(new Vector3(max.X, min.Y, min.Z),nRight, Color.WHITE));
		rightPoly.InsertVertex(3, new MetaVertex(new Vector3(max.X, min.Y, min.Z),nRight, Color.WHITE));
		rightPoly.InsertVertex(4, new MetaVertex(new Vector3(max.X, max.Y, min.Z),nRight, Color.WHITE));
		rightPoly.InsertVertex(5, new MetaVertex(new Vector3(max.X, max.Y, max.Z),nRight, Color.WHITE));
		
		
		// Build the aabb substrate
		aabbPolygons.InsertPolygon(0, topPoly);
		// Slots 0 to 5 were reserved by AddPolygons(6), so each index must stay below that count.
		aabbPolygons.InsertPolygon(1, bottomPoly);
		aabbPolygons.InsertPolygon(2, frontPoly);
		aabbPolygons.InsertPolygon(3, backPoly);
		aabbPolygons.InsertPolygon(4, leftPoly);
		aabbPolygons.InsertPolygon(5, rightPoly);
	}
	
	/**
	 * Merges the world extents of two boxes into a new box whose translation is the merged centre.
	 * Example: (0,0,0)-(2,2,2) and (1,1,1)-(4,3,2) merge to (0,0,0)-(4,3,2), centre (2,1.5,1),
	 * giving local corners (-2,-1.5,-1) and (2,1.5,1). At least one argument must be non-null;
	 * with one null the other is copied.
	 */
	public static AABB Union(AABB aabb1, AABB aabb2)
	{
		AABB aabb;
		
		if ((aabb1 != null) && (aabb2 != null))
		{
			float minX = Math.min(aabb1.GetMin().X, aabb2.GetMin().X);
			float minY = Math.min(aabb1.GetMin().Y, aabb2.GetMin().Y);
			float minZ = Math.min(aabb1.GetMin().Z, aabb2.GetMin().Z);
			
			float maxX = Math.max(aabb1.GetMax().X, aabb2.GetMax().X);
			float maxY = Math.max(aabb1.GetMax().Y, aabb2.GetMax().Y);
			float maxZ = Math.max(aabb1.GetMax().Z, aabb2.GetMax().Z);
			
			// The midpoint on each axis becomes the translation, and subtracting it below makes
			// the corners relative to it, so the new box's world extent equals the merged extent.
			tmpUnionTranslate.X = ((maxX - minX) * 0.5f) + minX;
			tmpUnionTranslate.Y = ((maxY - minY) * 0.5f) + minY;
			tmpUnionTranslate.Z = ((maxZ - minZ) * 0.5f) + minZ;
			
			minX -= tmpUnionTranslate.X;
			minY -= tmpUnionTranslate.Y;
			minZ -= tmpUnionTranslate.Z;
			
			maxX -= tmpUnionTranslate.X;
			maxY -= tmpUnionTranslate.Y;
			maxZ -= tmpUnionTranslate.Z;
			
			// The inputs were read through GetMin and GetMax, so the union covers each box where
			// it is placed, not its raw local corners.
			aabb = new AABB(minX, minY, minZ, maxX, maxY, maxZ);
			aabb.WorldTransform.Translate.Set(tmpUnionTranslate);
		}
		else
		{
			if (aabb1 == null)
			{
				// The copy takes the source's world corners as its own local corners, so the
				// source's translation and scale are folded into the copy's corners.
				aabb = new AABB(aabb2);
			}
			else
			{
				aabb = new AABB(aabb1);
			}
		}
		
		return aabb;
	}
	
	/**
	 * Scans the packed positions, three floats per vertex, for the smallest and largest value on
	 * each axis. Example: vertices (1,0,2) and (-1,3,0) give min (-1,0,0) and max (1,3,2).
	 */
	public AABB (VertexArray vertexArray)
	{
		this();
		
		// Starting at the opposite float extremes lets the first vertex set both corners; with no
		// vertices, min stays at Float.MAX_VALUE and max at -Float.MAX_VALUE.
		float minX = Float.MAX_VALUE;
		float minY = Float.MAX_VALUE;
		float minZ = Float.MAX_VALUE;

		float maxX = -Float.MAX_VALUE;
		float maxY = -Float.MAX_VALUE;
		float maxZ = -Float.MAX_VALUE;

		
		for (int vertexIndex = 0; vertexIndex < vertexArray.GetVertexCount(); vertexIndex++) 
		{
			float x = vertexArray.GetPositions()[vertexIndex * 3];
			float y = vertexArray.GetPositions()[(vertexIndex * 3) + 1];
			float z = vertexArray.GetPositions()[(vertexIndex * 3) + 2];
			
			if (x < minX) minX = x;
			if (y < minY) minY = y;
			if (z < minZ) minZ = z;
			
			if (x >= maxX) maxX = x;
			if (y >= maxY) maxY = y;
			if (z >= maxZ) maxZ = z;
			
		}

		min.X = minX;
		min.Y = minY;
		min.Z = minZ;

		max.X = maxX;
		max.Y = maxY;
		max.Z = maxZ;
	}
	
	/**
	 * Corners are stored as given, without reordering, so a caller passing min greater than max
	 * gets an inverted box.
	 */
	public AABB (float minX, float minY, float minZ, float maxX, float maxY, float maxZ)
	{
		this();
		this.min.X = minX;
		this.min.Y = minY;
		this.min.Z = minZ;
		
		this.max.X = maxX;
		this.max.Y = maxY;
		this.max.Z = maxZ;
		
	}
	
	public AABB (Vector3 min, Vector3 max)
	{
		this(min.X, min.Y, min.Z, max.X, max.Y, max.Z);
	}
	
	/**
	 * Both calls return the source's scratch vectors, but the chained constructor reads their
	 * components at once, before either is reused.
	 */
	public AABB (AABB aabb)
	{
		this(aabb.GetMin(), aabb.GetMax());
	}
	
	public float GetMinX()
	{
		// Example: translate X 5, scale X 2, local min X -1 gives 3. With a negative scale the min
		// getter returns more than the max getter, so the width comes out negative.
		return (WorldTransform.Translate.X + (WorldTransform.Scale.X * min.X));
	}
	
	public float GetMinY()
	{
		return (WorldTransform.Translate.Y + (WorldTransform.Scale.Y * min.Y));
	}
	
	public float GetMinZ()
	{
		return (WorldTransform.Translate.Z + (WorldTransform.Scale.Z * min.Z));
	}
	
	/**
	 * The returned vector is this box's scratch; the next GetMin call on the same box overwrites
	 * it.
	 */
	public final Vector3 GetMin()
	{
		tmpMinW.X = GetMinX();
		tmpMinW.Y = GetMinY();
		tmpMinW.Z = GetMinZ();

		return tmpMinW;
	}
	
	public float GetMaxX()
	{
		return (WorldTransform.Translate.X + (WorldTransform.Scale.X * max.X));
	}
	
	public float GetMaxY()
	{
		return (WorldTransform.Translate.Y + (WorldTransform.Scale.Y * max.Y));
	}
	
	public float GetMaxZ()
	{
		return (WorldTransform.Translate.Z + (WorldTransform.Scale.Z * max.Z));
	}
	
	public final Vector3 GetMax()
	{
		tmpMaxW.X = GetMaxX();
		tmpMaxW.Y = GetMaxY();
		tmpMaxW.Z = GetMaxZ();

		return tmpMaxW;
	}
	
	/**
	 * World-space size, so scale is included: local width 2 at scale 3 gives 6.
	 */
	public float GetWidth()
	{
		return (GetMaxX() - GetMinX());
	}

	public float GetHeight()
	{
		return (GetMaxY() - GetMinY());
	}

	public float GetBase()
	{
		return (GetMaxZ() - GetMinZ());
	}
	
	/**
	 * Returns half the world width, height and base as a new vector, without adding the minimum
	 * corner: a box from (2,0,0) to (4,2,2) gives (1,1,1).
	 */
	public Vector3 GetCenter()
	{
		return new Vector3((GetWidth() / 2.0f), (GetHeight() / 2.0f), (GetBase() / 2.0f));
	}	

	/**
	 * Compares world corners, so boxes with different local corners and transforms but the same
	 * placed extent are equal; Equals(Bounds) compares the stored fields instead.
	 */
	public boolean Equals(AABB rhs)
	{
		return (this.GetMin().Equals(rhs.GetMin()) && (this.GetMax().Equals(rhs.GetMax())));
	}
	
	/**
	 * Mutable out-parameter that IntersectAABB fills with whether rhs lies wholly inside this box.
	 */
	public static class ContainedAABB
	{
		public boolean Contained = false;
	}
	
	/**
	 * Contained stays true only when both of rhs's world corners lie within this box on every axis
	 * not ignored; the else-if chain stops at the first failing axis. Returns true whenever rhs is
	 * contained, and otherwise falls back to the overlap test. Example: this X 0..10 and rhs X
	 * 8..12 fails containment at max X 12 but still overlaps, so it returns true with Contained
	 * false.
	 */
	public boolean IntersectAABB(ContainedAABB contained, AABB rhs, boolean bIgnoreX, boolean bIgnoreY, boolean bIgnoreZ)
	{
		contained.Contained = true;
		
		if (!bIgnoreX && ((rhs.GetMinX() < GetMinX()) || (rhs.GetMinX() > GetMaxX())))
		{
			contained.Contained = false;
		}
		else if (!bIgnoreY && ((rhs.GetMinY() < GetMinY()) || (rhs.GetMinY() > GetMaxY())))
		{
			contained.Contained = false;
		}
		else if (!bIgnoreZ && ((rhs.GetMinZ() < GetMinZ()) || (rhs.GetMinZ() > GetMaxZ())))
		{
			contained.Contained = false;
		}
		else if (!bIgnoreX && ((rhs.GetMaxX() < GetMinX()) || (rhs.GetMaxX() > GetMaxX())))
		{
			contained.Contained = false;
		}
		else if (!bIgnoreY && ((rhs.GetMaxY() < GetMinY()) || (rhs.GetMaxY() > GetMaxY())))
		{
			contained.Contained = false;
		}
		else if (!bIgnoreZ && ((rhs.GetMaxZ() < GetMinZ()) || (rhs.GetMaxZ() > GetMaxZ())))
		{
			contained.Contained = false;
		}
		
		if (!contained.Contained)
		{
			return IntersectAABB(rhs, bIgnoreX, bIgnoreY, bIgnoreZ);
		}	
		
		return true;
	}

	/**
	 * Overlap test with inclusive edges: X 0..2 against X 2..3 counts as touching and returns
	 * true. An ignored axis always passes, so ignoring all three returns true.
	 */
	public boolean IntersectAABB(AABB rhs, boolean bIgnoreX, boolean bIgnoreY, boolean bIgnoreZ)
	{
		return ((bIgnoreX || (GetMinX() <= rhs.GetMaxX()))
		&& (bIgnoreY || (GetMinY() <= rhs.GetMaxY()))
		&& (bIgnoreZ || (GetMinZ() <= rhs.GetMaxZ()))
		&& (bIgnoreX || (GetMaxX() >= rhs.GetMinX()))
		&& (bIgnoreY || (GetMaxY() >= rhs.GetMinY()))
		&& (bIgnoreZ || (GetMaxZ() >= rhs.GetMinZ())));
	}
	
	/**
	 * Inclusive on both ends: a point exactly on a face is inside.
	 */
	public boolean PointInAABB(Vector3 point, boolean bIgnoreX, boolean bIgnoreY, boolean bIgnoreZ)
	{
		return ((bIgnoreX || !((point.X < GetMinX()) || (point.X > GetMaxX())))
		&& (bIgnoreY || !((point.Y < GetMinY()) || (point.Y > GetMaxY())))
		&& (bIgnoreZ || !((point.Z < GetMinZ()) || (point.Z > GetMaxZ()))));
	}
	
	public void ZEnable(boolean enable)
	{
		zEnable = enable;
	}

	@Override
	public void Draw()
	{
		if (!HasRenderComponent())
		{
			CreateDisplay();
		}

		// Rotation is reset before every draw because the queries treat the box as axis-aligned,
		// using only translate and scale.
		WorldTransform.Rotate.Set(0.0f, 0.0f, 0.0f, 1.0f);

		// Draw contents to display
		RenderModule rm = VoidEngineCore.GetVoidCore().GetRenderModule();
		rm.DrawRun(this);
	}

	@Override
	public boolean QueryBoundsIntersection(Bounds bounds)
	{
		// Only another AABB is tested; any other bounds type returns false.
		if (bounds.GetType() == Bounds.BOUNDSTYPE_AABB)
		{
			return (IntersectAABB((AABB) bounds, false, false, false));
		}
		
		return false;
	}

	@Override
	public boolean QueryRayIntersection(Ray ray)
	{
		// -1 from the ray's parametric test is read as a miss.
		return ray.ParametricTByAABBIntersect(this, false, false, false) != -1;
	}

	@Override
	public boolean QueryPoint(Vector3 point)
	{
		return 	PointInAABB(point, false, false, false);
	}

	@Override
	public boolean Equals(Bounds rhs)
	{
		// The cast has no type check, so a non-AABB argument throws ClassCastException.
		AABB rhsAABB = (AABB)rhs;
		// Compares local corners and the full transform, which is stricter than the world-corner
		// comparison in Equals(AABB).
		return max.Equals(rhsAABB.max) && min.Equals(rhsAABB.min) && WorldTransform.Equals(rhsAABB.WorldTransform); 
	}

	@Override
	public Bounds Set(Bounds rhs)
	{
		// Copies local corners and transform but does not touch a display already built from the
		// old corners.
		AABB rhsAABB = (AABB)rhs;
		max.Set(rhsAABB.max);
		min.Set(rhsAABB.min);
		
		WorldTransform.Set(rhsAABB.WorldTransform);
		
		return this;
	}
}
