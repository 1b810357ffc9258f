package com.veltarex.test;

import com.veltarex.base.nlp.xtext.XtextEngine;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * Starts the engine, compiles every file in the include directory into the registry, then parses
 * one source file to the output directory. Arguments: include directory, source file, output
 * directory; without them the paths below are used.
 */
public class TestCompile {

	private static final String BASE_PATH = "/Users/devuser/Documents/runtime-New_configuration/Veltarex/src/";

	public static void main(String[] args) throws Exception {
		XtextEngine engine = new XtextEngine();

		engine.start();

		File[] include = new File(args.length > 0 ? args[0] : "/Users/devuser/Documents/workspace/com.veltarex.lib/veltarex-lib/").listFiles();

		// The directory's files are compiled into the registry; with none, the registry is empty and
		// the script's names are used as written.
		if (include.length > 0) {

			String[] codes = new String[include.length];
			for (int i = 0; i < include.length; i++) {
				codes[i] = fetchFile(include[i].getPath());
			}

			engine.compileRegistry(codes);
		} else {
			engine.compileRegistry(new String[0]);
		}

		engine.parseTo(args.length > 2 ? args[2] : "/Users/devuser/Documents/workspace/com.veltarex.lib/src/org/veltarex/code", fetchFile(args.length > 1 ? args[1] : BASE_PATH
				+ "nutella.ien"));
		
		
		engine.stop();

		System.out.println("Borat says SUCCESS!!!");
	}

	/**
	 * Appends "\n" after every line, so line endings become "\n" and the result always ends with
	 * one. An empty file gives an empty string.
	 */
	public static String fetchFile(String path) throws Exception {
		StringBuffer t = new StringBuffer();
		FileReader reader = new FileReader(path);
		BufferedReader bf = new BufferedReader(reader);
		String l;
		while ((l = bf.readLine()) != null) {
			t.append(l).append("\n");
		}
		bf.close();
		reader.close();

		return t.toString();
	}
}
