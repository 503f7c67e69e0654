/*
 * Writes the gadget kinds that the program itself serves into the gadget definitions store. It is
 * called once per startup inside one transaction. Each built-in definition replaces any stored
 * definition that has the same key, so the stored set always matches the list built in
 * systemGadgets. The keys share one prefix and are public, so other code can name these gadgets.
 */
package com.valdador.pwfl.dashboard.internal.gadget;

import com.valdador.plugin.dashboard.gadget.properties.BooleanProperty;
import com.valdador.plugin.dashboard.gadget.properties.TextProperty;
import com.valdador.pwfl.dashboard.internal.GadgetDefinition;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Generates the system's dashboard gadgets at startup: the kinds of gadgets the program itself
 * serves (the introduction, a favourite's tile, the user's last activity, the most used, a view)
 * are stored as gadget definitions, replacing those stored before.
 */
@Slf4j
@Component
public class SystemGadgetsGenerator {

    /**
     * Every system gadget key starts with this prefix, followed by the kind of gadget.
     */
    public static final String PREFIX = "com.valdador.plugin-dashboard:";
    public static final String INTRODUCTION = PREFIX + "introduction-gadget";
    public static final String TILE = PREFIX + "tile-gadget";
    public static final String LAST_ACTIVITY = PREFIX + "last-activity-gadget";
    public static final String MOST_USED = PREFIX + "most-used-gadget";
    public static final String VIEW = PREFIX + "view-gadget";

    /**
     * Property types are recorded by the simple class name of their property class.
     */
    private static final String TEXT = TextProperty.class.getSimpleName();
    private static final String BOOLEAN = BooleanProperty.class.getSimpleName();

    @Autowired
    private SessionFactory sessionFactory;

    /**
     * The whole loop runs in one transaction, so a failure partway through rolls back every
     * replacement.
     */
    @Transactional
    public void generate() {
        Session session = sessionFactory.getCurrentSession();
        List<GadgetDefinition> definitions = systemGadgets();
        for (GadgetDefinition definition : definitions) {
            // Definitions are looked up by their key, which is their id.
            GadgetDefinition stored = session.get(GadgetDefinition.class, definition.getKey());
            if (stored != null) {
                // The flush sends the DELETE before the new row's INSERT. Hibernate's flush
                // otherwise runs inserts before deletes, so the INSERT would meet the old row that
                // has the same key.
                session.delete(stored);
                session.flush();
            }
            session.save(definition);
        }
        log.info("Generated {} system dashboard gadgets", definitions.size());
    }

    /**
     * Each definition takes its key, the message keys of its name and description, and two
     * numbers, the second of which may be null. Each property takes a name, its type, and a value
     * string or null.
     */
    private static List<GadgetDefinition> systemGadgets() {
        return List.of(
                new GadgetDefinition(INTRODUCTION, "gadget.introduction.name", "gadget.introduction.description", 12, null),
                new GadgetDefinition(TILE, "gadget.tile.name", "gadget.tile.description", 4, 150)
                        .property("type", TEXT, null).property("name", TEXT, null).property("parameter", TEXT, null)
                        .property("counted", BOOLEAN, "false").property("newWindow", BOOLEAN, "false")
                        .property("hasCustomName", BOOLEAN, "false").property("theme", TEXT, null)
                        .property("hideOnError", BOOLEAN, "false").property("tileColor", TEXT, null)
                        .property("icon", TEXT, null).property("hasInputVariables", BOOLEAN, "false")
                        .property("inputVariables", TEXT, null),
                new GadgetDefinition(LAST_ACTIVITY, "gadget.lastActivity.name", "gadget.lastActivity.description", 8, 400)
                        .property("periodDays", TEXT, "7").property("limit", TEXT, "100"),
                new GadgetDefinition(MOST_USED, "gadget.mostUsed.name", "gadget.mostUsed.description", 8, 300)
                        .property("limit", TEXT, "10"),
                new GadgetDefinition(VIEW, "gadget.view.name", "gadget.view.description", 12, 400)
                        .property("viewId", TEXT, null));
    }
}
