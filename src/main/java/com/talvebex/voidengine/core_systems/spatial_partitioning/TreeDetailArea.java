/*
 * Pairs bounds, used to place the area into leaves, with an untyped context.
 */
package com.talvebex.voidengine.core_systems.spatial_partitioning;

import com.talvebex.voidengine.entities.AABB;

class TreeDetailArea
{
    AABB Bounds;
    Object Context;
}
