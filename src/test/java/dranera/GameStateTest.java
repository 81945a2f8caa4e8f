/*
 * End-to-end checks of the game under Robolectric. Most tests start a new game through the Play
 * helpers on a device storing into a temporary folder. They then drive frames, touches, the back
 * key and menu buttons, and check the game systems, Benet, the HUD and the name of the current
 * game state. Sectors are built at random, so a test needing a given item or route retries with
 * new games and fails only after every attempt was skipped. Hud and Stamina look the HUD up again
 * on each call, so they read whatever menu the player camera shows at that moment.
 */
package dranera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.talvebex.voidengine.Device;
import com.talvebex.voidengine.core_systems.event_system.CinematicFinished;
import com.talvebex.voidengine.core_systems.event_system.CinematicStarted;
import com.talvebex.voidengine.core_systems.event_system.EventSystem;
import com.talvebex.voidengine.core_systems.event_system.TouchRelease;
import com.talvebex.voidengine.core_systems.user_interface_system.MenuState;
import com.talvebex.voidengine.core_systems.user_interface_system.ProgressBarElement;
import com.talvebex.voidengine.core_systems.user_interface_system.TextElement;
import com.talvebex.voidengine.entities.Entity;
import com.talvebex.voidengine.gameplay.Scene;
import com.talvebex.voidengine.sprite.Sprite;

import evrovik.DifficultySystem;
import evrovik.GameTimer;
import evrovik.InventorySystem;
import evrovik.ScoreSystem;
import gardaria.Benet;
import gardaria.DatumModule;
import gardaria.LifeHack;
import gardaria.NarochBoots;
import gardaria.Platform_Type1;
import gardaria.Teleporter;

