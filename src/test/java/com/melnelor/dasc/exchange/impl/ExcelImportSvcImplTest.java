/*
 * Unit tests of ExcelImportSvcImpl, made with new outside any Spring context, covering its
 * package-visible steps: building the header-to-column index, turning one row into a JSONObject by
 * the property maps, reading a raw cell value, and validating a configuration or a single bean.
 * The helpers build mapping metadata whose target name equals the header name.
 */
package com.melnelor.dasc.exchange.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.dasc.exchange.EntityMeta;
import com.melnelor.dasc.exchange.ExchangeConfig;
import com.melnelor.dasc.exchange.PropertyMapMeta;
import com.melnelor.dasc.exchange.ValueMapMeta;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

class ExcelImportSvcImplTest {
	ExcelImportSvcImpl svc = new ExcelImportSvcImpl();

	static PropertyMapMeta map(String sourceName, String type, String dateFormat, ValueMapMeta... valueMaps) {
		PropertyMapMeta meta = new PropertyMapMeta();
		meta.setSourceName(sourceName);
		meta.setTargetName(sourceName);
		meta.setType(type);
		meta.setDateFormat(dateFormat);
		// Without value maps the list is null, not empty, matching a column that needs no label
		// replacement.
		meta.setValueMaps(valueMaps.length == 0 ? null : Arrays.asList(valueMaps));
		return meta;
	}

	static ValueMapMeta valueMap(String label, String value) {
		ValueMapMeta meta = new ValueMapMeta();
		meta.setLabel(label);
		meta.setValue(value);
		return meta;
	}

	@Test
	void parseDataRowConvertsEachCellByItsMapping() throws Exception {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		try (XSSFWorkbook wb = new XSSFWorkbook()) {
			XSSFSheet sheet = wb.createSheet();
			XSSFRow header = sheet.createRow(0);
			XSSFRow row = sheet.createRow(1);
			// Each entry is a header text and the cell written beneath it: a Date becomes a
			// numeric cell, a Double a numeric cell, a String a text cell, null a blank cell, and
			// a one-element entry writes the header only.
			Object[][] cells = { { "numDate", day.parse("2020-03-04") }, { "textDate", "04.03.2020" },
					{ "defaultDate", "2020/03/04" }, { "int", 3.9 }, { "textBool", " TRUE " }, { "numBool", -1d },
					{ "mapped", "女" }, { "unmapped", "x" }, { "blank", null }, { "unwritten" } };
			for (int i = 0; i < cells.length; i++) {
				header.createCell(i).setCellValue((String) cells[i][0]);
				if (cells[i].length == 1)
					continue;
				Object value = cells[i][1];
				if (value instanceof java.util.Date)
					row.createCell(i).setCellValue((java.util.Date) value);
				else if (value instanceof Double)
					row.createCell(i).setCellValue((Double) value);
				else if (value instanceof String)
					row.createCell(i).setCellValue((String) value);
				else
					row.createCell(i);
			}
			// A numeric header after a gap, over a value-mapped column of numeric codes.
			header.createCell(11).setCellValue(2024);
			// Column 10 stays empty, and the numeric header 2024 is matched by the source name
			// "2024" and its cell 1 by the label "1", so numeric cells are read as text without a
			// decimal part.
			row.createCell(11).setCellValue(1);
			// One value map shared by two columns: mapped turns 女 into F, while unmapped holds x,
			// which matches no label.
			ValueMapMeta female = valueMap("女", "F");
			List<PropertyMapMeta> maps = Arrays.asList(map("numDate", "java.util.Date", null),
					map("textDate", "java.util.Date", "dd.MM.yyyy"), map("defaultDate", "java.util.Date", null),
					map("int", "java.lang.Integer", null), map("textBool", "java.lang.Boolean", null),
					map("numBool", "java.lang.Boolean", null),
					map("mapped", "java.lang.Integer", null, female), map("unmapped", "java.lang.String", null, female),
					map("blank", "java.lang.String", null), map("unwritten", "java.lang.String", null),
					map("2024", "java.lang.String", null, valueMap("1", "M")), map("noHeader", "java.lang.String", null));

			// parseDataRow finds each mapping's column through this index, keyed by header text.
			JSONObject json = svc.parseDataRow(maps, row, svc.initializeExcelColumn2IndexMap(header));

			assertEquals(day.parse("2020-03-04"), json.get("numDate"));
			assertEquals(day.parse("2020-03-04"), json.get("textDate"));
			// 2020/03/04 parses without a dateFormat, while textDate shows an explicit format used
			// instead.
			assertEquals(day.parse("2020-03-04"), json.get("defaultDate"));
			assertEquals(3, json.get("int"));
			// " TRUE " parses as true despite spaces and case, and the numeric -1 also gives true.
			assertEquals(true, json.get("textBool"));
			assertEquals(true, json.get("numBool"));
			// The value map's result is kept as the string F even though the declared type is
			// Integer.
			assertEquals("F", json.get("mapped"));
			// Text matching no label yields null rather than the original text.
			assertNull(json.get("unmapped"));
			// Blank cells, unwritten cells and mappings with no matching header all still put
			// their key, with a null value.
			assertTrue(json.containsKey("blank") && json.get("blank") == null);
			assertTrue(json.containsKey("unwritten") && json.get("unwritten") == null);
			assertEquals("M", json.get("2024"));
			assertTrue(json.containsKey("noHeader") && json.get("noHeader") == null);

			// A formula cell yields its formula text, not a computed result.
			row.createCell(20).setCellFormula("1+1");
			assertEquals("1+1", svc.getRealValue(row.getCell(20)));
		}
	}

	@Test
	void validateExchangeReportsEveryLevelInOneException() {
		EntityMeta source = new EntityMeta();
		source.setName("s");
		source.setExchangeClass("c");
		source.setExchangeMethod("m");
		source.setExchangeParameterName("p");
		EntityMeta target = new EntityMeta();
		target.setName("t");
		target.setExchangeClass("c");
		// No exchangeMethod on the target and no sheetName on the config, so errors come from the
		// target and the top level.
		target.setExchangeParameterName("p");
		// Missing sourceName and a value map missing its label, so errors come from two nested
		// levels too.
		PropertyMapMeta noSource = map(null, "java.lang.String", null, valueMap(null, "F"));
		ExchangeConfig config = new ExchangeConfig();
		config.setPropertyMaps(new ArrayList<>(Collections.singletonList(noSource)));
		config.setSource(source);
		config.setTarget(target);

		// All four violations must appear in a single exception message, not only the first one
		// found.
		BusinessException e = assertThrows(BusinessException.class, () -> svc.validateExchange(config));

		for (String expected : new String[] { "sheetName不能为空", "sourceName不能为空", "label不能为空",
				"exchangeMethod不能为空" })
			assertTrue(e.getMessage().contains(expected), e.getMessage());
	}

	@Test
	void validateListsTheMessagesOfAnInvalidBean() {
		assertTrue(svc.isValid(valueMap("男", "M")));
		assertFalse(svc.isValid(valueMap("男", null)));
		// validate returns each violated constraint's message; here only value is null, so the
		// list holds one message.
		assertEquals(Collections.singletonList("value不能为空"), svc.validate(valueMap("男", null)));
	}
}
