/*
 * Keeps the running score and item counters in two tiers: counts for the current sector and totals
 * for the whole session. Each Add method bumps one sector count. CompileEndSectorStats folds those
 * counts into the session totals at the end of a sector, and AddScore adds points to a separate
 * total score. On each unpaused frame with a Player entity, the score is written into the fourth
 * text element of the HUD's "GeneralGroup".
 */
package evrovik;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.collections.VoidString;
import com.talvebex.voidengine.core_systems.CraftGameplaySystem;
import com.talvebex.voidengine.core_systems.user_interface_system.UserInterfaceSystem;

import gardaria.Benet;
import gardaria.DatumModule;
import gardaria.LifeHack;
import gardaria.NarochBoots;
import gardaria.Platform_Type1;
import gardaria.Platform_Type2;
import gardaria.Platform_Type3;
import gardaria.Teleporter;

import dranera.GameState;

public class ScoreSystem extends CraftGameplaySystem {
    /**
     * Points added through AddScore; sector rollups never change it.
     */
    private int totalScore;
    /**
     * Per-sector counts, zeroed by CompileEndSectorStats after being added to the session totals.
     */
    private int sectorTotalPlatformsType1;
    private int sectorTotalPlatformsType2;
    private int sectorTotalPlatformsType3;
    private int sectorTotalDatumModules;
    private int sectorTotalLifeHacks;
    private int sectorTotalNarochBoots;
    private int sectorTotalTeleporters;

    /**
     * Session totals, grown only by CompileEndSectorScore and zeroed by Reset or OnInit.
     */
    private int totalPlatformsType1;
    private int totalPlatformsType2;
    private int totalPlatformsType3;
    private int totalDatumModules;
    /**
     * Number of sectors finished, incremented once per CompileEndSectorStats call.
     */
    private int totalSectors;
    private int totalLifeHacks;
    private int totalNarochBoots;
    private int totalTeleporters;

    VoidString strTotalScore;

    @Override
    public void OnInit() {
        totalScore = 0;

        sectorTotalPlatformsType1 = 0;
        sectorTotalPlatformsType2 = 0;
        sectorTotalPlatformsType3 = 0;
        sectorTotalDatumModules   = 0;
        sectorTotalLifeHacks = 0;
        sectorTotalNarochBoots = 0;
        sectorTotalTeleporters = 0;

        totalPlatformsType1 = 0;
        totalPlatformsType2 = 0;
        totalPlatformsType3 = 0;
        totalDatumModules   = 0;
        totalSectors = 0;
        totalLifeHacks      = 0;
        totalNarochBoots    = 0;
        totalTeleporters    = 0;

        strTotalScore = new VoidString();
        strTotalScore.EnsureLimit(10);
    }

    @Override
    public void OnUpdate() {
        if (!GameState.Paused) {
            if (VoidEngineCore.GetVoidCore().GetGameplaySystem().GetSceneSystem().EntitiesExists("Player")){
                UserInterfaceSystem     gameHUD = VoidEngineCore.GetVoidCore().GetCameraSystem().GetGUI("PlayerCamera");
                // Index 3 of the group's text elements holds the score, and it is pushed on every
                // frame rather than only when it changes.
                gameHUD.GetShowingMenu().GetElementGroup("GeneralGroup").GetTextElement(3).GetText().SetText(totalScore);
            }
        }
    }

    public String GetScoreAsString(){
        return String.valueOf(totalScore);
    }

    public int GetScoreAsInt(){
        return totalScore;
    }

    /**
     * Adds the current sector totals to the session totals
     */
    private void CompileEndSectorScore(){
        // Each session total grows by the matching sector count; for example, sectors with 4 and
        // then 6 type-1 platforms give a session total of 10.
        totalPlatformsType1 += sectorTotalPlatformsType1;
        totalPlatformsType2 += sectorTotalPlatformsType2;
        totalPlatformsType3 += sectorTotalPlatformsType3;
        totalDatumModules   += sectorTotalDatumModules;
        totalLifeHacks      += sectorTotalLifeHacks;
        totalNarochBoots    += sectorTotalNarochBoots;
        totalTeleporters    += sectorTotalTeleporters;
    }

