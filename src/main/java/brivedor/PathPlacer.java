/*
 * Walks a cursor across a grid of sceneBoundX by sceneBoundY cells, one step per Travel call,
 * picking directions by weighted random rolls and forcing a turn whenever the next step would
 * leave the grid. The constructor picks the first direction, skipping the parent's direction and
 * any side blocked by an edge. Travel then may turn, moves one cell and counts the step.
 * PathingCompleted reports when the step budget is spent, and callers read the position through
 * GetCurrentGridIndex between steps.
 */
package brivedor;

import com.talvebex.voidengine.utility.Chance;

class PathPlacer
{
    /**
     * Step budget, compared against traveledPathsCount by PathingCompleted.
     */
    private int totalPaths;
    private int traveledPathsCount;
    private int sceneBoundX;
    private int sceneBoundY;
    /**
     * Current cell as {x, y}; GetCurrentGridIndex hands out this same array, so a reference kept
     * by a caller sees every later move.
     */
    private int[] currGridIndex;

    private TravelDir currentDir;

    /**
     * A percent compared against a roll over 0 to 100 in Travel; the higher it is, the more often
     * a path turns without being forced.
     */
    private float turnChance;

    /**
     * Upper bounds of each direction's roll when Travel turns; a larger bound makes that direction
     * likelier to produce the highest roll and win.
     */
    private int rightDirChance;
    private int leftDirChance;
    private int upDirChance;
    private int downDirChance;

    private float[] moveVec;


    /**
     * pathCount sets the step budget; parentTravelDir is excluded from the first direction, and
     * DIR_NONE excludes nothing.
     */
    public PathPlacer(int pathCount, int initialGridCellIndexX, int initialGridCellIndexY, int sceneSizeX, int sceneSizeY, int rightDirChance, int leftDirChance, int upDirChance, int downDirChance, float turnChance, TravelDir parentTravelDir)
    {
        traveledPathsCount = 0;
        currGridIndex = new int[2];
        currentDir = TravelDir.DIR_NONE;

        totalPaths = pathCount;
        currGridIndex[0] = initialGridCellIndexX;
        currGridIndex[1] = initialGridCellIndexY;
        sceneBoundX = sceneSizeX;
        sceneBoundY = sceneSizeY;

        this.turnChance = turnChance;
        this.rightDirChance = rightDirChance;
        this.leftDirChance = leftDirChance;
        this.upDirChance = upDirChance;
        this.downDirChance = downDirChance;

        moveVec = new float[]
        {
            0.0f,0.0f,
            0.0f,1.0f
        };

        {
            // -1 marks a direction that was not rolled, so any roll of zero or more beats it in
            // EvaluateTurnDir.
            int initialLeftDirRoll = -1;
            int initialRightDirRoll = -1;
            int initialUpDirRoll = -1;
            int initialDownDirRoll = -1;


            // A side is rolled only if it differs from the parent's direction and its neighbouring
            // cell lies inside the grid, e.g. left is skipped at x 0 and right at x equal to
            // sceneBoundX minus 1.
            if(parentTravelDir != TravelDir.DIR_LEFT)
            {
                if(initialGridCellIndexX != 0)
                {
                    // The first direction uses a fixed bound of 25 for every side, not the
                    // per-direction chances that Travel uses.
                    initialLeftDirRoll = Chance.Roll(0, 25);
                }
            }

            if(parentTravelDir != TravelDir.DIR_RIGHT)
            {
                if(initialGridCellIndexX+1 != sceneBoundX)
                {
                    initialRightDirRoll = Chance.Roll(0, 25);
                }
            }

            if(parentTravelDir != TravelDir.DIR_UP)
            {
                if(initialGridCellIndexY != 0)
                {
                    initialUpDirRoll = Chance.Roll(0, 25);
                }
            }

            if(parentTravelDir != TravelDir.DIR_DOWN)
            {
                if(initialGridCellIndexY+1 != sceneBoundY)
                {
                    initialDownDirRoll = Chance.Roll(0, 25);
                }
            }


            currentDir = EvaluateTurnDir(initialLeftDirRoll, initialRightDirRoll, initialUpDirRoll, initialDownDirRoll);
        }

    }

    public int[] GetCurrentGridIndex()
    {
        return currGridIndex;
    }


