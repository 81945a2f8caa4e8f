package com.talvebex.voidengine.core_systems.user_interface_system;

import java.util.ArrayList;

/**
 * This is a utility class used internally for deserialization. You do not use
 * in any portion of your code directly.
 */
class MenuData {
    /**
     * OnShow and OnUnshow are name strings kept from the menu data; null means none was given.
     */
    public String Name = null;
    public String OnShow = null;
    public String OnUnshow = null;

    public ArrayList<UIElementGroupData> Groups = null;
}
