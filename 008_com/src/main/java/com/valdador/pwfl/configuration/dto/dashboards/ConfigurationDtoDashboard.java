/*
 * Carries a dashboard's owner, name, description, creation date, look and three containers for
 * default assignments, gadgets and shares. The full constructor passes the display value to the
 * base class and fills the containers, which field initializers create empty before the
 * constructor body runs.
 */
package com.valdador.pwfl.configuration.dto.dashboards;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;
import com.valdador.pwfl.configuration.dto.dashboards.gadgets.ConfigurationDtoDashboardGadget;
import com.valdador.pwfl.configuration.dto.dashboards.gadgets.ConfigurationDtoDashboardGadgetsContainer;

import java.util.Date;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class ConfigurationDtoDashboard extends ConfigurationDtoConfigObject {
    /**
     * These fields have package-level access, so code outside the package reaches them only
     * through the Lombok accessors.
     */
    String owner;
    String name;
    String description;
    Date creationDate;
    ConfigurationDtoDefaultDashboardsContainer defaults = new ConfigurationDtoDefaultDashboardsContainer();
    ConfigurationDtoDashboardGadgetsContainer gadgets = new ConfigurationDtoDashboardGadgetsContainer();
    ConfigurationDtoDashboardSharesContainer shares = new ConfigurationDtoDashboardSharesContainer();

    String abbreviation;
    String color;
    boolean hideCopyButton;

    public ConfigurationDtoDashboard(String displayValue, String name, String owner, Date creationDate,
                                     String description, List<ConfigurationDtoDefaultDashboard> defaults,
                                     List<ConfigurationDtoDashboardGadget> gadgets,
                                     List<ConfigurationDtoDashboardShare> shares, String abbreviation, String color, boolean hideCopyButton) {
        // The base class gets displayValue rather than name, and the two may differ.
        super(displayValue);
        this.name = name;
        this.owner = owner;
        this.creationDate = creationDate;
        this.description = description;
        this.abbreviation = abbreviation;
        this.color = color;
        this.hideCopyButton = hideCopyButton;
        // Each list is added element by element into the container's own list rather than stored
        // as the field, and a null argument fails because Collection.addAll rejects null.
        this.defaults.getList().addAll(defaults);
        this.gadgets.getList().addAll(gadgets);
        this.shares.getList().addAll(shares);
    }

}
