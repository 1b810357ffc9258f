/*
 * Compiles scripts into classes with compileAsClass and runs them on an item tree, checking each
 * command and statement form. The library is compiled once for the class, and the parser is shared
 * by all tests. Each test gets a fresh Root in Manager, so items never carry over between tests.
 * run parses a script, fails on syntax errors and compiles it against a clone of the registry
 * under a new unique class name. It then executes the class with the root as its only input.
 */
package com.veltarex.base.nlp.xtext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.veltarex.base.Executable;
import com.veltarex.base.Item;
import com.veltarex.base.Property;
import com.veltarex.base.Updatable;
import com.veltarex.base.binary.BinaryItem;
import com.veltarex.base.exception.VeltarexException;
import com.veltarex.base.impl.StringItem;
import com.veltarex.base.resource.Manager;
import com.veltarex.base.resource.Root;
import com.veltarex.dsl.VeltarexEnglishStandaloneSetup;
import com.veltarex.dsl.parser.antlr.VeltarexEnglishParser;
import com.veltarex.dsl.veltarexEnglish.Model;
import com.veltarex.util.ISO8601;
import com.veltarex.util.SingleList;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.xtext.parser.IParseResult;
import org.eclipse.xtext.parser.IParser;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each command and statement form compiled with compileAsClass and run on an item tree, as a
 * caller does it: Root, class loader and registry in Manager, parser from the standalone setup.
 */
public class CompileAsClassTest {

	static final String LIBRARY = "item task or tasks with id \"todo\" has title, priority as number, cover as binary\n"
			+ "item project\n"
			+ "adjective urgent for task means priority is greater than 3\n"
			+ "adjective open for task means done is not \"yes\"\n";

	static IParser parser;
	Root root;

	@BeforeClass
	public static void compileLibrary() throws Exception {
		XtextEngine engine = new XtextEngine();
		engine.start();
		engine.compileRegistry(new String[] { LIBRARY });
		parser = new VeltarexEnglishStandaloneSetup().createInjectorAndDoEMFRegistration().getInstance(VeltarexEnglishParser.class);
		Manager.setClassLoader(CompileAsClassTest.class.getClassLoader());
	}

	@Before
	public void makeRoot() {
		root = new Root("root");
		root.setOutput(new StringItem("output"));
		Manager.setRoot(root);
	}

	/**
	 * Properties are given as name/value pairs, e.g. "title", "A", "priority", "5" sets two
	 * properties; both the child and the parent links are set.
	 */
	static Item item(Item parent, String name, String... properties) throws VeltarexException {
		Item item = new StringItem(name);
		for (int i = 0; i < properties.length; i += 2) {
			item.setProperty(properties[i], properties[i + 1]);
		}
		parent.addItem(item);
		item.setParent(parent);
		return item;
	}

	/** Three tasks under the root: A (priority 5), B (2, done), C (4). */
	void tasks() throws VeltarexException {
		item(root, "todo", "title", "A", "priority", "5");
		item(root, "todo", "title", "B", "priority", "2", "done", "yes");
		item(root, "todo", "title", "C", "priority", "4");
	}

	List<? extends Property> run(String script) throws Exception {
		IParseResult parsed = parser.parse(new StringReader(script));
		assertFalse(parsed.hasSyntaxErrors());
		// Each script compiles against its own copy of the registry, not Manager's registry
		// itself.
		Executable program = new Compiler(Manager.getRegistry().clone()).compileAsClass((Model) parsed.getRootASTElement(),
				Manager.getUniqueClassName());
		return program.execute(new SingleList<Property>(root));
	}

	/**
	 * With a null property name, each element's own value is read; otherwise each element must be
	 * an Item.
	 */
	static List<String> values(List<? extends Property> list, String property) throws VeltarexException {
		List<String> result = new ArrayList<String>();
		for (Property p : list) {
			result.add(property == null ? p.getValue() : ((Item) p).getPropertyValue(property));
		}
		return result;
	}

	List<String> titles() throws VeltarexException {
		return values(root.getItemsByName("todo"), "title");
	}

