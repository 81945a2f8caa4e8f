/*
 * Root of parsed interface data; Menus has no initializer, so it starts null.
 */
package com.talvebex.voidengine.core_systems.user_interface_system;

import java.util.ArrayList;

public class UserInterfaceData {

    public ArrayList<MenuData> Menus;

}
