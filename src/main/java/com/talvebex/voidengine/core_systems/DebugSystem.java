package com.talvebex.voidengine.core_systems;

import com.talvebex.voidengine.GameplaySystem;
import com.talvebex.voidengine.VoidEngineConfiguration;
import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.collections.VoidString;
import com.talvebex.voidengine.core_modules.RenderModule;
import com.talvebex.voidengine.core_systems.user_interface_system.MenuState;
import com.talvebex.voidengine.core_systems.user_interface_system.TextElement;
import com.talvebex.voidengine.core_systems.user_interface_system.UIElementGroup;
import com.talvebex.voidengine.core_systems.user_interface_system.UserInterfaceSystem;
import com.talvebex.voidengine.entities.AxisEntity;
import com.talvebex.voidengine.gameplay.Scene;
import com.talvebex.voidengine.utility.Color;
import com.talvebex.voidengine.utility.SQT;
import com.talvebex.voidengine.utility.SessionTimer;
import com.talvebex.voidengine.utility.Timer;

import java.util.HashMap;

/**
 * The debug system is used for drawing debug graphical aids in a scene. It is mainly meant for debugging.
 * Each of the drawing debug facilities created will increase draw calls, so it is best to keep these debug
 * objects needed versus desired.
 * <p>
 * By keeping the debug visuals off, one can maximize memory and speed.
 */
public class DebugSystem {

    /**
     * Draw the world's origin point.
     */
    private boolean drawWorldOrigin;

    /**
     * Draw the collision world.
     */
    private boolean drawCollisionWorld;

    /**
     * Draw the spatial-partitioning tree of current scene.
     */
    private boolean drawSpatialPartitioningTree;

    /**
     * Draw the number of frames per second (FPS).
     */
    private boolean drawFPS;

    /**
     * A new axis entity to show where the world's origin is in the scene. It is only created if the app
     * has requested that the world orign be drawn.
     */
    private AxisEntity axisEntity;

    /**
     * A string will be created for drawing the FPS with.
     */
    private VoidString strFPS;

    /**
     * The number of frames last iterated over.
     */
    private int numFrames;

    /**
     * A timer used for calculating when a certain period of time expires.
     */
    private SessionTimer debugTimer;

    /**
     * The debug's UI system.
     */
    private UserInterfaceSystem debugUI;

    /**
     * Contains all execution time profilers for the running game.
     */
    private HashMap<String, ExecutionTimeProfiler> executionTimeProfilerMap;

    /**
     * The internal timer used for keeping track of all measurments.
     */
    private Timer executionTimer;