	@Test
	public void createTypesPropertiesByTheRegistry() throws Exception {
		// "high" is not a number, so the number attribute priority stores "0". colour is not
		// defined in the library and keeps its text.
		run("create a task with title \"A\", priority \"high\", colour \"high\"\n");
		Item task = root.getItemByName("todo");
		assertEquals(root, task.getParent());
		assertEquals("A", task.getPropertyValue("title"));
		assertEquals("0", task.getPropertyValue("priority")); // a number attribute
		assertEquals("high", task.getPropertyValue("colour"));
	}

	@Test
	public void createFillsABinaryAttributeWithContent() throws Exception {
		// The binary attribute becomes a BinaryItem whose content is the given text; the content
		// is not stored under an empty-named property.
		List<? extends Property> cover = run("create a task with cover \"abc\"\nselect cover under the 1st task\n");
		assertEquals(1, cover.size());
		BinaryItem item = (BinaryItem) cover.get(0);
		assertNull(item.getProperty(""));
		assertEquals("abc", item.getValue());
	}

	@Test
	public void selectFilterNestsAndOverOrGroups() throws Exception {
		tasks();
		// title is "C" and (priority is 2 or priority is 4)
		assertEquals(List.of("C"), values(run("select tasks where title is \"C\" and priority is 2 or priority is 4"), "title"));
		// A matches by priority 5 and C by its title with no done, while B, which is done and has
		// priority 2, matches neither.
		assertEquals(List.of("A", "C"), values(run("select tasks where priority is 5 or title is \"C\" and done is not \"yes\""), "title"));
		assertEquals(List.of("B"), values(run("select tasks where title starts with \"B\" or title contains \"x\" and priority is lower than or equal to 2"), "title"));
		// Only B, with priority 2, is below 4.
		assertEquals(List.of("B"), values(run("select tasks where priority is not greater than or equal to 4"), "title"));
	}

	@Test
	public void selectWithAdjectives() throws Exception {
		tasks();
		// urgent selects priority above 3: A (5) and C (4).
		assertEquals(List.of("A", "C"), values(run("select urgent tasks"), "title"));
		item(root, "todo", "title", "D", "priority", "1");
		// A is excluded by priority 5, B is neither urgent nor open, C is urgent and D (priority
		// 1, not done) is open.
		assertEquals(List.of("C", "D"), values(run("select urgent or open tasks where priority is not 5"), "title"));
		item(root, "todo", "title", "E", "priority", "9", "done", "yes");
		// E is urgent but done, so it is not open, and D is open but not urgent; only A and C are
		// both.
		assertEquals(List.of("A", "C"), values(run("select the urgent and open tasks"), "title"));
	}

	@Test
	public void selectSortedAndByPosition() throws Exception {
		tasks();
		// Descending priorities 5, 4, 2 give A, C, B.
		assertEquals(List.of("A", "C", "B"), values(run("select tasks sorted by priority descending"), "title"));
		// Positions count from 1 in tree order A, B, C, so 2nd to 3rd is B and C.
		assertEquals(List.of("B", "C"), values(run("select the 2nd to 3rd tasks"), "title"));
		assertEquals(List.of("B"), values(run("select the 2nd task"), "title"));
		assertEquals(List.of("C"), values(run("select the last task"), "title"));
		// "2nd to last" is a range from the 2nd item through the last, not the second-from-last
		// item alone.
		assertEquals(List.of("B", "C"), values(run("select the 2nd to last tasks"), "title"));
	}

	@Test
	public void selectUnderAndRecursively() throws Exception {
		Item project = item(root, "project");
		Item task = item(project, "todo", "title", "inner");
		item(task, "todo", "title", "deep");
		// The "under" phrases chain from right to left: the project, then the task under it
		// (inner, not the deeper one), then its title property's value.
		assertEquals(List.of("inner"), values(run("select title under the task under the project"), null));
		// Recursion reaches the task nested inside a task, in tree order.
		assertEquals(List.of("inner", "deep"), values(run("select tasks recursively"), "title"));
		// Without recursion only the project's direct child is found.
		assertEquals(List.of("inner"), values(run("select items under the project"), "title"));
		assertEquals(List.of("inner"), values(run("select properties under the task under the project"), null));
	}

