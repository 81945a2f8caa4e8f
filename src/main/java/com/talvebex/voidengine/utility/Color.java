/*
 * RGBA color with float channels kept in 0..1 by clamping in both Set overloads and every
 * constructor except the default one. Also provides preset colors, conversion to a float array,
 * exact equality and linear interpolation.
 */
package com.talvebex.voidengine.utility;

import com.talvebex.voidengine.math.MathHelper;

public class Color {
    public final static Color WHITE = new Color(1.0f, 1.0f, 1.0f, 1.0f);
    public final static Color BLACK = new Color(0.0f, 0.0f, 0.0f, 1.0f);

    public final static Color RED = new Color(1.0f, 0.0f, 0.0f, 1.0f);
    public final static Color GREEN = new Color(0.0f, 1.0f, 0.0f, 1.0f);
    public final static Color BLUE = new Color(0.0f, 0.0f, 1.0f, 1.0f);
    public final static Color YELLOW = new Color(1.0f, 1.0f, 0.0f, 1.0f);

    public final static Color GOLD = new Color(1.0f,0.87f,0.0f,1.0f);
    public final static Color BRONZE = new Color(0.8f,0.5f,0.2f,1.0f);

    public final static Color BLAZEORANGE = new Color(1.0f,0.4f,0.0f,1.0f);
    public final static Color DARKRED = new Color(0.55f,0.0f,0.0f,1.0f);

    // Public attributes
    public float R;
    public float G;
    public float B;
    public float A;

    // Constructors/Destructors
    public Color() {
        // The default color is all zeros, i.e. fully transparent black.
        R = 0.0f;
        G = 0.0f;
        B = 0.0f;
        A = 0.0f;
    }
    public Color(float r, float g, float b, float a) {
        Set(r,g,b,a);
    }

    // Copy constructor
    public Color(Color color) {
        Set(color);
    }
    /**
     * Takes RGB from color but uses a, clamped, as the alpha.
     */
    public Color(Color color, float a) {
        R = MathHelper.Clamp(0.0f, 1.0f, color.R);
        G = MathHelper.Clamp(0.0f, 1.0f, color.G);
        B = MathHelper.Clamp(0.0f, 1.0f, color.B);
        A = MathHelper.Clamp(0.0f, 1.0f, a);
    }

    // Methods
    public Color Set(float r, float g, float b, float a) {
        // Out-of-range inputs are clamped, e.g. 1.5 becomes 1 and -0.2 becomes 0. Returns this so
        // calls can be chained.
        R = MathHelper.Clamp(0.0f, 1.0f, r);
        G = MathHelper.Clamp(0.0f, 1.0f, g);
        B = MathHelper.Clamp(0.0f, 1.0f, b);
        A = MathHelper.Clamp(0.0f, 1.0f, a);

        return this;
    }
    public Color Set(Color color) {
        R = MathHelper.Clamp(0.0f, 1.0f, color.R);
        G = MathHelper.Clamp(0.0f, 1.0f, color.G);
        B = MathHelper.Clamp(0.0f, 1.0f, color.B);
        A = MathHelper.Clamp(0.0f, 1.0f, color.A);

        return this;
    }

    /**
     * Returns a new array in R, G, B, A order on each call.
     */
    public float[] ToArray() {
        float[] floatArray = new float[4];
        floatArray[0] = R;
        floatArray[1] = G;
        floatArray[2] = B;
        floatArray[3] = A;
        return floatArray;
    }

    // Class
    public static boolean Equals(Color lhs, Color rhs) {
        // The comparison is exact, so colors that differ only by float rounding compare unequal.
        return lhs.R == rhs.R && lhs.G == rhs.G && rhs.B == lhs.B && lhs.A == rhs.A;
    }
    public static Color LERP(Color lhs, Color rhs, float t) {
        // Clamping t keeps every channel between the two inputs; e.g. BLACK to WHITE at t = 0.5
        // gives grey 0.5 with alpha 1.
        float f = MathHelper.Clamp(0.0f, 1.0f, t);

        Color result = new Color();
        result.R = lhs.R + (rhs.R - lhs.R)*f;
        result.G = lhs.G + (rhs.G - lhs.G)*f;
        result.B = lhs.B + (rhs.B - lhs.B)*f;
        result.A = lhs.A + (rhs.A - lhs.A)*f;

        return result;
    }
}
