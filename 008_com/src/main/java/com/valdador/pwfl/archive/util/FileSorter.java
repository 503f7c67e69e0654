/*
 * Maps each sort choice to an entity property path; DEFAULT_FILE_SORTER copies FILE_DATE_SORTER's
 * value, so both sort by fileDate.
 */
package com.valdador.pwfl.archive.util;

public enum FileSorter {
    FILE_DATE_SORTER("fileDate"),
    DEFAULT_FILE_SORTER(FILE_DATE_SORTER.getValue()),
    ATTACH_TO_PROCESS_DATE_SORTER("activityDocuments.date"),
    FILE_ID("id");

    private String value;

    private FileSorter(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
