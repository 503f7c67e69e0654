package com.valdador.pwfl.export.extension;

/**
 * The formats a list can be exported to, named as the export paths name them (excel, csv, pdf),
 * each with its file extension.
 */
public enum ExportExtension {
    EXCEL("xlsx"),
    CSV("csv"),
    PDF("pdf");

    private final String extension;

    ExportExtension(String extension) {
        this.extension = extension;
    }

    public String getExtension() {
        return extension;
    }
}
