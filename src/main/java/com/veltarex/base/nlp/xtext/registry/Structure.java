package com.veltarex.base.nlp.xtext.registry;

import java.util.List;

/**
 * A registry entry known by one or more aliases.
 */
public abstract class Structure {

	protected List<String> aliases;

	public Structure(List<String> aliases) {
		this.aliases = aliases;
	}

	public List<String> getAliases() {
		return aliases;
	}

}
