package com.valdador.pwfl.dashboard.internal;

import com.valdador.plugin.dashboard.Dashboard;
import com.valdador.plugin.dashboard.Gadget;
import com.valdador.pwfl.administration.user.User;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

/**
 * A dashboard the system provides (a plugin's or a process's), named by translation keys; its
 * gadgets are the same for everyone who may see it.
 */
@Getter
public class SystemDashboard implements Dashboard {

    private final String id;

    private final String nameTranslationKey;

    private final String descriptionTranslationKey;

    private final List<Gadget> gadgetList = new ArrayList<>();

    public SystemDashboard(String id, String nameTranslationKey, String descriptionTranslationKey) {
        this.id = id;
        this.nameTranslationKey = nameTranslationKey;
        this.descriptionTranslationKey = descriptionTranslationKey;
    }

    @Override
    public String getName() {
        return nameTranslationKey;
    }

    @Override
    public String getDescription() {
        return descriptionTranslationKey;
    }

    @Override
    public Gadget[] getGadgets() {
        return gadgetList.toArray(new Gadget[0]);
    }

    /** Whether the user may see this dashboard; every user may see a system dashboard. */
    public boolean isVisibleFor(User user) {
        return true;
    }
}
