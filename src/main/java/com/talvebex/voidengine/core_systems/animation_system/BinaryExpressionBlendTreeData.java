/*
 * Carries the untyped root operator node of a blend tree definition.
 */
package com.talvebex.voidengine.core_systems.animation_system;

class BinaryExpressionBlendTreeData
{
    public Object RootOperatorNode;
}
