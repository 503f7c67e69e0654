/*
 * Persists a gadget kind under its key, together with two maps keyed by property name: the kinds
 * in propertyTypes and the default texts in defaults. The constructor and chained property calls
 * build one. DashboardServiceImpl.addGadget reads it to fill a new gadget's name, size and
 * properties.
 */
package com.valdador.pwfl.dashboard.internal;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.MapKeyColumn;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

/**
 * A kind of gadget that can be put on a dashboard, by its key ({@code plugin:gadget}): the
 * message keys of its name and description, its default size, and its properties (each with its
 * kind and default value).
 */
@Entity
@Table(name = "pm_gadget_definitions")
@Getter
@Setter
@NoArgsConstructor
public class GadgetDefinition {

    @Id
    @Column(name = "gadget_key")
    private String key;

    private String nameKey;

    private String descriptionKey;

    /**
     * Null keeps the width a new Layout starts with; height, by contrast, is copied even when
     * null.
     */
    private Integer width;

    private Integer height;

    /**
     * True for definitions built by the five-argument constructor; the no-argument constructor
     * leaves it false until the stored value is loaded.
     */
    private boolean system;

    @Fetch(FetchMode.SELECT)
    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(name = "pm_gadget_definition_types", joinColumns = @JoinColumn(name = "gadget_key"))
    @MapKeyColumn(name = "property_name")
    @Column(name = "property_type")
    private Map<String, String> propertyTypes = new LinkedHashMap<>();

    @Fetch(FetchMode.SELECT)
    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(name = "pm_gadget_definition_defaults", joinColumns = @JoinColumn(name = "gadget_key"))
    @MapKeyColumn(name = "property_name")
    @Column(name = "default_value", length = 4000)
    private Map<String, String> defaults = new LinkedHashMap<>();

    public GadgetDefinition(String key, String nameKey, String descriptionKey, Integer width, Integer height) {
        this.key = key;
        this.nameKey = nameKey;
        this.descriptionKey = descriptionKey;
        this.width = width;
        this.height = height;
        this.system = true;
    }

    public GadgetDefinition property(String name, String type, String defaultValue) {
        propertyTypes.put(name, type);
        // A null default records only the kind, so addGadget gives that property no value. For
        // example, property("title", "TextProperty", null).property("showAll", "BooleanProperty",
        // "true") leaves only showAll in defaults.
        if (defaultValue != null) {
            defaults.put(name, defaultValue);
        }
        return this;
    }
}