    /**
     * One step: decide whether to turn, move one cell in currentDir, then count the step; with
     * DIR_NONE no cell changes but the step still counts.
     */
    public void Travel()
    {
        // Set when the next cell in the current direction would fall outside the grid, e.g. moving
        // right at x 4 with sceneBoundX 5.
        boolean forceTurn = false;

        if(currentDir == TravelDir.DIR_RIGHT)
        {
            if(currGridIndex[0]+1 == sceneBoundX)
            {
                forceTurn = true;
            }
        }
        if(currentDir == TravelDir.DIR_LEFT)
        {
            if(currGridIndex[0] == 0)
            {
                forceTurn = true;
            }
        }
        if(currentDir == TravelDir.DIR_UP)
        {
            if(currGridIndex[1] == 0)
            {
                forceTurn = true;
            }
        }
        if(currentDir == TravelDir.DIR_DOWN)
        {
            if(currGridIndex[1]+1 == sceneBoundY)
            {
                forceTurn = true;
            }
        }


        // A random turn happens when this roll is at most turnChance; a forced turn happens
        // whatever the roll.
        float pathTurnRoll = Chance.Roll(0.0f, 100.0f);
        if(pathTurnRoll <= turnChance || forceTurn)
        {
            float turnRightRoll = -1.0f;
            float turnLeftRoll = -1.0f;
            float turnUpRoll = -1.0f;
            float turnDownRoll = -1.0f;

            // The current direction is not rolled, but the reverse direction stays eligible, so a
            // turn can send the path back the way it came.
            if(currentDir != TravelDir.DIR_RIGHT)
            {
                if(currGridIndex[0]+1 != sceneBoundX)
                {
                    turnRightRoll = Chance.Roll(0, (int)rightDirChance);
                }
            }

            if(currentDir != TravelDir.DIR_LEFT)
            {
                if(currGridIndex[0] != 0)
                {
                    turnLeftRoll = Chance.Roll(0, (int) leftDirChance);
                }
            }

            if(currentDir != TravelDir.DIR_UP)
            {
                if(currGridIndex[1] != 0)
                {
                    turnUpRoll = Chance.Roll(0, (int) upDirChance);
                }
            }

            if(currentDir != TravelDir.DIR_DOWN)
            {
                if(currGridIndex[1]+1 != sceneBoundY)
                {
                    turnDownRoll = Chance.Roll(0, (int) downDirChance);
                }
            }



            TravelDir newDir = EvaluateTurnDir(turnLeftRoll, turnRightRoll, turnUpRoll, turnDownRoll);
            this.SetCurrentDirection(newDir);
        }

        // The move comes after any turn, so a forced turn takes effect before the step that would
        // have left the grid.
        if(currentDir == TravelDir.DIR_LEFT)
            currGridIndex[0]--;
        if(currentDir == TravelDir.DIR_RIGHT)
            currGridIndex[0]++;
        if(currentDir == TravelDir.DIR_DOWN)
            currGridIndex[1]++;
        if(currentDir == TravelDir.DIR_UP)
            currGridIndex[1]--;

        traveledPathsCount++;
    }


    public void SetCurrentDirection(TravelDir newDir)
    {
        currentDir = newDir;
    }

    public TravelDir GetCurrentDirection()
    {
        return currentDir;
    }


    /**
     * Returns the direction with the highest value, with ties resolved in the order left, right,
     * up, down; equal values of 12 for up and down give DIR_UP, and all four at -1 give DIR_LEFT.
     */
    public TravelDir EvaluateTurnDir(float leftPercent, float rightPercent, float upPercent, float downPercent)
    {
        if(leftPercent >= rightPercent && leftPercent >= upPercent && leftPercent >= downPercent)
        {
            return TravelDir.DIR_LEFT;
        }
        else if(rightPercent >= leftPercent && rightPercent >= upPercent && rightPercent >= downPercent)
        {
            return TravelDir.DIR_RIGHT;
        }
        else if(upPercent >= leftPercent && upPercent >= rightPercent && upPercent >= downPercent)
        {
            return TravelDir.DIR_UP;
        }
        else
        {
            return TravelDir.DIR_DOWN;
        }
    }

    /**
     * True once the step count reaches totalPaths; a budget of zero or less is complete before any
     * step.
     */
    public boolean PathingCompleted()
    {
        if(traveledPathsCount >= totalPaths)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
}
