/*
 * Builds a small tree of "task" items with string title and priority properties before each test,
 * then runs QueryOperation searches through root.search and compares the titles returned. Searches
 * filter by item name and by Or, And and Not condition trees, sort and slice the results, or
 * recurse into child items. Two tests instead inspect getSearchOptions, which turns a condition
 * tree into a list of QueryOption objects, each holding QueryTerms that must all hold together.
 */
package com.veltarex.base.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.veltarex.base.Item;
import com.veltarex.base.Property;
import com.veltarex.base.exception.VeltarexException;
import com.veltarex.base.impl.StringItem;
import com.veltarex.base.impl.StringProperty;
import com.veltarex.base.query.filter.AndCondition;
import com.veltarex.base.query.filter.Condition;
import com.veltarex.base.query.filter.NotCondition;
import com.veltarex.base.query.filter.OrCondition;
import com.veltarex.base.query.filter.PredicateCondition;
import com.veltarex.base.query.filter.PredicateCondition.AttributeParameter;
import com.veltarex.base.query.filter.PredicateCondition.NodeListParameter;
import com.veltarex.base.query.filter.PredicateCondition.Operation;
import com.veltarex.base.query.filter.PredicateCondition.StringParameter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class SearchTest {

	Item root = new StringItem("root");

	/**
	 * Adds a child named "task" and returns it, so calls can nest and give a task its own subtask.
	 */
	Item task(Item parent, String title, String priority) throws VeltarexException {
		Item task = parent.addItem("task");
		task.setProperty("title", title);
		task.setProperty("priority", priority);
		return task;
	}

	/** Tasks a (3), b (1), c (2) under the root, d (5) under a, and a note. */
	@Before
	public void tree() throws VeltarexException {
		// Nesting makes d a child of a, so only the recursive search sees it.
		task(task(root, "a", "3"), "d", "5");
		task(root, "b", "1");
		task(root, "c", "2");
		// The note carries no title, and the name filter "task" leaves it out.
		root.addItem("note");
		// The root's title is its only direct property, which the properties-only search returns.
		root.setProperty("title", "root title");
	}

	static Condition is(Operation operation, String attribute, String value) {
		return new PredicateCondition(operation, new AttributeParameter(attribute), new StringParameter(value));
	}

	/**
	 * Items map to their "title" property and plain properties to their value, so a mixed result
	 * compares as strings.
	 */
	static List<String> titles(List<Property> found) throws VeltarexException {
		List<String> result = new ArrayList<String>();
		for (Property p : found) {
			result.add(p instanceof Item ? ((Item) p).getPropertyValue("title") : p.getValue());
		}
		return result;
	}

	List<String> search(QueryOperation op) throws VeltarexException {
		return titles(root.search(op));
	}

	@Test
	public void nameFilterAndConditions() throws Exception {
		QueryOperation op = new QueryOperation();
		op.setItemName("task");
		// Only the three direct task children come back, in insertion order, without d or the
		// note.
		assertEquals(List.of("a", "b", "c"), search(op));
		// (priority >= 2 and title is not "c") or title ends with "b"
		op.setCondition(new OrCondition(new AndCondition(is(Operation.GreaterEqual, "priority", "2"),
				new NotCondition(is(Operation.Equal, "title", "c"))), is(Operation.EndsWith, "title", "b")));
		// a passes the And branch (3 >= 2 and not "c"), c fails the Not, and b (priority 1)
		// matches only through EndsWith "b".
		assertEquals(List.of("a", "b"), search(op));

		QueryOperation properties = new QueryOperation();
		properties.setOnlyProperties(true);
		assertEquals(List.of("root title"), search(properties));
		QueryOperation items = new QueryOperation();
		items.setOnlyItems(true);
		items.setCondition(is(Operation.Contains, "title", ""));
		assertEquals(List.of(), search(items));
	}

	@Test
	public void sortAndPositions() throws Exception {
		QueryOperation op = new QueryOperation();
		op.setItemName("task");
		SortGroup group = new SortGroup();
		group.addSortTerm(new SortTerm("priority", true));
		op.addSortGroup(group);
		// With the flag true the order runs from high to low priority: a (3), c (2), b (1).
		assertEquals(List.of("a", "c", "b"), search(op));
		op.setFromLimit(2);
		op.setToLimit(3);
		// Positions count from 1 and include both ends, so 2 to 3 keeps the second and third
		// sorted tasks.
		assertEquals(List.of("c", "b"), search(op));
		op.setToLimit(-1);
		// A to-limit of -1 sets no upper bound, giving the same two tasks.
		assertEquals(List.of("c", "b"), search(op));
		op.setFromLimit(-1);
		op.setToLimit(1);
		// A from-limit of -1 with a to-limit of 1 counts from the end and keeps one item.
		assertEquals(List.of("b"), search(op)); // the last one
	}

	@Test
	public void recursiveSearchGoesIntoChildItems() throws Exception {
		QueryOperation op = new QueryOperation();
		op.setItemName("task");
		op.setRecursive(true);
		// d, found under a, comes after the top-level tasks.
		assertEquals(List.of("a", "b", "c", "d"), search(op));
	}

	@Test
	public void searchOptionsOfAnOrOfAnds() throws Exception {
		List<Property> titles = List.of(new StringProperty("", "x"), new StringProperty("", "y"));
		QueryOperation op = new QueryOperation();
		// (name in [x, y] and priority = 1) or not title = "z"
		op.setCondition(new OrCondition(new AndCondition(
				new PredicateCondition(Operation.Equal, new AttributeParameter("name"), new NodeListParameter(titles)),
				is(Operation.Equal, "priority", "1")), new NotCondition(is(Operation.Equal, "title", "z"))));
		List<QueryOption> options = op.getSearchOptions();
		// The two-value list splits the And into one option per value, and the Not adds a third
		// option.
		assertEquals(3, options.size());
		List<String> terms = new ArrayList<String>();
		for (QueryOption option : options) {
			assertEquals(op, option.getSearchOperation());
			for (QueryTerm term : option.getTerms()) {
				terms.add((term.isNegated() ? "!" : "") + ((QueryTerm.Attribute) term.getLeftArgument()).getName() + " "
						+ term.getOperation() + " " + ((QueryTerm.Constant) term.getRightArgument()).getValue());
			}
			assertTrue(option.getTerms().size() <= 2);
		}
		// A negated term keeps its operation and carries the negation as a flag, shown here as
		// "!".
		assertEquals(List.of("name Equal x", "priority Equal 1", "name Equal y", "priority Equal 1", "!title Equal z"), terms);
	}

	@Test
	public void normalFormOfANegatedOrAndOfAnEmptyList() throws Exception {
		QueryOperation op = new QueryOperation();
		// not ((title is "a" and priority is 3) or title is "z")
		op.setCondition(new NotCondition(new OrCondition(new AndCondition(is(Operation.Equal, "title", "a"),
				is(Operation.Equal, "priority", "3")), is(Operation.Equal, "title", "z"))));
		List<QueryOption> options = op.getSearchOptions();
		// Pushing the Not inward gives (title not a or priority not 3) and title not z, which
		// spreads into two options of two terms each.
		assertEquals(2, options.size());
		assertEquals(2, options.get(1).getTerms().size());
		op.setItemName("task");
		// Only a has both title a and priority 3, so b and c remain.
		assertEquals(List.of("b", "c"), search(op));
		// a predicate over an empty list matches no item, normalized too
		op.setCondition(new PredicateCondition(Operation.Equal, new AttributeParameter("title"), new NodeListParameter(List.of()))
				.toDisjuntiveNormalForm());
		assertEquals(List.of(), search(op));
	}
}
