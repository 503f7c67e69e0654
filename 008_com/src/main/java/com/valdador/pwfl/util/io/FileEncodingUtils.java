/*
 * Works out the character set of an XML document from its first bytes. A byte order mark wins;
 * failing that, the declaration's encoding attribute, decoded with a charset guessed from four
 * bytes; failing both, the platform default. The File overload wraps the file in a buffered stream
 * so the InputStream overload can mark and reset it. detectBomEncoding also works on its own and
 * leaves the stream just past any mark it finds.
 */
package com.valdador.pwfl.util.io;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

public abstract class FileEncodingUtils {

	private static final Logger logger = LoggerFactory.getLogger(FileEncodingUtils.class);

	/**
	 * Longest byte order mark checked: the four-byte UTF-32 forms.
	 */
	private static final int BOM_HEADER_LENGTH = 4;

	/**
	 * Bytes read in one call when looking for the declaration; an encoding attribute past this
	 * point is not seen.
	 */
	private static final int XML_DECLARATION_MAX_LENGTH = 300;

	public static Charset detectXmlEncoding(File xmlFile) throws IOException {
		Assert.notNull(xmlFile, "Xml file must not be null");

		// Buffered so that mark and reset work, which detectBomEncoding asserts; the stream is
		// closed in finally even when detection throws.
		InputStream inputStream = new BufferedInputStream(new FileInputStream(xmlFile));

		try {
			return detectXmlEncoding(inputStream);
		} finally {
			IOUtils.closeQuietly(inputStream);
		}

	}

	public static Charset detectXmlEncoding(InputStream inputStream) throws IOException {
		Assert.notNull(inputStream, "Input stream must not be null");

		byte[] header = new byte[XML_DECLARATION_MAX_LENGTH];

		inputStream.mark(header.length);

		// sprawdz kodowanie BOM
		Charset charset = detectBomEncoding(inputStream);
		if (charset != null) {
			return charset;
		}
		// nie użyto BOM - sprawdz enkoding w deklaracji xmla
		try {
			int read = inputStream.read(header);
			charset = detectPossibleXmlEncoding(header);

			String declaration = new String(header, 0, read, charset);
			declaration = declaration.replace('\'', '"'); // wartosci moga byc w
															// 'albo "

			int pos = declaration.indexOf("encoding");
			if (pos > -1) { // jest deklaracja enkodingu
				int start = declaration.indexOf('"', pos);
				int end = declaration.indexOf('"', start + 1);
				// For encoding="ISO-8859-2", start and end are the two quotes, and the name
				// between them is looked up; an unknown or malformed name throws a
				// RuntimeException, which is caught below and falls through to the default.
				return Charset.forName(declaration.substring(start + 1, end));
			}
		} catch (RuntimeException e) {
			logger.info("Nie udało się odczytać kodowania pliku xml", e);
		} finally {
			inputStream.reset();
		}
		// deklaracja nie wystapila - zwroc domyslne kodowanie
		return Charset.defaultCharset();
	}

	/*
	 * Rozpoznaje kodowanie po pierwszych bajtach deklaracji xml
	 */
	private static Charset detectPossibleXmlEncoding(byte[] head) throws IOException {
		// Matches the first bytes of "<?xml" as written in each encoding family, so the
		// declaration decodes well enough to find its encoding attribute; anything else is read as
		// UTF-8.
		if (head[0] == 0x00 && head[1] == 0x00 && head[2] == 0x00 && head[3] == 0x3C) {
			return Charset.forName("UTF-32");
		} else if (head[0] == 0x00 && head[1] == 0x3C && head[2] == 0x00 && head[3] == 0x3F) {
			return Charset.forName("UTF-16BE");
		} else if (head[0] == 0x3C && head[1] == 0x00 && head[2] == 0x3F && head[3] == 0x00) {
			return Charset.forName("UTF-16LE");
		} else if (head[0] == 0x3C && head[1] == 0x3F && head[2] == 0x78 && head[3] == 0x6D) {
			return Charset.forName("ASCII");
		} else if (head[0] == 0x4C && head[1] == 0x6F && head[2] == (byte) 0xA7 && head[3] == (byte) 0x94) {
			return Charset.forName("CP037");
		} else {
			return Charset.forName("UTF-8");
		}
	}

	public static Charset detectBomEncoding(InputStream inputStream) throws IOException {
		Assert.notNull(inputStream, "Input stream must not be null");
		Assert.isTrue(inputStream.markSupported(), "Marking input stream must be supported");
		byte[] bom = new byte[BOM_HEADER_LENGTH];

		inputStream.mark(bom.length);

		int bomOffset = 0;
		Charset result = null;

		int read = inputStream.read(bom, 0, BOM_HEADER_LENGTH);

		// Streams shorter than four bytes count as having no mark, even when a two- or three-byte
		// mark is present.
		if (read < BOM_HEADER_LENGTH) {
			inputStream.reset();
			return null;
		}

		// 4 bytes
		if (bom[0] == (byte) 0x00 && bom[1] == (byte) 0x00 && bom[2] == (byte) 0xFE && bom[3] == (byte) 0xFF) {
			result = Charset.forName("UTF-32BE");
			bomOffset = 4;
		} else if (bom[0] == (byte) 0xFF && bom[1] == (byte) 0xFE && bom[2] == (byte) 0x00 && bom[3] == (byte) 0x00) {
			// Tested before the two-byte UTF-16LE mark because both start with FF FE; the other
			// order would report UTF-16LE and skip only two bytes.
			result = Charset.forName("UTF-32LE");
			bomOffset = 4;
		}
		// 3 bytes
		else if (bom[0] == (byte) 0xEF && bom[1] == (byte) 0xBB && bom[2] == (byte) 0xBF) {
			result = Charset.forName("UTF-8");
			bomOffset = 3;

		}

		// 2 bytes
		else if (bom[0] == (byte) 0xFE && bom[1] == (byte) 0xFF) {
			result = Charset.forName("UTF-16BE");
			bomOffset = 2;
		} else if (bom[0] == (byte) 0xFF && bom[1] == (byte) 0xFE) {
			result = Charset.forName("UTF-16LE");
			bomOffset = 2;

		}

		inputStream.reset();
		inputStream.skip(bomOffset); // jak istniala sygnatura to pomin ja jak
										// nie to przeskoczy o zero

		return result;
	}
}
