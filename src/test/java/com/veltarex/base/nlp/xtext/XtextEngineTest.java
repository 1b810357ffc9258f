/*
 * Checks the Java source that XtextEngine.parse returns, along with its errors. Before each test
 * the engine is started and given an empty library, so only definitions made in a test's own text
 * exist. The tests look for fragments of the source rather than comparing it whole. Failures
 * surface as VeltarexException or CompilerException with fixed messages.
 */
package com.veltarex.base.nlp.xtext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.veltarex.base.exception.VeltarexException;
import com.veltarex.base.resource.Manager;

import org.junit.Before;
import org.junit.Test;

public class XtextEngineTest {

	XtextEngine engine = new XtextEngine();

	@Before
	public void start() throws Exception {
		engine.start();
		engine.compileRegistry(new String[0]);
	}

	/**
	 * Checks only that each fragment appears somewhere, in any order; a failure message includes
	 * the whole source.
	 */
	static void assertEmits(String java, String... parts) {
		for (String part : parts) {
			assertTrue(part + " in\n" + java, java.contains(part));
		}
	}

	@Test
	public void everyFormGivesJavaSource() throws Exception {
		// The definitions at the top of this text resolve aliases for the commands below it. size
		// becomes "sz", owner becomes "assignee", and a new task uses the Container class.
		String java = engine.parse("function greet or hello:\n"
				+ "\treturn \"hi\"\n"
				+ "\n"
				+ "item task or tasks with id \"todo\" with class \"com.veltarex.base.resource.Container\" has title, size with id \"sz\" as number\n"
				+ "attribute owner or owners of task with id \"assignee\" as date\n"
				+ "attribute photo as binary\n"
				+ "adjective big for task means size is greater than or equal to 3 or size is 1.5 and title does not contain \"x\"\n"
				+ "if the number of tasks is not greater than 0 // a comment\n"
				+ "\tselect the big tasks where title starts with \"a\" or owner is 2024-01-31 sorted by size descending, title ascending\n"
				+ "\t// a comment line\n"
				+ "otherwise\n"
				+ "\tcreate a task with title \"new\" and size -2\n"
				+ "while the size of title under the last task is lower than 5:\n"
				+ "\tcreate a photo then create a task with size 3 times 2 minus 1 divided by 4 plus 0\n"
				+ "for each properties recursively\n"
				+ "\tbreak if the name of the current element ends with \"x\" otherwise continue\n"
				+ "delete the 2nd to last items then update the 2nd to 3rd tasks then set title under the results to the lowercase of \"A\"\n"
				+ "copy the task to the project then move the task to the sandbox\n"
				+ "send \"hi\", 2 to the mailer\n"
				+ "call hello with 1, 2\n"
				+ "select the results if the abs of -1 is 1\n"
				+ "create an x for each task\n"
				+ "select tasks while 1 is equal to 2\n");
		// The fragments show how each form is compiled. "is not greater" becomes a negated call.
		// Descending sorts give SortTerm true and ascending false. "does not contain" becomes a
		// NotCondition. 1.5, -2 and the date stay literals, with the date read through
		// ISO8601.parseString.
		assertEmits(java, "public class VeltarexScript1 extends Executable",
				"private List<? extends Property> fnc1(", "if(true) return Property.getAsPropertyList(\"hi\");",
				// if / otherwise, with the definitions above resolving aliases to ids
				"if(!BoolFunction.greater(BaseFunction.count(", ") {\n", "else {\n",
				".setItemName(\"todo\");", "new SortTerm(\"sz\",true)", "new SortTerm(\"title\",false)",
				"new AndCondition(new OrCondition(new PredicateCondition(PredicateCondition.Operation.StartsWith",
				"PredicateCondition.Operation.GreaterEqual, new PredicateCondition.AttributeParameter(\"sz\")",
				"new NotCondition(new PredicateCondition(PredicateCondition.Operation.Contains",
				"Property.getAsPropertyList(1.5)", "ISO8601.parseString(\"", "AttributeParameter(\"assignee\")",
				"new com.veltarex.base.resource.Container();", "Property.getAsPropertyList(-2)",
				// while, the arithmetic, for each, break and continue
				"while(true) {\n", "if(!(BoolFunction.lower(BaseFunction.length(",
				"new BinaryItem();", "BaseFunction.plus(BaseFunction.divide(BaseFunction.minus(BaseFunction.multiply(",
				".setOnlyProperties(true);", ".setRecursive(true);", "for(Property iter", "BoolFunction.endsWith(BaseFunction.name(",
				"break;", " else {continue;", "rootItem.removeItem(iter",
				// the other commands
				".setOnlyItems(true);", ".setFromLimit(2);", ".setToLimit(3);", "dp.delete();", "up.update();",
				"new StringItem(\"\", results)", "sp.setValue(BaseFunction.lowercase(Property.getAsPropertyList(\"A\")));",
				".addAll(HelperFunction.clone(", "rootItem.addAll(list", "instanceof Executable )",
				"results = fnc1(new SingleList(new com.veltarex.base.resource.Container(\"root\", params",
				"BoolFunction.equal(BaseFunction.abs(Property.getAsPropertyList(-1)), Property.getAsPropertyList(1))",
				"if(!(BoolFunction.equal(Property.getAsPropertyList(1), Property.getAsPropertyList(2)))) break;");
	}

