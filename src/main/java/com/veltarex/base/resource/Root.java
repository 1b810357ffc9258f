/*
 * Top-level container for a run, holding its console, output item, time zone, locale and a map of
 * closable resources keyed by long ids. Its two synchronized generators build long ids from the
 * current second, a fixed cluster id and a rolling counter. close releases every registered
 * resource, and removeResource releases a single one.
 */
package com.veltarex.base.resource;

import com.veltarex.base.Item;
import com.veltarex.base.Property;

import java.io.PrintStream;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Stack;
import java.util.TimeZone;

public class Root extends Container {

	private int nodeCounter = 0;
	private int idCounter = 0;
	/**
	 * Fixed at 1; both id generators place it above their counter bits.
	 */
	private int clusterId = 1;

	/**
	 * Created on the first addResource; insertion order is kept so that close can walk it in
	 * reverse.
	 */
	private LinkedHashMap<Long, Closable> resources;

	private TimeZone timezone;
	private Locale locale;

	private Item output;

	protected PrintStream console;

	public Root(String name) {
		super(name);
	}

	public PrintStream getConsole() {
		return console;
	}

	public void setConsole(PrintStream console) {
		this.console = console;
	}

	public Item getOutput() {
		return output;
	}

	public void setOutput(Item output) {
		this.output = output;
	}

	/**
	 * ID generation recipe: - 33 bit, seconds since the epoch - 12 bit -
	 * cluster id - 15 bit - node counter - 4 bit - type: 1 for item, 0 for
	 * property
	 * 
	 * @return the id
	 */
	public synchronized long generateUniqueId(Property node) {
		long id = 0;
		long epoch = 61146673200l;

		// The counter cycles 1 to 32766 and then 0, so within a single second at most 32767
		// distinct ids come out.
		nodeCounter = (nodeCounter + 1) % 32767;
		id = id | (System.currentTimeMillis() / 1000 - epoch);
		id = id << 12;
		id = id | clusterId;
		id = id << 15;
		id = id | nodeCounter;
		id = id << 4;
		// Low bits worked through: an Item with counter 5 gives (1 << 19) | (5 << 4) | 1 = 524369
		// below the seconds field.
		id = id | (node instanceof Item ? 1 : 0);
		return id;
	}

	/**
	 * ID generation recipe: - 33 bit, seconds since the epoch - 15 bit -
	 * cluster id - 16 bit - id counter
	 * 
	 * @return the id
	 */
	public synchronized long getUniqueId() {
		long id = 0;
		long epoch = 61146673200l;

		// The counter cycles 1 to 65534 and then 0; with counter 3 the low bits are (1 << 16) | 3
		// = 65539.
		idCounter = (idCounter + 1) % 65535;
		id = id | (System.currentTimeMillis() / 1000 - epoch);
		id = id << 15;
		id = id | clusterId;
		id = id << 16;
		id = id | idCounter;
		return id;
	}

	public Closable getResource(long id) {
		Closable result = null;
		if (resources != null) {
			result = resources.get(id);
		}
		return result;
	}

	public void addResource(long id, Closable resource) {

		if (resources == null) {
			resources = new LinkedHashMap<Long, Closable>();
		}
		// An existing id is overwritten in place, and the replaced resource is not closed.
		resources.put(id, resource);
	}

	public void removeResource(long id) {
		if (resources != null) {
			// An unknown id does nothing; the entry is removed before closing, so a close failure
			// still leaves it unregistered.
			Closable resource = resources.get(id);
			if (resource != null) {
				resources.remove(id);
				try {
					resource.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	// closes resources in reverse order of registration, stopping at the first null
	public void close() {

		if (resources != null) {
			Stack<Closable> resourceStack = new Stack<Closable>();
			for (Closable resource : resources.values()) {
				resourceStack.push(resource);
			}

			Closable resource;
			while (!resourceStack.isEmpty() && (resource = resourceStack.pop()) != null) {
				try {
					resource.close();
				} catch (Exception e) {
					// A failure is only reported on the console, and the remaining resources are
					// still closed.
					getConsole().println(
							"Unable to close a resource " + resource);
					getConsole().println(e.toString());
				}
			}
		}
	}

	public TimeZone getTimezone() {
		return timezone;
	}

	public Locale getLocale() {
		return locale;
	}

	public void setTimezone(TimeZone tz) {
		this.timezone = tz;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

}
