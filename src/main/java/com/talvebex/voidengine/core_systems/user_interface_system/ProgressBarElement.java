/*
 * A UI sprite element that shows a fraction by moving one edge of its quad toward the opposite
 * edge. Progress rewrites the current cel's vertex positions and each texture region's coordinates
 * in place, so the image is cut off rather than squeezed. The constructor picks the moving side
 * and starts the bar full.
 */
package com.talvebex.voidengine.core_systems.user_interface_system;

import com.talvebex.voidengine.math.MathHelper;
import com.talvebex.voidengine.mesh.VertexArray;
import com.talvebex.voidengine.sprite.Sprite;
import com.talvebex.voidengine.sprite.SpriteCel;
import com.talvebex.voidengine.utility.SQT;

public class ProgressBarElement extends UIElementEntity
{
	public static final int MOVESIDE_TOP = 0;
	public static final int MOVESIDE_RIGHT = 1;
	public static final int MOVESIDE_BOTTOM = 2;
	public static final int MOVESIDE_LEFT = 3;
	
	/**
	 * Holds one of the MOVESIDE constants; any other value matches no case in Progress, which then
	 * changes nothing.
	 */
	private int moveside;
	private int progress;
	
	public ProgressBarElement(MenuState menu, UIElementGroup parentUIGroup,
			String spriteMacro, int moveside, SQT uitransform)
	{
		super(menu, parentUIGroup);
		
		super.SetName("ProgressBarElement");

		UseSprite("ProgressBarSprite", spriteMacro);

		UITransform = uitransform;
		
		this.moveside = moveside;
		
		// Must come after UseSprite because Progress reads the sprite render component; a value of
		// 1 draws the full quad.
		Progress(1f);
	}
	
	public void Progress(float pertentageNormal)
	{
		pertentageNormal = MathHelper.Clamp(0f, 1f, pertentageNormal);
        
        Sprite progressBarSprite = (Sprite) GetRenderComponent();
        VertexArray vertexArray = progressBarSprite.GetCurrentCelVertexArray();
        // The indices used below show six vertices of three floats each, with x at 0, 3, ..., 15
        // and y at 1, 4, ..., 16. Texture coordinates use two floats per vertex.
        float[] positions = vertexArray.GetPositions();
        float width = progressBarSprite.GetWidth(), height = progressBarSprite.GetHeight();
        // Edges come from the sprite's full size, not the current mesh, so each call sets an
        // absolute fill instead of shrinking the previous one.
        float topCoords = height * 0.5f, bottomCoords = -height * 0.5f ,leftCoords = -width * 0.5f, rightCoords = width * 0.5f;
        float newU, newV;
        
        SpriteCel cel = progressBarSprite.GetCurrentCel();
        
        switch(moveside)
        {
        case MOVESIDE_TOP:
        	// Vertices 1, 2 and 5 form the top edge. At 0.25 with height 2, the edge moves from 1
        	// to -1 + 0.25 * 2 = -0.5.
        	float newTopCoords = MathHelper.LERP(bottomCoords, topCoords, pertentageNormal);
            positions[4] = newTopCoords;
            positions[7] = newTopCoords;
            positions[16] = newTopCoords;
            
            for(int i = 0; i < cel.TextureRegions.length; i++)
            {
	            // V runs from the bottom edge's V2 to V1, in step with the position, so the
	            // texture stays in place on screen.
	            newV = MathHelper.LERP(cel.TextureRegions[i].GetV2Coord(), cel.TextureRegions[i].GetV1Coord(), pertentageNormal);
	            float[] curTexCoords = vertexArray.GetTexCoords(i);
	            curTexCoords[3] = newV;
	            curTexCoords[5] = newV;
	            curTexCoords[11] = newV;
            }
        	break;
        	
        case MOVESIDE_RIGHT:
        	// Vertices 1, 4 and 5 form the right edge, and U grows from U1 by the same fraction.
        	float newRightCoords = MathHelper.LERP(leftCoords, rightCoords, pertentageNormal);
            positions[3] = newRightCoords;
            positions[12] = newRightCoords;
            positions[15] = newRightCoords;
            
            for(int i = 0; i < cel.TextureRegions.length; i++)
            {
	            newU = MathHelper.LERP(cel.TextureRegions[i].GetU1Coord(), cel.TextureRegions[i].GetU2Coord(), pertentageNormal);
	            float[] curTexCoords = vertexArray.GetTexCoords(i);
	            curTexCoords[2] = newU;
	            curTexCoords[8] = newU;
	            curTexCoords[10] = newU;
            }
        	break;
        	
        case MOVESIDE_BOTTOM:
        	// Vertices 0, 3 and 4 form the bottom edge, which sits at the top when empty and
        	// reaches the bottom when full.
        	float newBottomCoords = MathHelper.LERP(topCoords, bottomCoords, pertentageNormal);
            positions[1] = newBottomCoords;
            positions[10] = newBottomCoords;
            positions[13] = newBottomCoords;
            
            for(int i = 0; i < cel.TextureRegions.length; i++)
            {
	            newV = MathHelper.LERP(cel.TextureRegions[i].GetV1Coord(), cel.TextureRegions[i].GetV2Coord(), pertentageNormal);
	            float[] curTexCoords = vertexArray.GetTexCoords(i);
	            curTexCoords[1] = newV;
	            curTexCoords[7] = newV;
	            curTexCoords[9] = newV;
            }
        	break;
        	
        case MOVESIDE_LEFT:
        	// Vertices 0, 2 and 3 form the left edge, which sits at the right side when empty and
        	// at the left when full.
        	float newLeftCoords = MathHelper.LERP(rightCoords, leftCoords, pertentageNormal);
            positions[0] = newLeftCoords;
            positions[6] = newLeftCoords;
            positions[9] = newLeftCoords;
            
            for(int i = 0; i < cel.TextureRegions.length; i++)
            {
	            newU = MathHelper.LERP(cel.TextureRegions[i].GetU2Coord(), cel.TextureRegions[i].GetU1Coord(), pertentageNormal);
	            
	            float[] curTexCoords = vertexArray.GetTexCoords(i);
	            curTexCoords[0] = newU;
	            curTexCoords[4] = newU;
	            curTexCoords[6] = newU;
            }
        	break;
        }
	}
	
	public float GetProgress()
	{
		return progress;
	}
}
