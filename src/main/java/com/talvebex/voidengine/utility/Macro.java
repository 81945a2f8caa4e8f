package com.talvebex.voidengine.utility;

import java.util.ArrayList;

/**
 * Macro object represents a Macro of the form name:arg1:arg2... This class is
 * also used by the ExtractMacros function to extract Macros from Strings.
 * 
 * @see ExtractMacros
 * 
 */
public final class Macro {

	/**
	 * Class Constructor Used internally by the ExtractMacros function
	 * 
	 */
	private Macro(String button_string, int index) {

		// For "@@move:x:y" the name is "@@move" and the arguments are "x" and "y"; the "@@" prefix
		// stays in the name.
		String[] button_string_components = button_string.split(":");

		// Capacity is the component count minus one because the first component is the name, not
		// an argument.
		macroArgs = new ArrayList<String>(button_string_components.length - 1);

		for (int i = 0; i < button_string_components.length - 1; i++)
			macroArgs.add(button_string_components[i + 1]);

		startIndex = index;

		macroName = button_string_components[0];
	}

	/**
	 * Gets the name of the Macro
	 * 
	 * @return the Macro's name
	 */
	public String GetMacroName() {
		return macroName;
	}

	/**
	 * Returns the argument at the specified index. The Macro's name is not
	 * part of the arguments.
	 * 
	 * @param index
	 *            the index of the argument to fetch
	 * @return the argument at the specified index
	 * 
	 */
	public String GetMacroArg(int index) {
		return macroArgs.get(index);
	}

	/**
	 * Returns the argument at the specified index and removes it from the
	 * Macro.
	 * 
	 * @param index
	 *            the index of the argument to fetch
	 * @return the argument at the specified index
	 * 
	 */
	public String ExtractMacroArg(int index) {
		// Removing shifts every later argument down by one, so indices obtained earlier become
		// stale.
		String retval = macroArgs.get(index);
		macroArgs.remove(index);
		return retval;
	}

	/**
	 * Returns the number of arguments in the Macro, not counting the Macro's
	 * name.
	 * 
	 * @return the number of arguments in the Macro
	 * 
	 */
	public int GetArgsCount() {
		return macroArgs.size();
	}

	/**
	 * Gets the start index in the text processed where the Macro starts.
	 * 
	 * @return the start index of the macro
	 * 
	 */
	public int GetStartIndexOfText() {
		return startIndex;
	}

	/**
	 * Creates a Macro from a string that contains only the Macro.
	 * 
	 * @param text
	 *            the Macro text
	 * @return the Macro object
	 */
	public static Macro MacroFromString(String text) {

		text = text.trim();
		Macro macro = new Macro(text, 0);
		return macro;
	}

	/**
	 * Extracts Macros from the specified text. A Macro starts with @@ and ends
	 * at the next space or the end of the text.
	 * 
	 * @param text
	 *            the text containing the Macros
	 * @return An ArrayList of Macro objects. The size of the list indicates
	 *         the number of Macro objects in the text.
	 * 
	 */
	public static ArrayList<Macro> ExtractMacros(String text) {

		ArrayList<Macro> array_list = new ArrayList<Macro>();

		// macro indicator is @@
		int endIndex = 0;

		do {
			// Searching resumes from the previous end index, which is the space after the last
			// macro, so each macro is found once.
			int startIndex = text.indexOf("@@", endIndex);

			// unable to find more macros
			if (startIndex == -1)
				break;

			// extract up to the next space, or to the end of the text
			endIndex = text.indexOf(" ", startIndex);
			// A macro runs up to the next space or to the end of the text; "a @@m:1 b" yields
			// "@@m:1" starting at index 2.
			String macro_string = text.substring(startIndex,
					endIndex == -1 ? text.length() : endIndex);

			// Strings are immutable and the result is discarded, so the text searched by later
			// iterations is unchanged.
			text.replaceFirst(macro_string, " ");

			Macro macro = new Macro(macro_string, startIndex);
			array_list.add(macro);
		} while (endIndex != -1);

		return array_list;
	}

	/**
	 * Returns the index of the first argument in the Macro with the specified
	 * name
	 * 
	 * @param arg
	 *            the name of the argument to match
	 * @return the index of the argument with the specified name. Return -1 if
	 *         argument is not found.
	 * 
	 */
	public int GetArgIndexFromArgName(String arg) {

		int index = 0;

		// Matching ignores case, and the index counts arguments only, never the name.
		for (String macroArg : macroArgs) {
			if (macroArg.equalsIgnoreCase(arg))
				return index;

			++index;
		}

		return -1;
	}

	/**
	 * Returns an array of indices of the arguments in the Macro with the
	 * specified name.
	 * 
	 * @param arg
	 *            the name of the argument to match
	 * @return the array of indices of the argument with the specified name.
	 * 
	 */
	public ArrayList<Integer> GetArgIndices(String arg) {
		int index = 0;

		ArrayList<Integer> indices = new ArrayList<Integer>();

		for (String macroArg : macroArgs) {
			if (macroArg.equalsIgnoreCase(arg))
				indices.add(index);

			++index;
		}

		return indices;
	}

	/**
	 * Returns the number of arguments with the specified name
	 * 
	 * @param arg
	 *            The arguments name to search for
	 * @return The number of arguments with the specified name in the Macro
	 */
	public int GetNumOfArgsOfName(String arg) {

		int num = 0;

		for (String macroArg : macroArgs) {
			if (macroArg.equalsIgnoreCase(arg))
				num++;
		}

		return num;
	}

	/** The name of the Macro object */
	private final String macroName;

	/** List of arguments in the Macro object */
	private final ArrayList<String> macroArgs;

	/**
	 * The start index of the Macro in the text from where it was extracted.
	 * This is 0 if the text only contains the Macro string
	 */
	private final int startIndex;

}
