/*
 * Sets up a build scene by creating a background entity and a camera on init, then updates every
 * build-scene entity each frame. A private helper copies score totals from the gameplay score
 * system into the text elements of a sector stats menu.
 */
package calledor;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.core_systems.user_interface_system.UIElementGroup;
import com.talvebex.voidengine.core_systems.user_interface_system.UserInterfaceSystem;
import com.talvebex.voidengine.gameplay.BuildScene;
import com.talvebex.voidengine.utility.SQT;

import evrovik.ScoreSystem;

public class TechMistRunning extends BuildScene
{
    /**
     * Holds the "SectorStatsMenu" read by UpdateSectorStatsMenu, so it must be assigned before
     * that method runs.
     */
    UserInterfaceSystem sectorStatsUI;

    @Override
    public void OnInit()
    {
        // create background
        CreateBuildSceneEntity("gardaria.BackgroundProfile", new SQT());

        // create cam
        CreateCamera("BuildSceneCamera").SetPosition(0,0,4);
    }

    @Override
    public void OnReset()
    {

    }

    @Override
    public void OnUpdate(float buildProgress)
    {
        // The count is read once, so the loop visits only the entities present when it starts.
        int numBuildEntities = buildSceneEntities.size();
        for(int i = 0; i < numBuildEntities; i++)
            buildSceneEntities.get(i).OnUpdate();
    }

    // ui/gameplay getters/setters #########################################################################
    private void UpdateSectorStatsMenu()
    {
        // The cast requires that the system registered as "ScoreSystem" is a ScoreSystem,
        // otherwise a ClassCastException is thrown.
        ScoreSystem scoreSystem = (ScoreSystem) VoidEngineCore.GetVoidCore().GetGameplaySystem().GetCraftGameplaySystem("ScoreSystem");
        UIElementGroup scoreValueGroup = sectorStatsUI.GetMenuByName("SectorStatsMenu").GetElementGroup("ScoreValueGroup");
        // Text elements 0 to 6 must be ordered as the three platform totals, datum module, life
        // hack, then the two session totals.
        scoreValueGroup.GetTextElement(0).SetText(String.valueOf(scoreSystem.GetSectorPlatformType1Total()));
        scoreValueGroup.GetTextElement(1).SetText(String.valueOf(scoreSystem.GetSectorPlatformType2Total()));
        scoreValueGroup.GetTextElement(2).SetText(String.valueOf(scoreSystem.GetSectorPlatformType3Total()));
        scoreValueGroup.GetTextElement(3).SetText(String.valueOf(scoreSystem.GetSectorDatumModuleTotal()));
        scoreValueGroup.GetTextElement(4).SetText(String.valueOf(scoreSystem.GetSectorLifeHackTotal()));
        scoreValueGroup.GetTextElement(5).SetText(String.valueOf(scoreSystem.GetSessionNarochBootsTotal()));
        scoreValueGroup.GetTextElement(6).SetText(String.valueOf(scoreSystem.GetSessionTeleporterTotal()));
    }

    @Override
    public String GetName()
    {
        return "TechMistRunning";
    }
}
