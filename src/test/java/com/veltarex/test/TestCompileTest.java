/*
 * Runs TestCompile.main on a library folder, a script and an output folder, then reads the
 * generated VeltarexScript1.java and checks it for snippets of code. With the example library,
 * script words resolve to library names and attribute types; with an empty folder as the library,
 * they stay as written.
 */
package com.veltarex.test;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TestCompileTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void writesTheScriptAsJavaSource() throws Exception {
		File out = folder.getRoot();
		// Arguments go in this order: library folder, script file, output folder.
		TestCompile.main(new String[] { "examples/library", "examples/script.ien", out.getPath() });
		String java = new String(Files.readAllBytes(new File(out, "VeltarexScript1.java").toPath()), "UTF-8");
		assertTrue(java.contains("public class VeltarexScript1 extends Executable"));
		// "task" is an alias of the library's item "todo", "priority" one of its number attributes
		assertTrue(java.contains("setItemName(\"todo\")"));
		assertTrue(java.contains("new NumberProperty()"));
		assertTrue(java.contains("new SortTerm(\"priority\",true)"));

		// without a library the names stay as written
		File script = folder.newFile("plain.ien");
		Files.write(script.toPath(), "create a task with priority 2\nselect tasks\n".getBytes("UTF-8"));
		out = folder.newFolder("plain");
		// The empty folder supplies no aliases or types, so attributes fall back to
		// StringProperty.
		TestCompile.main(new String[] { folder.newFolder("empty").getPath(), script.getPath(), out.getPath() });
		java = new String(Files.readAllBytes(new File(out, "VeltarexScript1.java").toPath()), "UTF-8");
		assertTrue(java.contains("setItemName(\"tasks\")"));
		assertTrue(java.contains("new StringProperty()"));
	}
}
