/*
 * Checks that each illegal character, including tab, becomes "#" plus its decimal code.
 */
package com.veltarex.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FileNameCleanerTest {

	@Test
	public void illegalCharactersBecomeTheirCodes() {
		assertEquals("a#58b#47c#63 d.txt#9", FileNameCleaner.cleanFileName("a:b/c? d.txt\t"));
	}
}
