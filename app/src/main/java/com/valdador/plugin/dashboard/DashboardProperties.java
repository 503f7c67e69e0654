package com.valdador.plugin.dashboard;

import lombok.Builder;
import lombok.Getter;

/**
 * What a new dashboard is made with.
 */
@Getter
@Builder
public class DashboardProperties {

    private final String name;

    private final String description;

    private final String abbreviation;

    private final String color;

    private final boolean hideCopyButton;
}
