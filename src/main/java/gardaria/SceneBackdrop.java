/*
 * Draws a backdrop that stays centered on the active camera while its texture scrolls by a
 * fraction of the camera's movement, giving a parallax effect. OnUpdate runs
 * TranslateTexCoordsToCamera every frame, and the same method runs when the event system reports a
 * new active camera. The listener is registered in OnInit and removed in OnRelease.
 * previousCameraPos carries the last camera position between calls, so each call scrolls only by
 * the movement since the previous one. SetBackdropSprite picks the sprite and a sector tint, and
 * SetPanRatio sets how strongly the texture follows the camera.
 */
package gardaria;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.core_systems.Camera;
import com.talvebex.voidengine.core_systems.event_system.NewActiveCamera;
import com.talvebex.voidengine.entities.Entity;
import com.talvebex.voidengine.math.Vector3;
import com.talvebex.voidengine.runtime_resource_manager.RuntimeResourceManager;
import com.talvebex.voidengine.runtime_resource_manager.TextureAnimator;
import com.talvebex.voidengine.sprite.Sprite;
import com.talvebex.voidengine.utility.Color;

import evrovik.SectorManager;

//=================================================================================================
public class SceneBackdrop extends Entity implements NewActiveCamera.NewActiveCameraListener
{

	/**
	 * Scratch vector shared by all backdrops; it is refilled at the start of every pan, so nothing
	 * carries over between instances.
	 */
	private static Vector3 cameraDisplacement = new Vector3();

	//-----------------------------------------------------------------------
	private float panSpeedRatio;
	/**
	 * Starts at the origin, so the first pan scrolls by the camera's whole offset from it; a
	 * camera at X=10 with ratio 0.1 moves U by 1.0.
	 */
	private Vector3 previousCameraPos;
	//-----------------------------------------------------------------------

	//-----------------------------------------------------------------------
	@Override
	public void OnInit()
	{
		super.OnInit();

		super.SetName("SceneBackdrop");

		previousCameraPos = new Vector3();
		bucketTier = 1;

		//subscribe
		VoidEngineCore.GetVoidCore().GetEventSystem().Listen(NewActiveCamera.class,this);
	}

	@Override
	public void OnStart()
	{
		super.OnStart();
	}

	@Override
	public void OnRelease()
	{
		// Pairs with the Listen call in OnInit so the event system stops calling back into this
		// entity once it is released.
		super.OnRelease();

		//unsubscribe
		VoidEngineCore.GetVoidCore().GetEventSystem().Mute(NewActiveCamera.class,this);
	}

	@Override
	public void OnUpdate()
	{
		super.OnUpdate();

		TranslateTexCoordsToCamera();
	}

	/**
	 * Stays 0 until SetPanRatio is called, and with 0 the texture does not scroll at all.
	 */
	public float GetPanSpeedRatio()
	{
		return panSpeedRatio;
	}
	//-----------------------------------------------------------------------

	//-----------------------------------------------------------------------
	//pans the material according to the offset of the camera... also assumes that
	//the backdrop will have one texture unit...
	private void TranslateTexCoordsToCamera()
	{

		// With no active camera nothing moves and previousCameraPos keeps its old value.
		Camera camera = VoidEngineCore.GetVoidCore().GetCameraSystem().GetActiveCamera();
		if(camera != null)
		{
			// Only X and Y follow the camera; Z keeps the backdrop's own depth.
			WorldTransform.Translate.X = camera.GetPosition().X;
			WorldTransform.Translate.Y = camera.GetPosition().Y;

			// Displacement is the current camera position minus the one stored at the end of the
			// last call.
			Vector3.Sub(cameraDisplacement,camera.GetPosition(),previousCameraPos);
			
			//get the sprite's material...
			Sprite backdrop = (Sprite)GetRenderComponent();
			
			//...flip the y for uv-coords...
			cameraDisplacement.Y *= -1.0f;
			
			//...offset by percentage of camera offset...
			float uCoordDelta = cameraDisplacement.X * panSpeedRatio;
			// Example: the camera moves from (2,5) to (3,4) with ratio 0.5. The displacement
			// (1,-1) becomes (1,1) after the flip, so U and V each grow by 0.5.
			float vCoordDelta = cameraDisplacement.Y * panSpeedRatio;

			//...then move the uvs...
			RuntimeResourceManager rrm = VoidEngineCore.GetVoidCore().GetRuntimeResourceManager();
			// Reads the material of the cel currently shown, so an animated sprite scrolls
			// whichever cel's material is active at the time.
			TextureAnimator textureAnimator = rrm.GetMaterialByID(backdrop.GetCurrentCel().MaterialID).GetTextureAnimator(0);

			//...apply offset...
			textureAnimator.TextureTransform.Translate.X += uCoordDelta;
			// Offsets pile up in the texture transform across calls rather than being recomputed
			// from the absolute camera position.
			textureAnimator.TextureTransform.Translate.Y += vCoordDelta;

			//...last...
			previousCameraPos.Set(camera.GetPosition());
		}

	}
	//-----------------------------------------------------------------------
	public void SetPanRatio(float panRatio)
	{
		// 1.0 adds the full camera displacement to the UV offset each call; smaller values scroll
		// more slowly.
		panSpeedRatio = panRatio;
	}

	//-----------------------------------------------------------------------
	public void SetBackdropSprite(String materialMacro)
	{
		// The sprite is replaced first so the tint below applies to the new sprite.
		UseSprite("BackdropSprite",materialMacro);

		SectorManager sectorManager = (SectorManager)VoidEngineCore.GetVoidCore().GetGameplaySystem().GetCraftGameplaySystem("SectorManager");
		// Sector indices outside 1 to 5 match no case and leave the current tint unchanged.
		switch(sectorManager.CurrentSectorIndex())
		{
			case 1:
			SetTintColor(0.6f,0.6f,0.9f,1.0f);
			break;

			case 2: 
			SetTintColor(Color.BRONZE);
			break; 

			case 3:
			SetTintColor(Color.BLAZEORANGE);
			break;

			case 4:
			SetTintColor(Color.YELLOW);
			break;

			case 5:
			SetTintColor(Color.DARKRED);
			break;
		}
	}
	//-----------------------------------------------------------------------

	//-----------------------------------------------------------------------
	@Override
	public void NewActiveCamera(Camera newActiveCamera)
	{
		//snap immediately
		TranslateTexCoordsToCamera();
	}
	//-----------------------------------------------------------------------
}
//=================================================================================================
