/*
 * Mutable int that Camera.BoundsInFrustum reads and updates, either as a bitmask of planes or as a
 * plane index.
 */
package com.talvebex.voidengine.core_systems;

public class CameraFrustumBits {
    /**
     * As a bitmask, bit i set means plane i was found to hold the box entirely inside it; as an
     * index, -1 means no plane is recorded.
     */
    public int Bits;

    public CameraFrustumBits() {
        Bits = 0;
    }
}
