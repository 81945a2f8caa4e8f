/*
 * Marks collidables drawn from the soft-body pool; adds no fields or methods.
 */
package com.talvebex.voidengine.core_systems.collision_system;

class SoftBodyCollidable extends Collidable
{

}
