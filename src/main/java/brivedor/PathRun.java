/*
 * Reads path-drawing parameters from a Lua table and stamps an entity along one primary random
 * walk plus branching sub-paths on the builder's current grid layer. The primary walker and each
 * live sub-path advance one cell per pass of the outer loop. Each one stamps its current cell,
 * Travel moves it, and then a deviation roll may spawn a new sub-path at its new cell that will
 * not start in the spawner's direction. Sub-paths are dropped once their budget is spent, and the
 * run ends when the primary is done and none remain.
 */
package brivedor;

import com.talvebex.voidengine.utility.Chance;

import java.util.ArrayList;

import org.luaj.vm2.LuaValue;

public class PathRun extends GridPlacer
{
    public PathRun(Random2DSceneBuilder random2dSceneBuilder)
    {
        super(random2dSceneBuilder);
    }

    /**
     * All table values are read once up front, and every pass of the loop uses these local copies.
     */
    @Override
    public void Run(LuaValue runTable)
    {
        // params:
        // CellStartIndex
        // PrimaryPathTileCount
        // PrimaryPathTurn
        // PrimaryPathRight
        // PrimaryPathUp
        // PrimaryPathLeft
        // PrimaryPathDown
        // PrimaryPathDeviation
        // SubPathTileCountRange{2}
        // SubPathTurn
        // SubPathRight
        // SubPathUp
        // SubPathLeft
        // SubPathDown
        // SubPathDeviation
        // OverrideCollidedTiles
        // PlacingEntity


        int xTileCount = random2DSceneBuilder.GetCurrentGridSceneLayer().GridSizeX;
        int yTileCount = random2DSceneBuilder.GetCurrentGridSceneLayer().GridSizeY;

        int startGridIndexX;
        int startGridIndexY;
        // CellStartIndex is either the string "Random" in any case or a table of two numbers read
        // with Lua's 1-based keys, so {3, 5} starts at x 3, y 5.
        if(runTable.get("CellStartIndex").isstring() && runTable.get("CellStartIndex").tojstring().equalsIgnoreCase("Random"))
        {
            startGridIndexX = Chance.Roll(0, xTileCount - 1);
            startGridIndexY = Chance.Roll(0, yTileCount - 1);
        }
        else
        {
            startGridIndexX = runTable.get("CellStartIndex").get(1).toint();
            startGridIndexY = runTable.get("CellStartIndex").get(2).toint();
        }


        int primaryPathTileCount = runTable.get("PrimaryPathTileCount").toint();
        float primaryPathTurn = runTable.get("PrimaryPathTurn").tofloat();
        int primaryPathRight = runTable.get("PrimaryPathRight").toint();
        int primaryPathUp = runTable.get("PrimaryPathUp").toint();
        int primaryPathLeft = runTable.get("PrimaryPathLeft").toint();
        int primaryPathDown = runTable.get("PrimaryPathDown").toint();
        float primaryPathDeviation = runTable.get("PrimaryPathDeviation").tofloat();

        int[] subPathTileCountRange = new int[2];
        // SubPathTileCountRange is a two-entry Lua table giving the low and high bounds rolled for
        // each sub-path's step budget.
        subPathTileCountRange[0] = runTable.get("SubPathTileCountRange").get(1).toint();
        subPathTileCountRange[1] = runTable.get("SubPathTileCountRange").get(2).toint();
        float subPathTurn = runTable.get("SubPathTurn").tofloat();
        int subPathRight = runTable.get("SubPathRight").toint();
        int subPathUp = runTable.get("SubPathUp").toint();
        int subPathLeft = runTable.get("SubPathLeft").toint();
        int subPathDown = runTable.get("SubPathDown").toint();
        float subPathDeviation = runTable.get("SubPathDeviation").tofloat();

        // When false, a cell that already holds something in CellGrid is left as is; when true,
        // the entity is spawned there anyway.
        boolean overrideCollidedTiles = runTable.get("OverrideCollidedTiles").toboolean();
        String placingEntityPathname = runTable.get("PlacingEntity").tojstring();


        // DIR_NONE as parent lets the primary start in any direction not blocked by an edge.
        PathPlacer primaryPath = new PathPlacer(primaryPathTileCount, startGridIndexX, startGridIndexY, xTileCount, yTileCount, primaryPathRight, primaryPathLeft, primaryPathUp, primaryPathDown, primaryPathTurn, TravelDir.DIR_NONE);
        ArrayList<PathPlacer> subPaths = new ArrayList<>();

        // Keeps the loop running after the primary finishes until every sub-path has spent its
        // budget; it is refreshed at the end of each pass.
        boolean subpathsBeingPlaced = false;

        while(!primaryPath.PathingCompleted() || subpathsBeingPlaced)
        {
            // ----------------------Primary Path Loop-------------------------------
            if(!primaryPath.PathingCompleted())
            {
                // Stamping comes before Travel, so a budget of 3 stamps the start cell and the
                // next two cells, and the cell reached by the third Travel is not stamped by this
                // walker.
                int xCurrGridIndex = primaryPath.GetCurrentGridIndex()[0];
                int yCurrGridIndex = primaryPath.GetCurrentGridIndex()[1];

                if(!overrideCollidedTiles)
                {
                    if (random2DSceneBuilder.GetCurrentGridSceneLayer().CellGrid[xCurrGridIndex][yCurrGridIndex] == null)
                    {
                        random2DSceneBuilder.SpawnEntityAtIndex(placingEntityPathname, xCurrGridIndex, yCurrGridIndex);
                    }
                }
                else
                {
                    random2DSceneBuilder.SpawnEntityAtIndex(placingEntityPathname, xCurrGridIndex, yCurrGridIndex);
                }

                primaryPath.Travel();


                // PrimaryPathDeviation is the percent chance per step of branching; the new
                // sub-path starts at the cell just reached, which the sub-path loop below stamps
                // in this same pass.
                float primaryPathDeviationRoll = Chance.Roll(0.0f, 100.0f);

                if (primaryPathDeviationRoll <= primaryPathDeviation)
                {
                    int subPathTileCount = Chance.Roll(subPathTileCountRange[0], subPathTileCountRange[1]);
                    // Passing the primary's current direction as parent keeps the branch from
                    // starting along the same heading.
                    PathPlacer newSubPath = new PathPlacer(subPathTileCount, primaryPath.GetCurrentGridIndex()[0], primaryPath.GetCurrentGridIndex()[1], xTileCount, yTileCount, subPathRight, subPathLeft, subPathUp, subPathDown, subPathTurn, primaryPath.GetCurrentDirection());
                    subPaths.add(newSubPath);
                }
            }



            // ----------------------Subpath/Secondary Paths Loop-------------------------------
            for(int spIndex=0; spIndex < subPaths.size(); spIndex++)
            {
                // The loop bound is re-read on each iteration, so sub-paths added during this loop
                // also take their first step in the same pass.
                int xCurrGridIndex = subPaths.get(spIndex).GetCurrentGridIndex()[0];
                int yCurrGridIndex = subPaths.get(spIndex).GetCurrentGridIndex()[1];

                if(!overrideCollidedTiles)
                {
                    if (random2DSceneBuilder.GetCurrentGridSceneLayer().CellGrid[xCurrGridIndex][yCurrGridIndex] == null)
                    {
                        random2DSceneBuilder.SpawnEntityAtIndex(placingEntityPathname, xCurrGridIndex, yCurrGridIndex);
                    }
                }
                else
                {
                    random2DSceneBuilder.SpawnEntityAtIndex(placingEntityPathname, xCurrGridIndex, yCurrGridIndex);
                }

                subPaths.get(spIndex).Travel();


                float subPathDeviationRoll = Chance.Roll(0.0f, 100.0f);

                if (subPathDeviationRoll <= subPathDeviation)
                {
                    int subPathTileCount = Chance.Roll(subPathTileCountRange[0], subPathTileCountRange[1]);
                    // Sub-paths branch by the same rules using SubPathDeviation, so branches can
                    // nest to any depth.
                    PathPlacer newSubPath = new PathPlacer(subPathTileCount, subPaths.get(spIndex).GetCurrentGridIndex()[0], subPaths.get(spIndex).GetCurrentGridIndex()[1], xTileCount, yTileCount, subPathRight, subPathLeft, subPathUp, subPathDown, subPathTurn, subPaths.get(spIndex).GetCurrentDirection());
                    subPaths.add(newSubPath);
                }


                // A finished sub-path is removed right after its last step, and removal shifts
                // every later entry down one index.
                if (subPaths.get(spIndex).PathingCompleted())
                {
                    subPaths.remove(spIndex);
                }
            }



            if(subPaths.size() == 0)
            {
                subpathsBeingPlaced = false;
            }
            else
            {
                subpathsBeingPlaced = true;
            }

        }
    }
}
