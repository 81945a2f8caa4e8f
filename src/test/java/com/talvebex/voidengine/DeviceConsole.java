/*
 * The start: runs the program on the device's stand-in (Device) inside Robolectric and takes one
 * command a line from standard input. The engine's log goes to standard output.
 *   tap X Y | down X Y | move X Y | up X Y    touch the screen (pixels of a 1280x720 screen)
 *   press LABEL                               tap the shown button that reads LABEL
 *   key back|enter|menu|CODE                  press and release a key
 *   text abc                                  type text
 *   frames N                                  run N frames (60 make a second)
 *   menu                                      name the shown menu, its buttons and text boxes
 *   quit
 * Run as: java org.junit.runner.JUnitCore com.talvebex.voidengine.DeviceConsole (see README).
 */
package com.talvebex.voidengine;

import android.view.KeyEvent;

import com.talvebex.voidengine.core_systems.user_interface_system.ButtonElement;
import com.talvebex.voidengine.core_systems.user_interface_system.MenuState;
import com.talvebex.voidengine.core_systems.user_interface_system.TextboxElement;
import com.talvebex.voidengine.core_systems.user_interface_system.UIElementGroup;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs as a JUnit test so Robolectric provides the Android environment the program needs.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceConsole {

	@Test
	public void Run() throws Exception {
		// Set before launch, so the log lines from start-up reach standard output too.
		ShadowLog.stream = System.out;
		// A folder relative to the working directory, not a temporary one, so saved files survive
		// from one run to the next.
		java.io.File storage = Paths.get("target", "device-storage").toFile();
		storage.mkdirs();
		Device device = Device.Launch(storage.toPath());
		device.Frames(1);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		// Console replies start with "> ", which sets them apart from the engine's log lines.
		System.out.println("> ready");
		while ((line = in.readLine()) != null) {
			// Splitting into at most two parts keeps spaces inside the argument, so "press MAIN
			// MENU" gives the label "MAIN MENU". An empty line yields the command "".
			String[] words = line.trim().split("\\s+", 2);
			String arg = words.length > 1 ? words[1] : "";
			// A bad number or a missing coordinate is reported, and the session goes on.
			try {
				switch (words[0]) {
				case "tap": { float[] p = Point(arg); device.Tap(p[0], p[1]); break; }
				case "down": { float[] p = Point(arg); device.TouchDown(p[0], p[1]); break; }
				case "move": { float[] p = Point(arg); device.TouchMove(p[0], p[1]); break; }
				case "up": { float[] p = Point(arg); device.TouchUp(p[0], p[1]); break; }
				case "press":
					if (!device.Press(arg))
						System.out.println("> no button reads '" + arg + "'");
					break;
				case "key": device.Key(KeyCode(arg)); break;
				case "text": device.Text(arg); break;
				case "frames": device.Frames(Integer.parseInt(arg)); break;
				case "menu": PrintMenu(device); break;
				case "quit": return;
				case "": break;
				default: System.out.println("> unknown command: " + words[0]);
				}
			} catch (RuntimeException e) {
				System.out.println("> " + e);
			}
			// Once the activity has finished, nothing more can be driven, so the session ends.
			if (device.Activity.isFinishing()) {
				System.out.println("> the activity finished");
				return;
			}
			System.out.println("> ok");
		}
	}

	private static float[] Point(String arg) {
		// "tap 10" has no second number, so it throws ArrayIndexOutOfBoundsException, which the
		// command loop reports.
		String[] xy = arg.split("\\s+");
		return new float[] { Float.parseFloat(xy[0]), Float.parseFloat(xy[1]) };
	}

	private static int KeyCode(String name) {
		switch (name) {
		case "back": return KeyEvent.KEYCODE_BACK;
		case "enter": return KeyEvent.KEYCODE_ENTER;
		case "menu": return KeyEvent.KEYCODE_MENU;
		// Any other name must be a numeric key code, or NumberFormatException is reported.
		default: return Integer.parseInt(name);
		}
	}

	private static void PrintMenu(Device device) {
		MenuState menu = device.ShowingMenu();
		System.out.println("> menu " + menu.GetName());
		for (int i = 0; i < menu.GetElementGroups().Size(); i++) {
			UIElementGroup group = menu.GetElementGroups().GetFromList(i);
			for (int j = 0; j < group.GetNumButtonElements(); j++) {
				ButtonElement button = group.GetButtonElement(j);
				// The same visibility rules as FindButton, so every listed button can be pressed
				// by its label.
				if (button.Hide || group.Hide || button.GetTextElement() == null)
					continue;
				float[] p = device.ScreenPoint(button);
				// %.0f rounds to whole pixels, ready to pass back to tap.
				System.out.printf("> button '%s' at %.0f %.0f%n", button.GetText().ToJString(), p[0], p[1]);
			}
			for (int j = 0; j < group.GetNumTextboxElements(); j++) {
				TextboxElement textbox = group.GetTextboxElement(j);
				// Textboxes are listed whether or not they are hidden.
				float[] p = device.ScreenPoint(textbox);
				System.out.printf("> textbox of %s '%s' at %.0f %.0f%n", group.GetName(), textbox.GetText().ToJString(), p[0], p[1]);
			}
		}
	}
}
