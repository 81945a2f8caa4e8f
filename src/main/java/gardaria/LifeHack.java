/*
 * Defines a collectible that gives the player a fixed 75 points and announces "Life Hacked!".
 * OnInit sets the sprite, collider and two sounds, then registers a "Pickup" port fed by the
 * "Collide" output of entities named "Benet". On a confirmed, non-jumping collision, the callback
 * removes its collider, plays the pickup sound, and adds 75 to the score system and to
 * TOTAL_ITEMSCORE. It then sets both HUD texts in red, records a life-hack tally, and deconstructs
 * itself.
 */
package gardaria;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.core_modules.AudioModule;
import com.talvebex.voidengine.core_systems.event_system.DataPathwayCommunicationSystem;
import com.talvebex.voidengine.core_systems.user_interface_system.TextElement;
import com.talvebex.voidengine.core_systems.user_interface_system.UserInterfaceSystem;
import com.talvebex.voidengine.entities.Entity;
import com.talvebex.voidengine.entities.InputDataPathwayPort;
import com.talvebex.voidengine.utility.Color;

import evrovik.ScoreSystem;

public class LifeHack extends Item {
    /**
     * Static total across all instances of this item, increased by 75 per pickup.
     */
    public static int TOTAL_ITEMSCORE;
    private String strLifeHacked;
    private String strItemPoints;

    @Override
    public void OnInit() {
        super.OnInit();

        super.SetName("LifeHack");
        super.UseSprite("LifeHackSprite", "LifeHack:Sprites/GameSprites.lua");
        super.SetTag("Item");

        UseCollidable(0);


        AudioModule audioModule = VoidEngineCore.GetVoidCore().GetAudioModule();
        audioModule.LoadSound("Audio/Sound/LifeHack.ogg");
        // The fade sound is loaded here but is not played anywhere in this class.
        audioModule.LoadSound("Audio/Sound/LifeHackFade.ogg");

        strLifeHacked = "Life Hacked!";
        // Unlike the other items, this item's amount does not depend on whether the player is
        // already life-hacked.
        strItemPoints = "75 Points";

        String[] connectableEntityNames = {"Benet"};
        // The callback relies on the port admitting only entities named "Benet" for the cast
        // below.
        this.SubmitInputPort("Pickup", 0, "Collide", connectableEntityNames, new InputDataPathwayPort.InputPortActionCallback<Boolean>() {
            @Override
            public void InputPortActionFunction(Boolean dataSignal) {
                if(dataSignal) {
                    // add to the score and remove the lifehack from the world
                    Benet benet = (Benet)DataPathwayCommunicationSystem.CurrentOutputtingEntity;
                    // Collide signals received while the player is jumping are ignored, so the
                    // item stays in place.
                    if(!benet.IsJumping()) {
                        Entity outputtingEntity = DataPathwayCommunicationSystem.CurrentOutputtingEntity;

                        // Re-tests the collision directly, so a true signal alone is not enough to
                        // award points.
                        if (IsCollidingWith(outputtingEntity)) {
                            RemoveCollidable();
                            VoidEngineCore.GetVoidCore().GetAudioModule().PlaySound("Audio/Sound/LifeHack.ogg");

                            ScoreSystem scoreSystem = (ScoreSystem)VoidEngineCore.GetVoidCore().GetGameplaySystem().GetCraftGameplaySystem("ScoreSystem");
                            // A flat 75 is added whether or not the player is life-hacked.
                            scoreSystem.AddScore(75);
                            TOTAL_ITEMSCORE += 75;

                            UserInterfaceSystem gameHUD = VoidEngineCore.GetVoidCore().GetCameraSystem().GetGUI("PlayerCamera");

                            TextElement scoreCommentaryText = (TextElement)gameHUD.GetShowingMenu().GetElementFromUITag("ScoreCommentaryText");
                            // Red text marks this as a life-hack event, while the other items use
                            // green in the normal case.
                            scoreCommentaryText.SetTintColor(Color.RED);
                            scoreCommentaryText.SetText(strItemPoints);
                            scoreCommentaryText.FadeTo(0,2);

                            TextElement itemCommentaryText = (TextElement)gameHUD.GetShowingMenu().GetElementFromUITag("ItemCommentaryText");
                            itemCommentaryText.SetTintColor(Color.RED);
                            itemCommentaryText.SetText(strLifeHacked);
                            itemCommentaryText.SetOpacity(1);
                            itemCommentaryText.FadeTo(0,2);

                            // Increments this item type's tally in the score system after the
                            // points are added.
                            scoreSystem.AddLifeHackTotalScore();
                            // Deconstruct(1) removes the item, matching the other pickups.
                            Deconstruct(1);
                        }
                    }
                }
            }
        });
    }
}
