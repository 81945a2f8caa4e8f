/*
 * Describes a toggle button as two button descriptions, one per state, both created empty by the
 * constructor.
 */
package com.talvebex.voidengine.core_systems.user_interface_system;

class ToggleButtonElementData extends UIElementData {
    ButtonElementData FirstState;
    ButtonElementData SecondState;

    ToggleButtonElementData () {
        FirstState = new ButtonElementData();
        SecondState = new ButtonElementData();
    }
}
