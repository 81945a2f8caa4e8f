/*
 * Gives points and a teleporter when Benet touches this item on the ground. OnInit sets up the
 * sprite and collider, loads the pickup sound and registers a Pickup port that listens for Collide
 * signals from Benet. The port's callback removes the collider and plays the sound. It then adds
 * score through ScoreSystem and either gives a teleporter through InventorySystem or, once three
 * are held, awards bonus points instead. Finally it shows fading HUD text and deconstructs the
 * entity.
 */
package gardaria;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.core_systems.event_system.DataPathwayCommunicationSystem;
import com.talvebex.voidengine.core_systems.user_interface_system.TextElement;
import com.talvebex.voidengine.core_systems.user_interface_system.UserInterfaceSystem;
import com.talvebex.voidengine.entities.Entity;
import com.talvebex.voidengine.entities.InputDataPathwayPort;
import com.talvebex.voidengine.utility.Color;

import evrovik.InventorySystem;
import evrovik.ScoreSystem;

///<summary>
///The teleporter collectible. Picking one up gives points and adds it to the
///player's inventory, with bonus points once three are held.
///</summary>
public class Teleporter extends Item
{
    /**
     * These four labels mirror the literal amounts added in the pickup callback (20, 30, 150,
     * 200), so changing a reward means changing both the number and its label.
     */
    private String strItemPoints = "20 Points";
    private String strLifeHackedItemPoints = "30 Points";
    private String strMoreItemPoints = "150 Points";
    private String strMoreLifeHackedItemPoints = "200 Points";

    /**
     * Static, so it sums points from every Teleporter instance rather than just this one, and
     * nothing here resets it between pickups.
     */
    public static int TOTAL_ITEMSCORE = 0;

