package com.valdador.plugin.dashboard.web.support.dto;

import java.util.Map;

/**
 * A gadget to append to a dashboard: its kind, its property values and where it goes.
 */
public record GadgetAppendDto(String key, Map<String, Object> properties, Layout layout) {

    /** Where an appended gadget goes: at the end (END) or beside a gadget (APPEND_TO_GADGET). */
    public record Layout(AppendType appendType, Integer width, Integer height, Long targetGadgetId) {
    }

    public enum AppendType {
        END, APPEND_TO_GADGET
    }
}
