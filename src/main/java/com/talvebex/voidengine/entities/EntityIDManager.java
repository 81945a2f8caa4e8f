/*
 * Hands out integer entity IDs by stepping forward from the last issued ID and skipping any still
 * in the map. Entries hold weak references, so the map does not keep entities alive. FreeID,
 * called from Entity.finalize, removes an entry so that ID can be issued again.
 */
package com.talvebex.voidengine.entities;

import android.util.SparseArray;

import java.lang.ref.WeakReference;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.core_systems.LogSystem;

class EntityIDManager
{
	private int idSearcher;
	private final SparseArray<WeakReference<Entity>> uniqueIDManager;

	public EntityIDManager()
	{
		idSearcher = -1;
		uniqueIDManager = new SparseArray<WeakReference<Entity>>();
	}

	public int GenerateUniqueID(Entity entity)
	{
		idSearcher++;
		while (uniqueIDManager.get(idSearcher) != null)
			idSearcher++;

		if (idSearcher == Integer.MAX_VALUE)
		{
			idSearcher = 0;
			VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Error, "2147483647 entities have have been created, unique ID generation will be slow now!");
		}

		uniqueIDManager.put(idSearcher, new WeakReference<Entity>(entity));

		return idSearcher;
	}

	public void FreeID(Entity entity)
	{
		uniqueIDManager.remove(entity.ID);
	}
}
