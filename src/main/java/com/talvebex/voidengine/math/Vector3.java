/*
 * Three-component float vector for engine math. Instance methods change this vector in place and
 * most return it so calls can be chained. Static overloads instead write into a caller-supplied
 * result and return it, letting callers reuse objects rather than allocate. Copy and the copy
 * constructor give an independent vector.
 */
package com.talvebex.voidengine.math;

public class Vector3
{
	/**
	 * A float array of three zeros, not a Vector3.
	 */
	public static final float[] Zero = new float[3];

    public float X;
    public float Y;
	public float Z;

	public Vector3(float x, float y, float z)
	{
		X = x;
		Y = y;
		Z = z;
    }

    public Vector3(Vector2 vec, float z)
    {
        X = vec.X;
        Y = vec.Y;
        Z = z;
    }

    public Vector3(Vector3 vec)
    {
        X = vec.X;
        Y = vec.Y;
        Z = vec.Z;
    }

	public Vector3()
	{
		Zero();
	}

    public boolean Equals(Vector3 rhs)
    {
        // Exact float comparison; EqualsTolerance suits values produced by arithmetic that may
        // round.
        return rhs.X == X && rhs.Y == Y && rhs.Z == Z;
    }

	public boolean EqualsTolerance(Vector3 rhs, float epsilon)
	{
		return com.talvebex.voidengine.math.MathHelper.Tolerance(X, rhs.X, epsilon)
				&& com.talvebex.voidengine.math.MathHelper.Tolerance(Y, rhs.Y, epsilon)
				&& com.talvebex.voidengine.math.MathHelper.Tolerance(Z, rhs.Z, epsilon);
	}

    public float Get(int index)
    {
      // Index 0 gives X, 1 gives Y, and any other value, negatives included, gives Z.
      return (index == 0) ? X : (index == 1) ? Y : Z;
    }

    public Vector3 Set(float x, float y, float z)
    {
        X = x;
        Y = y;
        Z = z;
        return this;
    }

	public Vector3 Set(Vector3 vec)
	{
		X = vec.X;
		Y = vec.Y;
		Z = vec.Z;
		return this;
	}

	public static Vector3 Add(Vector3 result, Vector3 lhs, Vector3 rhs)
	{
		// Each output reads only its own input components, so result may be the same object as lhs
		// or rhs.
		result.X = lhs.X + rhs.X;
		result.Y = lhs.Y + rhs.Y;
		result.Z = lhs.Z + rhs.Z;
		return result;
	}

	public static Vector3 Sub(Vector3 result, Vector3 lhs, Vector3 rhs)
	{
		result.X = lhs.X - rhs.X;
		result.Y = lhs.Y - rhs.Y;
		result.Z = lhs.Z - rhs.Z;
		return result;
	}

    public Vector3 Add(Vector3 rhs)
    {
        X += rhs.X;
        Y += rhs.Y;
        Z += rhs.Z;
        return this;
    }

    public Vector3 Sub(Vector3 rhs)
    {
        X -= rhs.X;
        Y -= rhs.Y;
        Z -= rhs.Z;
        return this;
    }

	public Vector3 Multiply(Vector3 rhs)
	{
		X *= rhs.X;
		Y *= rhs.Y;
		Z *= rhs.Z;
		return this;
	}

	public Vector3 Multiply(float rhsX, float rhsY, float rhsZ)
	{
		X *= rhsX;
		Y *= rhsY;
		Z *= rhsZ;
		return this;
	}

	public static Vector3 Multiply(Vector3 result, Vector3 lhs, Vector3 rhs)
	{
		result.X = lhs.X * rhs.X;
		result.Y = lhs.Y * rhs.Y;
		result.Z = lhs.Z * rhs.Z;
		return result;
	}

	public void AbsoluteValue()
	{
		X = MathHelper.AbsoluteValue(X);
		Y = MathHelper.AbsoluteValue(Y);
		Z = MathHelper.AbsoluteValue(Z);
	}

