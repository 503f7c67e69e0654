package com.valdador.plugin.dashboard.web.support;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * The choices of a gadget's dynamic list property: each a name and the value it stands for.
 */
@Getter
public class DynamicListResult {

    private final List<DynamicListEntry> entries = new ArrayList<>();

    public void addEntry(DynamicListEntry entry) {
        entries.add(entry);
    }

    public void addEntry(String name, Object value) {
        addEntry(new DynamicListEntry(name, value));
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class DynamicListEntry {

        private String name;

        private Object value;
    }
}
