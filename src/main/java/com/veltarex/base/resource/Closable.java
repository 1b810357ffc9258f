/*
 * A single close method that may throw any exception; Root closes its registered resources through
 * it.
 */
package com.veltarex.base.resource;

public interface Closable {

    public void close() throws Exception;
}
