/*
 * Loads GameplayConfig.lua at construction, gives each key of its TagTable a one-bit short flag,
 * and builds the Scene from the same script. CreateGameStateMachine then uses reflection to create
 * the craft systems named in GameplayScripts and the states named in GSMStates. It runs each
 * system's OnInit and sets an optional initial state. Each StepGame call iterates the state
 * machine, updates the scene and every craft system, processes cinema, updates tree objects and
 * draws.
 */
package com.talvebex.voidengine;

import com.talvebex.voidengine.collections.ArrayMap;
import com.talvebex.voidengine.core_systems.CraftGameplaySystem;
import com.talvebex.voidengine.core_systems.LogSystem;
import com.talvebex.voidengine.core_systems.State;
import com.talvebex.voidengine.core_systems.StateMachine;
import com.talvebex.voidengine.gameplay.Scene;

import java.util.HashMap;

import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;

/**
 * This system is the core gameplay system. It facilitates the want for game state machines and managing runtime scenes
 * 
 */
public final class GameplaySystem {
	/**
	 * Set only at the end of a CreateGameStateMachine run that threw no reflection exception.
	 * VoidEngineCore checks it each frame to decide whether to call CreateGameStateMachine.
	 */
	private boolean gameStateMachineCreated;
	private StateMachine gameStateMachine;
	private Scene sceneSystem;
	private ArrayMap<String, CraftGameplaySystem> craftGameplaySystemMap;
	private HashMap<String, Short> tagFlagMap;
	private LuaValue gameplayConfigScript;
	
	
	public GameplaySystem()
	{
		gameStateMachine = new StateMachine("GSM");
		craftGameplaySystemMap = new ArrayMap<String, CraftGameplaySystem>();
		tagFlagMap = new HashMap<String, Short>();
		// Runs through the core singleton's LuaScriptModule, so that module must already exist
		// when this constructor runs, as it does in VoidEngineCore.Init.
		gameplayConfigScript = VoidEngineCore.GetVoidCore().GetLuaScriptModule().RunScript("GameplayConfig.lua");
		LuaValue tagTable = gameplayConfigScript.get("TagTable");
		Varargs n;
		LuaValue k = LuaValue.NIL;
		int i = 0;
		// each tag in the table gets its own bit flag
		while ( true ) {
			// next(NIL) yields the first key, and next on the last key yields a nil key, which
			// ends the loop. Only keys are used; the values are ignored.
			n = tagTable.next(k);
			if ( (k = n.arg1()).isnil() )
				break;
			// Example: the third key visited gets 1 << 2 = 4; the sixteenth gets 1 << 15, whose
			// short form is the sign bit, -32768.
			short tagflag = (short)(1 << i);
			String tagName = k.tojstring();
			tagFlagMap.put(tagName, tagflag);
			i++;
		}
		
		sceneSystem = new Scene(gameplayConfigScript);
		if (LogSystem.Enabled)
		VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "Gameplay system initialized");
	}
	
	public void CreateGameStateMachine()
	{
		if (LogSystem.Enabled)
		VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "Creating game state machine...");
		
		try {
			// create game systems found in config
			LuaValue craftSystemTable = gameplayConfigScript.get("GameplayScripts");
			int numCraftSystems = craftSystemTable.getn().toint();
			int i = 0;
			for(i = 0; i < numCraftSystems; i++)
			{
				// Lua arrays are 1-based, hence i+1; each entry is a fully qualified class name.
				String craftSystemName = craftSystemTable.get(i+1).tojstring();
				if (LogSystem.Enabled)
				VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "GameplaySystem", "Loading Craft System: " + craftSystemName);
				Class<CraftGameplaySystem> c = (Class<CraftGameplaySystem>) Class.forName(craftSystemName);
				CraftGameplaySystem craftGameplaySystem = c.newInstance();
				// Keeps the text after the last dot, so com.x.FooSystem becomes FooSystem. A name
				// with no dot is kept whole because lastIndexOf gives -1.
				craftGameplaySystem.SetSystemName(craftSystemName.subSequence(craftSystemName.lastIndexOf(".")+1, craftSystemName.length()).toString());
				craftGameplaySystemMap.Put(craftGameplaySystem.GetSystemName(), craftGameplaySystem);
			}
			// OnInit runs in a second loop, so every listed system is already in the map before
			// any OnInit is called.
			int numCraftGameplaySystems = craftGameplaySystemMap.Size();
			for(i= 0; i < numCraftGameplaySystems; i++)
				craftGameplaySystemMap.GetFromList(i).OnInit();
			// create gsm states found in config
			LuaValue stateTable = gameplayConfigScript.get("GSMStates");
			int numGSMStates = stateTable.getn().toint();
			for(i = 0; i < numGSMStates; i++)
			{
				String gsmStateName = stateTable.get(i+1).tojstring();
				if (LogSystem.Enabled)
				VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "GameplaySystem", "Loading State: " + gsmStateName);
				State gsmState = (State) Class.forName(gsmStateName).newInstance();
				gsmState.SetName(gsmStateName.subSequence(gsmStateName.lastIndexOf(".")+1, gsmStateName.length()).toString());
				gameStateMachine.AddState(gsmState);
			}
			// set initial game state machine's state
			LuaValue luaInitialGSMState = gameplayConfigScript.get("InitialGSMState");
			if(!luaInitialGSMState.isnil())
			{
				String initialGSMState = luaInitialGSMState.tojstring();
				gameStateMachine.SetInitialState(initialGSMState);
			}
				
			gameStateMachineCreated = true;
			if (LogSystem.Enabled)
			VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "GameplaySystem", "Game state machine created.");	
				
		} catch (IllegalAccessException e) {
			// Any of these reflection failures skips the rest of the method, leaving
			// gameStateMachineCreated false.
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public void Serialize()
	{
		
	}
	
	public void Deserialize()
	{
		
	}
	
	/**
	 * Performs updating and drawing of all core and craft gameplay sub systems and sub systems that manipulate the game state machine
	 */
	public void StepGame()
	{
		// advance the game state machine
		gameStateMachine.Iterate();
				
		sceneSystem.Update();
		
		int numCraftGameplaySystems = craftGameplaySystemMap.Size();
		for(int i= 0; i < numCraftGameplaySystems; i++)
			craftGameplaySystemMap.GetFromList(i).OnUpdate();
		
		// Cinema processing sits between the craft updates and the tree-object update; Draw is the
		// last call of the step.
		VoidEngineCore.GetVoidCore().GetCinemaSystem().Process();
		sceneSystem.UpdateTreeObjects();
		sceneSystem.Draw();	
	}
	
	/**
	 * Returns Scene system which is the runtime runner of the loaded Scene
	 * @return
	 */
	public Scene  GetSceneSystem()
	{
		return sceneSystem;
	}
	/**
	 * Returns true once the game state machine has been successfully created by CreateGameStateMachine
	 * @return
	 */
	public boolean IsGameStateMachineCreated()
	{
		return gameStateMachineCreated;
	}
	
	public StateMachine GetGSM()
	{
		return gameStateMachine;
	}
	
	public short GetTagFlag(String tagname)
	{
		// An unknown tag name makes get return null, and unboxing that null to short throws
		// NullPointerException.
		return tagFlagMap.get(tagname);
	}
	
	public CraftGameplaySystem GetCraftGameplaySystem(String systemName)
	{
		return craftGameplaySystemMap.GetFromMap(systemName);
	}
	
	public LuaValue GetGameplayConfigScript()
	{
		return gameplayConfigScript;
	}
}
