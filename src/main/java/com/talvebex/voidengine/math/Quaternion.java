package com.talvebex.voidengine.math;

/**
 * A quick helpful class for working with Quaternions to manage rotations in 3D
 * space.
 */
public class Quaternion {

	/**
	 * Shared scratch quaternions used by Rotate, Multiply and SLERP. They make those calls
	 * allocation-free but not usable concurrently.
	 */
	private static Quaternion	qVec			= new Quaternion();
	private static Quaternion	qConjugate		= new Quaternion();
	private static Quaternion	qTmpThis		= new Quaternion();

	private static Quaternion	tmpSlerpQ1Scaled	= new Quaternion();
	private static Quaternion	tmpSlerpQ2Scaled	= new Quaternion();

	private static Quaternion	lhs				= new Quaternion();

	// Counts instance multiplications; ToMatrix re-normalizes once this reaches 1000.
	private int					normalRegenerationCount	= 0;

	public float				w;													// (real part)
	public float				x;
	public float				y;
	public float				z;

	/** Creates an identity rotation. */
	public Quaternion() {
		this.w = 1.0f;
		this.x = this.y = this.z = 0.0f;
	}

	/**
	 * Create a new Quat based on a set of Euler Angles
	 * 
	 * @param x
	 * @param y
	 * @param z
	 */
	public Quaternion( final float x, final float y, final float z ) {
		this.FromEulerAngles( x, y, z );
	}

	/**
	 * Instantiate a new, rotated Quaternion with the initial values provided.
	 * 
	 * @param _x
	 *            X component of the quaternion.
	 * @param _y
	 *            Y component of the quaternion.
	 * @param _z
	 *            Z component of the quaternion.
	 * @param _w
	 *            (real part)
	 */
	public Quaternion( final float _x, final float _y, final float _z, final float _w ) {
		this.w = _w;
		this.x = _x;
		this.y = _y;
		this.z = _z;
	}

	/**
	 * Instantiates a new Quaternion based on the values of the one passed in.
	 * 
	 * @param copyQ
	 *            The source quaternion to copy in to this one.
	 */
	public Quaternion( final Quaternion copyQ ) {
		this.w = copyQ.w;
		this.x = copyQ.x;
		this.y = copyQ.y;
		this.z = copyQ.z;
	}

	/**
	 * Instantiate a new, rotated Quaternion representing the Euler Angles passed in.
	 * 
	 * @param eulerAngles
	 *            A vector whos components contain euler angle values in degrees to convert in to a
	 *            quaternion.
	 */
	public Quaternion( final Vector3 eulerAngles ) {
		this.FromEulerAngles( eulerAngles );
	}

	/**
	 * Instantiate a New Quaternion based on the passed in angle & axis of rotation.
	 * 
	 * @param axisOfRotation
	 *            The axis of rotation.
	 * @param angle
	 *            The angle of rotation to the origin.
	 */
	public Quaternion( final Vector3 axisOfRotation, final float angle ) {
		// A zero axis has no direction, so the identity is produced instead of dividing by zero.
		if ( axisOfRotation.X == 0.0f && axisOfRotation.Y == 0.0f && axisOfRotation.Z == 0.0f ) {
			this.w = 1.0f;
			this.x = this.y = this.z = 0.0f;
		} else {
			// Half the angle, converted from degrees to radians.
			final float halfAngle = angle * 0.008726646f;
			// Dividing by the axis length normalizes the axis, so any non-zero length gives a unit
			// quaternion. For 90 degrees, halfAngle is about 0.785 rad.
			final float sinA = MathHelper.Sin( halfAngle ) / axisOfRotation.Magnitude();

			this.w = MathHelper.Cos( halfAngle );
			this.x = axisOfRotation.X * sinA;
			this.y = axisOfRotation.Y * sinA;
			this.z = axisOfRotation.Z * sinA;
		}
	}

	/**
	 * Adds the components of the Quaternion passed in to this Quaternion.
	 * 
	 * @param q2
	 * @return
	 */
	public Quaternion Add( final Quaternion q2 ) {
		this.x += q2.x;
		this.y += q2.y;
		this.z += q2.z;
		this.w += q2.w;

		return this;
	}

