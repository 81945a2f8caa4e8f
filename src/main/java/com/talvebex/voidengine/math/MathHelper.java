/*
 * Static float helpers for clamping, interpolation, tolerance tests, unit and angle conversion,
 * thin wrappers over FloatMath and Math, and a signed angle between two directions. AngleTo is the
 * only method with state: it writes its cross products into two static scratch vectors shared by
 * every call.
 */
package com.talvebex.voidengine.math;

import android.util.FloatMath;

public class MathHelper {

	private static Vector3		rotAxis		= new Vector3();
	private static Vector3		crossResult	= new Vector3();

	public static float PI = 3.14159265359f;

	/**
	 * Bounds come before the value, so Clamp(0, 1, 1.5f) gives 1 and Clamp(0, 1, -2) gives 0.
	 */
	public static float Clamp( final float min, final float max, final float value ) {
		float result = min;
		if ( value < min ) {
			result = min;
		} else if ( value > max ) {
			result = max;
		} else {
			result = value;
		}

		return result;
	}

	/**
	 * There is only an upper bound, so values below max pass through: Clamp(5, -3) returns -3.
	 */
	public static float Clamp( final float max, final float value ) {
		float result = value;
		if ( value > max ) {
			result = max;
		}

		return result;
	}

	public static int Clamp( final int min, final int max, final int value ) {
		int result = min;
		if ( value < min ) {
			result = min;
		} else if ( value > max ) {
			result = max;
		} else {
			result = value;
		}

		return result;
	}

	/**
	 * t is not clamped: LERP(2, 4, 0.5f) gives 3, and t = 2 extrapolates to 6.
	 */
	public static float LERP( final float v1, final float v2, final float t ) {
		float result = v1;
		result = v1 + t * ( v2 - v1 );
		return result;
	}

	/**
	 * Both bounds are strict, so an x exactly epsilon away from w does not match, and an epsilon
	 * of zero never matches.
	 */
	public static boolean Tolerance( final float x, final float w, final float epsilon ) {
		boolean isEqual = false;
		if ( ( x > w - epsilon ) && ( x < w + epsilon ) ) {
			isEqual = true;
		}

		return isEqual;

	}

	public static float DegreesToRadians( final float angleInDegrees ) {
		return ( ( MathHelper.PI / 180.0f ) * angleInDegrees );
	}

	public static float RadiansToDegrees( final float angleInRadians ) {
		return ( 180.0f / MathHelper.PI ) * angleInRadians;
	}

	public static float CentimetersToMeters( final float valueInCM ) {
		return ( valueInCM / 100.0f );
	}

	/**
	 * Uses the same scale as CentimetersToMeters: 250 becomes 2.5.
	 */
	public static float Pixels( final float valueInPX ) {
		return ( valueInPX / 100.0f );
	}

	public static Vector3 CentimetersToMeters( final Vector3 valueInCM ) {
        final Vector3 result = new Vector3();
        result.X = ( valueInCM.X / 100.0f );
        result.Y = ( valueInCM.Y / 100.0f );
        result.Z = ( valueInCM.Z / 100.0f );

        return result;
	}

	public static float MetersToCentimeters( final float valueInM ) {
		return ( valueInM * 100.0f );
	}

	public static Vector3 MetersToCentimeters( final Vector3 valueInCM ) {
        final Vector3 result = new Vector3();
        result.X = ( valueInCM.X * 100.0f );
        result.Y = ( valueInCM.Y * 100.0f );
        result.Z = ( valueInCM.Z * 100.0f );
		return result;
	}

	public static float AbsoluteValue( final float value ) {
		return Math.abs( value );
	}

	public static float Square( final float value ) {
		return ( value * value );
	}

	public static float Cos( final float angle ) {
		return FloatMath.cos( angle );
	}

	public static float Sin( final float angle ) {
		return FloatMath.sin( angle );
	}

	public static float Sqrt( final float value ) {
		return FloatMath.sqrt( value );
	}

	public static float Ceiling( final float value ) {
		return FloatMath.ceil( value );
	}

	public static float Floor( final float value ) {
		return FloatMath.floor( value );
	}

	public static float ArcCos( final float value ) {
		return ( float )Math.acos( value );
	}

	public static float ArcSin( final float value ) {
		return ( float )Math.asin( value );
	}

	public static float ArcTan2( final float y, final float x ) {
		return ( float )Math.atan2( y, x );
	}

	public static float Pow( final float value, final float power ) {
		return ( float )Math.pow( value, power );
	}

	/**
	 * Returns a signed angle in radians from the first direction to the second. The cross
	 * product's length and the dot product share the factor |a||b|, so their atan2 gives the
	 * unsigned angle in [0, π] without needing unit-length inputs.
	 */
	public static float AngleTo( final Vector3 currentLookDir, final Vector3 toLookDir ) {
		float result = 0.0f;
		
		// Get the rotation axis vector (cross product of current look dir to-look dir).
		Vector3.Cross( MathHelper.rotAxis, currentLookDir, toLookDir );
		MathHelper.rotAxis.AbsoluteValue();

		final float sina = Vector3.Cross( MathHelper.crossResult, toLookDir, currentLookDir )
				.Magnitude();
		final float cosa = currentLookDir.Dot( toLookDir );
		float angle = ( float )Math.atan2( sina, cosa );

		// Check if angle is very small, if so ignore it.
		if ( !MathHelper.Tolerance( angle, 0.0f, 0.0000001f ) ) {
			final Vector3 signVec = Vector3.Cross( MathHelper.crossResult, currentLookDir, toLookDir );
			final float sign = MathHelper.rotAxis.Dot( signVec );
			// From (1,0,0) to (0,1,0) the cross product is (0,0,1) and the angle is +π/2; with the
			// inputs swapped it is (0,0,-1) against the axis (0,0,1), which gives -π/2. Opposite
			// directions have a zero cross product, so sign is 0 and the result stays +π.
			if ( sign < 0 ) {
				angle = -angle;
			}
			
			result = angle;
		}

		return result;
	}

}
