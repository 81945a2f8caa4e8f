/*
 * Reads a shader asset made of sections headed ProgramName, VertexShader and FragmentShader, each
 * closed by a line that is exactly ";;", into a program name and two shader source strings. Lines
 * starting with "//" and blank lines are skipped both inside and outside the sections.
 */
package com.talvebex.voidengine.runtime_resource_manager;

import android.content.Context;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.core_systems.LogSystem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class GLSLData {
	private String programName;
	private String vertexShaderSource;
	private String fragmentShaderSource;
	public GLSLData(String filename) {
		try{
			Context context = VoidEngineCore.GetVoidCore().GetActivity();
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(filename)));
			String line;
			while((line=reader.readLine())!=null) {
				if(line.startsWith("//")){
					continue;
				}
				if(line.trim().equals("")){
					continue;
				}
				if(line.trim().equals("ProgramName")){
					// Each kept line overwrites the name, so the last one before ";;" wins.
					while((line = reader.readLine()).compareTo(";;")!=0) {
						if(line.startsWith("//")) {
							continue;
						}
						if(line.trim().equals("")) {
							continue;
						}
						programName=line;
					}
				}
				if(line.trim().equals("VertexShader")){
					vertexShaderSource="";
					while((line = reader.readLine()).compareTo(";;")!=0) {
						// Only comments that start at column zero are dropped; indented "//" lines
						// stay in the source.
						if(line.startsWith("//")) {
							continue;
						}
						if(line.trim().equals("")) {
							continue;
						}
						// Each kept line is re-joined with a newline, so the GLSL keeps its line
						// structure.
						vertexShaderSource += line;
						vertexShaderSource += "\n";
					}
				}
				if(line.trim().equals("FragmentShader")){
					fragmentShaderSource="";
					while((line = reader.readLine()).compareTo(";;")!=0) {
						if(line.startsWith("//")) {
							continue;
						}
						if(line.trim().equals("")) {
							continue;
						}
						fragmentShaderSource += line;
						fragmentShaderSource += "\n";
					}
				}
			}
			reader.close();
		} catch (IOException x) {
			// On a read error the error is logged, and any field not yet set stays null.
			VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Error, 
					"IO Error when reading shader file '"+filename+"': "+x.getMessage());
		}
	}
	public String GetProgramName() { return programName; }
	public String GetFragmentShaderSource() { return fragmentShaderSource; }
	public String GetVertexShaderSource() { return vertexShaderSource; }
}