	/**
	 * <p>
	 * Checks if this quaternion matches the one passed in.
	 * </p>
	 * 
	 * @param q2
	 * @return
	 */
	public boolean Equals( final Quaternion q2 ) {
		return ( ( this.x == q2.x ) && ( this.y == q2.y ) && ( this.z == q2.z ) && ( this.w == q2.w ) );
	}

	/**
	 * <p>
	 * Creates a copy of this quaternion (useful for passing by reference)
	 * </p>
	 * 
	 * @return
	 */
	public Quaternion Copy() {
		return new Quaternion( this );
	}

	/**
	 * Creates a Quaternion that represents the rotation of the given axis-angle representation.
	 * 
	 * @param angle
	 *            The angle amount of rotation, in degrees.
	 * @param axisX
	 *            The axis to rotate about as a combined vector.
	 * @param axisY
	 * @param axisZ
	 */
	public void FromAngleAxis( final float angle, final float axisX, final float axisY, final float axisZ ) {
		// Same rule as the constructor: a zero axis yields identity, and the axis need not be unit
		// length.
		if ( axisX == 0.0f && axisY == 0.0f && axisZ == 0.0f ) {
			this.w = 1.0f;
			this.x = this.y = this.z = 0.0f;
		} else {
			// Half the angle, converted from degrees to radians.
			final float halfAngle = angle * 0.008726646f;
			final float sinA = MathHelper.Sin( halfAngle ) / Vector3.Magnitude( axisX, axisY, axisZ );

			this.w = MathHelper.Cos( halfAngle );
			this.x = axisX * sinA;
			this.y = axisY * sinA;
			this.z = axisZ * sinA;
		}
	}

	/**
	 * Creates a Quaternion that represents the rotation of the given axis-angle representation.
	 * 
	 * @param angle
	 *            The angle amount of rotation, in degrees.
	 * @param axisOfRotation
	 *            The axis to rotate about as a vector.
	 */
	public void FromAngleAxis( final Vector3 axisOfRotation, final float angle ) {
		if ( axisOfRotation.X == 0.0f && axisOfRotation.Y == 0.0f && axisOfRotation.Z == 0.0f ) {
			this.w = 1.0f;
			this.x = this.y = this.z = 0.0f;
		} else {
			// Half the angle, converted from degrees to radians.
			final float halfAngle = angle * 0.008726646f;
			final float sinA = MathHelper.Sin( halfAngle ) / axisOfRotation.Magnitude();

			this.w = MathHelper.Cos( halfAngle );
			this.x = axisOfRotation.X * sinA;
			this.y = axisOfRotation.Y * sinA;
			this.z = axisOfRotation.Z * sinA;
		}
	}

	/**
	 * Creates a Quaternion that represents the rotation specified by the given vector of euler
	 * angles.
	 * 
	 * @param eulerAngles
	 *            The euler angles (yaw, pitch, roll) representing the object's orientation (in
	 *            degrees).
	 */
	public void FromEulerAngles( final Vector3 eulerAngles ) {
		this.FromEulerAngles( eulerAngles.X, eulerAngles.Y, eulerAngles.Z );
	}

