/*
 * A StringItem that sorts incoming properties by their type.
 */
package com.veltarex.base.resource;

import com.veltarex.base.Item;
import com.veltarex.base.Property;
import com.veltarex.base.exception.VeltarexException;
import com.veltarex.base.impl.StringItem;

import java.util.List;

public class Container extends StringItem {

    public Container() {
        super();
    }

    public Container(String name) {
        super(name);
    }

    public Container(String name, List<? extends Property> values)
            throws VeltarexException {
        super(name, values);
    }

    /**
     * An Item is appended to the inherited attachments, and any other property is stored in
     * headers under its name.
     */
    public void addItem(Property item) throws VeltarexException {
        if (item instanceof Item) {
            attachments.add((Item) item);
        } else {
            headers.put(item.getName(), item);
        }
    }

}
