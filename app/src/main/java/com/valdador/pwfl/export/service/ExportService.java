/*
 * Turns an ExportModel into bytes on a caller-supplied stream, picking the writer by extension. A
 * streamed model is first collected into an ExportModel by toExportModel, so every path shares the
 * same writers. Each writer reads rows only through getRowCount and getCell, so a column shorter
 * than the longest one is padded with empty cells. Only the spreadsheet writer can keep numeric
 * text as numbers.
 */
package com.valdador.pwfl.export.service;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.valdador.pwfl.export.extension.ExportExtension;
import com.valdador.pwfl.export.model.ExportColumn;
import com.valdador.pwfl.export.model.ExportModel;
import com.valdador.pwfl.export.model.stream.StreamExportModel;
import com.valdador.pwfl.export.service.internal.PdfExportService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Objects;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.springframework.stereotype.Service;

/**
 * Writes an export model as a spreadsheet (one sheet named by the title, a header row, then the
 * rows), a CSV file (semicolon separated, UTF-8) or a PDF table under the title.
 */
@Service
public class ExportService {

    private static final char CSV_SEPARATOR = ';';

    public void export(ExportModel model, ExportExtension extension, OutputStream outputStream) throws IOException {
        switch (extension) {
            case EXCEL -> exportToExcel(model, outputStream, false);
            case CSV -> exportToCsv(model, outputStream);
            case PDF -> exportToPdf(model, outputStream);
        }
    }

    /** Writes the streamed rows as export() writes a model, each column's cells taken from the rows. */
    public <T> void export(StreamExportModel<T> model, ExportExtension extension, OutputStream outputStream) throws IOException {
        // Converts the stream to a model, then uses the model path, so all formats treat streamed
        // and plain models alike.
        export(toExportModel(model), extension, outputStream);
    }

    /** As the other form; with checkTextAsNumber a spreadsheet keeps a cell that is a number as a number. */
    public <T> void export(StreamExportModel<T> model, ExportExtension extension, OutputStream outputStream,
            boolean checkTextAsNumber) throws IOException {
        // Only the spreadsheet writer has cell types, so for CSV and PDF the flag has no effect.
        if (extension == ExportExtension.EXCEL && checkTextAsNumber) {
            exportToExcel(toExportModel(model), outputStream, true);
        } else {
            export(model, extension, outputStream);
        }
    }

    private static <T> ExportModel toExportModel(StreamExportModel<T> model) {
        // Collects the whole stream into a list because each column walks every row once. All rows
        // are held in memory at the same time, and the stream is used up. A mapper that returns
        // null gives "".
        List<T> rows = model.getDataStream().toList();
        List<ExportColumn> columns = model.getColumns().stream()
                .map(column -> new ExportColumn(column.getName(), rows.stream().map(row -> Objects.toString(column.getValueMapper().apply(row), "")).toList()))
                .toList();
        return ExportModel.builder().title(model.getTitle()).columns(columns).build();
    }

    private void exportToExcel(ExportModel model, OutputStream outputStream, boolean textAsNumber) throws IOException {
        // SXSSFWorkbook keeps only a window of rows in memory and writes the rest to POI temporary
        // files.
        SXSSFWorkbook workbook = new SXSSFWorkbook();
        try {
            String title = model.getTitle() == null ? "export" : model.getTitle();
            // A null title becomes "export". createSafeSheetName swaps out characters that sheet
            // names cannot hold and cuts the name to Excel's 31-character limit.
            Sheet sheet = workbook.createSheet(WorkbookUtil.createSafeSheetName(title));
            List<ExportColumn> columns = model.getColumns();
            Row header = sheet.createRow(0);
            for (int c = 0; c < columns.size(); c++) {
                header.createCell(c).setCellValue(columns.get(c).getName());
            }
            for (int r = 0; r < model.getRowCount(); r++) {
                // Row 0 holds the headers, so data row r goes to sheet row r + 1.
                Row row = sheet.createRow(r + 1);
                for (int c = 0; c < columns.size(); c++) {
                    String cell = model.getCell(columns.get(c), r);
                    // With the flag on, text such as "12.50" is stored as the number 12.5. Empty
                    // or non-numeric text, such as "", stays as text.
                    if (textAsNumber && NumberUtils.isCreatable(cell)) {
                        row.createCell(c).setCellValue(NumberUtils.createDouble(cell));
                    } else {
                        row.createCell(c).setCellValue(cell);
                    }
                }
            }
            workbook.write(outputStream);
        } finally {
            // dispose deletes the temporary files of the streamed rows, and it runs even when
            // writing fails.
            workbook.dispose();
            workbook.close();
        }
    }

