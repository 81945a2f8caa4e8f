package com.talvebex.voidengine.core_systems.user_interface_system;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.core_modules.android_inputmodule.KeyEventMetadata;
import com.talvebex.voidengine.core_systems.LogSystem;
import com.talvebex.voidengine.core_systems.State;
import com.talvebex.voidengine.core_systems.StateMachine;
import com.talvebex.voidengine.core_systems.event_system.EventSystem;
import com.talvebex.voidengine.core_systems.event_system.HIDKeyPressed;

import java.util.HashMap;
import java.util.Stack;
import java.util.UUID;

public class UserInterfaceSystem implements HIDKeyPressed.HIDKeyPressedListener {

    private StateMachine menuStateMachine; // Menu states are managed by a state machine.
    private UUID id; // All user interface system instances must have a unique id.
    private String name;
    private boolean active; // Only an active user interface is processed and drawn.

    /**
     * History of visited menus that the back button reads. HIDKeyPressed only reads it and never
     * pushes or pops.
     */
    Stack<MenuState> traversedMenus;
    /**
     * Set when back is pressed with no more than minBackDepth menus recorded, and cleared by
     * ShowMenu.
     */
    boolean bumpedMinMenu = false;

    /**
     * Least number of recorded menus that must remain after a back press. SetMinBackDepth keeps it
     * at 1 or more.
     */
    private int minBackDepth = 1;

