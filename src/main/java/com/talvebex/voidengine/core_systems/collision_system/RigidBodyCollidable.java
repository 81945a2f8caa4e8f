/*
 * Marks collidables drawn from the rigid-body pool; adds no fields or methods.
 */
package com.talvebex.voidengine.core_systems.collision_system;

class RigidBodyCollidable extends Collidable
{

}
