/*
 * Parses the void.cfg asset once, at construction, into a name-to-value string map. The getters
 * look names up, and when a name is missing they log a warning and return null.
 * GetConfigOptionAsColor also parses the value into a Color.
 */
package com.talvebex.voidengine;

import com.talvebex.voidengine.core_systems.LogSystem;
import com.talvebex.voidengine.utility.Color;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class VoidEngineConfiguration {
	HashMap<String, String> configMap = new HashMap<String, String>();
	VoidEngineConfiguration()
	{
		try {
			InputStream is = VoidEngineCore.GetVoidCore().GetSerializationModule().DeserializeAsset("void.cfg");
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			String line, configName, configValue;
			// parse name = value lines, skipping comments and blank lines
			while ((line = reader.readLine()) != null)
			{
				// A line counts as a comment only when it begins with //; lines holding only
				// whitespace are skipped.
				if(!(line.startsWith("//") || line.trim().equals("")))
				{
					// Example: 'TargetPlatform = Android' splits into name TargetPlatform and
					// value Android after trimming.
					String[] lineComponent = line.split("=");
					configName = lineComponent[0].trim();
					configValue = lineComponent[1].trim();
					configMap.put(configName, configValue);
				}
			}
			reader.close();
		} catch (IOException e) {
			
		}
	}
	
	public  String GetConfigOption(String name)
	{
		String strConfig = configMap.get(name);
		if (strConfig == null)
		{
			VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Warning, "VoidEngineConfiguration", "Missing Void Engine configuration: " + name);
			strConfig = null;
		}
		return strConfig;
	}
	
	public Color GetConfigOptionAsColor(String name)
	{
		String strConfig = configMap.get(name);
		Color color;
		if (strConfig == null)
		{
			VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Warning, "VoidEngineConfiguration", "Missing Void Engine configuration: " + name);
			color = null;
		}
		else
		{
			// Example: '1, 0.5, 0, 1' loses its spaces and splits on commas, and its first four
			// numbers go to Color in order.
			String[] strColor = strConfig.replaceAll(" ", "").split(",");
			color = new Color(Float.parseFloat(strColor[0]), Float.parseFloat(strColor[1]), Float.parseFloat(strColor[2]), Float.parseFloat(strColor[3]));
		}
		return color;
	}
}
