/*
 * Holds state that is global to the process in static fields: the root, the registry, the current
 * worker thread, a class loader and a counter for generated class names. The fields are public or
 * protected, so writing them directly skips the setters. getClassName resolves an identifier
 * through the registry's class mapper once a registry is set, and through a fixed table before
 * that.
 */
package com.veltarex.base.resource;

import com.veltarex.base.nlp.xtext.VeltarexLoader;
import com.veltarex.base.nlp.xtext.registry.Registry;

public class Manager {

	public static Root root = null;

	public static Registry registry = null;

	/**
	 * Set by callers through setCurrentThread; null until then.
	 */
	protected static Thread currentThread = null;

	protected static VeltarexLoader classLoader = null;

	/**
	 * getUniqueClassName increments this field, so writing it directly changes the suffixes
	 * produced afterwards.
	 */
	public static int classCounter = 0;

	public static Root getRoot() {
		return root;
	}

	public static void setRoot(Root newRoot) {
		root = newRoot;
	}

	public static Thread getCurrentThread() {
		return currentThread;
	}

	/**
	 * Returns false both when no thread is set and when the set thread has finished.
	 */
	public static boolean isCurrentThreadAlive() {
		if (currentThread != null && currentThread.isAlive())
			return true;
		return false;
	}
	
	public static void setCurrentThread(Thread thread) {
		currentThread = thread;
	}

	public static VeltarexLoader getClassLoader() {
		return classLoader;
	}

	/**
	 * Wraps the given loader in a new VeltarexLoader on each call.
	 */
	public static void setClassLoader(ClassLoader loader) {
		classLoader = new VeltarexLoader(loader);
	}

	public static Registry getRegistry() {
		return registry;
	}

	public static void setRegistry(Registry registry) {
		Manager.registry = registry;
	}

	/**
	 * Synchronized so that two callers never receive the same suffix. The first call returns
	 * "VeltarexRunnable1".
	 */
	public synchronized static String getUniqueClassName() {
		return "VeltarexRunnable" + (++classCounter);
	}

	// without a registry, falls back to the built-in library classes
	public static String getClassName(String identifier) {
		if (registry == null) {

			// Matching ignores case, so "SERVER-IMAP" also gives StoreItem; a null identifier
			// throws NullPointerException here.
			if (identifier.equalsIgnoreCase("server-pop") || identifier.equalsIgnoreCase("server-pop3") 
					|| identifier.equalsIgnoreCase("server-imap") || identifier.equalsIgnoreCase("server-imap4")) {
				return "com.veltarex.lib.mail.StoreItem";

			} else if (identifier.equalsIgnoreCase("server-smtp") || identifier.equalsIgnoreCase("server-smtps")) {
				return "com.veltarex.lib.mail.TransportItem";

			} else if (identifier.equalsIgnoreCase("server-rss") || identifier.equalsIgnoreCase("server-atom")) {
				return "com.veltarex.lib.rss.RssItem";

			} else if (identifier.equalsIgnoreCase("importer-csv")) {
				return "com.veltarex.lib.csv.CsvImportItem";

			} else if (identifier.equalsIgnoreCase("importer-excel")) {
				return "com.veltarex.lib.office.ExcelImportItem";

			} else if (identifier.equalsIgnoreCase("server-rest")
					|| identifier.equalsIgnoreCase("server-soap")) {
				return "com.veltarex.lib.webservice.WebserviceItem";

			} else if (identifier.equalsIgnoreCase("server-sql")
					|| identifier.equalsIgnoreCase("server-mysql")) {
				return "com.veltarex.lib.rdbms.RdbmsServerItem";

			} else if (identifier.equalsIgnoreCase("importer-xml")) {
				return "com.veltarex.lib.xml.XmlImport";

			} else if (identifier.equalsIgnoreCase("exporter-xml")) {
				return "com.veltarex.lib.xml.XmlExporter";

			} else if (identifier.equalsIgnoreCase("server-http")) {
				return "com.veltarex.lib.http.HttpRequestItem";

			}  else if (identifier.equalsIgnoreCase("server-ftp")) {
				return "com.veltarex.lib.vfs.FileItem";
			}
			// An identifier missing from the table yields null, not an exception.
			return null;
		}
		// Once a registry is set, the built-in table is not consulted at all.
		return registry.getClassMapper().get(identifier);
	}
}