	public Vector3 Copy()
	{
		return new Vector3(X, Y, Z);
	}

	public Vector3 Add(float rhs)
	{
		X += rhs;
		Y += rhs;
		Z += rhs;
		return this;
	}

	public Vector3 Sub(float rhs)
	{
		X -= rhs;
		Y -= rhs;
		Z -= rhs;
		return this;
	}

    public Vector3 Multiply(float scalar)
    {
        X *= scalar;
        Y *= scalar;
        Z *= scalar;
        return this;
    }

	public static Vector3 Multiply(Vector3 result, Vector3 lhs, float scalar)
	{
		result.X = lhs.X * scalar;
		result.Y = lhs.Y * scalar;
		result.Z = lhs.Z * scalar;
		return result;
	}

    /**
     * Negates all three components, e.g. (1,-2,3) becomes (-1,2,-3).
     */
    public Vector3 Conjugate()
    {
        X = -X;
        Y = -Y;
        Z = -Z;
        return this;
    }

    public boolean IsZero()
    {
        return X == 0 && Y == 0 && Z == 0;
    }

	public void Zero()
	{
		X = 0;
		Y = 0;
		Z = 0;
	}

    public Vector3 Cross(Vector3 rhs)
    {
        // Locals hold the new components because each formula needs the old values of the other
        // two; writing X first would corrupt the Y and Z results. Example: (1,0,0) crossed with
        // (0,1,0) gives (0,0,1).
        float x = Y * rhs.Z - Z * rhs.Y;
        float y = Z * rhs.X - X * rhs.Z;
        float z = X * rhs.Y - Y * rhs.X;
        X = x;
        Y = y;
        Z = z;
        return this;
    }

	public static Vector3 Cross(Vector3 result, Vector3 lhs, Vector3 rhs) {
		// Components are written one by one, so result must be a different object from lhs and
		// rhs.
		result.X = lhs.Y * rhs.Z - lhs.Z * rhs.Y;
		result.Y = lhs.Z * rhs.X - lhs.X * rhs.Z;
		result.Z = lhs.X * rhs.Y - lhs.Y * rhs.X;
		return result;
	}

    public float Dot(Vector3 rhs)
    {
        return X * rhs.X + Y * rhs.Y + Z * rhs.Z;
    }

    public Vector3 Normalize()
    {
        // Requires a non-zero magnitude; the direction is kept and the length becomes 1, e.g.
        // (3,4,0) becomes (0.6,0.8,0).
        float vecLength = Magnitude();
        X /= vecLength;
        Y /= vecLength;
        Z /= vecLength;
        return this;
    }

    public float Magnitude()
    {
        float xx = X * X;
        float yy = Y * Y;
        float zz = Z * Z;
        return com.talvebex.voidengine.math.MathHelper.Sqrt(xx + yy + zz);
    }

    public float MagnitudeSQ()
    {
        // Skips the square root; comparing squared lengths orders vectors the same way as
        // comparing lengths.
        return X * X + Y * Y + Z * Z;
    }

	public String ToString()
	{
		return "X = " + X + " | Y = " + Y + " | Z = " + Z;
	}

	public static void LERP(Vector3 result, Vector3 lhs, Vector3 rhs, float t)
	{
		t = MathHelper.Clamp(0.0f, 1.0f, t);

		// Computed into locals before Set, so result may alias lhs or rhs.
		float x = lhs.X + (rhs.X - lhs.X) * t;
		float y = lhs.Y + (rhs.Y - lhs.Y) * t;
		float z = lhs.Z + (rhs.Z - lhs.Z) * t;

		result.Set(x, y, z);
	}

	/**
	 * Same formula as the instance Magnitude, for loose components without a Vector3.
	 */
	public static float Magnitude(float x, float y, float z)
	{
		float xx = x * x;
		float yy = y * y;
		float zz = z * z;
		return com.talvebex.voidengine.math.MathHelper.Sqrt(xx + yy + zz);
	}
}