import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameStateTest {
	@Rule
	public TemporaryFolder storage = new TemporaryFolder();

	private static MenuState Hud() {
		return Device.Core().GetCameraSystem().GetGUI("PlayerCamera").GetShowingMenu();
	}

	/** How far the HUD's stamina bar reaches, from 0 to 1: its top edge moves with stamina. */
	private static float Stamina() {
		// The first progress bar in "GeneralGroup" is read as the stamina bar, and its render
		// component is cast to a Sprite.
		Sprite bar = (Sprite) Hud().GetElementGroup("GeneralGroup").GetProgressBarElement(0).GetRenderComponent();
		float[] positions = bar.GetCurrentCelVertexArray().GetPositions();
		float top = -Float.MAX_VALUE;
		// Positions are x, y, z triples, so starting at 1 and stepping by 3 visits every y.
		for (int i = 1; i < positions.length; i += 3)
			top = Math.max(top, positions[i]);
		// This takes the bar as centred on y = 0. With height h, a top at -h/2 gives 0 and a top
		// at h/2 gives 1. For example, with h = 2 a top at 0 gives 0.5.
		return (top + bar.GetHeight() * 0.5f) / bar.GetHeight();
	}

	@Test
	public void ADifficultyButtonStartsASession() {
		Device device = Play.NewGame(storage.getRoot().toPath(), "Marathon");
		DifficultySystem difficulty = Play.System("DifficultySystem");
		GameTimer timer = Play.System("GameTimer");
		assertEquals("GameState", Device.GameState());
		assertEquals(DifficultySystem.DIFFICULTY_MARATHON, difficulty.GetDifficulty());
		// A Marathon game is expected to run a 540 second timer.
		assertEquals(540.0f, timer.Timer.GetDuration(), 0.0f);
		// The run and sprint speeds are static fields, read after the game has started.
		assertEquals(4.0f, Benet.MAXRUNSPEED, 0.0f);
		assertEquals(5.0f, Benet.MAXSPRINTSPEED, 0.0f);
		assertEquals(0, ((ScoreSystem) Play.System("ScoreSystem")).GetScoreAsInt());
		assertEquals(3, ((InventorySystem) Play.System("InventorySystem")).NumTeleporters);
	}

	@Test
	public void TheFirstSectorIsBuiltWithBenetOnTheStartPlatformAndTheHud() {
		Device device = Play.NewGame(storage.getRoot().toPath(), "Dash");
		assertTrue(Play.SectorReady());
		// Named takes a tag and an entity name.
		Entity start = Play.Named("Platforms", "StartPlatform");
		assertNotNull(start);
		assertNotNull(Play.Named("EndPlatform", "EndPlatform"));
		assertNotNull(Play.Named("Platforms", "Platform_Type1"));
		Benet benet = Play.Benet();
		assertEquals(start.WorldTransform.Translate.X, benet.WorldTransform.Translate.X, 0.001f);
		assertEquals(start.WorldTransform.Translate.Y, benet.WorldTransform.Translate.Y, 0.001f);
		assertFalse(benet.HasFallen());

		assertEquals("PlayerCamera", Device.Core().GetCameraSystem().GetActiveCameraName());
		assertEquals("GameHUDMenu", device.ShowingMenu().GetName());
		// At the start of a Dash game, the HUD's first text element reads "5:0".
		assertEquals("5:0", Hud().GetElementGroup("GeneralGroup").GetTextElement(0).GetText().ToJString());
		for (int i = 1; i <= 3; i++)
			assertFalse(Hud().GetElementFromUITag("TeleporterImage" + i).Hide);
		assertEquals(1.0f, Stamina(), 0.001f);
	}

	@Test
	public void EverySectorFileBuildsAllItsKindsOfEntity() {
		// Each sector is built straight from its file, with no game started.
		Device device = Device.Launch(storage.getRoot().toPath());
		device.Frames(2);
		Scene scene = Device.Core().GetGameplaySystem().GetSceneSystem();
		HashSet<String> anySector = new HashSet<>();
		for (int sector = 1; sector <= 5; sector++) {
			// Reset(true) clears the previous sector before the next one is built.
			scene.Reset(true);
			scene.BuildScene("brivedor.Random2DSceneBuilder", "Scene/Sector-0" + sector + ".lua", "calledor.TechMistRunning");
			// Building gets up to 100 frames, and the assertion fails if it has not finished by
			// then.
			for (int i = 0; i < 100 && scene.IsBuilding(); i++)
				device.Frames(1);
			assertFalse(scene.IsBuilding());
			HashSet<String> names = new HashSet<>();
			for (String tag : new String[] { "Default", "World", "Player", "Platforms", "EndPlatform", "Item" })
				for (Entity entity : Play.Tagged(tag))
					names.add(entity.GetName());
			for (String name : new String[] { "SceneBackdrop", "Benet", "StartPlatform", "EndPlatform", "Platform_Type1" })
				assertTrue("Sector " + sector + " lacks " + name, names.contains(name));
			anySector.addAll(names);
		}
		// Placed at random on what the path left, so looked for across the sectors.
		for (String name : new String[] { "Platform_Type2", "Platform_Type3", "Datum Module", "Sentry" })
			assertTrue(name, anySector.contains(name));
	}

	@Test
	public void HoldingSteersADoubleTapJumpsAndStaminaDrainsAndRecovers() {
		Device device = Play.NewGame(storage.getRoot().toPath(), "Dash");
		Benet benet = Play.Benet();
		GameTimer timer = Play.System("GameTimer");
		Entity start = Play.Named("Platforms", "StartPlatform");
		Entity neighbour = null;
		// A platform beside the start with no item on it, on the side away from the end platform
		// where there is one.
		float[] away = Play.AwayFromEnd();
		for (Entity platform : Play.Tagged("Platforms")) {
			if (Play.ItemOn(platform))
				continue;
			float dx = platform.WorldTransform.Translate.X - start.WorldTransform.Translate.X;
			float dy = platform.WorldTransform.Translate.Y - start.WorldTransform.Translate.Y;
			// Candidates are within a Manhattan distance of 1.1 and carry no item. The first
			// candidate is always taken, and a later one replaces it only if it lies on the away
			// side. For example, with away = (1, 0), a platform at dx = 1 replaces one at dx = -1,
			// but not the other way round.
			if (Math.abs(dx) + Math.abs(dy) < 1.1f && platform != start && (neighbour == null || dx * away[0] + dy * away[1] > 0.0f))
				neighbour = platform;
		}
		assertNotNull(neighbour);
		float x = neighbour.WorldTransform.Translate.X, y = neighbour.WorldTransform.Translate.Y;

		Play.Steer(device, x, y);
		device.Frames(5);
		Play.Steer(device, x, y);
		// Steering twice, with five frames between, must start the game timer and move Benet more
		// than 0.05 from the start platform.
		assertTrue(timer.Timer.IsGoing());
		float moved = Math.abs(benet.WorldTransform.Translate.X - start.WorldTransform.Translate.X)
				+ Math.abs(benet.WorldTransform.Translate.Y - start.WorldTransform.Translate.Y);
		assertTrue(moved > 0.05f);

		// A double tap: a tap, then a touch again within the double-tap time, held.
		Play.Release(device);
		float[] point = device.ScreenPoint(x, y);
		device.Tap(point[0], point[1]);
		device.Frames(3);
		device.TouchDown(point[0], point[1]);
		device.Frames(10);
		assertTrue(benet.IsJumping());
		// Jumping sets Benet's X scale to exactly 1.3, and letting go restores exactly 1.0.
		assertEquals(1.3f, benet.WorldTransform.Scale.X, 0.0f);
		float drained = Stamina();
		assertTrue(drained < 1.0f);

		device.TouchUp(point[0], point[1]);
		// Lifting the touch ends the jump at once, with no frame run in between.
		assertFalse(benet.IsJumping());
		assertEquals(1.0f, benet.WorldTransform.Scale.X, 0.0f);
		device.Frames(10);
		// Ten frames after release, the bar's top must be higher than it was while jumping.
		assertTrue(Stamina() > drained);
	}

	@Test
	public void NarochBootsStartASprint() {
		// The test expects a device back, with Benet having reached the named item.
		Device device = Play.NewGameWithWayTo(storage.getRoot().toPath(), "Naroch Boots");
		assertNotNull(device);
		assertEquals(80, NarochBoots.TOTAL_ITEMSCORE);
		// Device.Field reads Benet's members by name.
		assertTrue((Boolean) Device.Field(Play.Benet(), "sprinting"));
		assertEquals(Benet.MAXSPRINTSPEED, (Float) Device.Field(Play.Benet(), "currMaxRunSpeed"), 0.0f);
	}

	@Test
	public void PlatformsAndItemsGiveTheirPointsAndTexts() {
		Device device = Play.NewGameWithWayTo(storage.getRoot().toPath(), "Datum Module");
		assertNotNull(device);
		assertEquals(200, DatumModule.TOTAL_ITEMSCORE);
		// Platform_Type1's score is only required to be positive.
		assertTrue(Platform_Type1.TOTAL_ITEMSCORE >= 1);
		// One datum module has been counted in this sector.
		assertEquals(1, ((ScoreSystem) Play.System("ScoreSystem")).GetSectorDatumModuleTotal());
		assertEquals("Datum Module", ((TextElement) Hud().GetElementFromUITag("ItemCommentaryText")).GetText().ToJString());

		device = Play.NewGameWithWayTo(storage.getRoot().toPath(), "Teleporter");
		assertNotNull(device);
		// With all three teleporters in hand, a teleporter gives more points and no teleporter.
		assertEquals(150, Teleporter.TOTAL_ITEMSCORE);
		assertEquals(3, ((InventorySystem) Play.System("InventorySystem")).NumTeleporters);
	}

	@Test
	public void ATeleporterTakenBelowThreeShowsThePointsItGives() {
		// Up to 25 new games, since a sector may have no teleporter or no way to reach it.
		for (int attempt = 0; attempt < 25; attempt++) {
			Device device = Play.NewGame(storage.getRoot().toPath(), "Dash");
			Entity teleporter = Play.Named("Item", "Teleporter");
			if (teleporter == null)
				continue;
			((InventorySystem) Play.System("InventorySystem")).TakeTeleporter();
			// The attempt counts only if Benet reaches the teleporter and it begins
			// deconstructing.
			if (!Play.WalkTo(device, teleporter) || !teleporter.IsDeconstructing())
				continue;
			assertTrue(Teleporter.TOTAL_ITEMSCORE < 150);
			// The score commentary is the item score followed by " Points".
			assertEquals(Teleporter.TOTAL_ITEMSCORE + " Points",
					((TextElement) Hud().GetElementFromUITag("ScoreCommentaryText")).GetText().ToJString());
			return;
		}
		throw new AssertionError("no sector had a way to a teleporter");
	}

	@Test
	public void ALifeHackInvertsSteeringForItsTime() {
		// The life hack's platform crumbles fast: steered inverted, Benet walks back to the start
		// platform, which stays, and keeps to it until the hack runs out.
		for (int attempt = 0; attempt < 10; attempt++) {
			Device device = Play.NewGameWithWayTo(storage.getRoot().toPath(), "LifeHack");
			assertNotNull(device);
			Benet benet = Play.Benet();
			assertEquals(75, LifeHack.TOTAL_ITEMSCORE);
			assertTrue(benet.IsLifeHacked());

			// Global time at which the hack began, used to measure how long it lasts.
			float hacked = Device.Core().GetGlobalTimer().GetTotalTimeInSeconds();
			Entity start = Play.Named("Platforms", "StartPlatform");
			// A sentry's pulse ends a life hack with a blowup: another sector then.
			if (!Play.WalkTo(device, start, true) || !benet.IsLifeHacked())
				continue;
			float[] centre = { start.WorldTransform.Translate.X, start.WorldTransform.Translate.Y };
			boolean interrupted = false;
			// Nothing else in this loop runs frames, so it relies on each Toward call advancing
			// time. It stops when the hack ends or after 8 seconds.
			while (benet.IsLifeHacked() && Device.Core().GetGlobalTimer().GetTotalTimeInSeconds() - hacked < 8.0f) {
				Play.Toward(device, centre, true);
				// Any cinematic during the hack marks the attempt as interrupted, and the attempt
				// is then discarded.
				interrupted |= Device.Core().GetCinemaSystem().IsCinematicPlaying();
			}
			Play.Release(device);
			if (interrupted)
				continue;
			assertFalse(benet.HasFallen());
			// The hack is expected to last about 7 seconds, within half a second either way.
			assertEquals(7.0f, Device.Core().GetGlobalTimer().GetTotalTimeInSeconds() - hacked, 0.5f);
			return;
		}
		throw new AssertionError("no sector had a way back from a life hack");
	}

	@Test
	public void FallsCostTeleportersUntilDefeatThenGameOver() {
		Device device = Play.NewGame(storage.getRoot().toPath(), "Dash");
		InventorySystem inventory = Play.System("InventorySystem");
		Play.RunOff(device);
		assertTrue(Device.Core().GetCinemaSystem().IsCinematicPlaying());
		// Once he has fallen, a teleporter is used and the teleport plays.
		for (int i = 0; i < 600 && inventory.NumTeleporters == 3; i++)
			device.Frames(1);
		assertEquals(2, inventory.NumTeleporters);
		// The third image is hidden, matching the count dropping from 3 to 2.
		assertTrue(Hud().GetElementFromUITag("TeleporterImage3").Hide);
		assertTrue(Device.Core().GetCinemaSystem().IsCinematicPlaying());
		for (int i = 0; i < 600 && Device.Core().GetCinemaSystem().IsCinematicPlaying(); i++)
			device.Frames(1);
		assertEquals("GameState", Device.GameState());

		// Six more falls are the most allowed, which is enough to use up the two teleporters left.
		// Each pass waits until Benet is up again, no cinematic plays, or the state has changed.
		for (int fall = 0; fall < 6 && Device.GameState().equals("GameState"); fall++) {
			Play.RunOff(device);
			for (int i = 0; i < 600 && Device.GameState().equals("GameState")
					&& (Play.Benet().HasFallen() || Device.Core().GetCinemaSystem().IsCinematicPlaying()); i++)
				device.Frames(1);
		}
		assertEquals("DefeatState", Device.GameState());
		assertEquals(((ScoreSystem) Play.System("ScoreSystem")).GetScoreAsString(),
				device.ShowingMenu().GetElementGroup("MainGroup").GetTextElement(1).GetText().ToJString());
		// The test expects Press to return true once the "GameOver" button is found.
		assertTrue(device.Press("GameOver"));
		device.Frames(2);
		assertEquals("MainMenuState", Device.GameState());
	}

	@Test
	public void BackPausesResumeResumesAndQuitReturnsToTheMainMenu() {
		Device device = Play.NewGame(storage.getRoot().toPath(), "Dash");
		device.Key(KeyEvent.KEYCODE_BACK);
		// Paused is a static flag on GameState.
		assertTrue(GameState.Paused);
		assertEquals("PausedMenu", device.ShowingMenu().GetName());
		assertTrue(device.Press("RESUME"));
		assertFalse(GameState.Paused);
		assertEquals("GameHUDMenu", device.ShowingMenu().GetName());

		device.Key(KeyEvent.KEYCODE_BACK);
		assertTrue(device.Press("QUIT"));
		device.Frames(2);
		assertEquals("MainMenuState", Device.GameState());
		// Quitting clears the static Paused flag, so it does not carry over into the main menu.
		assertFalse(GameState.Paused);
	}

	@Test
	public void AReleasedBenetNoLongerListensForTouchesOrCinematics() {
		Play.NewGame(storage.getRoot().toPath(), "Dash");
		Benet benet = Play.Benet();
		EventSystem events = Device.Core().GetEventSystem();
		assertTrue(events.IsListening(TouchRelease.class, benet));
		// Releasing the "Player" entities must stop Benet listening for touch releases and for
		// cinematics starting or finishing.
		Play.Scene().ReleaseAllEntities("Player", false);
		assertFalse(events.IsListening(TouchRelease.class, benet));
		assertFalse(events.IsListening(CinematicStarted.class, benet));
		assertFalse(events.IsListening(CinematicFinished.class, benet));
	}
}
