/*
 * Checks how a textbox on the shown menu lays out text: wrapping rows, cutting at line breaks,
 * backspacing across rows, and a user interface whose template fails to parse. The box size comes
 * from the glyph widths of the same bitmap font the box draws with, so a chosen sample row fits
 * exactly. Each test gets a device that stores into its own temporary folder, the loaded font and
 * an empty "TestGroup" group from Launch.
 */
package com.talvebex.voidengine.core_systems.user_interface_system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.talvebex.voidengine.Device;
import com.talvebex.voidengine.math.Vector2;
import com.talvebex.voidengine.runtime_resource_manager.BitmapFont;
import com.talvebex.voidengine.runtime_resource_manager.FontManager;
import com.talvebex.voidengine.utility.Color;
import com.talvebex.voidengine.utility.Rect;
import com.talvebex.voidengine.utility.SQT;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserInterfaceTest {
	@Rule
	public TemporaryFolder storage = new TemporaryFolder();

	private Device device;
	private BitmapFont font;

	@Before
	public void Launch() {
		device = Device.Launch(storage.getRoot().toPath());
		device.Frames(2);
		// Device.Field fetches the resource manager's member named "fontManager". Every box is
		// given this same font file, so the widths measured here match the layout.
		FontManager fonts = Device.Field(Device.Core().GetRuntimeResourceManager(), "fontManager");
		font = fonts.GetBitmapFont("Fonts/Optimus.lua");
		device.ShowingMenu().AddGroup("TestGroup", new SQT());
	}

	/** Centimeters that the text takes at the given scale. */
	private float Width(String text, float scale) {
		float width = 0.0f;
		for (char c : text.toCharArray())
			width += font.GetGlyphWidthInMeters(c) * 100.0f * scale;
		return width;
	}

	/** A box on the shown menu that holds rows as wide as the text, with half an 'a' to spare, and the given number of rows. */
	private TextboxElement Box(String row, int rows, boolean multiline, float scale) {
		// Half an 'a' of slack lets the sample row fit despite float rounding. A full extra 'a'
		// still overflows, so no more than the sample fits on a row.
		float width = Width(row, scale) + Width("a", scale) * 0.5f;
		// Rows plus half a row, for example 3 rows gives 3.5 row advances. This fits the given
		// count of rows and no more.
		float height = (rows + 0.5f) * font.RowAdvance * 100.0f * scale;
		// The Rect is centred on the element, with the left and top edges as the negative and
		// positive halves. The Vector2 carries the same scale used for width and height, so the
		// box and its text grow together.
		return device.ShowingMenu().AddTextboxElement("TestGroup", new SQT(), new Vector2(scale, scale), null, "Fonts/Optimus.lua", "",
				new Rect(-width * 0.5f, height * 0.5f, width * 0.5f, -height * 0.5f), multiline, 0, new Color(1, 1, 1, 1), true);
	}

	@Test
	public void ASingleLineBoxKeepsOneRowAndEndsAtALineBreak() {
		TextboxElement box = Box("benet ", 4, false, 1.0f);
		// "r" does not fit after "benet ", and a single-line box keeps only its first row.
		box.SetText("benet rival");
		assertEquals("benet ", box.GetText().ToJString());
		// The text after the line break is dropped, and the break itself is not kept.
		box.SetText("benet\nrival");
		assertEquals("benet", box.GetText().ToJString());
	}

	@Test
	public void AMultilineBoxFillsEachRowToItsLastWholeWordAtAnyScale() {
		// At scale 2 the box doubles along with the glyphs, so the wrapping must be identical.
		for (float scale : new float[] { 1.0f, 2.0f }) {
			TextboxElement box = Box("aaaa aaaa", 3, true, scale);
			box.SetText("aa aaaaaa a a");
			// "aa aaaaaa" is as wide as the sample "aaaa aaaa", yet "aaaaaa" moves to row 2. The
			// expected text shows a word wraps when the word and its trailing space do not fit.
			// "aaaaaa a " then fills row 2 and "a" goes to row 3.
			assertEquals("aa \naaaaaa a \na", box.GetText().ToJString());
			box = Box("aaaa aaaa ", 3, true, scale);
			box.SetText("aaaa aaaa aaaa aaaa aaaa");
			// With the sample row now ending in a space, "aaaa aaaa " fits on each row. The fifth
			// word lands on row 3.
			assertEquals("aaaa aaaa \naaaa aaaa \naaaa", box.GetText().ToJString());
			// A word as long as a row breaks where it overflows.
			box = Box("aaaaaaaaaaaa", 3, true, scale);
			box.SetText("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaa");
			// Thirty letters against a 12-letter row gives 12, 12 and 6.
			assertEquals("aaaaaaaaaaaa\naaaaaaaaaaaa\naaaaaa", box.GetText().ToJString());
		}
	}

	@Test
	public void ALineBreakStartsARowAndBackspaceGoesBackToTheEndOfTheRowAbove() {
		TextboxElement box = Box("aaaaaaaaaaaa", 3, true, 1.0f);
		box.SetText("aa\naa\naa\naa");
		// The box has three rows, so the fourth "aa" and the break before it are dropped.
		assertEquals("aa\naa\naa", box.GetText().ToJString());
		box.Backspace();
		box.Backspace();
		box.Backspace();
		// Three backspaces remove the third "aa" and its break, leaving the cursor at the end of
		// row 2. Of the eleven letters added, ten fill row 2 to 12, and the last one wraps to row
		// 3.
		box.AddText("aaaaaaaaaaa");
		assertEquals("aa\naaaaaaaaaaaa\na", box.GetText().ToJString());
	}

	@Test
	public void ATemplateThatFailsToParseGivesAnInterfaceWithoutMenus() {
		// A template path that does not parse, with an empty map of values.
		UserInterfaceSystem ui = new UserInterfaceSystem("Broken", "UITemplates/Missing.xml", new HashMap<String, Object>());
		ui.Activate();
		ui.Process();
		MenuState menu = ui.CreateMenu("Only");
		ui.Process();
		// Even without menus from a template, a menu created by hand becomes the shown one after
		// the next Process.
		assertSame(menu, ui.GetShowingMenu());
	}
}
