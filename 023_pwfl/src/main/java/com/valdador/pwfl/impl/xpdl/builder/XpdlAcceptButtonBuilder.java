/*
 * Immutable value holding three strings, id, name and forwardTo, created only through the static
 * create factory and read back through getters; it has no build step of its own.
 */
package com.valdador.pwfl.impl.xpdl.builder;

public class XpdlAcceptButtonBuilder {
    private final String id;
    private final String name;
    private final String forwardTo;

    /**
     * Private so that create is the only way to obtain an instance.
     */
    private XpdlAcceptButtonBuilder(String id, String name, String forwardTo) {
        this.id = id;
        this.name = name;
        this.forwardTo = forwardTo;
    }

    public static XpdlAcceptButtonBuilder create(String id, String name, String forwardTo) {
        return new XpdlAcceptButtonBuilder(id, name, forwardTo);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getForwardTo() {
        return forwardTo;
    }


}
