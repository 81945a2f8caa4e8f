/*
 * Two-component float vector. Static varargs Add and Sub return a new vector, while instance Add,
 * Sub and Zero change this vector and return it for chaining; LERP blends two vectors into a new
 * one.
 */
package com.talvebex.voidengine.math;

public class Vector2
{
	/**
	 * A plain float array of two zeros, not a Vector2 instance.
	 */
	public static final float[] Zero = new float[2];

    public float X;
    public float Y;

	public Vector2()
	{
		X = 0;
		Y = 0;
	}

	public Vector2(float x, float y)
	{
		X = x;
		Y = y;
    }

    public boolean Equals(Vector2 rhs)
    {
        return rhs.X == X && rhs.Y == Y;
    }

    public static Vector2 Add(Vector2... vecs)
    {
        Vector2 result = new Vector2();
        for (int i = 0; i < vecs.length; ++i)
        {
            result.X += vecs[i].X;
            result.Y += vecs[i].Y;
        }
        return result;
    }

    public static Vector2 Sub(Vector2... vecs)
    {
        // Starts from the first vector and subtracts the rest; an empty call throws
        // ArrayIndexOutOfBoundsException, whereas an empty Add returns (0,0).
        Vector2 result = new Vector2();
        result.X = vecs[0].X;
        result.Y = vecs[0].Y;
        for (int i = 1; i < vecs.length; ++i)
        {
            result.X -= vecs[i].X;
            result.Y -= vecs[i].Y;
        }
        return result;
    }

    public Vector2 Add(Vector2 rhs)
    {
        X += rhs.X;
        Y += rhs.Y;
        return this;
    }

    public Vector2 Sub(Vector2 rhs)
    {
        X -= rhs.X;
        Y -= rhs.Y;
        return this;
    }

    public Vector2 Zero()
    {
        X = 0;
        Y = 0;
        return this;
    }

    public static Vector2 LERP(Vector2 lhs, Vector2 rhs, float t)
    {
        t = MathHelper.Clamp(0.0f, 1.0f, t);

        Vector2 result = new Vector2();

        // Example: from (0,0) to (4,2) with t = 0.5 gives (2,1).
        result.X = lhs.X + (rhs.X - lhs.X) * t;
        result.Y = lhs.Y + (rhs.Y - lhs.Y) * t;

        return result;
    }
}
