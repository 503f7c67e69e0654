package com.valdador.pwfl.audit.formatter;

/**
 * Formats an added or deleted organizational unit's audit the way {@link AddOrgUnitFormatter}
 * formats an added one: both log the same unit fields.
 */
public class AddAndDeleteOrgUnitFormatter extends AddOrgUnitFormatter {
}