	@Test
	public void setDeleteAndUpdate() throws Exception {
		tasks();
		// then runs the commands in order: B (priority 2) is renamed "b" first, then A, the 1st
		// task, is deleted.
		run("set title under tasks where priority is 2 to \"b\" then delete the 1st task");
		assertEquals(List.of("b", "C"), titles());

		final List<Property> updated = new LinkedList<Property>();
		// Records each property passed to update, so the test can see what the update command
		// reaches.
		class Watched extends StringItem implements Updatable {
			Watched() { super("project"); }
			public void update(Property property) { updated.add(property); }
		}
		Item project = new Watched();
		root.addItem(project);
		Item inner = item(project, "todo", "title", "inner");
		run("update tasks under the project");
		// Updating the task under the project reaches the Updatable project with that task as the
		// argument.
		assertEquals(List.of(inner), updated);
	}

	@Test
	public void copyAndMove() throws Exception {
		Item project = item(root, "project");
		Item task = item(root, "todo", "title", "A");
		// Copying leaves the original under the root and puts a distinct copy with the same title
		// under the project.
		run("copy the task to the project");
		assertEquals(task, root.getItemByName("todo"));
		Item copy = project.getItemByName("todo");
		assertEquals("A", copy.getPropertyValue("title"));
		assertFalse(copy == task);

		// Moving takes the original out of the root and repoints its parent, so the project now
		// holds the copy and the original.
		run("move the task to the project");
		assertNull(root.getItemByName("todo"));
		assertEquals(2, project.getItemsByName("todo").size());
		assertEquals(project, task.getParent());

		// Copying to the sandbox places the copy directly under the root.
		run("copy the task under the project to the sandbox");
		assertEquals("A", root.getItemByName("todo").getPropertyValue("title"));
	}

	@Test
	public void sendToAnExecutableItem() throws Exception {
		final List<String> received = new LinkedList<String>();
		root.addItem(new Executable() {
			public String getName() { return "mailer"; }
			public List<? extends Property> execute(List<? extends Property> inputs) throws VeltarexException {
				received.addAll(values(inputs, null));
				return List.of(new StringItem("sent"));
			}
		});
		// 2 plus 3 is evaluated before sending, so the executable receives "hi" and "5", and the
		// command's results are the list it returns.
		List<? extends Property> results = run("send \"hi\", 2 plus 3 to the mailer");
		assertEquals(List.of("hi", "5"), received);
		assertEquals("sent", results.get(0).getName());
	}

	@Test
	public void callFunctionWithArgumentsAndReturn() throws Exception {
		String script = "function double or twice:\n"
				+ "\treturn properties under the 1st parameter times 2\n"
				+ "call twice with 21\n";
		// The function is called by its second alias, reads 21 from its 1st parameter and returns
		// 21 times 2 = 42.
		assertEquals(List.of("42"), values(run(script), null));
		// A top-level return gives the script's result.
		assertEquals(List.of("7"), values(run("return 7\n"), null));
	}

	@Test
	public void ifBlockInAFunctionBody() throws Exception {
		String script = "function check:\n"
				+ "\tif properties under the 1st parameter is 1\n"
				+ "\t\treturn \"one\"\n"
				+ "\totherwise\n"
				+ "\t\treturn \"other\"\n"
				+ "call check with 1\n"
				+ "create a first with v the results\n"
				+ "call check with 2\n";
		// The first call returns "one", which is stored as v. The last call returns "other", which
		// becomes the script's result.
		assertEquals(List.of("other"), values(run(script), null));
		assertEquals("one", root.getItemByName("first").getPropertyValue("v"));
	}

	@Test
	public void ifWithOtherwiseInlineAndBlock() throws Exception {
		tasks();
		// There are 3 tasks, so the first script creates a many. 3 is not above 5, so the second
		// script's otherwise branch creates another many, giving 2 many and 0 few.
		run("create a many if the number of tasks is greater than 2 otherwise create a few");
		run("create a few if the number of tasks is greater than 5 otherwise create a many");
		assertEquals(2, root.getItemsByName("many").size());
		assertEquals(0, root.getItemsByName("few").size());
		String block = "if the title under the 1st task is \"Z\"\n\tcreate a yes\notherwise\n\tcreate a no\n\tcreate a no\ncreate a after";
		// The 1st task's title is "A", not "Z", so both lines of the otherwise block run; the
		// unindented line after the block runs once either way.
		run(block);
		assertEquals(0, root.getItemsByName("yes").size());
		assertEquals(2, root.getItemsByName("no").size());
		assertEquals(1, root.getItemsByName("after").size());
	}