	/**
	 * Creates a Quaternion that represents the rotation specified by the given a vector of euler
	 * angles.
	 * 
	 * @param xRot
	 *            The x-axis rotation euler angle to convert to a quaternion representation.
	 * @param yRot
	 *            The y-axis rotation euler angle to convert to a quaternion representation.
	 * @param zRot
	 *            The z-axis rotation euler angle to convert to a quaternion representation.
	 */
	public void FromEulerAngles( final float xRot, final float yRot, final float zRot ) {
		// Inputs are degrees: x is pitch, y is yaw, z is roll. The result is normalized before
		// returning.
		float pitch, yaw, roll;
		float cyaw, cpitch, croll, syaw, spitch, sroll;
		float cyawcpitch, syawspitch, cyawspitch, syawcpitch;

		roll = MathHelper.DegreesToRadians( zRot );
		pitch = MathHelper.DegreesToRadians( xRot );
		yaw = MathHelper.DegreesToRadians( yRot );

		cyaw = MathHelper.Cos( 0.5f * yaw );
		cpitch = MathHelper.Cos( 0.5f * pitch );
		croll = MathHelper.Cos( 0.5f * roll );
		syaw = MathHelper.Sin( 0.5f * yaw );
		spitch = MathHelper.Sin( 0.5f * pitch );
		sroll = MathHelper.Sin( 0.5f * roll );

		cyawcpitch = cyaw * cpitch;
		syawspitch = syaw * spitch;
		cyawspitch = cyaw * spitch;
		syawcpitch = syaw * cpitch;

		this.w = cyawcpitch * croll + syawspitch * sroll;
		this.x = cyawspitch * croll + syawcpitch * sroll;
		this.y = syawcpitch * croll - cyawspitch * sroll;
		this.z = cyawcpitch * sroll - syawspitch * croll;

		this.Normalize();
	}

	/**
	 * Converts this quaternion to an axis-angle rotation.
	 * 
	 * @param angleAxis
	 *            The instance to store the results in.
	 * @return angleAxis holding the angle (in radians) in Angle and the axis of rotation in Axis.
	 */
	public AngleAxis ToAngleAxis( final AngleAxis angleAxis ) {
		// Return the angle and axis of rotation.
		angleAxis.Angle = this.GetAngle();
		// GetAxis allocates a new vector, so this replaces the reference held in angleAxis.Axis
		// rather than filling it. The angle is in radians.
		angleAxis.Axis = this.GetAxis();

		return angleAxis;
	}

	/**
	 * Converts this quaternion to the equivelant Euler angles.
	 * 
	 * @return Euler-angle representation of this quaternion, contained in the vec3's x, y, z
	 *         components.
	 */
	public Vector3 ToEulerAngles( final Vector3 eulerAngles ) {
		// Output is degrees, written as (pitch, yaw, roll) into X, Y and Z. The math assumes a
		// unit quaternion.
		float pitch, yaw, roll;
		float q00, q11, q22, q33;
		float r11, r21, r31, r32, r33, r12, r13;
		float q03, q13;

		q00 = this.w * this.w;
		q11 = this.x * this.x;
		q22 = this.y * this.y;
		q33 = this.z * this.z;

		r11 = q00 + q11 - q22 - q33;
		r21 = 2 * ( this.x * this.y + this.w * this.z );
		r31 = 2 * ( this.x * this.z - this.w * this.y );
		r32 = 2 * ( this.y * this.z + this.w * this.x );
		r33 = q00 - q11 - q22 + q33;

		float tmp = MathHelper.AbsoluteValue( r31 );
		// Near gimbal lock, yaw is about +-90 degrees and pitch and roll cannot be separated. Pitch
		// is forced to 0 and all of the rotation is put in roll.
		if ( tmp > 0.999999f ) {
			q03 = this.x * this.y - this.w * this.z;
			q13 = this.x * this.z + this.w * this.y;

			r12 = 2 * q03;
			r13 = 2 * q13;

			yaw = MathHelper.RadiansToDegrees( -( MathHelper.PI ) / 2.0f * r31 / tmp );
			pitch = MathHelper.RadiansToDegrees( 0.0f );
			roll = MathHelper.RadiansToDegrees( MathHelper.ArcTan2( -r12, -r31 * r13 ) );

			eulerAngles.Set( pitch, yaw, roll );
		} else {
			yaw = MathHelper.RadiansToDegrees( MathHelper.ArcSin( -r31 ) );
			pitch = MathHelper.RadiansToDegrees( MathHelper.ArcTan2( r32, r33 ) );
			roll = MathHelper.RadiansToDegrees( MathHelper.ArcTan2( r21, r11 ) );

			eulerAngles.Set( pitch, yaw, roll );
		}

		return eulerAngles;
	}

