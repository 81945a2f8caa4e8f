/*
 * Robolectric tests that drive the game from launch through its title and main menus with Device,
 * checking the menu and game state shown, the music playing, font glyph layout, the back key, the
 * audio toggles, when the rules show, local scores and the credits. Each test gets a new, empty
 * storage root, so the hall of fame file is absent unless WriteHallOfFame writes it before the
 * launch that reads it. ToMainMenu is the common way in: it launches, presses START on the title
 * menu and returns once MainMenu shows.
 */
package dranera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.KeyEvent;

import com.talvebex.voidengine.Device;
import com.talvebex.voidengine.core_modules.AudioModule;
import com.talvebex.voidengine.core_systems.user_interface_system.UIElementGroup;
import com.talvebex.voidengine.runtime_resource_manager.BitmapFont;
import com.talvebex.voidengine.runtime_resource_manager.FontManager;
import com.talvebex.voidengine.sprite.TextureRegion;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MainMenuStateTest {
	/**
	 * A new empty folder for each test, handed to Device.Launch as the game's storage root, so
	 * saved files never carry over between tests.
	 */
	@Rule
	public TemporaryFolder storage = new TemporaryFolder();

	/**
	 * Two frames let the title menu show before START can be pressed, and thirty frames follow the
	 * press before MainMenu is checked; the assertions fail the calling test if either step does
	 * not happen.
	 */
	private Device ToMainMenu() {
		Device device = Device.Launch(storage.getRoot().toPath());
		device.Frames(2);
		assertTrue(device.Press("START"));
		device.Frames(30);
		assertEquals("MainMenu", device.ShowingMenu().GetName());
		return device;
	}

	/**
	 * Writes the three scores as consecutive 4-byte big-endian ints, in the order dash, run,
	 * marathon, to the file the game reads at launch; mkdirs creates the folder the first time.
	 */
	private void WriteHallOfFame(int dash, int run, int marathon) throws IOException {
		File folder = new File(storage.getRoot(), "talvebex/escape_cyrocon");
		folder.mkdirs();
		// try-with-resources closes the stream, so every byte is on disk before the next
		// Device.Launch reads the file.
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(folder, "hall_of_hame.hof")))) {
			out.writeInt(dash);
			out.writeInt(run);
			out.writeInt(marathon);
		}
	}

	@Test
	public void LaunchEntersTheMainMenuAndPlaysFellTheme() {
		Device device = Device.Launch(storage.getRoot().toPath());
		device.Frames(2);
		assertEquals("MainMenuState", Device.GameState());
		assertEquals("TitleMenu", device.ShowingMenu().GetName());
		AudioModule audio = Device.Core().GetAudioModule();
		assertEquals("Audio/Music/FellTheme.ogg", Device.Field(audio, "playingMusicName"));
		MediaPlayer player = Device.Field(audio, "mediaPlayer");
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
	}

	@Test
	public void EveryGlyphOfBothFontsHasACellOfItsOwnAndAWholeQuad() {
		Device.Launch(storage.getRoot().toPath()).Frames(2);
		FontManager fonts = Device.Field(Device.Core().GetRuntimeResourceManager(), "fontManager");
		for (String name : new String[] { "Fonts/Optimus.lua", "Fonts/Abstract.lua" }) {
			BitmapFont font = fonts.GetBitmapFont(name);
			HashSet<String> cells = new HashSet<String>();
			// '!' to '~' is every printable ASCII character except space, 94 glyphs per font;
			// HashSet.add returns false if two glyphs start at the same (U1, V1) cell.
			for (char c = '!'; c <= '~'; c++) {
				TextureRegion cell = font.GetGlyph(c).TextureRegion;
				assertTrue(name + " " + c, cell.GetU2Coord() <= 1.0f && cell.GetV2Coord() <= 1.0f);
				assertTrue(name + " " + c, cells.add(cell.GetU1Coord() + " " + cell.GetV1Coord()));
				// The quad's second triangle (vertices 3 to 5) covers half of it, as the first does.
				float[] p = font.GetGlyph(c).GetQuadMesh().GetVerticesFromSubset(0).GetPositions();
				// Positions are x, y, z per vertex, so p[9], p[10] is vertex 3, p[12], p[13]
				// vertex 4 and p[15], p[16] vertex 5; this is the 2D cross product of edges 3→4
				// and 3→5, which is zero only for a flat triangle.
				assertTrue(name + " " + c, (p[12] - p[9]) * (p[16] - p[10]) - (p[15] - p[9]) * (p[13] - p[10]) != 0.0f);
			}
			// A wider 'M' than 'i' shows that widths come from each glyph, not from one fixed
			// width.
			assertTrue(font.GetGlyphWidthInCM('M') > font.GetGlyphWidthInCM('i'));
		}
	}

	@Test
	public void BackAtTheRootMenuFinishesTheActivity() {
		Device device = ToMainMenu();
		// From MainMenu the first back only returns to TitleMenu; only a back at that root menu
		// finishes the activity.
		device.Key(KeyEvent.KEYCODE_BACK);
		assertEquals("TitleMenu", device.ShowingMenu().GetName());
		assertFalse(device.Activity.isFinishing());
		device.Key(KeyEvent.KEYCODE_BACK);
		assertTrue(device.Activity.isFinishing());
	}

	@Test
	public void TogglesMuteAndUnmuteMusicAndSound() {
		Device device = ToMainMenu();
		AudioModule audio = Device.Core().GetAudioModule();
		MediaPlayer player = Device.Field(audio, "mediaPlayer");
		// The starting volume is kept so the test can check that unmuting restores it exactly.
		float volume = shadowOf(player).getLeftVolume();
		assertTrue(volume > 0.0f);

		// Each label names the current state: MUSIC ON mutes to volume 0 and the button then reads
		// MUSIC OFF, whose press restores the volume.
		assertTrue(device.Press("MUSIC ON"));
		assertEquals(0.0f, shadowOf(player).getLeftVolume(), 0.0f);
		assertTrue(device.Press("MUSIC OFF"));
		assertEquals(volume, shadowOf(player).getLeftVolume(), 0.0f);

		assertTrue(device.Press("SOUND ON"));
		// Sound muting is checked through the soundMuted flag, as no player volume reflects it.
		assertTrue((Boolean) Device.Field(audio, "soundMuted"));
		assertTrue(device.Press("SOUND OFF"));
		assertFalse((Boolean) Device.Field(audio, "soundMuted"));
	}

	@Test
	public void RulesShowFirstOnlyWhileTheHallOfFameIsEmpty() throws IOException {
		Device device = ToMainMenu();
		device.Press("PLAY");
		assertEquals("RulesMenu", device.ShowingMenu().GetName());
		device.Press("OK");
		assertEquals("DifficultyMenu", device.ShowingMenu().GetName());

		WriteHallOfFame(0, 10, 0);
		device = ToMainMenu();
		device.Press("PLAY");
		assertEquals("DifficultyMenu", device.ShowingMenu().GetName());
		device.Key(KeyEvent.KEYCODE_BACK);
		// Rules opened from the main menu return there on OK, rather than going on to the
		// difficulty menu.
		device.Press("RULES");
		device.Press("OK");
		assertEquals("MainMenu", device.ShowingMenu().GetName());
	}

	@Test
	public void LocalScoresShowTheHallOfFameFile() throws IOException {
		WriteHallOfFame(120, 340, 560);
		Device device = ToMainMenu();
		device.Press("SCORES");
		device.Press("LOCAL SCORES");
		assertEquals("LocalScoreMenu", device.ShowingMenu().GetName());
		UIElementGroup group = device.ShowingMenu().GetElementGroup("MainGroup");
		// Textboxes 0 to 2 follow the file's order: dash, run, marathon.
		assertEquals("120", group.GetTextboxElement(0).GetText().ToJString());
		assertEquals("340", group.GetTextboxElement(1).GetText().ToJString());
		assertEquals("560", group.GetTextboxElement(2).GetText().ToJString());
	}

	@Test
	public void CreditsScrollUntilATouchSkipsThem() {
		Device device = ToMainMenu();
		device.Press("CREDITS");
		device.Frames(1);
		assertEquals("CreditsState", Device.GameState());
		UIElementGroup firstSection = device.Gui().GetShowingMenu().GetElementGroups().GetFromList(0);
		float y = firstSection.UITransform.Translate.Y;
		device.Frames(60);
		// Over 60 frames the first credits section moves up by 0.5, within 0.01.
		assertEquals(y + 0.5f, firstSection.UITransform.Translate.Y, 0.01f);

		// A touch ends the credits early and returns to the main menu.
		device.Tap(100, 100);
		device.Frames(2);
		assertEquals("MainMenuState", Device.GameState());
		assertEquals("MainMenu", device.ShowingMenu().GetName());
	}
}
