package brivedor;

/**
 * 
 * @description Travel directions on the grid.
 * 
 *
 */
enum TravelDir {
	/**
	 * DIR_NONE stands for no travel direction.
	 */
	DIR_RIGHT, DIR_LEFT, DIR_UP, DIR_DOWN, DIR_NONE;
}
