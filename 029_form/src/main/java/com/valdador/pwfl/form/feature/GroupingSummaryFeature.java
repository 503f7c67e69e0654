/*
 * Grid feature built with the fixed string "groupingsummary", holding two label texts that get
 * their accessors from Lombok.
 */
package com.valdador.pwfl.form.feature;

import lombok.Getter;
import lombok.Setter;

public class GroupingSummaryFeature extends GridFeature {

    @Getter
    @Setter
    private String groupByText;

    @Getter
    @Setter
    private String showGroupsText;

    public GroupingSummaryFeature() {
        super("groupingsummary");
    }

}