	@Test(timeout = 60000) // a condition computed once would never end
	public void whileRecomputesItsCondition() throws Exception {
		tasks();
		// The count is checked again before each pass: A and then B are deleted, and the loop
		// stops at 1 task.
		run("while the number of tasks is greater than 1\n\tdelete the 1st task");
		assertEquals(List.of("C"), titles());
		// The trailing while form repeats its command until the count reaches 0.
		run("delete the 1st task while the number of tasks is greater than 0");
		assertEquals(0, root.getItemsByName("todo").size());
	}

	@Test
	public void forEachWithBreakAndContinue() throws Exception {
		tasks();
		String script = "for each task sorted by priority\n"
				+ "\tcontinue if priority under the current task is 2\n"
				+ "\tcreate a seen with p title under the current task\n"
				+ "\tbreak if priority under the current task is 4\n"
				+ "create a seen with p \"end\" for each task where title is \"A\"";
		// Ascending priority visits B (2), C (4), A (5). B is skipped, C is recorded, and then the
		// loop breaks before A. The last line creates one "end" for the single task titled A. No
		// task is deleted.
		run(script);
		assertEquals(List.of("C", "end"), values(root.getItemsByName("seen"), "p"));
		assertEquals(3, root.getItemsByName("todo").size());
	}

	@Test(timeout = 60000)
	public void blocksNestInsideBlocks() throws Exception {
		tasks();
		item(root, "todo", "title", "D", "priority", "3");
		// by priority: B is skipped, D is seen, C breaks the loop before A
		String script = "while the number of round is lower than 2\n"
				+ "\tfor each task sorted by priority\n"
				+ "\t\tif title under the current task is \"B\"\n"
				+ "\t\t\tcontinue\n"
				+ "\t\t// a comment line, then a line of tabs only\n"
				+ "\t\t\t\n"
				+ "\t\tif priority under the current task is 4\n"
				+ "\t\t\tbreak\n"
				+ "\t\totherwise\n"
				+ "\t\t\tcreate a seen with p title under the current task\n"
				+ "\tcreate a round\n"
				+ "create a finish\n";
		// The comment line and the tab-only line do not end the for each block, because the next
		// if at two tabs still belongs to it. "create a round" at one tab closes the for each and
		// belongs to the while.
		run(script);
		assertEquals(List.of("D", "D"), values(root.getItemsByName("seen"), "p"));
		assertEquals(2, root.getItemsByName("round").size());
		assertEquals(1, root.getItemsByName("finish").size());
		assertEquals(4, root.getItemsByName("todo").size());
	}

	@Test
	public void expressionFunctions() throws Exception {
		tasks();
		// Results: abs -3 = 3, ceiling 2.5 = 3, floor 2.5 = 2, size of "abcd" = 4, sqr of 16 = 4
		// and the number of tasks = 3. Arithmetic runs left to right, so 7 minus 2 plus 1 = 6. 9
		// divided by 2 gives 4.5, not 4.
		run("create a calc with ab the abs of -3, ce the ceiling of 2.5, fl the floor of 2.5, lo the lowercase of \"AB\","
				+ " up the uppercase of \"ab\", na the name of the 1st task, si the size of \"abcd\", sq the sqr of 16,"
				+ " co the number of tasks, mi 7 minus 2 plus 1, ti 3 times 4, di 9 divided by 2, day 2024-03-01");
		Item calc = root.getItemByName("calc");
		String[] expected = { "ab", "3", "ce", "3", "fl", "2", "lo", "ab", "up", "AB", "na", "todo", "si", "4", "sq", "4",
				"co", "3", "mi", "6", "ti", "12", "di", "4.5", "day", ISO8601.formatUtc(new SimpleDateFormat("yyyy-MM-dd").parse("2024-03-01")) };
		for (int i = 0; i < expected.length; i += 2) {
			// The property name is the assertion message, so a failure names the value that
			// differs.
			assertEquals(expected[i], expected[i + 1], calc.getPropertyValue(expected[i]));
		}
		Property title = root.getItemByName("todo").getProperty("title");
		// The parent of a property is the item holding it, returned as the script's result.
		assertEquals(title.getParent(), run("return the parent of title under the 1st task").get(0));
		// "the results" refers to the previous command's selection of the 3 tasks.
		assertEquals(List.of("3"), values(run("select tasks then return the number of the results"), null));
	}
}
