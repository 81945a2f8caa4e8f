package com.talvebex.voidengine.utility;

/**
 * This Object is useful when two return values of different types need to be
 * returned at once within an object.
 * 
 */
public class TwoReturnValues<R, S> {

	/** data members */

	/**
	 * The first value, of type R
	 */
	public R First;

	/**
	 * The second value, of type S
	 */
	public S Second;

	/** public */

	/**
	 * Class constructor creates the TwoReturnValues object setting the R and S
	 * values with the arguments provided.
	 *
	 */
	public TwoReturnValues(R r, S s) {
		// Both values are stored as given; either may be null.
		First = r;
		Second = s;
	}

}
