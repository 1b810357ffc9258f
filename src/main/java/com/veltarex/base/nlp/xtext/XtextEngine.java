/*
 * Turns source text in the VeltarexEnglish grammar into Java source, which it either returns as a
 * string or writes to a file, and builds a shared registry from a set of include scripts. start
 * must run before any parsing, because it creates the Guice injector and takes the parser from it;
 * stop clears both again. A script is compiled against a clone of the registry held by Manager.
 * compileRegistry instead builds a fresh registry and installs it in Manager once all its scripts
 * have parsed. A counter, reset by start, numbers the generated class names.
 */
package com.veltarex.base.nlp.xtext;

import com.google.inject.Injector;
import com.veltarex.base.exception.VeltarexException;
import com.veltarex.base.nlp.xtext.registry.Registry;
import com.veltarex.base.resource.Engine;
import com.veltarex.base.resource.Manager;
import com.veltarex.dsl.VeltarexEnglishStandaloneSetup;
import com.veltarex.dsl.veltarexEnglish.Model;
import com.veltarex.dsl.parser.antlr.VeltarexEnglishParser;

import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.nodemodel.INode;
import org.eclipse.xtext.parser.IParseResult;
import org.eclipse.xtext.parser.IParser;

public class XtextEngine implements Engine {

	protected Injector guiceInjector;
	protected IParser parser;

	/**
	 * Counter behind the generated class names; start resets it to zero and each naming call
	 * pre-increments it, so the first class ends in 1.
	 */
	protected int classCount;

	public XtextEngine() {
		super();
	}

	/**
	 * Each call takes the next generated class name, e.g. VeltarexScript1, then VeltarexScript2.
	 */
	public String parse(String code) throws VeltarexException {
		return parse(code, "VeltarexScript" + (++classCount));
	}

	/**
	 * Runs the parser over the text and, on syntax errors, joins one "[Line n] message" line per
	 * error node into a single exception; otherwise it returns the root model, which may be null.
	 */
	protected EObject parseModel(String code) throws VeltarexException {
		IParseResult result = parser.parse(new StringReader(code));

		if (result.hasSyntaxErrors()) {
			StringBuffer error = new StringBuffer();

			for (INode node : result.getSyntaxErrors()) {
				error.append("[Line " + node.getStartLine() + "] " + node.getSyntaxErrorMessage().getMessage() + "\n");
			}

			throw new VeltarexException(error.toString());
		}

		return result.getRootASTElement();
	}

	/**
	 * A parse with no root returns null to the caller; otherwise the model is compiled into a Java
	 * class named className.
	 */
	protected String parse(String code, String className) throws VeltarexException {
		EObject eRoot = parseModel(code);
		if (eRoot == null) {
			return null;
		}

		Compiler c = null;
		try {
			c = new Compiler(Manager.getRegistry().clone()); // We work on a copy of the registry, so we won't override the current registry
		} catch (CloneNotSupportedException e) {
			throw new VeltarexException("Failed to clone.", e);
		}

		return c.compileAsJava((Model) eRoot, className);
	}

	/**
	 * Writes the generated source to basePath/VeltarexScriptN.java, e.g. basePath "out" with the
	 * counter at 2 gives out/VeltarexScript3.java; when the parse yields no root nothing is
	 * written, but the counter has still advanced.
	 */
	public void parseTo(String basePath, String code) throws VeltarexException {
		String className = "VeltarexScript" + (++classCount);
		String javaCode = parse(code, className);

		try {
			if (javaCode != null) {
				// try-with-resources closes the writer even when write fails, and the IOException
				// is then rethrown wrapped in a VeltarexException.
				try (FileWriter fw = new FileWriter(basePath + "/" + className + ".java")) {
					fw.write(javaCode);
				}
			}
		} catch (IOException e) {
			throw new VeltarexException(e);
		}
	}

	/**
	 * Every script is compiled into one new registry through a single Compiler, and Manager's
	 * registry is replaced only after the loop; a null root returns early and a syntax error
	 * throws, and either way the previous registry stays in place.
	 */
	public void compileRegistry(String[] code) throws VeltarexException {
		Registry registry = new Registry();

		Compiler c = new Compiler(registry);

		for (int i = 0; i < code.length; i++) {
			EObject eRoot = parseModel(code[i]);
			if (eRoot == null) {
				return;
			}

			c.compileInclude((Model) eRoot);
		}

		Manager.setRegistry(registry);
	}

	@Override
	public void start() throws VeltarexException {
		// Creates the injector and registers the grammar with EMF; the parser comes from this
		// injector, so this must run before any parse call.
		guiceInjector = new VeltarexEnglishStandaloneSetup().createInjectorAndDoEMFRegistration();

		parser = guiceInjector.getInstance(VeltarexEnglishParser.class);

		classCount = 0;
	}

	@Override
	public void stop() throws VeltarexException {
		parser = null;

		guiceInjector = null;
	}


}
