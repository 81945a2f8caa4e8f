/*
 * Holds a forbidden tile's entity name, scene layer and forbid extents.
 */
package brivedor;

class ForbiddenTileReference
{
	public String TileEntityName;
	public String SceneLayerName;
	public int ForbidBoundsX;
	public int ForbidBoundsY;
}
