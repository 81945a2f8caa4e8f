/*
 * Drives the account, login and score menus through the device as a player would, against a local
 * ChampionServer started before each test and stopped after it. The program reaches the server
 * through the ChampionServiceURL system property. Each test launches on its own temporary storage
 * folder, so a saved login lasts across launches within one test only. Helpers reach a menu from
 * the title screen, clear and fill textboxes, and upload scores; Play and
 * VictoryCinematicStateTest supply the gameplay systems and a finished session.
 */
package dranera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.talvebex.voidengine.Device;
import com.talvebex.voidengine.core_systems.user_interface_system.MenuState;
import com.talvebex.voidengine.core_systems.user_interface_system.TextElement;
import com.talvebex.voidengine.core_systems.user_interface_system.TextboxElement;
import com.talvebex.voidengine.core_systems.user_interface_system.UIElementGroup;

import championserver.ChampionServer;

import evrovik.ChampionDBSystem;
import evrovik.DifficultySystem;
import evrovik.ScoreSystem;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The online account and scores, against the stand-in of the game's server (stubs/). */
@RunWith(RobolectricTestRunner.class)
public class ChampionDBSystemTest {
	/**
	 * A fresh folder for each test serves as the device's external storage; the saved login file
	 * is read back from it.
	 */
	@Rule
	public TemporaryFolder storage = new TemporaryFolder();

	private ChampionServer server;

	@Before
	public void StartServer() throws IOException {
		server = new ChampionServer();
		// Start(0) lets the server choose a free port and returns it, and the service URL is built
		// from that port.
		System.setProperty("ChampionServiceURL", "http://127.0.0.1:" + server.Start(0) + "/dbservice");
	}

	@After
	public void StopServer() {
		server.Stop();
		// Cleared so that the next test sets the property for its own server.
		System.clearProperty("ChampionServiceURL");
	}

	private static ChampionDBSystem Champions() {
		return Play.<ChampionDBSystem>System("ChampionDBSystem");
	}

	private Device ToMenu(String... buttons) {
		Device device = Device.Launch(storage.getRoot().toPath());
		// Two frames let the title screen take START; thirty more, half a second at 60 frames,
		// pass before the listed buttons are pressed in order.
		device.Frames(2);
		device.Press("START");
		device.Frames(30);
		// Each press is asserted with the label as the failure message, so a missing button fails
		// here and names itself.
		for (String button : buttons)
			assertTrue(button, device.Press(button));
		return device;
	}

	/** Taps the group's textbox, deletes what it holds and types into it. */
	private static void Type(Device device, String group, String text) {
		// Each group used here holds its textbox at index 0.
		TextboxElement textbox = device.ShowingMenu().GetElementGroup(group).GetTextboxElement(0);
		device.Tap(textbox);
		// One DEL per character held clears the box first, since a box may start filled, as with a
		// saved login.
		for (int i = textbox.GetText().Size(); i > 0; i--)
			device.Key(KeyEvent.KEYCODE_DEL);
		device.Text(text);
	}

	private static String Text(UIElementGroup group, int index) {
		return group.GetTextElement(index).GetText().ToJString();
	}

	private static boolean Shown(Device device, String uiTag) {
		// Shown means the element with that UI tag in the current menu has Hide false.
		return !device.ShowingMenu().GetElementFromUITag(uiTag).Hide;
	}

	/** A score of the difficulty given, uploaded for the logged-in player at the device's place. */
	private static void Upload(Device device, int difficulty, int score) {
		// A fix is requested, and two frames let the device deliver the position and the geocoded
		// address, so the upload carries a place.
		Champions().LocationFix();
		device.Frames(2);
		Play.<DifficultySystem>System("DifficultySystem").Configure(difficulty);
		ScoreSystem scores = Play.<ScoreSystem>System("ScoreSystem");
		// Reset empties the score before adding, so each upload carries exactly the given score.
		scores.Reset();
		scores.AddScore(score);
		assertEquals(ChampionDBSystem.NOERROR, Champions().UploadHighScore());
	}

