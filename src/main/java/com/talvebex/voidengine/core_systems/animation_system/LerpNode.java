/*
 * A blend tree node that interpolates two operator or leaf inputs by a fixed weight.
 */
package com.talvebex.voidengine.core_systems.animation_system;

class LerpNode
{
    public Object InputA;
    public Object InputB;
    public float LerpNormal;
}
