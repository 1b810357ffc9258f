/*
 * Contract for structures linked to an owning ItemStructure that can be read and reassigned.
 */
package com.veltarex.base.nlp.xtext.registry;

public interface ParentStructure {

	public ItemStructure getParent();

	public void setParent(ItemStructure container);

}