	@Test
	public void RegisteringMakesAnAccountOrShowsWhyNot() {
		Device device = ToMenu("LOGIN", "REGISTER");
		// With every field empty, REGISTER must show the unfilled-fields text instead of
		// registering.
		assertTrue(device.Press("REGISTER"));
		assertTrue(Shown(device, "UnfilledFieldsText"));

		Type(device, "UsernameGroup", "benet");
		Type(device, "PasswordGroup", "secret");
		Type(device, "EmailAddressGroup", "benet@example.com");
		assertTrue(device.Press("REGISTER"));
		// A successful registration moves to a menu that repeats the email address given.
		assertEquals("RegistrationEmailMenu", device.ShowingMenu().GetName());
		assertEquals("benet@example.com", ((TextElement) device.ShowingMenu().GetElementFromUITag("EmailAddress")).GetText().ToJString());

		// From the login menu again: a second registration with the same username must be refused,
		// and that textbox emptied.
		device.Press("LOG IN");
		device.Press("REGISTER");
		Type(device, "UsernameGroup", "benet");
		Type(device, "PasswordGroup", "other");
		Type(device, "EmailAddressGroup", "other@example.com");
		device.Press("REGISTER");
		assertTrue(Shown(device, "UsernameInUseText"));
		assertEquals("", device.ShowingMenu().GetElementGroup("UsernameGroup").GetTextboxElement(0).GetText().ToJString());

		// A new username with the first email address: now only the email-in-use text shows, and
		// only the email box is emptied.
		Type(device, "UsernameGroup", "other");
		Type(device, "EmailAddressGroup", "benet@example.com");
		device.Press("REGISTER");
		assertFalse(Shown(device, "UsernameInUseText"));
		assertTrue(Shown(device, "EmailAddressInUseText"));
		assertEquals("", device.ShowingMenu().GetElementGroup("EmailAddressGroup").GetTextboxElement(0).GetText().ToJString());
	}

	@Test
	public void LoggingInSavesTheCredentialsThatFillTheFormNextTime() throws IOException {
		Device device = ToMenu("LOGIN");
		// Registered directly through the system, so only logging in goes through the form.
		assertEquals(ChampionDBSystem.NOERROR, Champions().Register("benet", "secret", "benet@example.com"));
		Type(device, "UsernameGroup", "nobody");
		Type(device, "PasswordGroup", "secret");
		device.Press("LOGIN");
		// An unknown username and a wrong password both show the same invalid-login text.
		assertTrue(Shown(device, "InvalidLoginText"));
		Type(device, "UsernameGroup", "benet");
		Type(device, "PasswordGroup", "wrong");
		device.Press("LOGIN");
		assertTrue(Shown(device, "InvalidLoginText"));
		assertFalse(Champions().IsLoggedIn());

		Type(device, "PasswordGroup", "secret");
		device.Press("LOGIN");
		assertEquals("ScoreMenu", device.ShowingMenu().GetName());
		assertTrue(Champions().IsLoggedIn());
		// The login is saved under the storage folder as two modified-UTF-8 strings written by a
		// DataOutput, username first and then password.
		try (DataInputStream in = new DataInputStream(new FileInputStream(
				new File(storage.getRoot(), "talvebex/escape_cyrocon/login.chp")))) {
			assertEquals("benet", in.readUTF());
			assertEquals("secret", in.readUTF());
		}

		// A second launch on the same folder must fill the login form from the saved file.
		device = ToMenu("LOGIN");
		MenuState login = device.ShowingMenu();
		assertEquals("benet", login.GetElementGroup("UsernameGroup").GetTextboxElement(0).GetText().ToJString());
		assertEquals("secret", login.GetElementGroup("PasswordGroup").GetTextboxElement(0).GetText().ToJString());
	}