    private void exportToCsv(ExportModel model, OutputStream outputStream) throws IOException {
        // Written as UTF-8 regardless of the platform charset.
        Writer writer = new OutputStreamWriter(outputStream, StandardCharsets.UTF_8);
        List<ExportColumn> columns = model.getColumns();
        writeCsvLine(writer, columns.stream().map(ExportColumn::getName).toList());
        for (int r = 0; r < model.getRowCount(); r++) {
            final int row = r;
            writeCsvLine(writer, columns.stream().map(column -> model.getCell(column, row)).toList());
        }
        // The writer is flushed but not closed, so the caller's stream stays open.
        writer.flush();
    }

    private static void writeCsvLine(Writer writer, List<String> cells) throws IOException {
        for (int i = 0; i < cells.size(); i++) {
            if (i > 0) {
                writer.write(CSV_SEPARATOR);
            }
            String cell = cells.get(i) == null ? "" : cells.get(i);
            // A cell holding the separator, a quote or a newline is wrapped in quotes, with each
            // inner quote doubled. For example, a;b becomes "a;b", and say "hi" becomes "say
            // ""hi""".
            if (cell.indexOf(CSV_SEPARATOR) >= 0 || cell.indexOf('"') >= 0 || cell.indexOf('\n') >= 0) {
                cell = '"' + cell.replace("\"", "\"\"") + '"';
            }
            writer.write(cell);
        }
        // Each line ends with CRLF, including the header line.
        writer.write("\r\n");
    }

    private void exportToPdf(ExportModel model, OutputStream outputStream) throws IOException {
        // A4 turned to landscape, which gives wide tables more room.
        Document document = new Document(PageSize.A4.rotate());
        try {
            PdfWriter.getInstance(document, outputStream);
            document.open();
            Font font = pdfFont();
            if (model.getTitle() != null) {
                document.add(new Paragraph(model.getTitle(), font));
            }
            List<ExportColumn> columns = model.getColumns();
            // At least one column, because PdfPTable refuses a count of zero.
            PdfPTable table = new PdfPTable(Math.max(columns.size(), 1));
            table.setWidthPercentage(100);
            // The first row, holding the headers, is repeated at the top of every page the table
            // spans.
            table.setHeaderRows(1);
            columns.forEach(column -> table.addCell(new Phrase(column.getName(), font)));
            for (int r = 0; r < model.getRowCount(); r++) {
                for (ExportColumn column : columns) {
                    // Cells are added row by row. The table starts a new row after every
                    // columns.size() cells.
                    table.addCell(new Phrase(model.getCell(column, r), font));
                }
            }
            document.add(table);
        } catch (DocumentException e) {
            // Wraps PDF errors so that every writer reports failure only as an IOException.
            throw new IOException(e);
        } finally {
            // Closing writes the end of the PDF. The check skips this when the document never
            // opened.
            if (document.isOpen()) {
                document.close();
            }
        }
    }

    /** The font of the PDF export: the embedded Arial beside PdfExportService when it is there, else Helvetica. */
    private static Font pdfFont() throws IOException {
        // The resource path is relative to PdfExportService's package. A missing file yields a
        // null stream, not an exception.
        try (InputStream fontStream = PdfExportService.class.getResourceAsStream("Arial.ttf")) {
            if (fontStream != null) {
                // IDENTITY_H encoding with the font embedded lets characters beyond Latin-1 print
                // as themselves.
                BaseFont baseFont = BaseFont.createFont("Arial.ttf", BaseFont.IDENTITY_H, BaseFont.EMBEDDED, true,
                        IOUtils.toByteArray(fontStream), null);
                return new Font(baseFont, 9);
            }
        } catch (DocumentException e) {
            throw new IOException(e);
        }
        // Falls back to the built-in Helvetica at the same 9-point size.
        return new Font(Font.HELVETICA, 9);
    }
}
