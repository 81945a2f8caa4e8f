/*
 * Holds a leading tile's entity name, scene layer, separation bounds and thickness.
 */
package brivedor;

class LeadingTileReference 
{
	public String TileEntityName;
	public String SceneLayerName;
	public int SeperationBoundX;
	public int SeperationBoundY;
	public int SeperationThicknessX;
	public int SeperationThicknessY;
}
