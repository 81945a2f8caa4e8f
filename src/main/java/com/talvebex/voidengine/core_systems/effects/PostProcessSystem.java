/*
 * Owns the screen-tint overlay and draws it for one frame each time it is queued. QueueScreenTint
 * dereferences tintScreen, so CreateEffects must run first. In a frame, QueueScreenTint sets the
 * color and the flag, Update moves the quad to the camera, and Draw submits it, flushes the run
 * and clears the flag.
 */
package com.talvebex.voidengine.core_systems.effects;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.core_modules.RenderModule;
import com.talvebex.voidengine.core_systems.LogSystem;
import com.talvebex.voidengine.utility.Color;

public class PostProcessSystem
{
    // Effects

    private ColorScreenQuadEntity tintScreen;

    // control variables
    private boolean drawScreenTint;

    // Construction
    private boolean effectsCreated = false;

    public PostProcessSystem()
    {
        if (LogSystem.Enabled)
            VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "Post Process System initialized.");
    }

    public boolean IsEffectsCreated()
    {
        return effectsCreated;
    }

    public void CreateEffects()
    {
        tintScreen = new ColorScreenQuadEntity();

        effectsCreated = true;

        if (LogSystem.Enabled)
            VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "PostProcessSystem", "Effects initialized.");
    }

    public void Update()
    {
        if (drawScreenTint)
            tintScreen.OnUpdate();
    }

    public void QueueScreenTint(Color color)
    {
        tintScreen.SetColor(color);
        drawScreenTint = true;
    }

    public void Draw()
    {
        RenderModule rm = VoidEngineCore.GetVoidCore().GetRenderModule();

        if (drawScreenTint)
        {
            if (drawScreenTint)
            {
                rm.DrawRun(tintScreen);
                // Clearing the flag here makes the tint last a single frame, so a caller has to
                // queue it again every frame to keep it on screen.
                drawScreenTint = false;
            }

            rm.FlushRun();
        }
    }
}
