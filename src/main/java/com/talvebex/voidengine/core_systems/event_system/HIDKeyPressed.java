/*
 * Key-press event whose metadata object is handed to each listener's HIDKeyPressed method as it
 * stands.
 */
package com.talvebex.voidengine.core_systems.event_system;

import com.talvebex.voidengine.core_modules.android_inputmodule.KeyEventMetadata;

public final class HIDKeyPressed implements GameEvent<HIDKeyPressed.HIDKeyPressedListener>
{
    public KeyEventMetadata KeyEventData;

    public HIDKeyPressed()
    {
        // Allocated once here, so KeyEventData is non-null from construction unless it is
        // reassigned.
        KeyEventData = new KeyEventMetadata();
    }

    @Override
    public void Notify(HIDKeyPressedListener listener)
    {
        listener.HIDKeyPressed(KeyEventData);
    }

    public interface HIDKeyPressedListener
    {
        void HIDKeyPressed(KeyEventMetadata keyEventData);
    }
}
