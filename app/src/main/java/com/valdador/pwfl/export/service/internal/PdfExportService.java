package com.valdador.pwfl.export.service.internal;

/**
 * The PDF export; the fonts it embeds are resources of its package.
 */
public class PdfExportService {

}
