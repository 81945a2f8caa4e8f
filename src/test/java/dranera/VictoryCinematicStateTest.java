/*
 * Robolectric tests that use Play.Escaped to walk Benet onto the end platform with a chosen
 * session length, then follow the game states after the escape. With 300 seconds left, the victory
 * cinematic leads back to GameState with one sector cleared and a new sector built. With a 0.1
 * second session, the escape ends the session, passes through the stats, final score and hall of
 * fame menus, and saves the score to storage.
 */
package dranera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talvebex.voidengine.Device;
import com.talvebex.voidengine.core_modules.AudioModule;
import com.talvebex.voidengine.core_systems.user_interface_system.UIElementGroup;

import evrovik.ScoreSystem;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VictoryCinematicStateTest {
	@Rule
	public TemporaryFolder storage = new TemporaryFolder();

	/**
	 * Waits at most 30 × 60 = 1800 frames and returns without failing if the state never shows, so
	 * callers assert the state afterwards.
	 */
	static void FramesUntilState(Device device, String state) {
		for (int i = 0; i < 30 * 60 && !Device.GameState().equals(state); i++)
			device.Frames(1);
	}

	@Test
	public void EscapingWarpsBenetAndBuildsTheNextSector() {
		// A 300 second session leaves time on the clock, so the escape leads to another sector
		// instead of ending the session.
		Device device = Play.Escaped(storage.getRoot().toPath(), 300.0f);
		assertEquals("VictoryCinematicState", Device.GameState());
		assertTrue(Device.Core().GetCinemaSystem().IsCinematicPlaying());
		FramesUntilState(device, "GameState");
		assertEquals("GameState", Device.GameState());
		assertEquals(1, ((ScoreSystem) Play.System("ScoreSystem")).GetTotalSectorsCleared());
		// Building the next sector takes frames: up to 600 are allowed before the check that it is
		// ready.
		for (int i = 0; i < 600 && !Play.SectorReady(); i++)
			device.Frames(1);
		assertTrue(Play.SectorReady());
		// The Benet in the new sector starts with no escape recorded.
		assertFalse(Play.Benet().HasEscapedSector());
	}

	@Test
	public void AnEscapeOnceTheTimeIsUpEndsTheSession() throws IOException {
		// The 0.1 second session has run out by the time Benet reaches the end platform, so this
		// escape ends the session.
		Device device = Play.Escaped(storage.getRoot().toPath(), 0.1f);
		FramesUntilState(device, "EndGameState");
		assertEquals("EndGameState", Device.GameState());
		assertEquals("Audio/Music/Extraction.ogg", Device.Field(Device.Core().GetAudioModule(), "playingMusicName"));
		assertTrue(Device.Core().GetCinemaSystem().IsCinematicPlaying());
		// A tap skips the extraction cinematic and leaves the session stats menu showing.
		device.Tap(640, 360);
		device.Frames(2);
		assertFalse(Device.Core().GetCinemaSystem().IsCinematicPlaying());

		assertEquals("SessionStatsMenu", device.ShowingMenu().GetName());
		ScoreSystem scores = Play.System("ScoreSystem");
		UIElementGroup stats = device.ShowingMenu().GetElementGroup("ScoreStatGroup");
		assertEquals(String.valueOf(scores.GetSessionPlatformType1Total()), stats.GetTextElement(0).GetText().ToJString());
		assertTrue(device.Press("NEXT"));
		assertEquals("SessionFinalScoreMenu", device.ShowingMenu().GetName());
		assertEquals("1", device.ShowingMenu().GetElementGroup("ScoreStatGroup").GetTextElement(0).GetText().ToJString());
		assertEquals(scores.GetScoreAsString(), device.ShowingMenu().GetElementGroup("GeneralGroup").GetTextElement(2).GetText().ToJString());
		assertTrue(device.Press("NEXT"));
		assertEquals("HallOfFameMenu", device.ShowingMenu().GetName());
		assertFalse(device.ShowingMenu().GetElementFromUITag("HighScore").Hide);
		// The saved score is the first int in the file, the dash slot, which matches this Dash
		// session.
		try (DataInputStream in = new DataInputStream(new FileInputStream(
				new File(storage.getRoot(), "talvebex/escape_cyrocon/hall_of_hame.hof")))) {
			assertEquals(scores.GetScoreAsInt(), in.readInt());
		}
		assertTrue(device.Press("MAIN MENU"));
		device.Frames(2);
		assertEquals("MainMenuState", Device.GameState());
	}
}
