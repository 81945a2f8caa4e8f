/*
 * The device's stand-in. Robolectric hosts VoidEngineActivity; this class does the part of a
 * device that Robolectric leaves out, and no more: the GL thread's calls into the renderer
 * (onSurfaceCreated, onSurfaceChanged, then onDrawFrame once a frame), touches and keys
 * dispatched to the RenderModule view, mounted external storage, and media players that play
 * any asset and emulate instead of throwing. The device stands in Seattle: its GPS provider is
 * on, a requested location is delivered on the next frame, and the geocoder knows the address;
 * it is online unless set offline. The start (DeviceConsole) and the tests drive the program
 * through it.
 */
package com.talvebex.voidengine;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.talvebex.voidengine.core_modules.RenderModule;
import com.talvebex.voidengine.core_systems.Camera;
import com.talvebex.voidengine.core_systems.user_interface_system.ButtonElement;
import com.talvebex.voidengine.core_systems.user_interface_system.MenuState;
import com.talvebex.voidengine.core_systems.user_interface_system.ToggleButtonElement;
import com.talvebex.voidengine.core_systems.user_interface_system.UIElementEntity;
import com.talvebex.voidengine.core_systems.user_interface_system.UIElementGroup;
import com.talvebex.voidengine.core_systems.user_interface_system.UserInterfaceSystem;
import com.talvebex.voidengine.entities.AABB;
import com.talvebex.voidengine.math.Vector3;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Collections;
import java.util.Locale;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

public class Device {
	/**
	 * Passed to onSurfaceChanged as the screen size. ScreenPoint scales its results to these
	 * pixels.
	 */
	public static final int SCREEN_WIDTH = 1280, SCREEN_HEIGHT = 720;

	public final ActivityController<VoidEngineActivity> Controller;
	public final VoidEngineActivity Activity;
	public final RenderModule View;

	private Device(Path storage) {
		// Set before the activity is built, so the program's start-up finds external storage
		// mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		if (storage != null)
			ShadowEnvironment.setExternalStorageDirectory(storage);
		// Every asset reports a 60000 ms (60 second) duration and no preparation delay, whatever
		// its data source.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// EMULATE makes a call in the wrong player state behave as a device would instead of
		// throwing.
		ShadowMediaPlayer.setCreateListener((player, shadow) ->
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));

		// The engine is a singleton: each launch starts it anew, as a new process would.
		try {
			// The field name must match VoidEngineCore's static instance field, or the launch
			// fails with IllegalStateException.
			Field theObject = VoidEngineCore.class.getDeclaredField("theObject");
			theObject.setAccessible(true);
			theObject.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}

		// setup runs the activity through create, start and resume.
		Controller = Robolectric.buildActivity(VoidEngineActivity.class).setup();
		Activity = Controller.get();
		View = VoidEngineCore.GetVoidCore().GetRenderModule();
		// The surface calls come in the order the GL thread makes them, before any frame is drawn.
		// The GL arguments are null.
		View.onSurfaceCreated(null, null);
		View.onSurfaceChanged(null, SCREEN_WIDTH, SCREEN_HEIGHT);

		// GPS is on before the first frame runs.
		shadowOf(LocationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Frames(1);
		Address address = new Address(Locale.ENGLISH);
		address.setCountryCode("US");
		address.setAdminArea("Washington");
		address.setLocality("Seattle");
		// Reads ChampionDBSystem's private geocoder field. After setFromLocation, every reverse
		// lookup answers with this one Seattle address.
		Geocoder geocoder = Field(Core().GetGameplaySystem().GetCraftGameplaySystem("ChampionDBSystem"), "geocoder");
		shadowOf(geocoder).setFromLocation(Collections.singletonList(address));
	}

	private LocationManager LocationManager() {
		return (LocationManager) Activity.getSystemService(Context.LOCATION_SERVICE);
	}

	/** Turns the location providers on or off, as in the device's settings. */
	public void LocationProviders(boolean enabled) {
		// Only the GPS provider is switched.
		shadowOf(LocationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, enabled);
	}

