/*
 * Persists one placed gadget, with its properties split over two maps keyed by property name:
 * types holds each property's kind and values holds its text. getProperties rebuilds typed
 * GadgetProperty objects from the two maps. setProperty writes both maps together, so a property's
 * kind is kept even when it has no value.
 */
package com.valdador.pwfl.dashboard.internal;

import com.valdador.plugin.dashboard.Dashboard;
import com.valdador.plugin.dashboard.Gadget;
import com.valdador.plugin.dashboard.gadget.Layout;
import com.valdador.plugin.dashboard.gadget.properties.GadgetProperty;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MapKeyColumn;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

/**
 * A gadget on a user's dashboard: its kind, texts, place and property values (each kept as text
 * with its kind, "TextProperty" or "BooleanProperty").
 */
@Entity
@Table(name = "pm_dashboard_gadgets")
@Getter
@Setter
public class DashboardGadget implements Gadget {

    private static final String SEQ = "pm_dashboard_gadgets_id_seq";

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = SEQ)
    @SequenceGenerator(name = SEQ, sequenceName = SEQ)
    private Long id;

    @Column(name = "gadget_key", nullable = false)
    private String key;

    private String name;

    @Column(length = 2048)
    private String description;

    /**
     * Starts with a fresh Layout, so a new gadget has a layout before the service sets one.
     */
    @Embedded
    private Layout layout = new Layout();

    /**
     * Both maps are eager but are fetched by separate selects rather than a join, so they are
     * loaded along with the gadget.
     */
    @Fetch(FetchMode.SELECT)
    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(name = "pm_dashboard_gadget_values", joinColumns = @JoinColumn(name = "gadget_id"))
    @MapKeyColumn(name = "property_name")
    @Column(name = "property_value", length = 4000)
    private Map<String, String> values = new LinkedHashMap<>();

    @Fetch(FetchMode.SELECT)
    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(name = "pm_dashboard_gadget_types", joinColumns = @JoinColumn(name = "gadget_id"))
    @MapKeyColumn(name = "property_name")
    @Column(name = "property_type")
    private Map<String, String> types = new LinkedHashMap<>();

    /**
     * Required column: a gadget has to be attached to a dashboard before it is flushed.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "dashboard_id", nullable = false)
    private UserDashboard dashboard;

    @Override
    public Map<String, GadgetProperty<?>> getProperties() {
        Map<String, GadgetProperty<?>> properties = new LinkedHashMap<>();
        // Iterates types, not values, so a name with a value but no type is left out, and a typed
        // name without a value is passed to GadgetProperty.of with null text.
        types.forEach((name, type) -> properties.put(name, GadgetProperty.of(type, name, values.get(name))));
        return properties;
    }

    public void setProperty(String name, String type, String value) {
        types.put(name, type);
        // A null value removes only the text and keeps the kind; for example setProperty("title",
        // "TextProperty", null) leaves title listed by getProperties with no value.
        if (value == null) {
            values.remove(name);
        } else {
            values.put(name, value);
        }
    }

    @Override
    public Dashboard getDashboard() {
        return dashboard;
    }
}
