/*
 * Turns a Base64 LZ-String back into text. Reader pulls bits out of the 6-bit Base64 values, and
 * decompress rebuilds an LZW-style dictionary from the codes it reads. A code that points past the
 * dictionary gives null, while input that runs out before the end code gives an empty string.
 */
package com.valdador.pwfl.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Decoding of LZ-String data, the LZ-based compression that the browser applies to large form
 * fields before it sends them (here in its Base64 form).
 */
public final class LzStringUtils {

	private static final String BASE64_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=";

	private LzStringUtils() {
	}

	/**
	 * The text a Base64 LZ-String encodes; "" for null input, null for empty or malformed input.
	 */
	public static String decompressFromBase64(String input) {
		if (input == null) {
			return "";
		}
		if (input.isEmpty()) {
			return null;
		}
		// 32 is the highest bit of a 6-bit value, so each input character supplies six bits, read
		// from high to low.
		return decompress(input, 32);
	}

	private static final class Reader {

		private final String input;
		private final int resetValue;
		private int value;
		private int position;
		/**
		 * The next character to load; the constructor has already loaded character 0.
		 */
		private int index = 1;

		private Reader(String input, int resetValue) {
			this.input = input;
			this.resetValue = resetValue;
			this.value = next(0);
			this.position = resetValue;
		}

		private int next(int at) {
			return at < input.length() ? BASE64_ALPHABET.indexOf(input.charAt(at)) : 0;
		}

		/**
		 * Bits arrive high-first from each character but are placed low-first in the result:
		 * reading 2 bits that come as 1 then 0 gives 1.
		 */
		private int read(int numBits) {
			int bits = 0;
			int maxPower = 1 << numBits;
			for (int power = 1; power != maxPower; power <<= 1) {
				int bit = value & position;
				position >>= 1;
				// Once the lowest bit of a character is used, position returns to the top bit and
				// the next character is loaded; past the end, next yields 0.
				if (position == 0) {
					position = resetValue;
					value = next(index++);
				}
				bits |= (bit > 0 ? 1 : 0) * power;
			}
			return bits;
		}

	}

	private static String decompress(String input, int resetValue) {
		Reader reader = new Reader(input, resetValue);
		// Codes 0, 1 and 2 are control codes, so placeholders fill their slots and the first real
		// entry gets index 3.
		List<String> dictionary = new ArrayList<>(List.of("0", "1", "2"));
		// numBits grows by one each time enlargeIn runs out: after four new entries at 3 bits,
		// codes take 4 bits and enlargeIn restarts at 8.
		int enlargeIn = 4;
		int numBits = 3;
		String c;
		switch (reader.read(2)) {
			case 0:
				c = String.valueOf((char) reader.read(8));
				break;
			case 1:
				c = String.valueOf((char) reader.read(16));
				break;
			default:
				return "";
		}
		dictionary.add(c);
		String w = c;
		StringBuilder result = new StringBuilder(c);
		while (true) {
			// The reader has loaded past the input without meeting end code 2, so the data is cut
			// short.
			if (reader.index > input.length()) {
				return "";
			}
			int code = reader.read(numBits);
			switch (code) {
				case 0:
				case 1:
					// A literal character of 8 or 16 bits becomes a new entry, and code is pointed
					// at it so it is output below.
					dictionary.add(String.valueOf((char) reader.read(code == 0 ? 8 : 16)));
					code = dictionary.size() - 1;
					enlargeIn--;
					break;
				case 2:
					return result.toString();
				default:
			}
			if (enlargeIn == 0) {
				enlargeIn = 1 << numBits;
				numBits++;
			}
			String entry;
			if (code < dictionary.size()) {
				entry = dictionary.get(code);
			} else if (code == dictionary.size()) {
				entry = w + w.charAt(0);
			} else {
				return null;
			}
			result.append(entry);
			// Each step adds the previous word plus the first character of the current one,
			// mirroring the compressor's dictionary.
			dictionary.add(w + entry.charAt(0));
			enlargeIn--;
			w = entry;
			if (enlargeIn == 0) {
				enlargeIn = 1 << numBits;
				numBits++;
			}
		}
	}

}
