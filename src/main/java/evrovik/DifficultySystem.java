package evrovik;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.core_systems.CraftGameplaySystem;

import gardaria.Benet;

///<summary>
///The purpose of this system is to track what difficulty mode we are currently
///playing on, and to configure the game timer and Benet's speeds for it.
///</summary>
public class DifficultySystem extends CraftGameplaySystem
{
    /**
     * The value also picks the name GetDifficultyAsName sends with score uploads.
     */
    public static final int DIFFICULTY_NOTSET = -1, DIFFICULTY_DASH = 0, DIFFICULTY_RUN = 1, DIFFICULTY_MARATHON = 2;
    private int difficulty;

    public void OnInit()
    {
        difficulty = DIFFICULTY_NOTSET;
    }

    public void OnUpdate()
    {

    }

    /**
     * Any value other than DASH or RUN, including NOTSET, configures Marathon.
     */
    public void Configure(int difficulty)
    {
        //Configure the timer based off our difficulty
        GameTimer gameTimer =  (GameTimer)VoidEngineCore.GetVoidCore().GetGameplaySystem().GetCraftGameplaySystem("GameTimer");
        if(difficulty == DIFFICULTY_DASH)
        {
            // Each step up adds 120 to the timer and 0.5 to both of Benet's speeds: 300/3.0/4.0,
            // then 420/3.5/4.5, then 540/4.0/5.0.
            gameTimer.Timer.SetDuration(300.0f);

            //Save difficulty
            this.difficulty = DIFFICULTY_DASH;

            //Adjust Benet's run speeds for this mode
            Benet.MAXRUNSPEED = 3.0f;
            // These are static fields, so the change applies to every Benet and lasts until
            // Configure runs again.
            Benet.MAXSPRINTSPEED = 4.0f;
        }
        else if(difficulty == DIFFICULTY_RUN)
        {
            gameTimer.Timer.SetDuration(420.0f);

            //Save difficulty
            this.difficulty = DIFFICULTY_RUN;

            //Adjust Benet's run speeds for this mode
            Benet.MAXRUNSPEED = 3.5f;
            Benet.MAXSPRINTSPEED = 4.5f;
        }
        else
        {
            gameTimer.Timer.SetDuration(540.0f);

            //Save difficulty
            this.difficulty = DIFFICULTY_MARATHON;

            //Adjust Benet's run speeds for this mode
            Benet.MAXRUNSPEED = 4.0f;
            Benet.MAXSPRINTSPEED = 5.0f;
        }
    }

    public int GetDifficulty()
    {
        return difficulty;
    }

    /**
     * This name is sent as the "difficulty" value on score upload, so NOTSET is uploaded as
     * "Dash".
     */
    public String GetDifficultyAsName()
    {
        switch(difficulty)
        {
            case DIFFICULTY_DASH: return "Dash";
            case DIFFICULTY_RUN: return "Run";
            case DIFFICULTY_MARATHON: return "Marathon";

            //Assume we are dashing :D
            default: return "Dash";
        }
    }
}
