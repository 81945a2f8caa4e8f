/*
 * Defines a collectible boots item that awards points and makes the player sprint when touched
 * while not jumping. OnInit sets the sprite, collider and "Pickup" port, which is fed by the
 * "Collide" output of entities named "Benet". On a confirmed collision, the callback removes its
 * collider and records the boots tally. It then adds 160 or 80 points depending on life-hack
 * state, calls Sprint(true) on the player, flashes the item name in green, and deconstructs
 * itself.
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

public class NarochBoots extends Item {
    /**
     * Static running total of points from all boots pickups, increased by either 80 or 160.
     */
    public static int TOTAL_ITEMSCORE;

    private String strItemPoints;
    private String strLifeHackedItemPoints;



    @Override
    public void OnInit() {
        super.OnInit();

        super.SetName("Naroch Boots");
        super.UseSprite("NarochBootsSprite", "NarochBoots:Sprites/GameSprites.lua");
        super.SetTag("Item");

        UseCollidable(0);

        strItemPoints = "80 Points";
        // Holds the life-hacked amount, matching the 160 added below.
        strLifeHackedItemPoints = "160 Points";

        String[] connectableEntityNames = {"Benet"};
        this.SubmitInputPort("Pickup", 0, "Collide", connectableEntityNames, new InputDataPathwayPort.InputPortActionCallback<Boolean>() {
            @Override
            public void InputPortActionFunction(Boolean dataSignal) {
                if(dataSignal) {
                    // The cast depends on the port only admitting entities named "Benet".
                    Benet benet = (Benet)DataPathwayCommunicationSystem.CurrentOutputtingEntity;
                    // No pickup happens while the player is jumping.
                    if(!benet.IsJumping()) {
                        Entity outputtingEntity = DataPathwayCommunicationSystem.CurrentOutputtingEntity;

                        if (IsCollidingWith(outputtingEntity)) {
                            // The collider is dropped before scoring.
                            RemoveCollidable();

                            UserInterfaceSystem gameHUD = VoidEngineCore.GetVoidCore().GetCameraSystem().GetGUI("PlayerCamera");
                            TextElement scoreCommentaryText = (TextElement) gameHUD.GetShowingMenu().GetElementFromUITag("ScoreCommentaryText");
                            scoreCommentaryText.SetOpacity(1);

                            ScoreSystem scoreSystem = (ScoreSystem)VoidEngineCore.GetVoidCore().GetGameplaySystem().GetCraftGameplaySystem("ScoreSystem");
                            // Here the tally is recorded before the points are added, while
                            // DatumModule records it afterwards.
                            scoreSystem.AddNarochBootsTotalScore();
                            // As with the other items, a life hack doubles the points.
                            if(benet.IsLifeHacked()) {
                                // 160 is twice the normal 80 award, and the text is tinted red for
                                // the life-hacked case.
                                scoreSystem.AddScore(160);
                                TOTAL_ITEMSCORE += 160;
                                scoreCommentaryText.SetTintColor(Color.RED);
                                scoreCommentaryText.SetText(strLifeHackedItemPoints);
                                scoreCommentaryText.FadeTo(0,2);
                            }else {
                                scoreSystem.AddScore(80);
                                TOTAL_ITEMSCORE += 80;
                                scoreCommentaryText.SetTintColor(Color.GREEN);
                                scoreCommentaryText.SetText(strItemPoints);
                                scoreCommentaryText.FadeTo(0,2);
                            }

                            // Among these items, only the boots change the player beyond score and
                            // HUD, by passing true to Sprint.
                            benet.Sprint(true);

                            TextElement itemCommentaryText = (TextElement) gameHUD.GetShowingMenu().GetElementFromUITag("ItemCommentaryText");
                            itemCommentaryText.SetTintColor(Color.GREEN);
                            // Shows the inherited name field in green, then fades it over the same
                            // FadeTo(0,2) as the score text.
                            itemCommentaryText.SetText(name);
                            itemCommentaryText.SetOpacity(1);
                            itemCommentaryText.FadeTo(0,2);

                            // Deconstruction comes last, after the player and HUD updates.
                            Deconstruct(1);
                        }
                    }
                }
            }
        });
    }
}
