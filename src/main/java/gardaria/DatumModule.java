/*
 * Defines a collectible item that awards points when the player entity touches it while not
 * jumping. OnInit sets the sprite, collider and sound, then registers a "Pickup" input port that
 * is fed by the "Collide" output of entities named "Benet". The callback does all the work. On a
 * confirmed collision it removes its collider, plays the sound, adds 300 or 200 points depending
 * on the life-hack state, flashes two HUD texts that then fade, and deconstructs itself.
 */
package gardaria;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.core_systems.event_system.DataPathwayCommunicationSystem;
import com.talvebex.voidengine.core_systems.user_interface_system.TextElement;
import com.talvebex.voidengine.core_systems.user_interface_system.UserInterfaceSystem;
import com.talvebex.voidengine.entities.Entity;
import com.talvebex.voidengine.entities.InputDataPathwayPort;
import com.talvebex.voidengine.utility.Color;

import evrovik.ScoreSystem;

public class DatumModule extends Item {
    /**
     * Static, so it accumulates the points from every instance of this item, and nothing in this
     * class resets it.
     */
    public static int TOTAL_ITEMSCORE;

    private String strItemPoints;
    private String strLifeHackedItemPoints;


    @Override
    public void OnInit() {
        super.OnInit();

        super.SetName("Datum Module");
        super.UseSprite("DatumModule", "DatumModule:Sprites/GameSprites.lua");
        super.SetTag("Item");

        UseCollidable(0);

        VoidEngineCore.GetVoidCore().GetAudioModule().LoadSound("Audio/Sound/DatumModule.ogg");

        // 300 is shown when the player is life-hacked and 200 otherwise, matching the amounts
        // added to the score below.
        strLifeHackedItemPoints = "300 Points";
        strItemPoints = "200 Points";

        String[] connectableEntityNames = {"Benet"};
        // Only entities named "Benet" can connect, which is why the callback casts the current
        // outputting entity to Benet without a check.
        this.SubmitInputPort("Pickup", 0, "Collide", connectableEntityNames, new InputDataPathwayPort.InputPortActionCallback<Boolean>() {
            @Override
            public void InputPortActionFunction(Boolean dataSignal) {
                if(dataSignal) {
                    Benet benet = (Benet)DataPathwayCommunicationSystem.CurrentOutputtingEntity;
                    // A jumping player passes over the item, so a collide signal received mid-jump
                    // is ignored.
                    if(!benet.IsJumping()) {
                        Entity outputtingEntity = DataPathwayCommunicationSystem.CurrentOutputtingEntity;

                        // The signal alone is not trusted; the item re-tests its own collider
                        // against the sender before awarding anything.
                        if (IsCollidingWith(outputtingEntity)) {
                            RemoveCollidable();
                            VoidEngineCore.GetVoidCore().GetAudioModule().PlaySound("Audio/Sound/DatumModule.ogg");

                            UserInterfaceSystem gameHUD = VoidEngineCore.GetVoidCore().GetCameraSystem().GetGUI("PlayerCamera");
                            // The text is looked up by UI tag on the menu currently shown by the
                            // PlayerCamera GUI, and the cast assumes that element is a
                            // TextElement.
                            TextElement scoreCommentaryText = (TextElement) gameHUD.GetShowingMenu().GetElementFromUITag("ScoreCommentaryText");
                            scoreCommentaryText.SetOpacity(1);

                            ScoreSystem scoreSystem = (ScoreSystem)VoidEngineCore.GetVoidCore().GetGameplaySystem().GetCraftGameplaySystem("ScoreSystem");
                            // For example, a life-hacked pickup adds 300 to both the score system
                            // and TOTAL_ITEMSCORE and shows red text; a normal pickup adds 200 and
                            // shows green text.
                            if(benet.IsLifeHacked()) {
                                scoreSystem.AddScore(300);
                                TOTAL_ITEMSCORE += 300;
                                scoreCommentaryText.SetTintColor(Color.RED);
                                scoreCommentaryText.SetText(strLifeHackedItemPoints);
                                scoreCommentaryText.FadeTo(0,2);
                            }else {
                                scoreSystem.AddScore(200);
                                TOTAL_ITEMSCORE += 200;
                                scoreCommentaryText.SetTintColor(Color.GREEN);
                                scoreCommentaryText.SetText(strItemPoints);
                                scoreCommentaryText.FadeTo(0,2);
                            }


                            // Bumps the per-item-type tally in the score system, separate from the
                            // points added above.
                            scoreSystem.AddDatumModuleTotalScore();


                            TextElement itemCommentaryText = (TextElement) gameHUD.GetShowingMenu().GetElementFromUITag("ItemCommentaryText");
                            itemCommentaryText.SetTintColor(Color.GREEN);
                            // Shows the item's inherited name field, not a fixed string.
                            itemCommentaryText.SetText(name);
                            itemCommentaryText.SetOpacity(1);
                            itemCommentaryText.FadeTo(0,2);

                            // The item is removed only after the HUD updates are issued.
                            Deconstruct(1);
                        }
                    }
                }
            }
        });
    }
}