	/**
	 * Finds the length of this quaternion.
	 * 
	 * @return The length of this quaternion.
	 */
	public float Magnitude() {
		return ( float )( MathHelper.Sqrt( ( float )( this.w * this.w + this.x * this.x + this.y * this.y + this.z
				* this.z ) ) );
	}

	/**
	 * <p>
	 * Normalizes this Quaternion, giving it length 1.
	 * </p>
	 */
	public void Normalize() {
		// A zero quaternion has magnitude 0 and every component becomes NaN.
		final float magnitude = this.Magnitude();
		this.w /= magnitude;
		this.x /= magnitude;
		this.y /= magnitude;
		this.z /= magnitude;
	}

	/**
	 * <p>
	 * Hamilton multiplication doesn't always "feel" correct, but it is the correct way
	 * to combine quaternions. It takes 16 multiplications and 12 additions.
	 * </p>
	 * <p>
	 * Multiplies this quaternion by qLocal and stores the result in this Quaternion.
	 * </p>
	 * 
	 * @param qLocal
	 * @return This quaternion will be updated with the multiplication results.
	 */
	public Quaternion Multiply( final Quaternion qLocal ) {
		// This is copied first because its components are overwritten below while the old values
		// are still needed. That also lets qLocal be this quaternion itself.
		Quaternion.lhs.Set( this );
		final Quaternion rhs = ( qLocal == this ) ? Quaternion.lhs : qLocal;

		this.w =
				( ( Quaternion.lhs.w * rhs.w ) - ( Quaternion.lhs.x * rhs.x ) -
						( Quaternion.lhs.y * rhs.y ) - ( Quaternion.lhs.z * rhs.z ) );
		this.x =
				( ( Quaternion.lhs.w * rhs.x ) + ( Quaternion.lhs.x * rhs.w ) +
						( Quaternion.lhs.y * rhs.z ) - ( Quaternion.lhs.z * rhs.y ) );
		this.y =
				( ( Quaternion.lhs.w * rhs.y ) + ( Quaternion.lhs.y * rhs.w ) +
						( Quaternion.lhs.z * rhs.x ) - ( Quaternion.lhs.x * rhs.z ) );
		this.z =
				( ( Quaternion.lhs.w * rhs.z ) + ( Quaternion.lhs.z * rhs.w ) +
						( Quaternion.lhs.x * rhs.y ) - ( Quaternion.lhs.y * rhs.x ) );

		// Each multiply adds rounding error. ToMatrix uses this count to decide when to
		// re-normalize.
		this.normalRegenerationCount++;

		return this;
	}

	/**
	 * <p>
	 * Multiplies the two Quaternions, q1 and q2 and stores the result in qResult.
	 * </p>
	 * 
	 * @param qResult
	 * @param q1
	 * @param q2
	 * @return qResult
	 */
	public static Quaternion Multiply( final Quaternion qResult, final Quaternion q1, final Quaternion q2 ) {
		// qResult must not be q1 or q2, because its components are written while the inputs are
		// still being read.
		qResult.w = ( ( q1.w * q2.w ) - ( q1.x * q2.x ) - ( q1.y * q2.y ) - ( q1.z * q2.z ) );
		qResult.x = ( ( q1.w * q2.x ) + ( q1.x * q2.w ) + ( q1.y * q2.z ) - ( q1.z * q2.y ) );
		qResult.y = ( ( q1.w * q2.y ) + ( q1.y * q2.w ) + ( q1.z * q2.x ) - ( q1.x * q2.z ) );
		qResult.z = ( ( q1.w * q2.z ) + ( q1.z * q2.w ) + ( q1.x * q2.y ) - ( q1.y * q2.x ) );

		return qResult;
	}

