/*
 * Stores a plane as a normal and a value d, where points p on the plane satisfy p·normal = d. It
 * sorts points, polygons and axis-aligned boxes into behind, in front, on-plane or spanning. Every
 * classifier builds on the signed offset p·normal - d. ClassifyAABB tests only two box corners and
 * writes them into static scratch vectors shared by all Plane instances.
 */
package com.talvebex.voidengine.math;

import com.talvebex.voidengine.entities.AABB;
import com.talvebex.voidengine.mesh.Polygon;

public class Plane {

	/**
	 * ClassifyPosition returns the raw literals 0, 1 and 2, so these values must stay in step with
	 * it.
	 */
	public static final short CLASSIFY_BEHIND = ( short )0;
	public static final short CLASSIFY_INFRONT = ( short )1;
	public static final short CLASSIFY_ONPLANE = ( short )2;
	public static final short CLASSIFY_SPANNING = ( short )3;

	private static Vector3		nearPoint	= new Vector3();
	private static Vector3		farPoint	= new Vector3();

	/**
	 * This is the d in p·normal = d. It is the true distance from the origin only when the normal
	 * has unit length.
	 */
	private float				distance	= 0;

	// Normal of the plane
	private Vector3				normal		= new Vector3();
	// Any point on the plane
	private Vector3				pointOnPlane = new Vector3();

	public Plane() {
		// Nothing to do.
	}

	public Plane( final Vector3 vNormal, final Vector3 vPointOnPlane ) {
		this.Set( vNormal, vPointOnPlane );
	}

	public Plane( final Vector3 vNormal, final float fPlaneDistanceFromOrigin ) {
		this.Set( vNormal, fPlaneDistanceFromOrigin );
	}

	public Plane( final float nx, final float ny, final float nz, final float fPlaneDistanceFromOrigin ) {
		this.Set( nx, ny, nz, fPlaneDistanceFromOrigin );
	}

	public void Set( final Vector3 vNormal, final Vector3 vPointOnPlane ) {
		this.normal.Set( vNormal );
		this.pointOnPlane.Set( vPointOnPlane );
		// Here d is derived from the point: normal (0,1,0) through (3,5,2) gives d = 5.
		this.distance = vPointOnPlane.Dot( vNormal );
	}

	public void Set( final Vector3 vNormal, final float fPlaneDistanceFromOrigin ) {
		this.normal.Set( vNormal );
		// The stored point lies on the plane only for a unit normal. With normal (0,2,0) and d = 4
		// the point is (0,8,0), whose dot with the normal is 16.
		Vector3.Multiply( this.pointOnPlane, vNormal, fPlaneDistanceFromOrigin );
		this.distance = fPlaneDistanceFromOrigin;
	}

	public void Set( final float nx, final float ny, final float nz, final float fPlaneDistanceFromOrigin ) {
		this.normal.Set( nx, ny, nz );
		Vector3.Multiply( this.pointOnPlane, this.normal, fPlaneDistanceFromOrigin );
		this.distance = fPlaneDistanceFromOrigin;
	}

	public short ClassifyPosition( final Vector3 position ) {
		// The result defaults to on-plane, and offsets within ±0.001 keep that value. For example,
		// 0.0005 stays 2 and -0.3 becomes 0.
		short location = 2;
		final float fDistance = this.GetDistanceFromPosition( position );

		if ( fDistance < -0.001f ) {
			location = 0;
		}

		if ( fDistance > 0.001f ) {
			location = 1;
		}

		return location;
	}

	public float GetDistanceFromPosition( final Vector3 position ) {
		return position.Dot( this.normal ) - this.distance;
	}

	/**
	 * On-plane vertices count toward both sides. A triangle with two vertices in front and one on
	 * the plane therefore gets infront = 3 and is classed as in front, not spanning.
	 */
	public short ClassifyPolygon( final Polygon poly ) {
		short classification = CLASSIFY_INFRONT;
		int infront = 0;
		int behind = 0;
		int onPlane = 0;
		final int vertexCount = poly.GetVertexCount();

		for ( int i = 0; i < vertexCount; i++ ) {
			final short location = this.ClassifyPosition( poly.GetVertex( i ).Position );

			if ( location == CLASSIFY_INFRONT ) {
				infront++;
			} else if ( location == CLASSIFY_BEHIND ) {
				behind++;
			} else {
				infront++;
				behind++;
				onPlane++;
			}
		}

		// This test comes first because an all-on-plane polygon also fills infront and behind. A
		// polygon with no vertices lands here as well.
		if ( onPlane == vertexCount ) {
			classification = CLASSIFY_ONPLANE;
		} else if ( behind == vertexCount ) {
			classification = CLASSIFY_BEHIND;
		} else if ( infront == vertexCount ) {
			classification = CLASSIFY_INFRONT;
		} else {
			classification = CLASSIFY_SPANNING;
		}

		return classification;
	}

	public short ClassifyAABB( final AABB aabb ) {
		short result = CLASSIFY_INFRONT;

		// Determine the normal part of the AABB (the farther point and the
		// nearer point will differ depending on the axes the plane normal faces).
		if ( this.normal.X > 0 ) {
			Plane.farPoint.X = aabb.GetMaxX();
			Plane.nearPoint.X = aabb.GetMinX();
		} else {
			Plane.farPoint.X = aabb.GetMinX();
			Plane.nearPoint.X = aabb.GetMaxX();
		}

		if ( this.normal.Y > 0 ) {
			Plane.farPoint.Y = aabb.GetMaxY();
			Plane.nearPoint.Y = aabb.GetMinY();
		} else {
			Plane.farPoint.Y = aabb.GetMinY();
			Plane.nearPoint.Y = aabb.GetMaxY();
		}

		if ( this.normal.Z > 0 ) {
			Plane.farPoint.Z = aabb.GetMaxZ();
			Plane.nearPoint.Z = aabb.GetMinZ();
		} else {
			Plane.farPoint.Z = aabb.GetMinZ();
			Plane.nearPoint.Z = aabb.GetMaxZ();
		}

		// The near corner has the smallest offset, so if it is in front the whole box is. With
		// normal (1,0,0) and d = 0, a box spanning x in [2,4] is in front. A box spanning [-1,3]
		// has its near corner behind and its far corner in front, so it is spanning.
		final short nearPointLocation = this.ClassifyPosition( Plane.nearPoint );
		if ( nearPointLocation == CLASSIFY_INFRONT ) {
			result = CLASSIFY_INFRONT;
		} else {
			final short farPointLocation = this.ClassifyPosition( Plane.farPoint );

			if ( farPointLocation == CLASSIFY_INFRONT ) {
				result = CLASSIFY_SPANNING;
			} else {
				// A far corner that is behind or within 0.001 of the plane makes the box behind.
				// This method never returns CLASSIFY_ONPLANE.
				result = CLASSIFY_BEHIND;
			}

		}

		return result;
	}

	/**
	 * Dividing d by the old length keeps the same plane: normal (0,2,0) with d = 4 becomes (0,1,0)
	 * with d = 2. pointOnPlane is left as it is.
	 */
	public void Normalize() {
		final float mag = this.normal.Magnitude();
		this.normal = this.normal.Normalize();
		this.distance /= mag;
	}

	public float GetPlaneDistanceFromOrigin() {
		return this.distance;
	}

	public Vector3 GetPointOnPlane() {
		return this.pointOnPlane;
	}

	public Vector3 GetNormal() {
		return this.normal;
	}

}
