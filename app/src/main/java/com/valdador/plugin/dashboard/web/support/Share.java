package com.valdador.plugin.dashboard.web.support;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A share of a dashboard: with a user or a group (its id), or with everyone (type ALL).
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Share {

    private String type;

    private Long resource;
}