    /**
     * The config options must exist. A missing option would make equalsIgnoreCase run on null, and
     * anything other than "true" (in any case) turns the feature off.
     */
    public DebugSystem() {
        // initialization
        executionTimeProfilerMap = new HashMap<String, ExecutionTimeProfiler>();
        executionTimer = new Timer();

        // settings from the engine configuration
        VoidEngineConfiguration vecnf = VoidEngineCore.GetVoidCore().GetConfiguration();
        drawWorldOrigin = vecnf.GetConfigOption("DrawWorldOrigin").equalsIgnoreCase("true");
        drawCollisionWorld = vecnf.GetConfigOption("DrawCollisionWorld").equalsIgnoreCase("true");
        drawSpatialPartitioningTree = vecnf.GetConfigOption("DrawSpatialPartitioningTree").equalsIgnoreCase("true");
        drawFPS = vecnf.GetConfigOption("DrawFPS").equalsIgnoreCase("true");

        if (drawFPS) {
            // to avoid creating a new string every update call
            // create it only once here, append to it as need be
            strFPS = new VoidString();
            strFPS.Append("FPS:");
        }

        numFrames = 0;
        // The timer is set to a one second window, so the frame count reported in ProcessFPS
        // equals frames per second.
        debugTimer = new SessionTimer(1.0f);
        debugTimer.Go();

        if(LogSystem.Enabled){
            VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "Debug system initialized");
        }
    }

    public boolean IsDrawingDebugUI() {
        return (drawFPS);
    }

    public void Update(GameplaySystem gameplaySystem) {

        // first create the systems necessary
        if (axisEntity == null && drawWorldOrigin) {
            axisEntity = new AxisEntity();
        }

        if (drawWorldOrigin) {
            axisEntity.OnUpdate();
        }

        if (drawFPS) {
            // The debug UI is created lazily on the first update, so ProcessFPS always finds the
            // StatusGroup text element.
            if (debugUI == null) {
                CreateDebugUI();
            }

            // update the framerate
            if (drawFPS) {
                ProcessFPS();
            }
        }
    }

    public void Draw() {

        // Every debug visual is drawn with depth testing off, so overlays stay visible through
        // scene geometry. The UI is only processed while a camera is active.
        if (drawSpatialPartitioningTree || drawWorldOrigin || drawCollisionWorld || drawFPS) {
            RenderModule rm = VoidEngineCore.GetVoidCore().GetRenderModule();
            rm.EnableZBuffer(false);

            if (drawSpatialPartitioningTree) {
                Scene scene = VoidEngineCore.GetVoidCore().GetGameplaySystem().GetSceneSystem();
                scene.DrawSpatialPartitioningTree();
            }

            if (drawWorldOrigin) {
                rm.DrawRun(axisEntity);
            }

            if (drawCollisionWorld) {
                VoidEngineCore.GetVoidCore().GetCollisionSystem().DrawDebugWorld();
            }

            Camera activeCamera = VoidEngineCore.GetVoidCore().GetCameraSystem().GetActiveCamera();
            if (IsDrawingDebugUI() && debugUI != null && activeCamera != null) {
                debugUI.Process();
            }

            rm.FlushRun();
            rm.EnableZBuffer(true);
        }
    }

    /**
     * Enables or disables drawing of the world's origin.
     */
    public void EnableWorldOrigin(boolean doDraw) {
        drawWorldOrigin = doDraw;
    }

    /**
     * Creates the debug's UI to be drawn.
     */
    private void CreateDebugUI() {
        debugUI = new UserInterfaceSystem("DebugUI");
        MenuState debugMenu = debugUI.CreateMenu("DebugUI");

        // The Status group encapsulates the frames per second (fps) display
        debugMenu.AddGroup("StatusGroup", new SQT());
        SQT sqt = SQT.FromTranslate(-200, 160, 0);
        debugMenu.AddTextElement("StatusGroup", sqt, "FPS: ", "Fonts/Optimus.lua", 1, Color.WHITE);

        debugUI.Activate();
    }

    /**
     * keeps track of the frames per second (fps)
     */
    private void ProcessFPS() {

        numFrames++;
        if (debugTimer.IsDurationMet()) {
            // Text element 0 is the FPS label added in CreateDebugUI.
            UIElementGroup statusUIGroup = debugUI.GetShowingMenu().GetElementGroup("StatusGroup");
            TextElement gsmTextElem = statusUIGroup.GetTextElement(0);

            // The buffer is cleared and then the prefix is written by character instead of making
            // a new string, which avoids an allocation each second. After 60 frames in the window,
            // for example, the text reads "FPS:60".
            strFPS.Clear();
            strFPS.SetCharAt(0, 'F');
            strFPS.SetCharAt(1, 'P');
            strFPS.SetCharAt(2, 'S');
            strFPS.SetCharAt(3, ':');
            strFPS.Append(numFrames);

            gsmTextElem.SetText(strFPS);

            debugTimer.Reset();
            debugTimer.Go();
            numFrames = 0;
        }
        // Ticks after the check, so the one second window is measured across calls to this method.
        debugTimer.Tick();
    }

    /**
     * Starting a name again overwrites its start stamp. Nested or overlapping runs under the same
     * name are not kept apart.
     */
    public void StartExecutionTimeProfiler(String name) {
        ExecutionTimeProfiler etp;
        if (executionTimeProfilerMap.containsKey(name)) {
            etp = executionTimeProfilerMap.get(name);
        } else {
            etp = new ExecutionTimeProfiler(name);
            executionTimeProfilerMap.put(name, etp);
        }

        executionTimer.Tick(); // update the timer
        etp.StartTimeStamp = executionTimer.GetTotalTimeInSeconds();
    }

    public void EndExecutionTimeProfiler(String name) {

        if (executionTimeProfilerMap.containsKey(name)) {
            ExecutionTimeProfiler etp = executionTimeProfilerMap.get(name);

            executionTimer.Tick(); // update the timer
            etp.EndTimeStamp = executionTimer.GetTotalTimeInSeconds();

            // Gives the elapsed seconds between the latest Start and this End. For example, stamps
            // of 2.50 and 2.75 give 0.25.
            float executionTime = etp.EndTimeStamp - etp.StartTimeStamp;
            VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Debug, "DebugSystem", "Execution time of " + etp.Name + ": " + executionTime + " seconds.");
        } else {
            VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Error, "DebugSystem", "Attempted to end a execution time profiler's measurment, but it never was started.");
        }
    }
}
