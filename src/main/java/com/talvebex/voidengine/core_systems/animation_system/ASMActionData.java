/*
 * Holds one parsed action: its name, the clip names it plays, and a blend tree whose root may stay
 * null.
 */
package com.talvebex.voidengine.core_systems.animation_system;

class ASMActionData
{
	public String ActionName;
	public String[] AnimationClipNames;
	public BinaryExpressionBlendTreeData BinaryBlendTree = new BinaryExpressionBlendTreeData();
}
