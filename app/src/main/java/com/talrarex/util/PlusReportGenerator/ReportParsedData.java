package com.talrarex.util.PlusReportGenerator;

import java.util.ArrayList;
import java.util.List;

/**
 * A report's schema with its data filled in (ReportParser): its paragraphs and tables in order, as
 * ReportGenerator writes them.
 */
public class ReportParsedData {

	/** A part of the report. */
	public interface Element {
	}

	/** A paragraph: its text, font size in points, style (normal, bold, italic, bolditalic) and alignment (left, center, right). */
	public static class Paragraph implements Element {
		final String text;
		final float size;
		final String style;
		final String align;

		Paragraph(String text, float size, String style, String align) {
			this.text = text;
			this.size = size;
			this.style = style;
			this.align = align;
		}
	}

	/** A table: its columns' relative widths, how many of its first rows are its header, its rows of cells. */
	public static class Table implements Element {
		final float[] widths;
		final int headerRows;
		final float size;
		final List<List<String>> rows = new ArrayList<List<String>>();

		Table(float[] widths, int headerRows, float size) {
			this.widths = widths;
			this.headerRows = headerRows;
			this.size = size;
		}
	}

	private final List<Element> elementList = new ArrayList<Element>();

	public List<Element> getElementList() {
		return elementList;
	}
}