	/**
	 * Rotates the given vector with this quaternion.
	 * 
	 * @param vec
	 *            The vector to rotate by this quaternion.
	 * @return The rotated vector.
	 */
	public Vector3 Rotate( final Vector3 vec ) {
		// The vector becomes a pure quaternion (w = 0). The result is this * v * conjugate, which
		// is a rotation only for a unit quaternion.
		Quaternion.qVec.x = vec.X;
		Quaternion.qVec.y = vec.Y;
		Quaternion.qVec.z = vec.Z;
		Quaternion.qVec.w = 0;

		Quaternion.qConjugate.Set( this ).Conjugate();
		// Multiply mutates qVec and returns it, so qRes aliases the scratch qVec.
		Quaternion qRes = Quaternion.qVec.Multiply( Quaternion.qConjugate );
		Quaternion.qTmpThis.Set( this );
		// A copy of this is multiplied so this rotation is not changed. vec is overwritten in
		// place and returned.
		qRes = Quaternion.qTmpThis.Multiply( qRes );

		vec.X = qRes.x;
		vec.Y = qRes.y;
		vec.Z = qRes.z;

		return vec;
	}

	/**
	 * Returns the Conjugate of this Quaternion.
	 * 
	 * @return This quaternion will be updated with its conjugate also being this quaternion.
	 */
	public Quaternion Conjugate() {
		this.x = -this.x;
		this.y = -this.y;
		this.z = -this.z;

		return this;
	}

	/**
	 * Sets the components of this quaternion to those of tha Quaternion passed in.
	 * 
	 * @param rhs
	 *            The other quaternion whos values should be used.
	 * @return This quaternion will be updated with new values.
	 */
	public Quaternion Set( final Quaternion rhs ) {
		this.x = rhs.x;
		this.y = rhs.y;
		this.z = rhs.z;
		this.w = rhs.w;

		return this;
	}

	/**
	 * Sets the components of this quaternion to those of tha Quaternion passed in.
	 * 
	 * @param _x
	 *            The new x component of this quaternion.
	 * @param _y
	 *            The new y component of this quaternion.
	 * @param _z
	 *            The new z component of this quaternion.
	 * @param _w
	 *            The new Real/Scalar component of this quaternion.
	 * 
	 * @return This quaternion will be updated with new values.
	 */
	public Quaternion Set( final float _x, final float _y, final float _z, final float _w ) {
		this.x = _x;
		this.y = _y;
		this.z = _z;
		this.w = _w;

		return this;
	}

	/**
	 * Multiplies this Quaternion by the scalar value passed in.
	 * 
	 * @param s
	 *            The scalar value to multiply this quaternion by.
	 * @return This quaternion will be updated with the result of this operation.
	 */
	public Quaternion ScalerMultiply( final float s ) {
		this.x *= s;
		this.y *= s;
		this.z *= s;
		this.w *= s;

		return this;
	}

	/**
	 * Finds the inner dot product of the two i.e. returns the float value thats a result of q1 dot
	 * q2. This function uses the fundamentals of the dot product and does not consider q1-q2 as
	 * matricies.
	 * 
	 * @param a
	 * @return
	 */
	public float Dot( final Quaternion a ) {
		return ( this.x * a.x + this.y * a.y + this.z * a.z + this.w * a.w );
	}

	/**
	 * Spherical linear interpolation (slerp) for Quaternions. E.g. Quaternion.SLERP( r, q0, q1, t
	 * ) for t from 0 to 1; t=0:r=q0, t=1:r=q1
	 * 
	 * @param r
	 * @param q0
	 * @param q1
	 * @param t
	 */
	public static void SLERP( final Quaternion r, final Quaternion q0, final Quaternion q1, final float t ) {
		// No sign flip is made for the shorter arc, and the result is not re-normalized. r may be
		// q0 or q1 because both are copied into scratch values first.
		final float cosOmega = q0.Dot( q1 );

		final float omega = ( float )Math.acos( cosOmega );

		final float sinOmega = MathHelper.Sin( omega );
		float sclp;
		float sclq;
		// When the two are nearly parallel, sinOmega approaches 0. A plain linear blend avoids
		// dividing by it.
		if ( sinOmega > 1e-3f ) {
			sclp = MathHelper.Sin( ( 1.0f - t ) * omega ) / sinOmega;
			sclq = MathHelper.Sin( t * omega ) / sinOmega;
		} else {
			sclp = 1.0f - t;
			sclq = t;
		}

		Quaternion.tmpSlerpQ1Scaled.Set(q0);
		Quaternion.tmpSlerpQ1Scaled.ScalerMultiply(sclp);
		Quaternion.tmpSlerpQ2Scaled.Set(q1);
		Quaternion.tmpSlerpQ2Scaled.ScalerMultiply(sclq);
		r.Set(Quaternion.tmpSlerpQ1Scaled.Add(Quaternion.tmpSlerpQ2Scaled));
	}

