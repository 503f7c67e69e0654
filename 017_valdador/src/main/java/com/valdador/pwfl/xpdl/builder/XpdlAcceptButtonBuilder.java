/*
 * Immutable holder for an accept button's id, name and forward-to value. The constructor is
 * private, so create is the only way to make one. The class builds no output itself and exposes
 * its fields through plain getters.
 */
package com.valdador.pwfl.xpdl.builder;

/**
 * XPDL Accept Button Builder
 */
public class XpdlAcceptButtonBuilder {
    private final String id;
    private final String name;
    private final String forwardTo;

    private XpdlAcceptButtonBuilder(String id, String name, String forwardTo) {
        this.id = id;
        this.name = name;
        this.forwardTo = forwardTo;
    }

    public static XpdlAcceptButtonBuilder create(String id, String name, String forwardTo) {
        return new XpdlAcceptButtonBuilder(id, name, forwardTo);
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public String getForwardTo() { return forwardTo; }
}
