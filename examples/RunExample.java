/*
 * Runs one script from start to finish. A Root goes into Manager first. The library sources are
 * then compiled into Manager's registry, and only after that is the script parsed and compiled
 * against that registry. The sample item is attached after compiling but before execute, so the
 * script sees it when it runs on the root. Results print one per line, and the engine is stopped
 * last.
 */
import com.veltarex.base.Executable;
import com.veltarex.base.Item;
import com.veltarex.base.Property;
import com.veltarex.base.impl.StringItem;
import com.veltarex.base.nlp.xtext.Compiler;
import com.veltarex.base.nlp.xtext.XtextEngine;
import com.veltarex.base.resource.Manager;
import com.veltarex.base.resource.Root;
import com.veltarex.dsl.VeltarexEnglishStandaloneSetup;
import com.veltarex.dsl.parser.antlr.VeltarexEnglishParser;
import com.veltarex.dsl.veltarexEnglish.Model;
import com.veltarex.test.TestCompile;
import com.veltarex.util.SingleList;

import java.io.File;
import java.io.StringReader;
import java.util.List;

import org.eclipse.xtext.parser.IParseResult;
import org.eclipse.xtext.parser.IParser;

/**
 * The caller's part of running a script: sets up Manager, compiles the library, parses the script,
 * compiles it with compileAsClass, runs it on a Root holding a few items and prints the results.
 * Arguments: library folder, script file (default: the ones beside this file).
 */
public class RunExample {

	public static void main(String[] args) throws Exception {
		// listFiles returns null when the folder does not exist, so an existing library folder is
		// a precondition; the order of its entries is not defined.
		File[] library = new File(args.length > 0 ? args[0] : "examples/library").listFiles();
		String script = TestCompile.fetchFile(args.length > 1 ? args[1] : "examples/script.ien");

		Root root = new Root("root");
		root.setOutput(new StringItem("output"));
		Manager.setRoot(root);
		Manager.setClassLoader(Executable.class.getClassLoader());

		XtextEngine engine = new XtextEngine();
		engine.start();
		String[] codes = new String[library.length];
		for (int i = 0; i < library.length; i++) {
			codes[i] = TestCompile.fetchFile(library[i].getPath());
		}
		// All library sources are compiled in one call, so a definition in one source can refer to
		// an item defined in another.
		engine.compileRegistry(codes);

		IParser parser = new VeltarexEnglishStandaloneSetup().createInjectorAndDoEMFRegistration().getInstance(VeltarexEnglishParser.class);
		IParseResult parsed = parser.parse(new StringReader(script));
		if (parsed.hasSyntaxErrors()) {
			// Only the first syntax error is reported, and nothing is compiled while any error
			// exists.
			throw new IllegalArgumentException(parsed.getSyntaxErrors().iterator().next().getSyntaxErrorMessage().getMessage());
		}
		Executable program = new Compiler(Manager.getRegistry()).compileAsClass((Model) parsed.getRootASTElement(), Manager.getUniqueClassName());

		Item existing = new StringItem("todo");
		existing.setProperty("title", "Water the plants");
		existing.setProperty("priority", "1");
		root.addItem(existing);
		// The child link and the parent link are set by separate calls, so both are needed for the
		// item to be reachable and to know its parent.
		existing.setParent(root);

		List<? extends Property> results = program.execute(new SingleList<Property>(root));
		System.out.println(program.getName() + " selected " + results.size() + " items:");
		for (Property p : results) {
			StringBuilder line = new StringBuilder(p.getName());
			if (p instanceof Item) {
				for (Property property : ((Item) p).getProperties()) {
					line.append(" ").append(property.getName()).append("=\"").append(property.getValue()).append("\"");
				}
			}
			System.out.println(line);
		}
		engine.stop();
	}
}
