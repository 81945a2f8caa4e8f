package com.talvebex.voidengine.runtime_resource_manager;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.core_systems.LogSystem;
import com.talvebex.voidengine.fileparsers.Dae;
import com.talvebex.voidengine.fileparsers.Vmh;
import com.talvebex.voidengine.fileparsers.VmhData;
import com.talvebex.voidengine.mesh.MeshSubset;
import com.talvebex.voidengine.mesh.VoidMesh;
import com.talvebex.voidengine.utility.FilePath;

import java.util.HashMap;

/**
 * Caches loaded meshes by path and keeps a reference count for each one.
 */
public class MeshManager
{
	HashMap<String, VoidMesh> meshRegistry;

	public MeshManager()
	{
		meshRegistry = new HashMap<String, VoidMesh>();

		if(LogSystem.Enabled)
            VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "Mesh manager initialized");
	}

	/**
	 * Returns the cached mesh when the path is already loaded, with its count raised; on any load
	 * error, null is returned.
	 */
	public VoidMesh AddMesh(String meshPathname)
	{
		VoidMesh newMesh = null;

		// check if a mesh with that name is already in the registry
		// if it is, increment the refcount
		if(meshRegistry.containsKey(meshPathname))
		{
			VoidMesh instancedMesh = meshRegistry.get(meshPathname);
			instancedMesh.IncrementRefCount();
            if(LogSystem.Enabled)
            {
                VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "MeshManager",
                        "Mesh '" + meshPathname + "' instanced. RefCount: " + instancedMesh.GetRefCount());
            }

			newMesh = meshRegistry.get(meshPathname);
		}
		else
		{
			// Attempt to load the mesh based on the file extension
			try
			{
				// get the extension of the mesh file, with its dot
				String meshExtension = FilePath.GetExtension(meshPathname);

				// Mesh found not already loaded. Load it based on the filetype
				if(".DAE".equals(meshExtension) || ".dae".equals(meshExtension))
				{
					VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, String.format("Loading mesh '%s' from dae", meshPathname));

					// create a new instance of a Dae class
					Dae collada = new Dae();
					collada.Parse(meshPathname);

					// No code builds a mesh from Collada data, so newMesh stays null here: the
					// increment below throws, which the catch turns into a null return.
				}
				else if(".VMH".equals(meshExtension) || ".vmh".equals(meshExtension))
				{
					VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "Mesh Manager", String.format("Loading mesh '%s' from vmh", meshPathname));

					// create a new instance of a VMH class
					Vmh vmh = new Vmh();
					VmhData vmhData = vmh.Parse(meshPathname);

					newMesh = new VoidMesh(meshPathname, meshPathname);
					for(MeshSubset subset : vmhData.GetSubsets())
						newMesh.AddSubset(subset);
				}
				else
				{
					newMesh = new VoidMesh(meshPathname, meshPathname);
				}

				// if this line is reached it is assumed the mesh file was found and loaded into a new mesh object
				newMesh.IncrementRefCount();

				// place the mesh into the registry
				meshRegistry.put(meshPathname, newMesh);

                if(LogSystem.Enabled)
                {
                    // output message
                    VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "Mesh Manager",
                            "Mesh '" + meshPathname + "' loaded. Refcount: " + newMesh.GetRefCount());
                }
			}
			catch(Exception e)
			{
                VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Error, "Mesh Manager",
                        String.format("Error adding mesh to mesh manager. %s. Error Message: %s ", meshPathname, e.getMessage()));

				// loading failed. return no mesh
				newMesh = null;
			}
		}

		return newMesh;
	}

	/**
	 * The mesh leaves the registry when its count reaches exactly 0; removal uses the RRM handle,
	 * which must match the path key used in AddMesh.
	 */
	public void Release(VoidMesh mesh)
	{
		// decrement mesh refcount
		mesh.DecrementRefCount();
        if(LogSystem.Enabled)
            VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "MeshManager",
                "Mesh resource refcount decremented. Refcount:  " + mesh.GetRefCount());

		// check to see if any more instances of this mesh exist
		if(mesh.GetRefCount() == 0)
		{
            if(LogSystem.Enabled)
            {
                // no more instances of this mesh. remove it from the registry
                VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "MeshManager",
                        "Refcount 0. Disposing mesh resource: " + mesh.GetRRMHandle());
            }

            meshRegistry.remove(mesh.GetRRMHandle());
		}
	}
}
