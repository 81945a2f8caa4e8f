/*
 * Shows a defeat screen with the final score and a button that leads back to the main menu. OnInit
 * builds the menu once and registers a transition that polls the toMainMenu flag, which only the
 * button's click listener sets. Enter puts this UI on the main menu camera, resets the scene,
 * fades the main group in and writes the score into it. The flag is cleared on both Enter and
 * Exit.
 */
package dranera;

import com.talvebex.voidengine.GameplaySystem;
import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.core_systems.State;
import com.talvebex.voidengine.core_systems.StateTransitionCallback;
import com.talvebex.voidengine.core_systems.user_interface_system.MenuState;
import com.talvebex.voidengine.core_systems.user_interface_system.UIElementEntity;
import com.talvebex.voidengine.core_systems.user_interface_system.UIElementGroup;
import com.talvebex.voidengine.core_systems.user_interface_system.UserInterfaceSystem;
import com.talvebex.voidengine.gameplay.Scene;
import com.talvebex.voidengine.utility.Color;
import com.talvebex.voidengine.utility.SQT;

import evrovik.ScoreSystem;

public class DefeatState extends State {

    private UserInterfaceSystem defeatUI;
    /**
     * Polled by the MainMenuState transition. It is set only by the GameOver button's listener.
     */
    private boolean toMainMenu = false;

    @Override
    public void OnInit() {
        AddTransition("MainMenuState", new StateTransitionCallback() {
            @Override
            public boolean Function() {
                return toMainMenu;
            }
        });

        defeatUI = new UserInterfaceSystem("DefeatUI");

        MenuState defeatMenu = defeatUI.CreateMenu("DefeatMenu");
        defeatMenu.AddGroup("BackgroundGroup", new SQT());
        defeatMenu.AddGroup("MainGroup", new SQT());

        defeatMenu.AddImageElement("BackgroundGroup", SQT.FromTranslate(0.0f, 0.0f, 0.0f), "Defeat:Sprites/UISprites.lua");
        defeatMenu.AddTextElement("MainGroup", SQT.FromTranslate(0.0f, 50.0f, 0.0f), "Score", "Fonts/Optimus.lua", 1, Color.WHITE);
        // Empty placeholder for the score. Enter fills it through GetTextElement(1) on MainGroup,
        // after the "Score" label added just above.
        defeatMenu.AddTextElement("MainGroup", SQT.FromTranslate(0.0f, 0.0f, 0.0f), "", "Fonts/Optimus.lua", 1, Color.WHITE);

        SQT buttonTransform = SQT.FromTranslate(0.0f, -100.0f, 0.0f);
        SQT buttonTextTransform = SQT.FromScaleTranslate(0.9f, 0.9f, 1.0f, 0.0f, 0.3f, 0.0f);

        defeatMenu.AddButtonElement("MainGroup", buttonTransform, "MenuButton:Sprites/UISprites.lua", "Audio/Sound/Button_Select.ogg", "Fonts/Optimus.lua", "GameOver", Color.WHITE, buttonTextTransform, new UIElementEntity.OnClickListener() {
            @Override
            public void OnClick(UIElementEntity clickElement) {
                toMainMenu = true;
            }
        });

        defeatMenu.AddTextElement("MainGroup", SQT.FromTranslate(0.0f, 180.0f, 0.0f), "DEFEATED", "Fonts/Abstract.lua", 1, Color.WHITE);
    }

    @Override
    public void Enter() {
        VoidEngineCore.GetVoidCore().GetCameraSystem().SetActiveCamera("MainMenuCamera");
        VoidEngineCore.GetVoidCore().GetCameraSystem().SetGUI("MainMenuCamera", defeatUI);

        GameplaySystem gameplaySystem = VoidEngineCore.GetVoidCore().GetGameplaySystem();
        Scene scene = gameplaySystem.GetSceneSystem();
        // GameState.Exit resets the scene only when leaving while paused, so on the usual path
        // from gameplay the reset happens here.
        scene.Reset(true);

        UIElementGroup uiGroupElement = defeatUI.GetShowingMenu().GetElementGroup("MainGroup");
        // Opacity is forced to zero first so the fade always starts from invisible, even on a
        // repeat visit that left the group fully opaque.
        uiGroupElement.SetOpacity(0.0f);
        uiGroupElement.FadeTo(1.0f, 2.0f);

        ScoreSystem scoreSystem = (ScoreSystem)VoidEngineCore.GetVoidCore().GetGameplaySystem().GetCraftGameplaySystem("ScoreSystem");
        uiGroupElement.GetTextElement(1).SetText(scoreSystem.GetScoreAsString());
        // Cleared on entry so a click left from an earlier visit cannot fire the transition at
        // once.
        toMainMenu = false;
    }

    @Override
    public void Iterate() {

    }

    @Override
    public void Exit() {
        toMainMenu = false;
    }
}
