package com.talvebex.voidengine.math;

import com.talvebex.voidengine.entities.AABB;

public class Ray {

	/**
	 * Shared scratch vectors used by ParametricTByAABBIntersect. Overlapping calls would overwrite
	 * each other.
	 */
	private static Vector3	extentsMin	= new Vector3();
	private static Vector3	extentsMax	= new Vector3();

	private Vector3			origin		= new Vector3();
	private Vector3			delta		= new Vector3();

	private static Vector3	recipDir	= new Vector3();

	public Ray() {
		// Nothing to do.
	}

	/**
	 * delta is the whole segment, not a unit direction: t = 0 is origin and t = 1 is origin +
	 * delta.
	 */
	public Ray( final Vector3 originVector, final Vector3 deltaVector ) {
		this();
		this.origin.Set( originVector );
		this.delta.Set( deltaVector );
	}

	public Ray Set( final Ray ray ) {
		this.origin.Set( ray.origin );
		this.delta.Set( ray.delta );

		return this;
	}

	public Ray Set( final Vector3 originVector, final Vector3 deltaVector ) {
		this.origin.Set( originVector );
		this.delta.Set( deltaVector );

		return this;
	}

	public Ray Set( final float originX, final float originY, final float originZ, final float deltaX,
			final float deltaY, final float deltaZ ) {
		this.origin.Set( originX, originY, originZ );
		this.delta.Set( deltaX, deltaY, deltaZ );

		return this;
	}

	// Query Methods.
	public Vector3 GetOriginVec() {
		return this.origin;
	}

	public Vector3 GetDeltaVec() {
		return this.delta;
	}

	public float RayLength() {
		return this.delta.Magnitude();
	}

	/**
	 * Returns a parametric value 0.0..1.0 if there's an intersection, else -1.0 to flag no
	 * intersection.
	 * 
	 * @param plane
	 *            The plane to intersect the ray against
	 * @param biDirectional
	 *            If false, then only test a front facing ray
	 * @return -1 if no intersection, else a parametric 0.0..1.0 on a successful intersection
	 */
	public float ParametricTByPlaneIntersect( final Plane plane, final boolean biDirectional ) {
		// The ray counts as front-facing only when this projection is below -0.00001, that is,
		// when it runs against the normal.
		final float projRayLength = this.delta.Dot( plane.GetNormal() );
		float t = -1.0f;

		// Ignore if ray faces away or is parallel (unless biDirectional)
		if ( biDirectional || !( projRayLength > -0.00001f ) ) {
			// The origin's signed distance from the plane, which holds the points p with
			// p.normal = distance, as Plane.GetDistanceFromPosition measures it.
			float distance = this.origin.Dot( plane.GetNormal() );
			distance -= plane.GetPlaneDistanceFromOrigin();
			t = distance / -projRayLength;
			// Hits outside the segment are rejected, as are hits behind the origin.
			if ( t < 0.0f || t > 1.0f ) {
				t = -1.0f;
			}
		}

		return t;
	}

	/**
	 * Given a Ray, return the parametric T value where it intersects AABB If t = -1.0f, then it
	 * didn't intersect given parameters. Uses the slab method.
	 * 
	 * @param aabb
	 *            Given AABB
	 * @param bIgnoreX
	 *            If true, ignore the X axis during the test.
	 * @param bIgnoreY
	 *            If true, ignore the y axis during the test.
	 * @param bIgnoreZ
	 *            If true, ignore the z axis during the test.
	 * @return Parametric T intersection value, -1.0f if none given parameters
	 */
	public float ParametricTByAABBIntersect( final AABB aabb, final boolean bIgnoreX, final boolean bIgnoreY,
			final boolean bIgnoreZ ) {
		// Slab method: tMin and tMax narrow to the overlap of every tested axis's entry and exit
		// times.
		float fTemp = 0.0f;
		float tMin = -Float.MAX_VALUE;
		float tMax = Float.MAX_VALUE;

		Vector3.Sub( Ray.extentsMin, aabb.GetMin(), this.origin );
		Vector3.Sub( Ray.extentsMax, aabb.GetMax(), this.origin );

		// A zero delta component gives an infinite reciprocal. Such axes take the parallel branch
		// below and never use it.
		Ray.recipDir.Set( 1.0f / this.delta.X, 1.0f / this.delta.Y, 1.0f / this.delta.Z );

		for ( int i = 0; i < 3; ++i ) {
			if ( ( i == 0 && bIgnoreX ) || ( i == 1 && bIgnoreY ) || ( i == 2 && bIgnoreZ ) ) {
				continue;
			} else {

				// An axis that is nearly parallel cannot be crossed, so the origin must already
				// lie inside that slab.
				if ( MathHelper.AbsoluteValue( this.delta.Get( i ) ) > 0.001f ) {
					float t1 = Ray.extentsMax.Get( i ) * Ray.recipDir.Get( i );
					float t2 = Ray.extentsMin.Get( i ) * Ray.recipDir.Get( i );

					if ( t1 > t2 ) {
						fTemp = t1;
						t1 = t2;
						t2 = fTemp;
					}

					if ( t1 > tMin ) {
						tMin = t1;
					}

					if ( t2 < tMax ) {
						tMax = t2;
					}

					// Disjoint intervals, or a box entirely behind the origin, mean no hit.
					if ( tMin > tMax ) {
						return -1.0f;
					}
					if ( tMax < 0 ) {
						return -1.0f;
					}
				} else {
					if ( ( this.origin.Get( i ) < aabb.GetMin().Get( i ) ) ||
							( this.origin.Get( i ) > aabb.GetMax().Get( i ) ) ) {
						return -1.0f;
					}
				}
			}
		}

		// Return intersection t closest to origin, if negative then return farther t value.
		return ( tMin > 0.0f ) ? tMin : tMax;
	}

}
