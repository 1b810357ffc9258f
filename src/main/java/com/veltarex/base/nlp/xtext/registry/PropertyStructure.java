/*
 * Describes an attribute or function for the registry. The aliases are held by Structure, while
 * the id, type code and owning item are held here. The id and parent can be replaced after
 * construction, but the type cannot.
 */
package com.veltarex.base.nlp.xtext.registry;

import java.util.List;

/**
 * An attribute or function definition: its aliases, id, type code (Compiler.T_*) and owning item.
 */
public class PropertyStructure extends Structure implements IdStructure, ParentStructure {

	protected String id;
	protected int type;
	protected ItemStructure parent;

	public PropertyStructure(List<String> aliases, String id, int type, ItemStructure parent) {
		super(aliases);
		this.id = id;
		this.type = type;
		this.parent = parent;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public ItemStructure getParent() {
		return parent;
	}

	@Override
	public void setParent(ItemStructure parent) {
		this.parent = parent;
	}

	public int getType() {
		return type;
	}

}