    /**
     * Creates an empty UI without menus.
     * @param uiSystemName the name of the ui system.
     */
    public UserInterfaceSystem(String uiSystemName) {

        this.name = uiSystemName;
        traversedMenus = new Stack<>();
        this.menuStateMachine = new StateMachine("UserInterface"); // Create state event manager to handle the menu states.
        this.id = UUID.randomUUID();

        if(LogSystem.Enabled)
            VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "Creating user interface programmatically. ID: " + id);
    }

    /**
     * Parses a user interface xml generating a menus for the UI.
     * @param uiSystemName the name of the ui system.
     * @param uiScriptPath the path of the xml to parse for the UI.
     * @param uiListenerMap listener methods to attach to UI elements.
     */
    public UserInterfaceSystem(String uiSystemName, String uiScriptPath, HashMap<String, Object> uiListenerMap) {

        if(LogSystem.Enabled)
            VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "Creating user interface: " + uiSystemName + " with template " + uiScriptPath + "...");

        traversedMenus = new Stack<>();
        this.name = uiSystemName;
        this.id = UUID.randomUUID();

        // The state machine is created whether or not parsing succeeds, so a template that fails
        // leaves a user interface without menus, as the constructor above makes.
        this.menuStateMachine = new StateMachine("UserInterface"); // Create state event manager to handle the menu states.

        // Parse UI xml file.
        UserInterfaceParser uiParser = new UserInterfaceParser();
        UserInterfaceData uiData = uiParser.Parse(uiScriptPath);

        if(uiData != null) { // Data properly parsed?

            if(LogSystem.Enabled)
                VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "User interface template: " + uiScriptPath + " parsed.");

            int numMenuData = uiData.Menus.size();
            for(int i = 0; i < numMenuData; i++) { // For every menu data in the parse data, create a menu state in the menu state machine.

                MenuState menuState = new MenuState(this, uiData.Menus.get(i), uiListenerMap);
                menuStateMachine.AddState(menuState);

                // Only the first menu added is shown at once. Later menus stay hidden until
                // ShowMenu selects them.
                if(menuStateMachine.GetNumStates() == 1) // First state to be added? If so, show it.
                    menuState.Show(true);

                // Must run after AddState, since AdjustMenuLinks walks the states already in the
                // machine and links the new menu both ways with each of them.
                AdjustMenuLinks(menuState); // Add all transition events between menu states.
            }

            if(LogSystem.Enabled) {
                VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "User interface: " + uiSystemName + " state machine created.");
                VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "User interface: " + uiSystemName + " created. ID: " + this.id);
            }
        }
        else
            VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Error, "User interface template: " + uiScriptPath + " failed parsing. XML syntax incorrect?");
    }

    /**
     * Create a menu state in the user interface state machine.
     * @param name the name of the menu state.
     * @return the created menu state.
     */
    public MenuState CreateMenu(String name) {

        MenuState menuState = new MenuState(this, name);
        menuStateMachine.AddState(menuState);

        if(menuStateMachine.GetNumStates() == 1) // First state to be added? If so, show it.
            menuState.Show(true);

        AdjustMenuLinks(menuState); // Add all transition events between menu states.

        if(LogSystem.Enabled) {

            LogSystem logger = VoidEngineCore.GetVoidCore().GetLogSystem();
            logger.Log(LogSystem.Channel.Info, "UserinterfaceSystem: " + this.name, "Menu '" + name + "' created.");
        }

        return menuState;
    }

    /**
     * Process the state machine containing menu states, and draw the menu in showing state.
     */
    public void Process() {

        if(active) {

            // Iterate runs before Draw, so the menu drawn is the one current after this frame's
            // transitions. A user interface without menus draws nothing.
            menuStateMachine.Iterate();
            if(menuStateMachine.GetCurrentState() != null)
                ((MenuState) menuStateMachine.GetCurrentState()).Draw();
        }
    }

    /**
     * Currently releases nothing.
     */
    public void Release() {

    }

    /**
     * Return the current showing menu.
     */
    public MenuState GetShowingMenu() {
        return (MenuState) menuStateMachine.GetCurrentState();
    }

    /**
     * Return the previously shown menu.
     */
    public MenuState GetShownMenu() {
        return (MenuState) menuStateMachine.GetPreviousState();
    }

    /**
     * Get the desired menu state.
     * @param menuname the name of the menu state.
     * @return the matching menu state, or null if none exists.
     */
    public MenuState GetMenuByName(String menuname) {

        MenuState matchingState = null;
        matchingState = (MenuState) menuStateMachine.GetStateByName(menuname);

        if(matchingState == null)
            matchingState = null;

        return matchingState;
    }

    /**
     * Return the uuid of the ui system.
     */
    public UUID GetUserInterfaceID() {

        return id;
    }

    /**
     * Return the name of the ui system.
     */
    public String GetName() {

        return name;
    }

    /**
     * Show the desired menu.
     * @param menuName the name of the menu to show.
     */
    public void ShowMenu(String menuName) {

        MenuState menuToShow = (MenuState) menuStateMachine.GetStateByName(menuName);

        if(menuToShow == null) {

            VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Warning, "UserInterfaceSystem", "Attempted to show menu '" + menuName + "' but it does not exist.");
        }
        else {

            MenuState currentShowingMenu = (MenuState) menuStateMachine.GetCurrentState();

            // Hides the outgoing menu only when it differs from the target. Showing the current
            // menu again therefore does not hide it and show it in turn.
            if(currentShowingMenu != null && currentShowingMenu != menuToShow) // Not first menu to be shown and this isn't the current menu, then set the previous hide.
                currentShowingMenu.Show(false);

            menuToShow.Show(true);
            // Any explicit menu change clears the back-bump flag, so HasBackedMinDepth reports
            // only bumps made since the last menu shown.
            bumpedMinMenu = false;
        }

    }

    /**
     * Returns true if the specified menu is currently visible on the screen.
     * @param menuName the name of the menu to query.
     */
    public boolean IsShowing(String menuName){
        boolean showing = false;
        if(active){
            MenuState querymenu = (MenuState) this.menuStateMachine.GetStateByName(menuName);
            // Compares by reference to the current state. An unknown name gives null, which
            // matches only when no state is current.
            if(querymenu==this.menuStateMachine.GetCurrentState())
                showing = true;
        }
        return showing;
    }

    /**
     * Activates the user interface.
     */
    public void Activate() {

        if(!active) {

            // Back-button listening is registered only when there are two or more menus, since one
            // menu has nothing to go back to. Deactivate checks IsListening before muting, because
            // this registration may never have happened.
            if (menuStateMachine.GetNumStates() > 1) {

                // Register user interface to HID keypresses. Needed to handle android's back button.
                EventSystem eventSystem = VoidEngineCore.GetVoidCore().GetEventSystem();
                eventSystem.Listen(HIDKeyPressed.class, this);
            }

            menuStateMachine.Start();
            active = true;
        }
    }

    /**
     * Deactivates the user interface.
     */
    public void Deactivate() {

        if(active) {

            EventSystem eventSystem = VoidEngineCore.GetVoidCore().GetEventSystem();
            if(eventSystem.IsListening(HIDKeyPressed.class, this))
                eventSystem.Mute(HIDKeyPressed.class, this);

            menuStateMachine.Stop();
            active = false;
        }
    }

    /**
     * Return whether the user interface is activated.
     */
    public boolean IsActive() {
        return active;
    }

    public void SetMinBackDepth(int minBackDepth) {

        // Values of zero or below are raised to 1, which keeps the size - 2 index in HIDKeyPressed
        // from going negative.
        this.minBackDepth = (minBackDepth > 0) ? minBackDepth : 1;
    }

    public boolean HasBackedMinDepth() {

        return this.bumpedMinMenu;
    }

    /**
     * Adjust the transitions for all menus in the menu state machine.
     * Called whenever a menu is added to the menu state machine.
     */
    private void AdjustMenuLinks(MenuState menu) {

        if(menuStateMachine.GetNumStates() == 0)
            return;

        if(LogSystem.Enabled)
            VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "UserinterfaceSystem: " + this.name, "Adjusting menu link transitions...");

        // For every menu in the menu graph add a two way transition between the new menu and the other menu.
        int numMenuStates = menuStateMachine.GetNumStates();
        // Each added menu gets a transition to and from every other menu, so any menu can be shown
        // straight from any other. With n menus this gives n*(n-1) transitions.
        for(int i = 0; i < numMenuStates; i++) {

            State otherState = menuStateMachine.GetStateByIndex(i);

            // Skips the new menu itself so that it never gets a transition to its own state.
            if(otherState != menu) {

                MenuState otherMenu = (MenuState) otherState;

                otherMenu.AddStateTransition(menu);
                menu.AddStateTransition(otherMenu);
            }
        }
    }

    /**
     * Track back button presses if running on android.
     * @param keyEventData metdata containing details about the key event.
     */
    @Override
    public void HIDKeyPressed(KeyEventMetadata keyEventData) {

        // Only target platform 0 is handled; on any other platform every key press is ignored.
        if(VoidEngineCore.GetVoidCore().GetTargetPlatform() != 0) // Android only.
            return;

        // Key type 1 and key code 4 are compared as raw numbers from KeyEventMetadata. Both must
        // match before a press counts as back.
        if(keyEventData.Type == 1) { // Only record up presses of the back button.
            if (keyEventData.KeyCode == 4) {

                // Back navigation only goes ahead while more menus are recorded than minBackDepth.
                // With the default depth of 1, a stack holding one menu counts as a bump rather
                // than a pop.
                if(traversedMenus.size() > this.minBackDepth) {

                    // Bumping up against a textbox?
                    boolean bumpingTextbox = false;

                    // A back press while a textbox holds focus does not change menus, so the press
                    // can serve the textbox instead of leaving the screen.
                    if(this.GetShowingMenu().GetFocusedEntity() instanceof TextboxElement)
                        bumpingTextbox = true;

                    if(!bumpingTextbox) {

                        // Takes the menu one below the top of traversedMenus as the back target.
                        // The guard above needs minBackDepth of at least 1, so the stack holds two
                        // or more entries here and index size - 2 is never negative.
                        String previousMenu = traversedMenus.get(traversedMenus.size() - 2).GetName();
                        this.ShowMenu(previousMenu);
                    }

                } else { // User bumped (tried to pop back an empty stack).

                    // Sticks until ShowMenu runs again, which clears it. Callers poll
                    // HasBackedMinDepth to learn that back was pressed at the bottom of the menu
                    // history.
                    bumpedMinMenu = true;
                }
            }
        }
    }
}