	@Test
	public void syntaxErrorNamesItsLine() throws Exception {
		try {
			engine.parse("create a task\nselect\ncreate a task\n");
			fail();
		} catch (VeltarexException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("[Line 2] "));
		}
	}

	@Test
	public void badIndentationIsRejected() throws Exception {
		try {
			// A top-level line expects 0 tabs, and a line after one that opens no block may not be
			// indented.
			engine.parse("create a task\n\tcreate a task\n");
			fail();
		} catch (CompilerException e) {
			assertEquals("Incorrect indentation, expected 0 tabs but got 1.", e.getMessage());
		}
		try {
			// A line in the if body must sit one tab deeper than the if; three tabs is rejected.
			engine.parse("if 1 is 1\n\tcreate a task\n\t\t\tcreate a task\n");
			fail();
		} catch (CompilerException e) {
			assertEquals("Incorrect indentation, expected 1 tabs but got 3.", e.getMessage());
		}
	}

	@Test
	public void registryResolvesAliasesAdjectivesAndClassMappings() throws Exception {
		// The two sources are compiled together, so the adjective in the second can use the task
		// item defined in the first.
		engine.compileRegistry(new String[] { "item task or tasks with id \"todo\" has priority as number\n",
				"adjective urgent for task means priority is greater than 3\n"
						+ "adjective store or stores for classmapper means name is \"com.example.Store\" and interface is \"cache\"\n" });
		String java = engine.parse("select urgent tasks\n");
		assertEmits(java, ".setItemName(\"todo\");",
				".setCondition(new PredicateCondition(PredicateCondition.Operation.Greater, new PredicateCondition.AttributeParameter(\"priority\"), new PredicateCondition.NodeListParameter(Property.getAsPropertyList(3))));");
		// The class mapping is registered under the interface, a hyphen and the alias stores.
		assertEquals("com.example.Store", Manager.getClassName("cache-stores"));
		try {
			// A class mapping without an interface is rejected.
			engine.compileRegistry(new String[] { "adjective store for classmapper means name is \"x\"\n" });
			fail();
		} catch (CompilerException e) {
			assertEquals("Incorrect class mapping declaration for \"store\".", e.getMessage());
		}
		try {
			// An adjective not defined for the item fails at parse time.
			engine.parse("select lazy tasks\n");
			fail();
		} catch (CompilerException e) {
			assertEquals("Adjetive 'lazy' for item 'todo' is undefined.", e.getMessage());
		}
	}
}
