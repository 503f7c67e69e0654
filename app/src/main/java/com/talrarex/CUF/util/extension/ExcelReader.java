package com.talrarex.CUF.util.extension;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.FormulaError;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Reads the first sheet of an Excel file (xls or xlsx) as rows by the titles of the first row's
 * columns: a date cell as a Date, a number as a Double, a boolean as a Boolean, any other cell as
 * its text; an empty cell is left out.
 */
public class ExcelReader {

	public List<Map<String, Object>> readExcel(String path) throws IOException {
		List<Map<String, Object>> rows = new ArrayList<>();
		try (Workbook workbook = WorkbookFactory.create(new File(path), null, true)) {
			Sheet sheet = workbook.getSheetAt(0);
			Row titles = sheet.getRow(sheet.getFirstRowNum());
			DataFormatter formatter = new DataFormatter();
			for (int r = sheet.getFirstRowNum() + 1; r <= sheet.getLastRowNum(); r++) {
				Row row = sheet.getRow(r);
				if (row == null) {
					continue;
				}
				Map<String, Object> values = new LinkedHashMap<>();
				for (Cell title : titles) {
					Cell cell = row.getCell(title.getColumnIndex());
					Object value = cell == null ? null : value(cell, formatter);
					if (value != null) {
						values.put(formatter.formatCellValue(title), value);
					}
				}
				if (!values.isEmpty()) {
					rows.add(values);
				}
			}
		}
		return rows;
	}

	private Object value(Cell cell, DataFormatter formatter) {
		switch (cell.getCellType() == CellType.FORMULA ? cell.getCachedFormulaResultType() : cell.getCellType()) {
			case NUMERIC:
				return DateUtil.isCellDateFormatted(cell) ? cell.getDateCellValue() : cell.getNumericCellValue();
			case BOOLEAN:
				return cell.getBooleanCellValue();
			case BLANK:
				return null;
			case STRING:
				return cell.getStringCellValue();
			case ERROR:
				return FormulaError.forInt(cell.getErrorCellValue()).getString();
			default:
				return formatter.formatCellValue(cell);
		}
	}
}