    public int GetTotalSectorsCleared(){return totalSectors;}

    public void AddPlatformType1Total(){
        sectorTotalPlatformsType1++;
    }

    public void AddPlatformType2Total(){
        sectorTotalPlatformsType2++;
    }

    public void AddPlatformType3Total(){
        sectorTotalPlatformsType3++;
    }

    public void AddDatumModuleTotalScore(){
        sectorTotalDatumModules++;
    }

    public void AddLifeHackTotalScore(){
        sectorTotalLifeHacks++;
    }

    public void AddNarochBootsTotalScore(){
        sectorTotalNarochBoots++;
    }

    public void AddTeleportersTotalScore(){
        sectorTotalTeleporters++;
    }
    
    public int GetSectorPlatformType1Total(){return sectorTotalPlatformsType1;}
    public int GetSectorPlatformType2Total(){return sectorTotalPlatformsType2;}
    public int GetSectorPlatformType3Total(){return sectorTotalPlatformsType3;}
    public int GetSectorDatumModuleTotal(){return sectorTotalDatumModules;}
    public int GetSectorLifeHackTotal(){return sectorTotalLifeHacks;}
    /**
     * This getter and the next one return the current sector's counts, not the session totals.
     */
    public int GetNarochBootsTotalScore(){return sectorTotalNarochBoots;}
    public int GetTeleportersTotalScore(){return sectorTotalTeleporters;}

    public int GetSessionPlatformType1Total(){return totalPlatformsType1;}
    public int GetSessionPlatformType2Total(){return totalPlatformsType2;}
    public int GetSessionPlatformType3Total(){return totalPlatformsType3;}
    public int GetSessionDatumModuleTotal(){return totalDatumModules;}
    public int GetSessionLifeHackTotal(){return totalLifeHacks;}
    public int GetSessionNarochBootsTotal(){return totalNarochBoots;}
    public int GetSessionTeleporterTotal(){return totalTeleporters;}

    public void AddScore(int amount){
        totalScore += amount;
    }

    /**
     * Clears the score, the session totals and the sector count, plus the static item-score and
     * lifehack-time fields on the item classes; the per-sector counts are left as they are.
     */
    public void Reset(){
        totalScore = 0;
        totalPlatformsType1 = 0;
        totalPlatformsType2 = 0;
        totalPlatformsType3 = 0;
        totalDatumModules   = 0;
        totalSectors = 0;
        totalLifeHacks      = 0;
        totalNarochBoots    = 0;
        totalTeleporters    = 0;

        totalSectors = 0;

        Platform_Type1.TOTAL_ITEMSCORE = 0;
        Platform_Type2.TOTAL_ITEMSCORE = 0;
        Platform_Type3.TOTAL_ITEMSCORE = 0;
        DatumModule.TOTAL_ITEMSCORE = 0;
        LifeHack.TOTAL_ITEMSCORE = 0;
        NarochBoots.TOTAL_ITEMSCORE = 0;
        Teleporter.TOTAL_ITEMSCORE = 0;

        Benet.TOTAL_LIFEHACK_TIME = 0.0f;
    }

    public void CompileEndSectorStats(){
        // The totals are folded in before the sector counts are zeroed below, or this sector's
        // counts would be lost.
        CompileEndSectorScore();

        sectorTotalPlatformsType1 = 0;
        sectorTotalPlatformsType2 = 0;
        sectorTotalPlatformsType3 = 0;
        sectorTotalDatumModules   = 0;
        sectorTotalLifeHacks      = 0;
        sectorTotalNarochBoots    = 0;
        sectorTotalTeleporters    = 0;

        totalSectors++;
    }
}
