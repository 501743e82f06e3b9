package io.ixdano.util;

import java.util.Arrays;

/**
 * Stand-in for the maker's obfuscated string. It keeps the numbers it is given and never reveals
 * the text hidden in them: {@link #toString()} gives an opaque text made from the numbers.
 */
public class ObfuscatedString {
	private final long[] _obfuscated;

	public ObfuscatedString(long[] obfuscated) {
		_obfuscated = obfuscated.clone();
	}

	@Override
	public String toString() {
		return "obfuscated:" + Integer.toHexString(Arrays.hashCode(_obfuscated));
	}
}