	@Test
	public void GeoScoresListThePlayersScoresByPlace() {
		Device device = ToMenu("SCORES");
		Champions().Register("benet", "secret", "benet@example.com");
		Champions().Login("benet", "secret");
		device.Press("GEO SCORES");
		assertEquals("GeoScoreMenu", device.ShowingMenu().GetName());
		// Before any upload, text element 1 of the main group shows; it is expected hidden once
		// the player has a score there.
		assertFalse(device.ShowingMenu().GetElementGroup("MainGroup").GetTextElement(1).Hide);

		Upload(device, 1, 700);
		device.Press("BACK");
		device.Press("GEO SCORES");
		assertTrue(device.ShowingMenu().GetElementGroup("MainGroup").GetTextElement(1).Hide);
		UIElementGroup list = device.ShowingMenu().GetElementGroup("GeoScoreListGroup");
		// A single row: rank 1, the score, the city, state and country from the geocoder, and Run
		// for difficulty 1.
		String[] expected = { "1", "700", "Seattle", "Washington", "US", "Run" };
		for (int i = 0; i < expected.length; i++)
			assertEquals(expected[i], Text(list, i));
	}

	@Test
	public void ReigningChampionsOfThePlaceFollowTheLocationFix() {
		Device device = ToMenu("SCORES");
		Champions().Register("rival", "secret", "rival@example.com");
		Champions().Login("rival", "secret");
		// rival sets 900 at difficulty 0, and benet sets 500 at 0 and 300 at 2. So mode 0 keeps
		// rival, mode 2 is benet's, and mode 1 stays empty.
		Upload(device, 0, 900);
		Champions().Register("benet", "secret", "benet@example.com");
		Champions().Login("benet", "secret");
		Upload(device, 0, 500);
		Upload(device, 2, 300);

		device.Press("CHAMPIONS");
		// The champions screen shows a fetching menu until a fix arrives; three frames are enough
		// for the device to deliver one.
		assertEquals("FetchingGeofixMenu", device.ShowingMenu().GetName());
		device.Frames(3);
		assertEquals("ReigningChampionsMenu", device.ShowingMenu().GetName());
		MenuState menu = device.ShowingMenu();
		// The place line joins city, state and country with single spaces.
		assertEquals("Seattle Washington US", Text(menu.GetElementGroup("MainGroup"), 2));
		assertEquals("rival", Text(menu.GetElementGroup("DifficultyMode0Group"), 1));
		assertEquals("900", Text(menu.GetElementGroup("DifficultyMode0Group"), 2));
		assertEquals("", Text(menu.GetElementGroup("DifficultyMode1Group"), 1));
		assertEquals("benet", Text(menu.GetElementGroup("DifficultyMode2Group"), 1));
	}

	/** What the game's server would hold had another player sent it. */
	private void SendToServer(String... fields) {
		HashMap<String, String> form = new HashMap<>();
		// Fields come as name, value pairs; an odd count would leave the last name without a value
		// and fail on fields[i + 1].
		for (int i = 0; i < fields.length; i += 2)
			form.put(fields[i], fields[i + 1]);
		server.Answer(form);
	}

