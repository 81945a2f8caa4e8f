/*
 * Decides which sector the next level is built from and asks the scene system to build it. Each
 * BuildNextSector call may advance the sector, then builds a scene from that sector's Lua file,
 * then counts the level. Reset returns to sector 1 and level 0.
 */
package evrovik;

import com.talvebex.voidengine.GameplaySystem;
import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.core_systems.CraftGameplaySystem;
import com.talvebex.voidengine.gameplay.Scene;

public class SectorManager extends CraftGameplaySystem {
    private int currentSector;
    private int levelIndex;
    private int maxLevels;

    public boolean OnFirstSector() {
        return (currentSector == 1 && levelIndex == 0);
    }

    public int GetCurrentSectorIndex(){
        return currentSector;
    }

    public void BuildNextSector() {
        // Move on to the next sector every five levels, up to maxLevels
        if (levelIndex >= (currentSector * 5) && currentSector < maxLevels) {
            currentSector++;
        }

        GameplaySystem gameplaySystem = VoidEngineCore.GetVoidCore().GetGameplaySystem();
        Scene scene = gameplaySystem.GetSceneSystem();
        // Sector 2 gives the path "Scene/Sector-02.lua".
        scene.BuildScene("brivedor.Random2DSceneBuilder", "Scene/Sector-0" + currentSector + ".lua", "calledor.TechMistRunning");

        levelIndex++;
    }


    @Override
    public void OnInit() {
        Reset();
        // Reset does not touch maxLevels, so it is set here.
        maxLevels = 5;
    }

    public int CurrentSectorIndex() {
        return currentSector;
    }

    @Override
    public void OnUpdate() {

    }

    public void Reset() {
        currentSector = 1;
        levelIndex = 0;
    }
}
