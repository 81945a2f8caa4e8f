/*
 * Declares an empty class with no fields or methods.
 */
package com.talvebex.voidengine.entities;

public class Spawner
{
}
