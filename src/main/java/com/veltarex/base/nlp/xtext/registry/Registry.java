/*
 * Holds the lookup tables the compiler works against: adjectives and properties keyed by a pair of
 * strings, items keyed by a single string, and a string-to-string class map. Manager holds the
 * shared instance, and XtextEngine both copies it and replaces it.
 */
package com.veltarex.base.nlp.xtext.registry;

import com.veltarex.base.query.Pair;

import java.util.HashMap;

public class Registry {

	protected HashMap<Pair<String, String>, AdjetiveStructure> adjetives;
	protected HashMap<String, ItemStructure> items;
	protected HashMap<Pair<String, String>, PropertyStructure> properties;
	protected HashMap<String, String> classMapper;

	public Registry() {
		adjetives = new HashMap<Pair<String, String>, AdjetiveStructure>();
		items = new HashMap<String, ItemStructure>();
		properties = new HashMap<Pair<String, String>, PropertyStructure>();
		classMapper = new HashMap<String, String>();
	}

	/**
	 * The given maps are stored as they are, so the caller and this registry share them.
	 */
	public Registry(HashMap<Pair<String, String>, AdjetiveStructure> adjetives, HashMap<String, ItemStructure> items, HashMap<Pair<String, String>, PropertyStructure> properties,
			HashMap<String, String> classMapper) {
		super();
		this.adjetives = adjetives;
		this.items = items;
		this.properties = properties;
		this.classMapper = classMapper;
	}

	/**
	 * All four getters return the live maps, so changes a caller makes alter this registry
	 * directly.
	 */
	public HashMap<Pair<String, String>, AdjetiveStructure> getAdjetives() {
		return adjetives;
	}

	public HashMap<String, ItemStructure> getItems() {
		return items;
	}

	public HashMap<Pair<String, String>, PropertyStructure> getProperties() {
		return properties;
	}

	public HashMap<String, String> getClassMapper() {
		return classMapper;
	}

	/**
	 * HashMap.clone is shallow: adding or removing entries in the copy leaves the original's maps
	 * untouched, but the structure objects themselves are shared, so changing one is visible
	 * through both registries.
	 */
	@SuppressWarnings("unchecked")
	public Registry clone() throws CloneNotSupportedException {
		return new Registry((HashMap<Pair<String, String>, AdjetiveStructure>) adjetives.clone(), (HashMap<String, ItemStructure>) items.clone(),
				(HashMap<Pair<String, String>, PropertyStructure>) properties.clone(), (HashMap<String, String>) classMapper.clone());
	}

}
