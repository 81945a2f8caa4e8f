/*
 * Maps five command names to integer ids and turns commands listed in a Lua script into events.
 * InvokeCommandFromScript reads the script's VoidShell.Commands array and builds a name-to-value
 * argument map for each entry. It sends a VoidShellCmdInvoked event with the command's id through
 * the core EventSystem, then calls the script's VoidShell.Reset function.
 */
package com.talvebex.voidengine;

import com.talvebex.voidengine.core_systems.LogSystem;
import com.talvebex.voidengine.core_systems.event_system.EventSystem;
import com.talvebex.voidengine.core_systems.event_system.VoidShellCmdInvoked;
import com.talvebex.voidengine.utility.Macro;

import java.util.HashMap;

import org.luaj.vm2.LuaValue;

public class VoidShell {
	public static final int VSCMD_STARTGAME = 0;
	public static final int VSCMD_PLAYSOUND = 1;
	public static final int VSCMD_PLAYMUSIC = 2;
	public static final int VSCMD_PLAYERSPEED = 3;
	public static final int VSCMD_GIVE = 4;
	/**
	 * Filled once in the constructor; the ids are the VSCMD_ constants.
	 */
	private HashMap<String, Integer> commandIdMap;
	public VoidShell()
	{
		commandIdMap = new HashMap<String, Integer>();
		commandIdMap.put("StartGame", VSCMD_STARTGAME);
		commandIdMap.put("PlaySound", VSCMD_PLAYSOUND);
		commandIdMap.put("PlayMusic", VSCMD_PLAYMUSIC);
		commandIdMap.put("PlayerSpeed", VSCMD_PLAYERSPEED);
		commandIdMap.put("Give", VSCMD_GIVE);
		if (LogSystem.Enabled)
		VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "VoidShell initialized");
	}
	
	public void InvokeCommand(Macro statement)
	{
		
	}
	
	public void InvokeCommandFromScript(LuaValue luaScript)
	{
		LogSystem logSystem = VoidEngineCore.GetVoidCore().GetLogSystem();
		if(luaScript.get("VoidShell").isnil())
		{
			logSystem.Log(LogSystem.Channel.Info, "VoidShell", "No void shell module found in lua script.");
			return;
		}
		LuaValue voidShellModule = luaScript.get("VoidShell");
		LuaValue commandsTable = voidShellModule.get("Commands");
		
		// An empty Commands array returns here, so Reset is not called.
		if(commandsTable.getn().toint() == 0)
		{
			logSystem.Log(LogSystem.Channel.Info, "VoidShell", "No void shell commands where issued to the void shell module in lua script.");
			return;
		}
		
		int numCommands = commandsTable.getn().toint();
		for(int i = 0; i < numCommands; i++)
		{
			// Each entry is expected to carry CommandName and an Args array of Name/Value tables.
			LuaValue command = commandsTable.get(i+1);
			String commandName = command.get("CommandName").tojstring();
			HashMap<String, String> argsMap = GetArgs(command.get("Args"));
			// A name not registered in the constructor makes get return null, and unboxing it
			// throws NullPointerException.
			int commandId = commandIdMap.get(commandName);
			VoidShellCmdInvoked event = new VoidShellCmdInvoked(commandId, argsMap);
			EventSystem eventSystem = VoidEngineCore.GetVoidCore().GetEventSystem();
			eventSystem.Notify(event);
			logSystem.Log(LogSystem.Channel.Info, "VoidShell", "Lua VoidShell command " + commandName + " invoked");
		}
		// Reset runs once, after every command has been dispatched.
		voidShellModule.get("Reset").call();
	}
	
	private HashMap<String, String> GetArgs(LuaValue strArgumentTable)
	{
		int argCount = strArgumentTable.getn().toint();
		//initialize map and structures for parsing arguments
		HashMap<String, String> argsMap = new HashMap<String, String>();
		//resolve hash map from string arguments
		for(int i = 0; i < argCount; i++)
		{
			LuaValue arg = strArgumentTable.get(i+1);
			String argName = arg.get("Name").tojstring();
			String argValue = arg.get("Value").tojstring();
			// If two args share a Name, the later one replaces the earlier.
			argsMap.put(argName, argValue);
		}
		return argsMap;
	}
	
	/**
	 * Get the command id from the command name
	 * @param commandName
	 * @return
	 */
	public int GetCmdIDFromCmdName(String commandName)
	{
		// Unknown names throw NullPointerException when the null result is unboxed to int.
		return commandIdMap.get(commandName);
	}
}
