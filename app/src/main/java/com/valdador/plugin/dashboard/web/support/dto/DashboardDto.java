/*
 * Carries a dashboard's listing data to the browser, with Lombok generating the builder,
 * constructors, getters and setters.
 */
package com.valdador.plugin.dashboard.web.support.dto;

import com.valdador.pwfl.web.ui.DivanteColor;

import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A dashboard as the browser lists it.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DashboardDto {

    /**
     * The id is a String, like the ids of system dashboards, while user dashboards are looked up
     * by a Long id.
     */
    private String id;
    private String name;
    private String description;
    private String translatedName;
    private String translatedDescription;
    private Date created;
    /**
     * May be null, which is what OwnerDto.create returns for no user.
     */
    private OwnerDto owner;
    private DashboardType type;
    private String abbreviation;
    private DivanteColor color;
    private String processDefId;
    private List<ShareDto> shares;
}
