/*
 * Merges archive files, in the given order, into one PDF written to the stream. Each file's whole
 * content is read into memory and handled according to its lower-cased extension. The page size is
 * set before each new page, so imported PDF pages keep their own size while images and text go on
 * A4. iText's DocumentException is rethrown as an IOException, so callers handle one exception
 * type.
 */
package com.talrarex.util.DocsMerger;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.valdador.pwfl.archive.WfFile;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Prints archive files as one PDF: the pages of PDF files, an image a page, a text file's text; files of other
 * types are left out.
 */
public final class DocsMerger {

	private static final Logger log = LoggerFactory.getLogger(DocsMerger.class);
	/**
	 * Lower-case only, matching the extension after it is lower-cased.
	 */
	private static final List<String> IMAGES = List.of("jpg", "jpeg", "png", "gif", "bmp", "tif", "tiff");

	private DocsMerger() {
	}

	public static void merge(List<Long> fileIds, OutputStream outputStream) throws IOException {
		Document document = new Document(PageSize.A4);
		try {
			// The writer is kept because importing PDF pages goes through it.
			PdfWriter writer = PdfWriter.getInstance(document, outputStream);
			document.open();
			boolean printed = false;
			for (Long fileId : fileIds) {
				WfFile file = FinderFactory.getFileFinder().get(fileId);
				// A name without an extension gives "", which falls to the skipped case.
				String extension = FilenameUtils.getExtension(file.getFileName()).toLowerCase(Locale.ROOT);
				byte[] content;
				try (InputStream in = ServiceFactory.getFileService().getFileInputStream(fileId)) {
					content = in.readAllBytes();
				}
				if ("pdf".equals(extension)) {
					PdfReader reader = new PdfReader(content);
					// PDF pages are numbered from 1, hence the inclusive bound.
					for (int page = 1; page <= reader.getNumberOfPages(); page++) {
						// The size applies to the next page, so it must come before newPage.
						document.setPageSize(reader.getPageSizeWithRotation(page));
						document.newPage();
						// The imported page is drawn unscaled at the origin of a page of the same
						// size.
						writer.getDirectContent().addTemplate(writer.getImportedPage(reader, page), 0, 0);
						printed = true;
					}
				} else if (IMAGES.contains(extension)) {
					document.setPageSize(PageSize.A4);
					document.newPage();
					Image image = Image.getInstance(content);
					// Scales the image, keeping its proportions, to fit A4 inside the margins.
					image.scaleToFit(PageSize.A4.getWidth() - document.leftMargin() - document.rightMargin(),
							PageSize.A4.getHeight() - document.topMargin() - document.bottomMargin());
					document.add(image);
					printed = true;
				} else if ("txt".equals(extension)) {
					document.setPageSize(PageSize.A4);
					document.newPage();
					document.add(new Paragraph(new String(content, StandardCharsets.UTF_8)));
					printed = true;
				} else {
					log.info("File {} ({}) is not printed: its type cannot be put in a PDF", fileId, file.getFileName());
				}
			}
			if (!printed) {
				// a PDF needs a page, even when no file could be printed
				document.add(new Paragraph(" "));
			}
			document.close();
		} catch (DocumentException e) {
			// Wrapped so that callers see only IOException.
			throw new IOException(e);
		}
	}
}
