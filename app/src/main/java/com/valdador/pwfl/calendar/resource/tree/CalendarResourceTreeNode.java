package com.valdador.pwfl.calendar.resource.tree;

/**
 * A calendar resource in the tree the calendar offers to choose from.
 */
public record CalendarResourceTreeNode(Long id, String name, Long resourceGroupId, boolean inactive, boolean leaf) {
}
