/*
 * Keeps the best score for three difficulty levels and stores them as three ints in one file
 * through the engine's serialization module. OnInit writes a file of three zeros if none exists
 * and then loads the values, while SetHighScore updates one slot and rewrites the whole file. The
 * getters return only the values held in memory.
 */
package evrovik;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.core_modules.SerializationModule;
import com.talvebex.voidengine.core_systems.CraftGameplaySystem;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class HallOfFame extends CraftGameplaySystem {
    private int highDashScore;
    private int highRunScore;
    private int highMarathonScore;
    public HallOfFame() {}

    @Override
    public void OnInit() {
        try{
            SerializationModule sm = VoidEngineCore.GetVoidCore().GetSerializationModule();
            // A missing file is seeded with three zeros so the read below has three ints to find
            // on a first run.
            if (!sm.PathExists("talvebex/escape_cyrocon/hall_of_hame.hof")){
                DataOutputStream out = sm.Serialize("talvebex/escape_cyrocon", "hall_of_hame.hof");
                out.writeInt(0);
                out.writeInt(0);
                out.writeInt(0);
                out.flush();
                out.close();
            }

            DataInputStream in = sm.Deserialize("talvebex/escape_cyrocon/hall_of_hame.hof");
            // The read order of dash, run and marathon must match the write order in SetHighScore,
            // or scores land in the wrong slots.
            highDashScore = in.readInt();
            highRunScore = in.readInt();
            highMarathonScore = in.readInt();
            in.close();
        } catch (IOException e){
            e.printStackTrace();
        }
    }

    @Override
    public void OnUpdate() {

    }
    
    public int GetDashHighScore(){
        return highDashScore;
    }

    public int GetRunHighScore(){
        return highRunScore;
    }

    public int GetMarathonHighScore(){
        return highMarathonScore;
    }

    /**
     * Difficulty 0, 1 and 2 pick dash, run and marathon, and any other value changes no score
     * while the file is still rewritten. The new value replaces the old one without comparing
     * them.
     */
    public void SetHighScore(int difficulty, int highscore){
        if (difficulty == 0)
            highDashScore = highscore;

        if (difficulty == 1)
            highRunScore = highscore;

        if (difficulty == 2)
            highMarathonScore = highscore;

        // Serialize
        DataOutputStream out = VoidEngineCore.GetVoidCore().GetSerializationModule().Serialize("talvebex/escape_cyrocon", "hall_of_hame.hof");
        try{
            out.writeInt(highDashScore);
            out.writeInt(highRunScore);
            out.writeInt(highMarathonScore);

            out.flush();
            out.close();
        } catch (IOException e){
            e.printStackTrace();
        }
    }
}
