package com.talvebex.voidengine.core_modules;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.core_systems.LogSystem;
import com.talvebex.voidengine.core_systems.LogSystem.Channel;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The <code>SerializationModule</code> is used to save data to an output stream.
 *
 */
public class SerializationModule 
{
	/**
	 * Stays empty when external storage is not mounted at construction, so paths then start at the
	 * filesystem root separator.
	 */
	String externalFilepath = "";
	
	/**
	 * Initialize the <code>SerializationModule</code> object by getting external data path if available.
	 */
	public SerializationModule()
	{
		
        boolean mExternalStorageAvailable = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        
        if(mExternalStorageAvailable)
        {
        	externalFilepath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
	}
	
	/**
	 * Get a <code>DataOutputStream</code> to write to a file.
	 * 
	 * @param path file path to the file to save, can be relative or absolute.
	 * @param filename name of the file.
	 * @return <code>DataOutputStream</code> the output stream to save to.
	 */
	public DataOutputStream Serialize(String path, String filename)
	{
		DataOutputStream dataOutStream = null;
		
		if(LogSystem.Enabled) VoidEngineCore.GetVoidCore().GetLogSystem().Log(Channel.Info, "SerializationModule", "Serializing: " + externalFilepath + File.separator + path + File.separator + filename);
		
		// Parent folders are created first so FileOutputStream can open the file; a failed mkdirs
		// is not checked and shows up as the IOException below.
		File folders = new File(externalFilepath + File.separator + path);
		
		if(!folders.exists())
		{
			folders.mkdirs();
		}
        
		//Get a data output stream from the given parameter and write to it.
		try 
		{
			File binFile = new File(externalFilepath + File.separator + path + File.separator + filename);
			
			// The caller owns the returned stream and must close it; null is returned when the
			// file cannot be opened.
			dataOutStream = new DataOutputStream( new BufferedOutputStream( new FileOutputStream(binFile) ) );
		} 
		catch (IOException ioe) 
		{
			VoidEngineCore.GetVoidCore().GetLogSystem().Log(Channel.Error, "SerializationModule", "IO Error when serializing: " + ioe.getMessage());
			dataOutStream = null;
		}
		
		return dataOutStream;
	}
	
	/**
	 * States whether the defined path exists 
	 * @param 	path		The path to check
	 * @return 	boolean		if the path exists.
	 */
	public boolean PathExists(String path)
	{
		File file = new File(externalFilepath + File.separator + path);
		
		return file.exists();
	}
	
	/**
	 * Creates the path.
	 * @param 	path	The path to create.
	 * @return 	boolean	if the path was created.
	 */
	public boolean CreatePath(String path)
	{
		// Unlike PathExists, the path is used as given, not under the external storage directory;
		// mkdirs returns false if the path already exists.
		File pathFile = new File(path);
		
		return pathFile.mkdirs();
	}
	
	/**
	 * Loads a binary file from external memory. <b> Must have read access
	 * @param filePath Path to file. can be relative or absolute. You must include the file name./
	 * @return <code>DataInputStream</code> the data input stream
	 */
	public DataInputStream Deserialize(String filePath) 
	{
		if(LogSystem.Enabled) VoidEngineCore.GetVoidCore().GetLogSystem().Log(Channel.Info, "SerializationModule", "Deserializing: " + externalFilepath + File.separator + filePath);
		
		DataInputStream dataInputStream = null;
		
		// Storage state is checked again at call time; when not mounted, null is returned without
		// logging an error.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) 
		{
			File binFile = new File(externalFilepath + File.separator + filePath);
			try 
			{
				dataInputStream = new DataInputStream(new BufferedInputStream(new FileInputStream(binFile)));
			} 
			catch (IOException ioe) 
			{
				VoidEngineCore.GetVoidCore().GetLogSystem().Log(Channel.Error, "SerializationModule", "IO Error when deserializing: " + ioe.getMessage());
			}
		} 
		return dataInputStream;
	}
	
	/**
	 * Reads from the application's packaged assets, not external storage; the caller must close
	 * the stream, and a missing asset throws IOException.
	 */
	public InputStream DeserializeAsset(String filePath) throws IOException
	{
		Context context = VoidEngineCore.GetVoidCore().GetActivity();
		AssetManager asstM = context.getAssets();
		return asstM.open(filePath);
	}
}