	/** Drops the network connection. */
	public void Offline() {
		// A null active network is how ConnectivityManager reports no connection. Nothing in this
		// class restores it.
		shadowOf((ConnectivityManager) Activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Starts the program with external storage where Robolectric puts it. */
	public static Device Launch() {
		return new Device(null);
	}

	/** Starts the program with external storage in the given folder. */
	public static Device Launch(Path storage) {
		return new Device(storage);
	}

	/** The name of the game state machine's current state. */
	public static String GameState() {
		return Core().GetGameplaySystem().GetGSM().GetCurrentState().GetName();
	}

	/** Reads a field that the program keeps to itself, for what a device would hear or show. */
	@SuppressWarnings("unchecked")
	public static <T> T Field(Object owner, String name) {
		try {
			// getDeclaredField finds only fields declared on the owner's own class, not inherited
			// ones. A missing name throws IllegalStateException.
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			// Unchecked: a wrong T shows up as a ClassCastException where the caller uses the
			// result.
			return (T) field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public static VoidEngineCore Core() {
		return VoidEngineCore.GetVoidCore();
	}

	/**
	 * Runs frames as the GL thread does, a 60th of a second of the device's clock apart; a location
	 * asked for is delivered after the frame.
	 */
	public void Frames(int count) {
		for (int i = 0; i < count; i++) {
			View.onDrawFrame(null);
			// 16 ms, not 16.67 ms, so 60 frames advance the clock 960 ms rather than a full
			// second.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			// A registered update listener means a location was asked for. One fix is delivered
			// per frame for as long as a listener remains.
			if (!shadowOf(LocationManager()).getLocationUpdateListeners().isEmpty()) {
				Location location = new Location(LocationManager.GPS_PROVIDER);
				location.setLatitude(47.6062);
				location.setLongitude(-122.3321);
				location.setTime(System.currentTimeMillis());
				shadowOf(LocationManager()).simulateLocation(location);
			}
		}
	}

	private void Touch(int action, float x, float y) {
		// Each event gets its own down time, so a move or up event does not carry the down time of
		// its earlier down event.
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		View.dispatchTouchEvent(event);
		// The event goes back to the pool once dispatched, and is not touched again.
		event.recycle();
		// One frame per touch lets the engine handle each touch before the next arrives.
		Frames(1);
	}

	public void TouchDown(float x, float y) {
		Touch(MotionEvent.ACTION_DOWN, x, y);
	}

	public void TouchMove(float x, float y) {
		Touch(MotionEvent.ACTION_MOVE, x, y);
	}

	public void TouchUp(float x, float y) {
		Touch(MotionEvent.ACTION_UP, x, y);
	}

	public void Tap(float x, float y) {
		TouchDown(x, y);
		TouchUp(x, y);
	}

	public void Key(int keyCode) {
		// Down and up are both dispatched before the single frame runs.
		View.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		View.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		Frames(1);
	}

	public void Text(String text) {
		// The virtual keyboard map turns characters into key events. For a character it cannot
		// type, getEvents returns null.
		KeyEvent[] events = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray());
		for (KeyEvent event : events)
			View.dispatchKeyEvent(event);
		Frames(1);
	}

	/** The user interface attached to the active camera. */
	public UserInterfaceSystem Gui() {
		// The GUI found under the active camera's name.
		return Core().GetCameraSystem().GetGUI(Core().GetCameraSystem().GetActiveCameraName());
	}

	public MenuState ShowingMenu() {
		return Gui().GetShowingMenu();
	}

	/** The screen point over the world point (x, y), under the active camera. */
	public float[] ScreenPoint(float x, float y) {
		// The picking ray's origin is an affine map of the screen point: solve it for (x, y).
		Camera camera = Core().GetCameraSystem().GetActiveCamera();
		Vector3 o = new Vector3(camera.GetWorldPickingRay(0, 0).GetOriginVec());
		// Rays at screen 0 and 1000 give world units per screen unit. For example, origins at X
		// -10 and 10 give 0.02, so world X 0 maps to screen 500.
		Vector3 ox = new Vector3(camera.GetWorldPickingRay(1000, 0).GetOriginVec());
		Vector3 oy = new Vector3(camera.GetWorldPickingRay(0, 1000).GetOriginVec());
		// This assumes world X follows only the screen's x and world Y only its y.
		float targetX = (x - o.X) / ((ox.X - o.X) / 1000f);
		float targetY = (y - o.Y) / ((oy.Y - o.Y) / 1000f);
		// The solved point is in target display units and is scaled here to device pixels of the
		// 1280x720 screen.
		return new float[] { targetX * SCREEN_WIDTH / RenderModule.TARGET_DISPLAY_WIDTH,
				targetY * SCREEN_HEIGHT / RenderModule.TARGET_DISPLAY_HEIGHT };
	}

	/** The screen point over the centre of the element. */
	public float[] ScreenPoint(UIElementEntity element) {
		AABB bounds = (AABB) element.GetBounds();
		return ScreenPoint((bounds.GetMinX() + bounds.GetMaxX()) * 0.5f, (bounds.GetMinY() + bounds.GetMaxY()) * 0.5f);
	}

	public void Tap(UIElementEntity element) {
		float[] point = ScreenPoint(element);
		Tap(point[0], point[1]);
	}

	/** Taps the shown button or toggle state whose text is the label; false when none shows it. */
	public boolean Press(String label) {
		// Only the menu currently shown is searched.
		UIElementEntity element = FindButton(ShowingMenu(), label);
		if (element == null)
			return false;
		Tap(element);
		return true;
	}

	public static UIElementEntity FindButton(MenuState menu, String label) {
		for (int i = 0; i < menu.GetElementGroups().Size(); i++) {
			UIElementGroup group = menu.GetElementGroups().GetFromList(i);
			// A hidden group hides all of its buttons and toggles from the search.
			if (group.Hide)
				continue;
			for (int j = 0; j < group.GetNumButtonElements(); j++) {
				ButtonElement button = group.GetButtonElement(j);
				// A button without a text element is skipped before GetText is read.
				if (!button.Hide && button.GetTextElement() != null && button.GetText().ToJString().equals(label))
					return button;
			}
			for (int j = 0; j < group.GetNumToggleButtonElements(); j++) {
				ToggleButtonElement toggle = group.GetToggleButtonElement(j);
				// A toggle has two state children, 0 and 1. A visible one with the label matches,
				// and the toggle itself is returned, so the tap lands on its bounds.
				for (int k = 0; k < 2; k++) {
					UIElementEntity state = toggle.GetChildElement(k);
					if (!state.Hide && ((ButtonElement) state).GetText().ToJString().equals(label))
						return toggle;
				}
			}
		}
		// Null when no visible button or toggle state reads the label.
		return null;
	}
}
