/*
 * Declares five constants, one per audit PDF table header, with no fields or behavior.
 */
package com.valdador.pwfl.audit.util;

public enum PdfTableHeaders {

    AUDIT_PDFTABLEHEADERS_USERS,
    AUDIT_PDFTABLEHEADERS_AUDITNAME,
    AUDIT_PDFTABLEHEADERS_STARTTIME,
    AUDIT_PDFTABLEHEADERS_STOPTIME,
    AUDIT_PDFTABLEHEADERS_DURATION;

}