	/**
	 * Calculates the rotation angle of this quaternion to the origin, in radians.
	 * 
	 * @return The angle of rotation from this quaternion to the origin, in radians.
	 */
	public float GetAngle() {
		// Range is 0..2*PI for w in [-1, 1]. The identity gives 0.
		return ( float )( 2 * Math.acos( this.w ) );
	}

	/**
	 * Finds the axis of rotation for this Quaternion from the orign point.
	 * 
	 * @return A vector containing the axis of rotation for the passed in Quaternion.
	 */
	public Vector3 GetAxis() {
		// A rotation that is near zero has a near-zero vector part. A zero axis is then returned
		// instead of dividing by it.
		final float magnitude = MathHelper.Sqrt( ( this.x * this.x ) + ( this.y * this.y ) + ( this.z * this.z ) );
		final Vector3 result = new Vector3();

		// We assume this is a unit quaternion, so if angle is 0, this is ok. Otherwise ignore
		// magnitude === 0 which means q=(0,0,0), since it would be an invalid rotation quaternion
		// anyway.
		if ( !( magnitude < 0.001 ) ) {
			// Return the vector, with scale 1/length (normalize to get rid of sin factor).
			result.X = this.x / magnitude;
			result.Y = this.y / magnitude;
			result.Z = this.z / magnitude;
		}

		return result;
	}

	/**
	 * Converts this quaternion to an equivalent rotation matrix representation.
	 * 
	 * @param matrix
	 * @return
	 */
	public Matrix4 ToMatrix( final Matrix4 matrix ) {
		// Resetting to identity first leaves the 4th row and column correct whatever the matrix
		// held.
		Matrix4.Identity( matrix );

		// Check if we need to re-normalize, if so do it.
		if ( this.normalRegenerationCount >= 1000 ) {
			this.Normalize();
		}

		final float x2 = this.x * this.x;
		final float y2 = this.y * this.y;
		final float z2 = this.z * this.z;
		final float xy = this.x * this.y;
		final float xz = this.x * this.z;
		final float yz = this.y * this.z;
		final float wx = this.w * this.x;
		final float wy = this.w * this.y;
		final float wz = this.w * this.z;

		matrix.Set_11( 1.0f - ( ( y2 + z2 ) * 2.0f ) );
		matrix.Set_12( ( xy + wz ) * 2.0f );
		matrix.Set_13( ( xz - wy ) * 2.0f );
		matrix.Set_14( 0.0f );

		matrix.Set_21( ( xy - wz ) * 2.0f );
		matrix.Set_22( 1.0f - ( ( x2 + z2 ) * 2.0f ) );
		matrix.Set_23( ( yz + wx ) * 2.0f );
		matrix.Set_24( 0.0f );

		matrix.Set_31( ( xz + wy ) * 2.0f );
		matrix.Set_32( ( yz - wx ) * 2.0f );
		matrix.Set_33( 1.0f - ( ( x2 + y2 ) * 2.0f ) );
		matrix.Set_34( 0.0f );

		matrix.Set_41( 0.0f );
		matrix.Set_42( 0.0f );
		matrix.Set_43( 0.0f );
		matrix.Set_44( 1.0f );

		return matrix;
	}

	/**
	 * Returns this quaternion's x, y, z, and w values in a formatted string.
	 */
	public String ToString() {
		return "X = " + this.x + " | Y = " + this.y + " | Z = " + this.z + " | W = " + this.w;
	}
}