    @Override
    public void OnInit()
    {
        // The base Item setup runs first, before the name, sprite, tag and collider below are
        // applied.
        super.OnInit();

        SetName("Teleporter");
        UseSprite("TeleporterSprite", "Teleporter:Sprites/GameSprites.lua");
        SetTag("Item");
        UseCollidable(0);

        //Load all audio
        VoidEngineCore.GetVoidCore().GetAudioModule().LoadSound("Audio/Sound/Teleporter.ogg");

        //Alter our base point affectors
        strMoreItemPoints = "150 Points";
        // The labels are set back to the same values as their initializers, so another OnInit call
        // restores them.
        strMoreLifeHackedItemPoints = "200 Points";
        strItemPoints = "20 Points";
        strLifeHackedItemPoints = "30 Points";

        //Handle collision with Benet
        String[] connectableEntityNames = new String[1];
        connectableEntityNames[0] = "Benet";
        // The Collide signal is accepted only from entities named Benet, and the callback relies
        // on this when it casts the outputting entity to Benet.
        SubmitInputPort("Pickup", 0, "Collide", connectableEntityNames,
                new InputDataPathwayPort.InputPortActionCallback<Boolean>()
                {
                    public void InputPortActionFunction(Boolean dataSignal)
                    {
                        // Only a true signal leads to a pickup; a false signal is ignored.
                        if(dataSignal == true)
                        {
                            Benet benet = (Benet)DataPathwayCommunicationSystem.CurrentOutputtingEntity;

                            // While Benet is jumping, nothing is collected.
                            if(!benet.IsJumping())
                            {
                                Entity outputtingEntity = DataPathwayCommunicationSystem.CurrentOutputtingEntity;
                                // Collision is checked again against the entity that sent the
                                // signal. The collider is removed right after, before any reward
                                // is given.
                                if(IsCollidingWith(outputtingEntity))
                                {
                                    //Disable collision
                                    RemoveCollidable();

                                    //Play feedback
                                    VoidEngineCore.GetVoidCore().GetAudioModule().PlaySound("Audio/Sound/Teleporter.ogg");

                                    //Display feedback stats
                                    UserInterfaceSystem gameHUD = VoidEngineCore.GetVoidCore().GetCameraSystem().GetGUI("PlayerCamera");
                                    TextElement scoreCommentaryText = (TextElement)gameHUD.GetShowingMenu().GetElementFromUITag("ScoreCommentaryText");
                                    // The text is shown at full opacity first, and each branch
                                    // below then fades it to zero over 2 seconds.
                                    scoreCommentaryText.SetOpacity(1.0f);

                                    //Give points and inventory to player
                                    ScoreSystem scoreSystem = (ScoreSystem)VoidEngineCore.GetVoidCore().GetGameplaySystem().GetCraftGameplaySystem("ScoreSystem");
                                    // This runs on every pickup, whichever inventory branch
                                    // follows.
                                    scoreSystem.AddTeleportersTotalScore();

                                    //Once the inventory already holds three teleporters, give
                                    //bonus points instead of another teleporter.
                                    InventorySystem inventorySystem = (InventorySystem) VoidEngineCore.GetVoidCore().GetGameplaySystem().GetCraftGameplaySystem("InventorySystem");
                                    // Only when exactly three are held is the bonus given, and no
                                    // teleporter is added. For example, a life-hacked Benet
                                    // holding three gets 200 points and a red "200 Points" label.
                                    if(inventorySystem.NumTeleporters == 3)
                                    {
                                        //If we have finished our inv. of teleporters
                                        if(benet.IsLifeHacked())
                                        {
                                            scoreSystem.AddScore(200);
                                            TOTAL_ITEMSCORE += 200;

                                            // Red marks the life-hacked reward and green marks the
                                            // normal one, in both branches.
                                            scoreCommentaryText.SetTintColor(Color.RED);
                                            scoreCommentaryText.SetText(strMoreLifeHackedItemPoints);
                                            scoreCommentaryText.FadeTo(0.0f, 2.0f);
                                        }
                                        else
                                        {
                                            scoreSystem.AddScore(150);
                                            TOTAL_ITEMSCORE += 150;

                                            scoreCommentaryText.SetTintColor(Color.GREEN);
                                            scoreCommentaryText.SetText(strMoreItemPoints);
                                            scoreCommentaryText.FadeTo(0.0f, 2.0f);
                                        }
                                    }
                                    else
                                    {
                                        //Give standardized prize points
                                        if(((Benet)DataPathwayCommunicationSystem.CurrentOutputtingEntity).IsLifeHacked())
                                        {
                                            // For example, a life-hacked Benet holding two gets 30
                                            // points and the red "30 Points" label, and then the
                                            // GiveTeleporter call below runs.
                                            scoreSystem.AddScore(30);
                                            TOTAL_ITEMSCORE += 30;

                                            //Display feedback stats
                                            scoreCommentaryText.SetTintColor(Color.RED);
                                            scoreCommentaryText.SetText(strLifeHackedItemPoints);
                                            scoreCommentaryText.FadeTo(0.0f, 2.0f);
                                        }
                                        else
                                        {
                                            scoreSystem.AddScore(20);
                                            TOTAL_ITEMSCORE += 20;

                                            //Display feedback stats
                                            scoreCommentaryText.SetTintColor(Color.GREEN);
                                            scoreCommentaryText.SetText(strItemPoints);
                                            scoreCommentaryText.FadeTo(0.0f, 2.0f);
                                        }

                                        //We haven't finished our inv. of teleporters, so give one
                                        inventorySystem.GiveTeleporter();
                                    }

                                    //Display feedback stats
                                    TextElement itemCommentaryText = (TextElement)gameHUD.GetShowingMenu().GetElementFromUITag("ItemCommentaryText");
                                    itemCommentaryText.SetTintColor(Color.GREEN);
                                    // The item text shows the entity's name field instead of a
                                    // point amount.
                                    itemCommentaryText.SetText(name);
                                    itemCommentaryText.SetOpacity(1.0f);
                                    // The item text starts its 2-second fade before
                                    // Deconstruct(1.0f) is called.
                                    itemCommentaryText.FadeTo(0.0f, 2.0f);

                                    //Deconstruct
                                    Deconstruct(1.0f);
                                }
                            }
                        }
                    }
                });
    }
}
