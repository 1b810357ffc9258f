/*
 * Checks how the property types and Root handle values. The tests cover BinaryItem content and
 * cloning, joining a list of values into one property, resettable streams, dates read in the
 * root's zone and number formatting. They also cover numeric ids and the closing of resources.
 * Tests that need a root install a new Root in Manager, which is shared static state, before
 * creating the properties they check.
 */
package com.veltarex.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.veltarex.base.binary.BinaryItem;
import com.veltarex.base.binary.ResetableDataSource;
import com.veltarex.base.binary.ResetableFileStream;
import com.veltarex.base.impl.DateProperty;
import com.veltarex.base.impl.NumberProperty;
import com.veltarex.base.impl.StringProperty;
import com.veltarex.base.resource.Closable;
import com.veltarex.base.resource.Manager;
import com.veltarex.base.resource.Root;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ValuesTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Reads to the end and decodes as UTF-8, so the stream is used up afterwards.
	 */
	static String read(InputStream in) throws IOException {
		return new String(in.readAllBytes(), "UTF-8");
	}

	static BinaryItem binary(String value) throws Exception {
		BinaryItem item = new BinaryItem("data");
		item.setValue(value);
		return item;
	}

	@Test
	public void binaryItemValueAndClone() throws Exception {
		BinaryItem item = binary("hello");
		item.setProperty("type", "text");
		Property copy = item.cloneItem();
		assertEquals("hello", copy.getValue());
		assertEquals("text", ((Item) copy).getPropertyValue("type"));
		assertEquals("hello", item.getValue()); // cloning leaves the original's content
		assertEquals("", item.getValue()); // read once, as the stream is not reset
	}

	@Test
	public void setValueFromListIntoBinaryAndStringTargets() throws Exception {
		BinaryItem target = new BinaryItem("out");
		// The list's values are joined in order, and the empty string adds nothing: "ab" + "cd" +
		// "" gives "abcd".
		target.setValue(List.of(new StringProperty("", "ab"), binary("cd"), new StringProperty("", "")));
		assertEquals("abcd", read(target.getStream()));

		Property text = new StringProperty("out");
		// A binary value contributes its content and a number its text without decimals: "xy" +
		// "2" gives "xy2".
		text.setValue(List.of(binary("xy"), new NumberProperty("", 2)));
		assertEquals("xy2", text.getValue());
	}

	@Test
	public void resetableStreams() throws Exception {
		File file = folder.newFile();
		Files.write(file.toPath(), "abc".getBytes("UTF-8"));
		ResetableFileStream stream = new ResetableFileStream(file);
		assertEquals('a', stream.read());
		assertEquals("bc", read(stream));
		// No mark was set, so reset goes back to the very start rather than to just after the 'a'
		// read above.
		stream.reset();
		assertEquals("abc", read(stream));
		stream.close();

		ResetableDataSource source = new ResetableDataSource(new ByteArrayInputStream("xyz".getBytes("UTF-8")), "text/plain");
		assertEquals("xyz", read(source.getInputStream()));
		// Each call returns a stream over the whole content, so reading twice gives "xyz" both
		// times.
		assertEquals("xyz", read(source.getInputStream()));
		try {
			source.getOutputStream();
			fail();
		} catch (IOException e) {
			assertEquals("undefined", e.getMessage());
		}
	}

	@Test
	public void dateAndNumberValues() throws Exception {
		Root root = new Root("root");
		// A date written without a zone is read in this zone, which the property finds through the
		// root installed in Manager just below.
		root.setTimezone(TimeZone.getTimeZone("GMT+02:00"));
		Manager.setRoot(root);
		DateProperty date = new DateProperty("due");
		date.setValue("2024-03-01T10:00");
		assertEquals(new Date(1709280000000L), date.getDateValue()); // 08:00 UTC
		date.setValue("2024-03-01T10:00:00Z");
		// An explicit Z overrides the root's zone: 10:00 UTC is 7,200,000 ms (two hours) later
		// than the reading above.
		assertEquals(new Date(1709287200000L), date.getDateValue());
		date.setValue("tomorrow");
		assertNull(date.getDateValue());
		// Text that is not a date leaves getDateValue null but is still kept as the value.
		assertEquals("tomorrow", date.getValue());
		assertEquals("2024-03-01T10:00:00.000Z", new DateProperty("", new Date(1709287200000L)).getValue());

		NumberProperty number = new NumberProperty("n");
		number.setValue("3.50");
		// Trailing zeros are dropped: "3.50" reads back as "3.5" and "3.0" as "3".
		assertEquals("3.5", number.getValue());
		number.setValue("3.0");
		assertEquals("3", number.getValue());
		number.setValue("many");
		// Text that is not a number becomes "0".
		assertEquals("0", number.getValue());
	}

	@Test
	public void rootIdsAndResources() throws Exception {
		Root root = new Root("root");
		Manager.setRoot(root);
		Property item = new com.veltarex.base.impl.StringItem("i");
		Property property = new StringProperty("p");
		// The low four bits of a numeric id are 1 for an item and 0 for a plain property; the same
		// object keeps the same id across calls.
		assertEquals(1, item.getNumericId() & 0xF);
		assertEquals(0, property.getNumericId() & 0xF);
		assertEquals(item.getNumericId(), item.getNumericId());

		final List<String> closed = new ArrayList<String>();
		for (final String name : new String[] { "first", "second", "third" }) {
			// Three resources are registered under fresh ids; closing the second one throws.
			root.addResource(root.getUniqueId(), new Closable() {
				public void close() throws Exception {
					closed.add(name);
					if (name.equals("second")) throw new Exception("stuck");
				}
			});
		}
		long id = root.getUniqueId();
		root.addResource(id, new Closable() {
			public void close() { closed.add("removed"); }
		});
		// Removing a resource closes it at once, which is why "removed" comes first in the list
		// below.
		root.removeResource(id);
		assertNull(root.getResource(id));
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		root.setConsole(new PrintStream(console, true, "UTF-8"));
		// Root closes the remaining resources in reverse order of adding. The second one's
		// exception does not stop "first" from closing, and its trace goes to the console set
		// above.
		root.close();
		assertEquals(List.of("removed", "third", "second", "first"), closed);
		assertEquals(true, console.toString("UTF-8").contains("java.lang.Exception: stuck"));
	}
}
