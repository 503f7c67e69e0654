/*
 * Walks the parsed elements in order. Each paragraph becomes an iText paragraph with its own size,
 * style and alignment, and each table becomes a full-width table whose first rows repeat as a
 * header on every page. setPageSize must be called before createRaport for it to apply.
 */
package com.talrarex.util.PlusReportGenerator;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Writes a filled report (ReportParsedData) as a PDF on pages of the size set (A4 unless set), in
 * Helvetica with the Central European code page, and closes the stream.
 */
public class ReportGenerator {

	private Rectangle pageSize = PageSize.A4;

	public void setPageSize(Rectangle pageSize) {
		this.pageSize = pageSize;
	}

	public void createRaport(ReportParsedData data, OutputStream out) throws DocumentException, IOException {
		// The font is not embedded, so the PDF viewer supplies Helvetica.
		BaseFont baseFont = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.CP1250, BaseFont.NOT_EMBEDDED);
		Document document = new Document(pageSize);
		PdfWriter.getInstance(document, out);
		document.open();
		for (ReportParsedData.Element element : data.getElementList()) {
			if (element instanceof ReportParsedData.Paragraph) {
				ReportParsedData.Paragraph paragraph = (ReportParsedData.Paragraph) element;
				com.lowagie.text.Paragraph written = new com.lowagie.text.Paragraph(paragraph.text,
						new Font(baseFont, paragraph.size, style(paragraph.style)));
				written.setAlignment(paragraph.align);
				document.add(written);
			} else {
				// Every element that is not a paragraph is treated as a table; any other element
				// kind would fail this cast.
				ReportParsedData.Table table = (ReportParsedData.Table) element;
				PdfPTable written = new PdfPTable(table.widths);
				written.setWidthPercentage(100);
				written.setSpacingBefore(4);
				// Capped at the row count, e.g. header="2" with one row gives 1.
				written.setHeaderRows(Math.min(table.headerRows, table.rows.size()));
				for (int r = 0; r < table.rows.size(); r++) {
					Font font = new Font(baseFont, table.size, r < table.headerRows ? Font.BOLD : Font.NORMAL);
					List<String> row = table.rows.get(r);
					// Each row is padded or cut to the column count, e.g. three widths and row
					// ["a"] give "a", "", "". PdfPTable only completes a row once every column has
					// a cell.
					for (int c = 0; c < table.widths.length; c++) {
						written.addCell(new Phrase(c < row.size() ? row.get(c) : "", font));
					}
				}
				document.add(written);
			}
		}
		document.close();
	}

	private static int style(String style) {
		// Case-insensitive, so "Bold" gives BOLD; any unknown style is normal.
		switch (style.toLowerCase()) {
		case "bold":
			return Font.BOLD;
		case "italic":
			return Font.ITALIC;
		case "bolditalic":
			return Font.BOLDITALIC;
		default:
			return Font.NORMAL;
		}
	}
}
