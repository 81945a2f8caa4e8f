/*
 * Names a foundation tile entity and the scene layer holding it.
 */
package brivedor;

class FoundationTileReference
{
	public String TileEntityName;
	public String SceneLayerName;
}
