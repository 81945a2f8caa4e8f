/*
 * Marks the level's exit platform and announces the player's arrival on it. OnInit sets its
 * sprite, bounds, collider and the "EndPlatform" tag, then registers a "SteppedOn" port fed by the
 * "Collide" output of entities named "Benet". On the first confirmed, non-jumping collision, the
 * callback plays a step sound, shows the score text, and flashes "Escaped Sector" in green before
 * it fades. The steppedOn flag makes this happen once per instance.
 */
package gardaria;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.core_systems.event_system.DataPathwayCommunicationSystem;
import com.talvebex.voidengine.core_systems.user_interface_system.TextElement;
import com.talvebex.voidengine.core_systems.user_interface_system.UserInterfaceSystem;
import com.talvebex.voidengine.entities.Entity;
import com.talvebex.voidengine.entities.InputDataPathwayPort;
import com.talvebex.voidengine.utility.Color;

public class EndPlatform extends Entity {
    public static int TOTAL_ITEMSCORE;
    private String strEscapedSector;

    private boolean steppedOn;

    @Override
    public void OnInit() {
        super.OnInit();

        SetName("EndPlatform");
        UseSprite("EndPlatform", "EndPlatform:Sprites/GameSprites.lua");
        // This tag is what other code can use to find the platform by tag in the scene.
        SetTag("EndPlatform");
        UseBounds(0, 1.0f, 1.0f, 4.0f);
        UseCollidable(0);


        strEscapedSector = "Escaped Sector";

        String[] soConnectableEntityNames = {"Benet"};
        this.SubmitInputPort("SteppedOn", 0, "Collide", soConnectableEntityNames, new InputDataPathwayPort.InputPortActionCallback<Boolean>() {
            @Override
            public void InputPortActionFunction(Boolean dataSignal) {
                if(dataSignal) {
                    // The cast is valid only because the port accepts just entities named "Benet".
                    Benet benet = (Benet)DataPathwayCommunicationSystem.CurrentOutputtingEntity;

                    // A jumping player is not considered to be standing on the platform.
                    if(!benet.IsJumping()) {
                        Entity outputtingEntity = DataPathwayCommunicationSystem.CurrentOutputtingEntity;

                        if (IsCollidingWith(outputtingEntity)) {
                            // steppedOn starts false and is set true below, and nothing in this
                            // class clears it, so repeated collide signals after the first do
                            // nothing.
                            if(!steppedOn) {
                                VoidEngineCore.GetVoidCore().GetAudioModule().PlaySound("Audio/Sound/PlatformStep.ogg");

                                UserInterfaceSystem gameHUD = VoidEngineCore.GetVoidCore().GetCameraSystem().GetGUI("PlayerCamera");

                                TextElement scoreCommentaryText = (TextElement) gameHUD.GetShowingMenu().GetElementFromUITag("ScoreCommentaryText");
                                // Makes the score commentary text fully visible without changing
                                // its contents.
                                scoreCommentaryText.SetOpacity(1);

                                TextElement itemCommentaryText = (TextElement) gameHUD.GetShowingMenu().GetElementFromUITag("ItemCommentaryText");
                                itemCommentaryText.SetTintColor(Color.GREEN);
                                itemCommentaryText.SetText(strEscapedSector);
                                itemCommentaryText.SetOpacity(1);
                                // FadeTo(0,2) fades the message toward zero opacity, so it
                                // disappears on its own after being shown.
                                itemCommentaryText.FadeTo(0,2);

                                steppedOn = true;
                            }
                        }
                    }
                }
            }
        });
    }
}
