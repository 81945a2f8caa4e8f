package dranera;

import com.talvebex.voidengine.Device;
import com.talvebex.voidengine.entities.Entity;
import com.talvebex.voidengine.gameplay.Scene;

import evrovik.GameTimer;
import gardaria.Benet;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Plays the game as a person does, through the device's stand-in: starts a session from the
 * menus, and steers Benet by holding the screen over where he should go.
 */
final class Play {
	/**
	 * Touch state is static and shared across devices. Launch clears it, so each new device starts
	 * with a TouchDown.
	 */
	private static boolean touching;
	private static float[] touchPoint;

	private Play() {
	}

	/**
	 * From launch to a built sector, through the title, main and difficulty menus; a new game
	 * again while the end platform lies within four tiles of the start.
	 */
	static Device NewGame(Path storage, String difficulty) {
		Device device = Launch(storage, difficulty);
		// Relaunches until the start lies at least 4 tiles (Manhattan) from the end platform.
		// There is no attempt limit here.
		while (Math.abs(AwayFromEnd()[0]) + Math.abs(AwayFromEnd()[1]) < 4.0f)
			device = Launch(storage, difficulty);
		return device;
	}

	private static Device Launch(Path storage, String difficulty) {
		touching = false;
		Device device = Device.Launch(storage);
		device.Frames(2);
		device.Press("START");
		device.Frames(30);
		device.Press("PLAY");
		if (device.ShowingMenu().GetName().equals("RulesMenu"))
			device.Press("OK");
		device.Press(difficulty);
		// The sector builds across frames, and 600 frames bounds the wait.
		for (int i = 0; i < 600 && !SectorReady(); i++)
			device.Frames(1);
		return device;
	}

	/**
	 * A new game in whose sector Benet walks to an item of that name and picks it up; sectors are
	 * built at random, so this starts new games until one lets him. Null when none of many does.
	 */
	static Device NewGameWithWayTo(Path storage, String itemName) {
		for (int attempt = 0; attempt < 25; attempt++) {
			Device device = NewGame(storage, "Dash");
			Entity item = Named("Item", itemName);
			if (item != null && WalkTo(device, item) && item.IsDeconstructing())
				return device;
		}
		return null;
	}

	/**
	 * A new game with a session of the seconds given, in which Benet walks onto the end platform;
	 * null if no sector lets him.
	 */
	static Device Escaped(Path storage, float sessionSeconds) {
		for (int attempt = 0; attempt < 20; attempt++) {
			Device device = NewGame(storage, "Dash");
			((GameTimer) Device.Core().GetGameplaySystem().GetCraftGameplaySystem("GameTimer")).Timer.SetDuration(sessionSeconds);
			// The duration is set before walking. Stepping onto the end platform should lead to
			// the victory cinematic.
			if (WalkTo(device, Tagged("EndPlatform").get(0)) && Device.GameState().equals("VictoryCinematicState"))
				return device;
		}
		return null;
	}

	/** The craft gameplay system of that name. */
	@SuppressWarnings("unchecked")
	static <T> T System(String name) {
		return (T) Device.Core().GetGameplaySystem().GetCraftGameplaySystem(name);
	}

	static Scene Scene() {
		return Device.Core().GetGameplaySystem().GetSceneSystem();
	}

	static boolean SectorReady() {
		// All three must hold: the in-game state, a finished build, and a Player entity.
		return Device.GameState().equals("GameState") && !Scene().IsBuilding() && Scene().EntitiesExists("Player");
	}

	static Benet Benet() {
		return (Benet) Scene().GetEntitiesByTag("Player").get(0);
	}

	static List<Entity> Tagged(String tag) {
		// A tag with no entities gives an empty list, so callers can loop without checking.
		return Scene().EntitiesExists(tag) ? Scene().GetEntitiesByTag(tag) : new ArrayList<Entity>();
	}

	static Entity Named(String tag, String name) {
		for (Entity entity : Tagged(tag))
			if (entity.GetName().equals(name))
				return entity;
		return null;
	}

