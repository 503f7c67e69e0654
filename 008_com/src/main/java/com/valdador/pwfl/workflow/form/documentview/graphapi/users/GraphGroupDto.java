/*
 * Immutable pair of a group id and its display name, with no behavior.
 */
package com.valdador.pwfl.workflow.form.documentview.graphapi.users;

public record GraphGroupDto(String id, String displayName) {}
