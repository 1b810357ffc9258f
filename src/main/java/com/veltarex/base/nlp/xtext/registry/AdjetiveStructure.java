/*
 * Registry entry for an adjective: it inherits its alias list from Structure and links to the
 * ItemStructure it qualifies, along with the boolean expression from the grammar model that acts
 * as its filter. Both links can be reassigned through the setters.
 */
package com.veltarex.base.nlp.xtext.registry;

import com.veltarex.dsl.veltarexEnglish.AdjBooleanExpression;

import java.util.List;

public class AdjetiveStructure extends Structure implements ParentStructure {

	protected ItemStructure parent;
	protected AdjBooleanExpression filter;

	public AdjetiveStructure(List<String> aliases, ItemStructure parent, AdjBooleanExpression filter) {
		super(aliases);
		this.parent = parent;
		this.filter = filter;
	}

	@Override
	public ItemStructure getParent() {
		return parent;
	}

	@Override
	public void setParent(ItemStructure parent) {
		this.parent = parent;
	}

	public AdjBooleanExpression getFilter() {
		return filter;
	}

	public void setFilter(AdjBooleanExpression filter) {
		this.filter = filter;
	}

}
