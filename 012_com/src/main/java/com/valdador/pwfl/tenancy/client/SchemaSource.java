/*
 * Lists where a new client's schema may come from, each carrying a lowercase name.
 */
package com.valdador.pwfl.tenancy.client;

public enum SchemaSource {
    EMPTY("empty"),
    REFERENCE("reference"),
    CLIENT("client");

    private String name;

    private SchemaSource(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