	@Test
	public void AnUploadAtTheEndOfASessionShowsTheChampionOrTheRival() {
		// Both sessions use one storage folder. In the first, benet registers and becomes
		// champion; in the second, a rival with 1000000 is already on the server.
		for (boolean rival : new boolean[] { false, true }) {
			Device device = Play.Escaped(storage.getRoot().toPath(), 0.1f);
			assertNotNull(device);
			if (rival) {
				SendToServer("method", "prompt_registration", "username", "rival", "password", "secret", "emailaddress", "rival@example.com");
				// Same city, state and country as the device, so the rival's score is ranked
				// against benet's in the same place.
				SendToServer("method", "upload_score", "username", "rival", "difficulty", "Dash", "score", "1000000",
						"country", "US", "state", "Washington", "city", "Seattle");
			} else
				Champions().Register("benet", "secret", "benet@example.com");
			// Runs frames until the game state machine reaches EndGameState, the session's end
			// after the victory cinematic.
			VictoryCinematicStateTest.FramesUntilState(device, "EndGameState");
			// A tap at the centre of the 1280x720 screen, then two frames, before the
			// end-of-session menus are pressed through.
			device.Tap(640, 360);
			device.Frames(2);
			assertTrue(device.Press("NEXT"));
			assertTrue(device.Press("NEXT"));
			assertTrue(device.Press("UPLOAD"));
			assertEquals("LoginMenu", device.ShowingMenu().GetName());
			// The login saved in the first session fills the form in the second.
			if (!rival) {
				Type(device, "UsernameGroup", "benet");
				Type(device, "PasswordGroup", "secret");
			}
			// In the second session the form is already filled from the login saved in the first,
			// so LOGIN is pressed as is.
			device.Press("LOGIN");
			assertEquals("FetchingGeofixMenu", device.ShowingMenu().GetName());
			device.Frames(3);
			MenuState menu = device.ShowingMenu();
			if (rival) {
				assertEquals("GeoChampionStatusMenu", menu.GetName());
				assertEquals("benet", Text(menu.GetElementGroup("MainGroup"), 2));
				assertEquals("2th best of", Text(menu.GetElementGroup("MainGroup"), 3));
				assertEquals("rival", Text(menu.GetElementGroup("MainGroup"), 7));
				assertEquals("High Score: 1000000", Text(menu.GetElementGroup("MainGroup"), 8));
			} else {
				assertEquals("SupremeGeoChampionMenu", menu.GetName());
				assertEquals("benet", Text(menu.GetElementGroup("MainGroup"), 2));
				assertEquals("Seattle Washington US", Text(menu.GetElementGroup("MainGroup"), 4));
			}
			assertTrue(device.Press("MAIN MENU"));
			device.Frames(2);
			// MAIN MENU must bring the game state machine back to MainMenuState within two frames.
			assertEquals("MainMenuState", Device.GameState());
		}
	}

	@Test
	public void WithNoNetworkOrNoLocationTheNoProvidersMenuShows() {
		Device device = ToMenu("LOGIN");
		// Offline clears the active network, so logging in leads to the no-providers menu and
		// Register answers ERROR_NO_NETWORKS_AVAILABLE.
		device.Offline();
		Type(device, "UsernameGroup", "benet");
		Type(device, "PasswordGroup", "secret");
		device.Press("LOGIN");
		assertEquals("NoProvidersMenu", device.ShowingMenu().GetName());
		assertEquals(ChampionDBSystem.ERROR_NO_NETWORKS_AVAILABLE, Champions().Register("benet", "secret", "benet@example.com"));
		device.Press("BACK");
		device.Press("SCORES");
		device.Press("GEO SCORES");
		assertEquals("NoProvidersMenu", device.ShowingMenu().GetName());

		// Online, logged in, but with no location provider: no fix is fetched.
		device = ToMenu("SCORES");
		// Turns off the GPS provider, the one the device enables at launch.
		device.LocationProviders(false);
		Champions().Register("benet", "secret", "benet@example.com");
		Champions().Login("benet", "secret");
		device.Press("CHAMPIONS");
		device.Frames(2);
		assertEquals("NoProvidersMenu", device.ShowingMenu().GetName());
		// No country fix is held after the failed attempt.
		assertNull(Champions().GetCountryFix());
		// A fix asked for all the same ends at once, as none can come.
		Champions().LocationFix();
		// With no provider the request ends at once: no fetch is left running and it reports
		// failure.
		assertFalse(Champions().IsFetchingGeofix());
		assertFalse(Champions().LocationFixSuccessful());
	}
}
