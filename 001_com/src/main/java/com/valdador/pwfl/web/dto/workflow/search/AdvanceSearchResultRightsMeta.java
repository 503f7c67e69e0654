/*
 * Immutable pair of boolean flags, with Lombok generating the constructor, getters, equals,
 * hashCode and toString.
 */
package com.valdador.pwfl.web.dto.workflow.search;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.Value;

@AllArgsConstructor
@EqualsAndHashCode
@ToString
@Value
public class AdvanceSearchResultRightsMeta {

    /**
     * Lombok keeps the existing is prefix, so the getters are isAdminMode() and
     * isActivitySearch().
     */
    private final boolean isAdminMode;
    private final boolean isActivitySearch;
}
