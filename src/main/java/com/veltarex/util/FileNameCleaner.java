/*
 * Makes a string usable as a file name by replacing each listed character code with "#" and its
 * decimal code, for example code 60 becomes "#60".
 */
package com.veltarex.util;

import java.util.Arrays;

public class FileNameCleaner {

	static final int[] illegalChars = { 34, 60, 62, 124, 0, 1, 2, 3, 4, 5, 6, 7,
			8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24,
			25, 26, 27, 28, 29, 30, 31, 58, 42, 63, 92, 47 };

	static {
		// binarySearch needs a sorted array, and the table is not listed in order.
		Arrays.sort(illegalChars);
	}

	public static String cleanFileName(String badFileName) {
		// A null argument throws NullPointerException.
		StringBuilder cleanName = new StringBuilder();
		for (int i = 0; i < badFileName.length(); i++) {
			int c = badFileName.charAt(i);
			if (Arrays.binarySearch(illegalChars, c) < 0) {
				cleanName.append((char) c);
			} else {
				cleanName.append("#").append(c);
			}
		}
		return cleanName.toString();
	}

}