	static boolean ItemOn(Entity platform) {
		for (Entity item : Tagged("Item"))
			if (Cell(item.WorldTransform.Translate.X, item.WorldTransform.Translate.Y)
					== Cell(platform.WorldTransform.Translate.X, platform.WorldTransform.Translate.Y))
				return true;
		return false;
	}

	/** Holds the screen over the world point (x, y) for one frame. */
	static void Steer(Device device, float x, float y) {
		touchPoint = device.ScreenPoint(x, y);
		// Later calls move the same touch. Only the first call presses the screen.
		if (touching) {
			device.TouchMove(touchPoint[0], touchPoint[1]);
		} else {
			device.TouchDown(touchPoint[0], touchPoint[1]);
			touching = true;
		}
	}

	static void Release(Device device) {
		if (touching)
			device.TouchUp(touchPoint[0], touchPoint[1]);
		touching = false;
	}

	private static long Cell(float x, float y) {
		// Packs rounded x and y into one key: (3.4, -2.6) gives 3·100000 - 3 = 299997. A y
		// neighbour is ±1 and an x neighbour is ±100000. Keys stay distinct while rounded y lies
		// within ±49999.
		return Math.round(x) * 100000L + Math.round(y);
	}

	/**
	 * Walks Benet along the platforms, one tile to the next, to the target's tile and stays on it
	 * for a while, or until he picks it up or leaves the sector; false when no platforms lead there. He keeps off other
	 * items of the target's kind and off life hacks, off the platforms that crumble under him (the bonus ones at once, the others once
	 * half faded) and, unless it is the target, off the end platform and the eight tiles around it.
	 */
	static boolean WalkTo(Device device, Entity target) {
		return WalkTo(device, target, false);
	}

	/** As WalkTo; inverted, he is steered as a life hack wants: held on the far side of his way. */
	static boolean WalkTo(Device device, Entity target, boolean inverted) {
		HashMap<Long, float[]> tiles = new HashMap<>();
		// A tile is walkable if it isn't deconstructing, or if it is a Platform_Type1 still above
		// 0.6 opacity. The && binds before the ||.
		for (String tag : new String[] { "Platforms", "EndPlatform" })
			for (Entity platform : Tagged(tag))
				if (!platform.IsDeconstructing() || platform.GetName().equals("Platform_Type1") && platform.GetOpacity() > 0.6f)
					tiles.put(Cell(platform.WorldTransform.Translate.X, platform.WorldTransform.Translate.Y),
						new float[] { platform.WorldTransform.Translate.X, platform.WorldTransform.Translate.Y });
		// Tiles holding another item of the target's name, or a life hack, are dropped. The
		// target's own tile stays.
		for (Entity item : Tagged("Item"))
			if (item != target && (item.GetName().equals(target.GetName()) || item.GetName().equals("LifeHack")))
				tiles.remove(Cell(item.WorldTransform.Translate.X, item.WorldTransform.Translate.Y));
		// Each end platform that isn't the target is removed along with its eight surrounding
		// tiles.
		for (Entity end : Tagged("EndPlatform"))
			if (end != target) {
				long cell = Cell(end.WorldTransform.Translate.X, end.WorldTransform.Translate.Y);
				for (int dx = -1; dx <= 1; dx++)
					for (int dy = -1; dy <= 1; dy++)
						tiles.remove(cell + dx * 100000L + dy);
			}
		Benet benet = Benet();
		long start = Cell(benet.WorldTransform.Translate.X, benet.WorldTransform.Translate.Y);
		long goal = Cell(target.WorldTransform.Translate.X, target.WorldTransform.Translate.Y);
		HashMap<Long, Long> cameFrom = new HashMap<>();
		ArrayDeque<Long> queue = new ArrayDeque<>();
		queue.add(start);
		cameFrom.put(start, start);
		// Breadth-first search over the four neighbours, stopping as soon as the goal is reached.
		// Mapping start to itself marks it as visited.
		while (!queue.isEmpty() && !cameFrom.containsKey(goal)) {
			long cell = queue.poll();
			for (long next : new long[] { cell + 1, cell - 1, cell + 100000L, cell - 100000L })
				if (tiles.containsKey(next) && !cameFrom.containsKey(next)) {
					cameFrom.put(next, cell);
					queue.add(next);
				}
		}
		if (!cameFrom.containsKey(goal))
			return false;
		ArrayList<float[]> path = new ArrayList<>();
		// The start tile is left out, so the path is empty when Benet already stands on the goal.
		for (long cell = goal; cell != start; cell = cameFrom.get(cell))
			path.add(0, tiles.get(cell));
		for (float[] tile : path) {
			// A tile is reached within 0.45, with up to 120 steering steps per tile. Once the
			// target is picked up or the sector is left, every remaining loop exits at once.
			for (int frame = 0; frame < 120 && Distance(benet, tile) > 0.45f && Reaching(target); frame++)
				Toward(device, tile, inverted);
		}
		float[] last = path.isEmpty() ? new float[] { target.WorldTransform.Translate.X, target.WorldTransform.Translate.Y } : path.get(path.size() - 1);
		// A final 30 steps on the last tile give the pickup time to happen.
		for (int frame = 0; frame < 30 && Reaching(target); frame++)
			Toward(device, last, inverted);
		// True only means a path existed. Callers check IsDeconstructing to tell whether the item
		// was taken.
		return true;
	}

