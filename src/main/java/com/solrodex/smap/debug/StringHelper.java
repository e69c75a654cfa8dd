package com.solrodex.smap.debug;

import java.text.Normalizer;

/**
 * String helpers for the JSON sent to the server and for file names.
 */
public final class StringHelper {

	private StringHelper() {
	}

	/**
	 * Writes a flag or count as a string, as the server expects it.
	 *
	 * @param value the value
	 * @return the value in decimal, e.g. "1"
	 */
	public static String intToString(int value) {
		// The server takes these numbers as strings, not as JSON numbers.
		return String.valueOf(value);
	}

	/**
	 * Writes a boolean flag as "1" (true) or "0" (false), the form of the int flags.
	 *
	 * @param value the flag
	 * @return "1" or "0"
	 */
	public static String intToString(boolean value) {
		// Matches intToString(int) for 1 and 0, so both kinds of flag look the same to the server.
		return value ? "1" : "0";
	}

	/**
	 * Brings a name (such as an image file name) to Unicode normal form C, so names composed
	 * differently match the stored files.
	 *
	 * @param value the name; may be null
	 * @return the normalized name, or null for null
	 */
	public static String normalize(String value) {
		if (value == null) {
			return null;
		}
		// NFC merges, e.g., 'e' plus a combining acute into the single 'é', so both spellings
		// become equal strings.
		return Normalizer.normalize(value, Normalizer.Form.NFC);
	}
}
