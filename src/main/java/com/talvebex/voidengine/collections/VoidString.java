package com.talvebex.voidengine.collections;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.math.MathHelper;

/**
 * A custom mutable String class for the VoidEngine that reuses its character buffer
 * instead of creating new strings.
 */
@SuppressWarnings("unused")
public final class VoidString {

	/**
	 * Read once at class load from the engine configuration; the class cannot load if the option
	 * is absent or not an integer.
	 */
	private static final int CHARS_CHUNK_SIZE = Integer.parseInt(VoidEngineCore.GetVoidCore().GetConfiguration().GetConfigOption("CharChunkSize"));
	private static final VoidString toJString = new VoidString();
	
	/**
	 * Null-terminated buffer: text[textSize] is always '\0', and CalcSize depends on that
	 * terminator.
	 */
	private char[] text;
	private int textSize;
	private int chunkCount = 1;
	
	public VoidString(String string) {
		
		this();
		SetText(string);
	}
	
	public VoidString() {

		text = new char[CHARS_CHUNK_SIZE];
		text[0] = '\0';
		textSize = 0;
	}
	
	/**
	 * Sets this VoidString to the corresponding JString value
	 * @param newText The new value of this VoidString
	 * @return this VoidString
	 */
	public VoidString SetText(String newText) {
		
		Clear();
		
		if (newText.length() != 0) {
			
			EnsureLimit(newText.length());
			int i = 0;
	        do {
	            text[i] = newText.charAt(i);
	        } while (++i < newText.length());
	        
	        text[i] = '\0';
	        CalcSize();
		}
		
		return this;
	}
	
	/**
	 * Sets this VoidString to the corresponding VoidString value
	 * @param newText The new value of this VoidString
	 * @return this VoidString
	 */
	public VoidString SetText(VoidString newText) {
		
		Clear();
		
		if (newText.textSize != 0) {
			
			EnsureLimit(newText.textSize);
			int i = 0;
	        do {
	            text[i] = newText.CharAt(i);
	        } while (++i < newText.textSize);
	        
	        text[i] = '\0';
	        CalcSize();
		}
		
		return this;
	}
	
	/**
	 * Sets the text of this VoidString to the decimal digits of the given integer
	 * @param integer The new value of this VoidString
	 * @return Returns this VoidString
	 */
	public VoidString SetText(int integer) {
		
		Clear();
		
		int numDigits = 1;
		// Digit count from log10, e.g. 472 gives 2.67 + 1 = 3. Negative values use their
		// magnitude and get a leading '-'.
		if (integer != 0)
			numDigits = (int) (Math.log10(Math.abs((double) integer)) + 1.0);
		
		if (integer < 0)
			text[textSize++] = '-';
		
		EnsureLimit(textSize + numDigits);
		
		for(int i = numDigits, j = 0; i > 0; --i, ++j) {
			
			// Takes digits from most significant down; for 472 with i = 3 it computes 472 / 100 %
			// 10 = 4.
			int digit = integer / (int) MathHelper.Pow(10.0F, i - 1) % 10;
			// textSize is 0 after Clear, or 1 after a '-', so digits are written right after it.
			text[textSize + j] = DigitToChar(Math.abs(digit));
		}
		
		text[textSize + numDigits] = '\0';
        CalcSize();
		return this;
	}
	
	/**
	 * Appends the decimal digits of the integer to the end of this VoidString
	 * @param integer The value to append
	 * @return Returns this VoidString
	 */
	public VoidString Append(int integer) {

		int numDigits = 1;
		if (integer != 0)
			numDigits = (int) (Math.log10(Math.abs((double) integer)) + 1.0);

		if (integer < 0)
			text[textSize++] = '-';

		// Unlike SetText, digits go after the existing text.
		EnsureLimit(textSize + numDigits);

		for(int i = numDigits, j = 0; i > 0; --i, ++j) {

			int digit = integer / (int) MathHelper.Pow(10.0F, i - 1) % 10;
			text[textSize + j] = DigitToChar(Math.abs(digit));
		}

		text[textSize + numDigits] = '\0';
		CalcSize();
		return this;
	}
	
