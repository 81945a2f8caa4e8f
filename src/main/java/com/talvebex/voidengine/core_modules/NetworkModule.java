/*
 * Declares an empty class with no fields or methods.
 */
package com.talvebex.voidengine.core_modules;

public class NetworkModule
{

}
