/*
 * Tracks how many teleporters the player holds and mirrors the count on the player camera's HUD.
 * That HUD has three images tagged TeleporterImage1 to TeleporterImage3, one per teleporter held.
 * Each method changes the public count and then shows or hides the images to match.
 */
package evrovik;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.core_systems.CameraSystem;
import com.talvebex.voidengine.core_systems.CraftGameplaySystem;
import com.talvebex.voidengine.core_systems.user_interface_system.MenuState;

public class InventorySystem extends CraftGameplaySystem {
    public int NumTeleporters;

    @Override
    public void OnInit() {

    }

    @Override
    public void OnUpdate() {

    }

    /**
     * Sets the count straight to three and reveals all three images, whatever the count was
     * before.
     */
    public void GiveInitialTeleporters(){
        NumTeleporters = 3;

        VoidEngineCore voiderObject = VoidEngineCore.GetVoidCore();
        CameraSystem cameraSystem = voiderObject.GetCameraSystem();
        MenuState menu = cameraSystem.GetGUI("PlayerCamera").GetShowingMenu();
        menu.GetElementFromUITag("TeleporterImage1").Hide = false;
        menu.GetElementFromUITag("TeleporterImage2").Hide = false;
        menu.GetElementFromUITag("TeleporterImage3").Hide = false;
    }

    public void GiveTeleporter(){
        VoidEngineCore voiderObject = VoidEngineCore.GetVoidCore();
        CameraSystem cameraSystem = voiderObject.GetCameraSystem();
        MenuState gameHUD = cameraSystem.GetGUI("PlayerCamera").GetShowingMenu();

        NumTeleporters++;
        // Only the image matching the new count is revealed, so a count above three reveals
        // nothing more.
        if (NumTeleporters == 1)
            gameHUD.GetElementFromUITag("TeleporterImage1").Hide = false;

        if (NumTeleporters == 2)
            gameHUD.GetElementFromUITag("TeleporterImage2").Hide = false;

        if (NumTeleporters == 3)
            gameHUD.GetElementFromUITag("TeleporterImage3").Hide = false;

    }

    public void TakeTeleporter(){
        VoidEngineCore voiderObject = VoidEngineCore.GetVoidCore();
        CameraSystem cameraSystem = voiderObject.GetCameraSystem();
        MenuState gameHUD = cameraSystem.GetGUI("PlayerCamera").GetShowingMenu();

        NumTeleporters--;
        // After the decrement, the image one above the new count is hidden; for example, going
        // from 3 to 2 hides TeleporterImage3.
        if (NumTeleporters == 0)
            gameHUD.GetElementFromUITag("TeleporterImage1").Hide = true;
        else if (NumTeleporters == 1)
            gameHUD.GetElementFromUITag("TeleporterImage2").Hide = true;
        else if (NumTeleporters == 2)
            gameHUD.GetElementFromUITag("TeleporterImage3").Hide = true;
    }
}