	/** Until the target is picked up, or the sector left. */
	private static boolean Reaching(Entity target) {
		return !target.IsDeconstructing() && Device.GameState().equals("GameState");
	}

	/**
	 * One frame of steering toward the point, or holding the point mirrored about Benet. The touch
	 * is kept a little off Benet himself: a touch right on him gives no direction to run in.
	 */
	static void Toward(Device device, float[] point, boolean inverted) {
		Benet benet = Benet();
		float dx = point[0] - benet.WorldTransform.Translate.X, dy = point[1] - benet.WorldTransform.Translate.Y;
		float length = (float) Math.hypot(dx, dy);
		// The offset is lengthened to 0.1: (0.03, 0.04) becomes (0.06, 0.08), and a zero offset
		// becomes (0.1, 0).
		if (length < 0.1f) {
			dx = length == 0.0f ? 0.1f : dx * 0.1f / length;
			dy = length == 0.0f ? 0.0f : dy * 0.1f / length;
		}
		// Inverted mirrors the offset about Benet, so the touch lands on the opposite side.
		float sign = inverted ? -1.0f : 1.0f;
		Steer(device, benet.WorldTransform.Translate.X + sign * dx, benet.WorldTransform.Translate.Y + sign * dy);
	}

	private static float Distance(Benet benet, float[] point) {
		float dx = benet.WorldTransform.Translate.X - point[0], dy = benet.WorldTransform.Translate.Y - point[1];
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	/** From the end platform to the start platform. */
	static float[] AwayFromEnd() {
		Entity start = Named("Platforms", "StartPlatform"), end = Tagged("EndPlatform").get(0);
		return new float[] { start.WorldTransform.Translate.X - end.WorldTransform.Translate.X,
				start.WorldTransform.Translate.Y - end.WorldTransform.Translate.Y };
	}

	/** Runs Benet straight away from the end platform until he falls off the platforms. */
	static void RunOff(Device device) {
		Benet benet = Benet();
		float[] away = AwayFromEnd();
		// He runs 5 units along the axis where the end platform is farther. Ties go to y, and (-6,
		// 2) gives dx = -5, dy = 0.
		float dx = Math.abs(away[0]) > Math.abs(away[1]) ? Math.signum(away[0]) * 5.0f : 0.0f;
		float dy = dx == 0.0f ? Math.signum(away[1]) * 5.0f : 0.0f;
		for (int frame = 0; frame < 600 && !benet.HasFallen(); frame++)
			Steer(device, benet.WorldTransform.Translate.X + dx, benet.WorldTransform.Translate.Y + dy);
		// Releases, so the next Steer starts a new touch.
		Release(device);
	}
}
