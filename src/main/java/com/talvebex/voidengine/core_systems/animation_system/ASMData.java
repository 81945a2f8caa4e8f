/*
 * Holds one parsed state record per entry in the script's Actions table.
 */
package com.talvebex.voidengine.core_systems.animation_system;

class ASMData
{
    
    public ASMStateData[] States;
}
