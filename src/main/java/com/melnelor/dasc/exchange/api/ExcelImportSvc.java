/*
 * Declares the spreadsheet import service: loading exchange configurations, reading an uploaded
 * workbook sheet by sheet and row by row into JSON records, passing each record to a configured
 * target, and streaming a template workbook. In the implementation shown, importExcelData drives
 * importSheet, which calls parseDataRow and then migrateSingleRecord for each row.
 */
package com.melnelor.dasc.exchange.api;

import com.alibaba.fastjson.JSONObject;
import com.melnelor.dasc.exchange.ExchangeConfig;
import com.melnelor.dasc.exchange.PropertyMapMeta;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.springframework.web.multipart.MultipartFile;

public interface ExcelImportSvc {
	public List<ExchangeConfig> getMigrationConf() throws IOException;

	/**
	 * Converts one JSON record to the configured entity type and hands it to the configured
	 * method, so reflection failures surface as the checked exceptions listed.
	 */
	void migrateSingleRecord(ExchangeConfig exchangeMeta, JSONObject entityJson)
			throws ClassNotFoundException, NoSuchMethodException, SecurityException, IllegalAccessException,
			IllegalArgumentException, InvocationTargetException, InstantiationException;

	void importExcelData(InputStream input);

	void importExcelData(MultipartFile file) throws IOException;

	void importSheet(XSSFSheet sheet, ExchangeConfig exchangeMeta)
			throws ParseException, ClassNotFoundException, NoSuchMethodException, InvocationTargetException,
			InstantiationException, IllegalAccessException;

	JSONObject parseDataRow(List<PropertyMapMeta> propertyMapMetas, XSSFRow dataRow,
			Map<String, Integer> excelColumn2IndexMap) throws ParseException;

	/**
	 * Returns null when the column or cell is missing or blank.
	 */
	Object getExcelValue(PropertyMapMeta propertyMapMeta, XSSFRow dataRow,
			Map<String, Integer> excelColumn2IndexMap) throws ParseException;

	Object getRealValue(XSSFCell cell);

	void downloadTemplate(HttpServletResponse response) throws IOException;
}
