/*
 * Class loader that serves one registered class from its bytes and sends every other name to the
 * standard parent-first lookup.
 */
package com.veltarex.base.nlp.xtext;

public class VeltarexLoader extends ClassLoader {

	Class<?> registeredClass = null;
	String className = "";

	public VeltarexLoader( ClassLoader parent ) {
		super(parent);
	}
	
	public void registerClass( String name, byte[] data ) {
		// A later registration replaces the class that loadClass returns.
		registeredClass = defineClass( name, data, 0, data.length );
		this.className = name;
	}

	@Override
	public Class<?> loadClass(String name) throws ClassNotFoundException {
		if( ! name.equals(className) )
			return super.loadClass(name);
		return registeredClass;
	}

}
