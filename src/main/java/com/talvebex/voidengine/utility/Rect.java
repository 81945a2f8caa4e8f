/*
 * Axis-aligned rectangle kept as four public edges; width and height take absolute differences, so
 * Left 10, Right 2 still gives width 8.
 */
package com.talvebex.voidengine.utility;

import com.talvebex.voidengine.math.MathHelper;

public class Rect {

	public Rect() {
		Left = 0.0f;
		Top = 0.0f;
		Right = 0.0f;
		Bottom = 0.0f;
	}

	public Rect(float left, float top, float right, float bottom) {
		Left = left;
		Top = top;
		Right = right;
		Bottom = bottom;
	}

	public Rect(Rect rect) {
		Left = rect.Left;
		Top = rect.Top;
		Right = rect.Right;
		Bottom = rect.Bottom;
	}

	/**
	 * Both Set overloads return this so calls can be chained.
	 */
	public Rect Set(Rect o) {
		Left = o.Left;
		Top = o.Top;
		Right = o.Right;
		Bottom = o.Bottom;
		return this;
	}

	public Rect Set(float left, float top, float right, float bottom) {
		Left = left;
		Top = top;
		Right = right;
		Bottom = bottom;
		return this;
	}

	public float GetCenterX() {
		// Midpoint works for either edge order: Left 2, Right 10 gives 2 + 8/2 = 6, and Left 10,
		// Right 2 gives 10 + (-8)/2 = 6.
		return Left + ((Right - Left) / 2.0f);
	}

	public float GetCenterY() {
		return Top + ((Bottom - Top) / 2.0f);
	}

	public float Left, Top;
	public float Right, Bottom;

	public float GetWidth() {
		return MathHelper.AbsoluteValue(Right - Left);
	}

	public float GetHeight() {
		return MathHelper.AbsoluteValue(Bottom - Top);
	}

}