	/**
	 * Appends the text to the end of this VoidString
	 * @param text The value to append
	 * @return Returns this VoidString
	 */
	public VoidString Append(String text) {
		
		if (text.length() != 0) {
			
			EnsureLimit(textSize + text.length());
			int i = Size();
			int j = 0;
	        do {
	            this.text[i++] = text.charAt(j++);
	        } while (j < text.length());
	        
	        this.text[i] = '\0';
	        CalcSize();
		}
		
		return this;
	}

	public void Clear() {
		
		// Only the terminator is reset; the buffer keeps its grown size.
		text[0] = '\0';
		textSize = 0;
	}
	
	/**
	 * Returns the size of this VoidString
	 * @return The size of this VoidString
	 */
	public int Size() {

		return textSize;
	}
	
	/**
	 * Returns all the characters in this array
	 * @return This array of characters representing this VoidString
	 */
	public final char[] Chars() {

		return text;
	}
	
	/**
	 * Return a character at the given index in this String array
	 * @param i The index to retrieve the character from
	 * @return The character at index
	 */
	public final char CharAt(int i) {
		
		if (i < 0 || i >= textSize) 
			throw new ArrayIndexOutOfBoundsException();
		
		return text[i];
	}

	/**
	 * Returns the first index of the specified character
	 * @param character The character to retrieve the first index of
	 * @return The first index of the given character, -1 if the character does not exist within this string
	 */
	public int IndexOf(char character) {

		int i;

		for (i = 0; i < textSize; ++i) {

			if (text[i] == character)
				return i;
		}

		return -1;
	}

	/**
	 * Returns the index of the last occurrence of the specified character
	 * @param lastChar The character to retrieve the last index of
	 * @return The last index of the given character, -1 if the character does not exist within this string
	 */
	public int LastIndexOf(char lastChar)
	{
		int i;
		for(i = textSize - 1; i >= 0; --i)
		{
			if (text[i] == lastChar)
				return i;
		}

		return -1;
	}
	
	/**
	 * Removes the character at the specified index and shifts everything back one character if its in the middle
	 * @param i The index of the character to remove
	 */
	public void RemoveAt(int i) {

		if (i < 0 || i >= textSize) 
			throw new ArrayIndexOutOfBoundsException();

		int leftShiftSize = textSize - i;

		for(int j = 0; j < leftShiftSize - 1; ++j)
			text[i + j] = text[i + j + 1];
		
		text[textSize - 1] = '\0';
		textSize--;
	}
	
	/**
	 * Writes a substring of this VoidString into the given VoidString.
	 * @param subString The VoidString the substring is written into
	 * @param start Starting index of the substring
	 * @param end Ending index of the substring
	 * @return The given subString holding the substring of this VoidString
	 */
	public VoidString Substring(VoidString subString, int start, int end) {
		
		int fullStringIndex, subStringIndex, subStringSize;
		
		subStringSize = end - start;
		subString.EnsureLimit(subStringSize);
		
		subStringIndex = 0;
		for(fullStringIndex = start; fullStringIndex < end; ++fullStringIndex, ++subStringIndex)
			subString.text[subStringIndex] = text[fullStringIndex];
		
		subString.text[subStringIndex] = '\0';
		subString.CalcSize();
		return subString;
	}
	
	/**
	 * Ensures the VoidString array is big enough for size many characters
	 * @param size Size of the VoidString to ensure it can handle
	 */
	public void EnsureLimit(int size) {
		
		// Reserves one extra slot for the terminator; e.g. chunk size 16 with size 16 grows to 32.
		while(size + 1 > chunkCount * CHARS_CHUNK_SIZE) {
			
			chunkCount++;
			char[] newArray = new char[chunkCount * CHARS_CHUNK_SIZE];
			System.arraycopy(text, 0, newArray, 0, text.length);
			text = newArray;
		}
	}
	
