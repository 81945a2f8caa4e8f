/*
 * Records one matched grid cell with its entity, indices and layer; equals and hashCode make
 * HashSet add and removeAll treat equal cells as one.
 */
package brivedor;

import com.talvebex.voidengine.entities.Entity;

class GatheredTile
{
	public Entity GridEntity;
	public int GridIndexX;
	public int GridIndexY;
	public String SceneLayerName;
	
	@Override
	public boolean equals(Object o)
	{
		GatheredTile rhs = (GatheredTile)o;

		return rhs.GridEntity == this.GridEntity && rhs.SceneLayerName.equals(this.SceneLayerName)
				&& rhs.GridIndexX == this.GridIndexX && rhs.GridIndexY == this.GridIndexY;
	}
	
	String indexChars;
	
	@Override
	public int hashCode()
	{
		int hashcode = 0;
		if(GridEntity != null)
		{
			hashcode += GridEntity.hashCode();
		}
		
		hashcode += SceneLayerName.hashCode();
		hashcode += SceneLayerName.hashCode();
		
		// Joins the 1-based indices as decimal text, e.g. X 2 and Y 10 give 311.
		String str = new StringBuilder().append(GridIndexX + 1).append("" + (GridIndexY + 1)).toString();
		hashcode += Integer.valueOf(str);
		
		return hashcode;
	}
}
