/*
 * Holds one avoided tile's entity name, scene layer and avoidance bounds.
 */
package brivedor;

class AvoidTileReference 
{
	public String TileEntityName;
	public String SceneLayerName;
	public int AvoidanceBoundX;
	public int AvoidanceBoundY;
}
