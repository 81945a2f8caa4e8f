/*
 * Single-bit flags that mark which vertex attributes an array holds; VertexArray combines them
 * with OR and Vertices tests them with AND.
 */
package com.talvebex.voidengine.mesh;

public abstract class VertexAttribute {
	/**
	 * Each value is a distinct power of two so flags never overlap, e.g. POSITION | NORMAL gives
	 * 0x03.
	 */
	public static final short
		POSITION	= 0x01,
		NORMAL		= 0x02,
		TEXCOORD	= 0x04,
		COLOR		= 0x08,
		JOINT_INDEX	= 0x10,
		WEIGHT		= 0x20;
}