	/**
	 * Sets the value of the character at char index to the provide char c
	 * @param index The index to set the character
	 * @param c The char to set this character to
	 */
	public void SetCharAt(int index, char c) {
		
		if (index < 0) 
			throw new ArrayIndexOutOfBoundsException();
		
		EnsureLimit(index + 1);
		
		// When writing at or past the end, a terminator is placed right after the new character so
		// CalcSize stops there.
		if (index + 1 >= textSize)
			text[index + 1] = '\0';
		
		text[index] = c;
		// If index lies beyond the current end, the '\0' at the old end makes CalcSize keep the
		// old length, so the new character is not counted.
		CalcSize();
	}
	
	public boolean EqualsIgnoreCase(VoidString string) {
		
		// Returns true when both sides are empty.
		if (textSize == 0 && string.textSize == 0) {
			return true;
		} else if (textSize != string.textSize) {

			return false;
		} else {
			
			char c, v;
			for (int i = 0; i < textSize; ++i) {
				
				// Folds ASCII A to Z only by adding 32; other letters must match exactly.
				c = (char) ((text[i] >= 'A' && text[i] <= 'Z') ? text[i] + 32 : text[i]);
				v = (char) ((string.text[i] >= 'A' && string.text[i] <= 'Z') ? string.text[i] + 32 : string.text[i]);
				 
				if (c != v) 
					return false;
			}
		}
		
		return true;
	}
	
	public boolean EqualsIgnoreCase(String string) {

		if (textSize == 0 && string.length() == 0) {
			return true;
		} else if (textSize != string.length()) {

			return false;
		} else {

			char c, v;
			for (int i = 0; i < textSize; ++i) {

				c = (char) ((text[i] >= 'A' && text[i] <= 'Z') ? text[i] + 32 : text[i]);
				v = (char) ((string.charAt(i) >= 'A' && string.charAt(i) <= 'Z') ? string.charAt(i) + 32 : string.charAt(i));

				if (c != v)
					return false;
			}
		}

		return true;
	}

	public boolean Equals(VoidString string) {

		// Same rule as EqualsIgnoreCase: two empty sides count as equal.
		if (textSize == 0 && string.textSize == 0) {
			return true;
		} else if (textSize != string.textSize) {

			return false;
		} else {

			for (int i = 0; i < textSize; ++i) {

				if (text[i] != string.text[i])
					return false;
			}
		}

		return true;
	}

	public boolean Equals(String string) {

		if (textSize == 0 && string.length() == 0) {
			return true;
		} else if (textSize != string.length()) {

			return false;
		} else {

			for (int i = 0; i < textSize; ++i) {

				if (text[i] != string.charAt(i))
					return false;
			}
		}

		return true;
	}

	/**
	 * Removes all spaces in the string
	 * @return This string with no spaces
	 */
	public VoidString Trim() {

		// Removes every space, not just leading and trailing ones; each removal shifts the rest
		// left, so this is quadratic in length.
		while(true){

			int index = IndexOf(' ');

			if (index == -1)
				break;

			RemoveAt(index);
		}
		
		return this;
	}
	
	/**
	 * @return Returns a JString copy of this string
	 */
	public String ToJString() {

		return String.copyValueOf(text, 0, textSize);
	}
	
	/**
	 * Length is recounted up to the first '\0', so an embedded '\0' character truncates the
	 * string.
	 */
	private void CalcSize() {
		
		int i = 0;
		while (text[i] != '\0')
			i++;
		
		textSize = i;
	}
	
	private char DigitToChar(int digit) {
		
		return digit == 0 ? '0' : 
			   digit == 1 ? '1' : 
				digit == 2 ? '2' : 
				 digit == 3 ? '3' : 
				  digit == 4 ? '4' : 
				   digit == 5 ? '5' : 
					digit == 6 ? '6' : 
					 digit == 7 ? '7' : 
					  digit == 8 ? '8' : 
						'9';
	}
}
