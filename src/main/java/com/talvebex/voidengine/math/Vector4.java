/*
 * Four-component float vector where W is carried but ignored by the arithmetic: scaling, negation,
 * dot, cross, magnitude, normalization and the zero test use only X, Y and Z, while Equals
 * compares all four. The factories build one from a Vector2 or Vector3 plus the missing
 * components, and the sequence sums return a new vector with W fixed to 1.
 */
package com.talvebex.voidengine.math;

public class Vector4
{
	/**
	 * A float array of four zeros, not a Vector4.
	 */
	public static final float[] Zero = new float[4];

    public float X;
    public float Y;
	public float Z;
	public float W;

	public static Vector4 CreateFromVec2(Vector2 vec2, float z, float w)
	{
		Vector4 vec4 = new Vector4();
		vec4.X = vec2.X;
		vec4.Y = vec2.Y;
		vec4.Z = z;
		vec4.W = w;
		return vec4;
	}

	public static Vector4 CreateFromVec3(Vector3 vec3, float w)
	{
		Vector4 vec4 = new Vector4();
		vec4.X = vec3.X;
		vec4.Y = vec3.Y;
		vec4.Z = vec3.Z;
		vec4.W = w;
		return vec4;
	}

    public boolean Equals(Vector4 rhs)
    {
        return rhs.X == X && rhs.Y == Y && rhs.Z == Z && rhs.W == W;
    }

    public static Vector4 SequenceAdd(Vector4... vecs)
    {
        Vector4 result = new Vector4();
        for (int i = 0; i < vecs.length; ++i)
        {
            result.X += vecs[i].X;
            result.Y += vecs[i].Y;
            result.Z += vecs[i].Z;
        }
		// W is set to 1 whatever the inputs held, e.g. summing (1,2,3,0) and (4,5,6,0) gives
		// (5,7,9,1).
		result.W = 1.0f;
        return result;
    }

    public static Vector4 SequenceSub(Vector4... vecs)
    {
        Vector4 result = new Vector4();
        // An empty call throws ArrayIndexOutOfBoundsException here.
        result.X = vecs[0].X;
        result.Y = vecs[0].Y;
        result.Z = vecs[0].Z;
        for (int i = 1; i < vecs.length; ++i)
        {
            result.X -= vecs[i].X;
            result.Y -= vecs[i].Y;
            result.Z -= vecs[i].Z;
        }
		result.W = 1.0f;
        return result;
    }

    public Vector4 Multiply(float scalar)
    {
        X *= scalar;
        Y *= scalar;
        Z *= scalar;
        return this;
    }

    public Vector4 Conjugate()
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

    public Vector4 Cross(Vector4 rhs)
    {
        // Locals hold the new X, Y and Z so each formula still reads the old components; W is left
        // unchanged.
        float x = Y * rhs.Z - Z * rhs.Y;
        float y = Z * rhs.X - X * rhs.Z;
        float z = X * rhs.Y - Y * rhs.X;
        X = x;
        Y = y;
        Z = z;
        return this;
    }

    public float Dot(Vector4 rhs)
    {
        return X * rhs.X + Y * rhs.Y + Z * rhs.Z;
    }

    public void Normalize()
    {
        float vecLength = Magnitude();
        X /= vecLength;
        Y /= vecLength;
        Z /= vecLength;
    }

    public float Magnitude()
    {
        float xx = MathHelper.Pow(X, 2);
        float yy = MathHelper.Pow(Y, 2);
        float zz = MathHelper.Pow(Z, 2);
        return MathHelper.Sqrt(xx + yy + zz);
    }

    public float MagnitudeSQ()
    {
        return X * X + Y * Y + Z * Z;
    }
}
