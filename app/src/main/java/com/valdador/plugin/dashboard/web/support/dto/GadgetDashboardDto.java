package com.valdador.plugin.dashboard.web.support.dto;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A dashboard with its gadgets, as the browser shows it.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class GadgetDashboardDto {

    private DashboardDto dashboard;

    private boolean editable;

    private List<GadgetDto> gadgets = new ArrayList<>();
}
