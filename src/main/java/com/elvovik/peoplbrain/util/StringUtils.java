package com.elvovik.peoplbrain.util;

/**
 * <p>
 * Class that contains static string manipulating utils.
 * </p>
 * 
 * 
 */
public abstract class StringUtils {

	/**
	 * A null input returns null. Only an underscore at index 0 is dropped.
	 */
	public static String camelCaseToLowerCaseWithUnderscores(final String s) {
		if (s == null) {
			return s;
		}

		final int length = s.length();
		final StringBuilder result = new StringBuilder(length * 2);
		int resultLength = 0;
		boolean wasPrevTranslated = false;
		for (int i = 0; i < length; i++) {
			char c = s.charAt(i);

			if (i > 0 || c != '_') {
				// skip first starting underscore
				if (Character.isUpperCase(c)) {
					// The underscore goes before only the first capital of a run, and never after
					// an existing underscore. Example: "myURLValue" becomes "my_urlvalue".
					if (!wasPrevTranslated && resultLength > 0 && result.charAt(resultLength - 1) != '_') {
						result.append('_');
						resultLength++;
					}
					c = Character.toLowerCase(c);
					wasPrevTranslated = true;
				} else {
					wasPrevTranslated = false;
				}
				result.append(c);
				resultLength++;
			}
		}

		// When nothing was appended, as for "" or "_", the input is returned unchanged.
		return resultLength > 0 ? result.toString() : s;
	}

	/**
	 * Returns a Joined String.
	 * 
	 * @param parts
	 *            Any Objects in Arrays
	 * @param delimiter
	 *            Char to be added
	 */
	public static String join(final Object[] parts, final char delimiter) {
		// Null elements add nothing but keep their delimiters. Example: {"a", null, "b"} with ','
		// gives "a,,b".
		if (parts == null) {
			return null;
		}

		final StringBuilder result = new StringBuilder(parts.length * 16);
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				result.append(delimiter);
			}

			if (parts[i] != null) {
				result.append(parts[i]);
			}
		}

		return result.toString();
	}
}
