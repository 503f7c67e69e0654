package com.valdador.plugin.dashboard;

/**
 * A dashboard: a named page of gadgets, a user's own or one the system provides.
 */
public interface Dashboard {

    String getName();

    String getDescription();

    Gadget[] getGadgets();

    /** The dashboard's gadget of that id, or null. */
    default Gadget getGadget(Long gadgetId) {
        for (Gadget gadget : getGadgets()) {
            if (gadget.getId() != null && gadget.getId().equals(gadgetId)) {
                return gadget;
            }
        }
        return null;
    }
}
