package com.veltarex.base.nlp.xtext.registry;

import java.util.List;

/**
 * An item definition: its aliases, id and the class created for it (null for the default).
 */
public class ItemStructure extends Structure implements IdStructure {

	protected String id;
	protected String className;

	public ItemStructure(List<String> aliases, String id, String className) {
		super(aliases);
		this.id = id;
		this.className = className;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	public String getClassName() {
		return className;
	}

}
