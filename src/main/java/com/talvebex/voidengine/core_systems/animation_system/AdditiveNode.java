package com.talvebex.voidengine.core_systems.animation_system;

/**
 * Both InputA and InputB can only be objects from these classes:
 * AdditiveNode
 * LerpNode
 * LeafNode
 */
class AdditiveNode
{
    public Object InputA, InputB;
}
