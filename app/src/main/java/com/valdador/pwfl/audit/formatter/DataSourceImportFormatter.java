package com.valdador.pwfl.audit.formatter;

/**
 * Formats the parameters of the audits that AuditDetails hands it: each row as it was logged (the
 * rule of {@link Formatter}).
 */
public class DataSourceImportFormatter extends Formatter {
}
