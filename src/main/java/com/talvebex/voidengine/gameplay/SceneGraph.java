/*
 * Declares an empty scene graph class holding an empty node class.
 */
package com.talvebex.voidengine.gameplay;

public class SceneGraph
{
    class SceneGraphNode
    {
    }
}
