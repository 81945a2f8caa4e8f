/*
 * Runs Lua scripts stored under the assets directory, each in its own newly created standard
 * globals table, and hands that table back so callers can read what the script defined. RunScript
 * executes the file on every call. RunCacheScript keeps the resulting table per path in
 * cachedScripts and returns that same table on later calls. Both log the error and return null
 * when running throws a RuntimeException. StringTableToStringJArray turns a Lua sequence into a
 * Java String array.
 */
package com.talvebex.voidengine.core_modules;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.core_systems.LogSystem;
import com.talvebex.voidengine.entities.Entity;

import java.util.HashMap;

import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.jse.JsePlatform;

public class LuaScriptModule
{
    /**
     * Keyed by the path given to RunCacheScript; holds the globals table each script ran in, so
     * changes callers make to that table stay visible on later calls.
     */
    private HashMap<String, LuaValue> cachedScripts;

    public LuaScriptModule()
    {
        cachedScripts = new HashMap<String, LuaValue>();

        if (LogSystem.Enabled)
            VoidEngineCore.GetVoidCore().GetLogSystem()
                .Log(LogSystem.Channel.Info, "LuaScriptModule",
                        "Lua script module initialized");
    }

    /**
     * Run a lua script file.
     * 
     * <pre>
     * 
     * @param pathname
     *            Lua script name
     * @return LuaValue
     * 
     *         </pre>
     */
    public LuaValue RunScript(String pathname)
    {
        LuaValue chunk;
        try
        {
            if (LogSystem.Enabled)
            {
                VoidEngineCore
                        .GetVoidCore()
                        .GetLogSystem()
                        .Log(LogSystem.Channel.Info, "LuaScriptModule",
                                "Running lua script '" + pathname + "'...");
            }

            // A new globals table per call means one script never sees another's variables.
            LuaValue _G = JsePlatform.standardGlobals();

            // dofile opens "assets/" plus the given path; a missing file or a Lua error comes out
            // as a RuntimeException, caught below.
            _G.get("dofile").call(LuaValue.valueOf("assets/" + pathname));

            if (LogSystem.Enabled)
            {
                VoidEngineCore
                        .GetVoidCore()
                        .GetLogSystem()
                        .Log(LogSystem.Channel.Info, "LuaScriptModule",
                                "Lua script file run successful.");
            }

            // The globals table is returned, not any value the script itself returns.
            chunk = _G;

        } catch (RuntimeException e)
        {
            VoidEngineCore
                    .GetVoidCore()
                    .GetLogSystem()
                    .Log(LogSystem.Channel.Error, "LuaScriptModule",
                            "Lua script run failed: " + e.getMessage());
            chunk = null;
        }

        return chunk;
    }

    /**
     * Run a lua script file, or return its cached globals if it was run before.
     * 
     * <pre>
     * 
     * @param pathname
     *            Lua script name
     * @return LuaValue
     * 
     *         </pre>
     */
    public LuaValue RunCacheScript(String pathname)
    {
        LuaValue chunk;
        try
        {
            LuaValue _G;

            if (cachedScripts.containsKey(pathname))
            {
                _G = cachedScripts.get(pathname);
            } else
            {
                if (LogSystem.Enabled)
                {
                    VoidEngineCore
                            .GetVoidCore()
                            .GetLogSystem()
                            .Log(LogSystem.Channel.Info, "LuaScriptModule",
                                    "Running lua script '" + pathname + "'...");
                }

                _G = JsePlatform.standardGlobals();

                _G.get("dofile").call(LuaValue.valueOf("assets/" + pathname));

                // Stored only after dofile succeeds, so a failed script is not cached and runs
                // again on the next call.
                cachedScripts.put(pathname, _G);

                if (LogSystem.Enabled)
                {
                    VoidEngineCore
                            .GetVoidCore()
                            .GetLogSystem()
                            .Log(LogSystem.Channel.Info, "LuaScriptModule",
                                    "Lua script file run successful.");
                }
            }

            chunk = _G;
        }
        catch (RuntimeException e)
        {
            VoidEngineCore
                    .GetVoidCore()
                    .GetLogSystem()
                    .Log(LogSystem.Channel.Error, "LuaScriptModule",
                            "Lua script run failed: " + e.getMessage());
            chunk = null;
        }

        return chunk;
    }

    public void InitEntityScript(Entity entity)
    {

    }

    /**
     * Converts a lua table into a java string array.
     * 
     * <pre>
     * 
     * @param stringTable
     * @return
     * 
     *         </pre>
     */
    public static String[] StringTableToStringJArray(LuaValue stringTable)
    {
        // getn gives the sequence length: a table with values at 1 and 2 gives 2, and an empty
        // table gives a zero-length array; tojstring turns a number such as 5 into "5".
        int numStrings = stringTable.getn().toint();
        String[] stringArray = new String[numStrings];

        for (int i = 0; i < numStrings; i++)
        {
            // This is to compensate for base 1 indexing of lua arrays.
            stringArray[i] = stringTable.get(i + 1).tojstring();
        }

        return stringArray;
    }
}
