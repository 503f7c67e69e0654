/*
 * An immutable pair of a variable id and its reference type; the class is package-private, so only
 * this package's builders read it through the getters.
 */
package com.valdador.pwfl.impl.xpdl.builder;

import com.valdador.pwfl.api.workflow.process.map.VariableRefType;

class XpdlVariableRefBuilder {

    private final String id;
    private final VariableRefType type;

    XpdlVariableRefBuilder(String id, VariableRefType type) {
        this.id = id;
        this.type = type;
    }

    /**
     * Same as the constructor; a null id or type is kept as given.
     */
    public static XpdlVariableRefBuilder create(String id, VariableRefType type) {
        return new XpdlVariableRefBuilder(id, type);
    }

    public String getId() {
        return id;
    }

    public VariableRefType getType() {
        return type;
    }
}
