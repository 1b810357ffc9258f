/*
 * Contract for structures that carry a string identifier that can be read and replaced.
 */
package com.veltarex.base.nlp.xtext.registry;

public interface IdStructure {

	public String getId();

	public void setId(String id);

}
