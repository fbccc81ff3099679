/*
 * Imports .xlsx workbooks into entities described by a JSON configuration on the classpath, and
 * serves a template workbook for download. importExcelData opens the workbook, loads and validates
 * every configuration, and matches each sheet to one by sheet name. importSheet reads row 0 as
 * headers into a header-text-to-column map, turns each later row into a JSON object keyed by
 * target property names, and passes it to migrateSingleRecord. That method builds the target
 * entity and invokes the configured method on a Spring bean by reflection. Sheets with no matching
 * configuration are skipped, and any failure is logged and rethrown as one BusinessException.
 */
package com.melnelor.dasc.exchange.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.framework.core.helper.SpringBeanHelper;
import com.melnelor.bdf.util.base.CollectionUtil;
import com.melnelor.bdf.util.base.FileUtil;
import com.melnelor.bdf.util.base.StringUtil;
import com.melnelor.dasc.exchange.ExchangeConfig;
import com.melnelor.dasc.exchange.PropertyMapMeta;
import com.melnelor.dasc.exchange.ValueMapMeta;
import com.melnelor.dasc.exchange.api.ExcelImportSvc;
import com.melnelor.dasc.util.BeanUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;
import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;
import javax.validation.ValidatorFactory;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ClassPathResource;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class ExcelImportSvcImpl implements ExcelImportSvc {
	/**
	 * Fallback pattern, year/month/day separated by slashes, used only when a Date property reads
	 * a text cell and has no dateFormat of its own.
	 */
	final static String DEFAULT_DATE_FORMAT = "yyyy/MM/dd";

	final static String EXCEL_IMPORT_TEMPLATE_NAME = "数据导入模版.xlsx";
	/**
	 * Loaded from the classpath root on every getMigrationConf call, so each import parses it
	 * again.
	 */
	final static String EXCHANGE_CONFIGURE_FILE_NAME = "DataExchangeConfigure.json";
	Logger logger = LoggerFactory.getLogger(getClass());

	@Override
	public List<ExchangeConfig> getMigrationConf() throws IOException {
    // The whole file is read as UTF-8 and parsed as a JSON array. Each element becomes an
    // ExchangeConfig and is validated before it is added, so the first invalid entry throws and no
    // list is returned.
    ClassPathResource res = new ClassPathResource(EXCHANGE_CONFIGURE_FILE_NAME);
    InputStreamReader reader = new InputStreamReader(res.getInputStream(), Charset.forName("UTF-8"));
		String str = FileUtil.toString(reader);
		JSONArray jsonArray = JSONArray.parseArray(str);
		List<ExchangeConfig> exchangeMaps = new ArrayList<ExchangeConfig>();
		for (Object json : jsonArray) {
			// The cast requires each array element to be a JSON object; a bare string or number
			// element fails here.
			ExchangeConfig exchangeMeta = JSON.toJavaObject((JSON) json, ExchangeConfig.class);
			validateExchange(exchangeMeta);
			exchangeMaps.add(exchangeMeta);
		}
		return exchangeMaps;
	}

	/**
	 * Gathers bean-validation messages from the configuration, each property map, each value map,
	 * and source and target. It throws once with all messages as a JSON array, so one error report
	 * lists every problem rather than only the first.
	 */
	void validateExchange(ExchangeConfig exchangeMeta) {
		// 调用框架的标准检查方法
		List<String> errorInfo = new ArrayList<>();
		errorInfo.addAll(validate(exchangeMeta));
		if (CollectionUtil.isNotEmpty(exchangeMeta.getPropertyMaps())) {
			for (PropertyMapMeta propMetas : exchangeMeta.getPropertyMaps()) {
				errorInfo.addAll(validate(propMetas));
				if (CollectionUtil.isNotEmpty(propMetas.getValueMaps())) {
					for (ValueMapMeta valueMap : propMetas.getValueMaps()) {
						errorInfo.addAll(validate(valueMap));
					}
				}
			}
		}
		errorInfo.addAll(validate(exchangeMeta.getSource()));
		errorInfo.addAll(validate(exchangeMeta.getTarget()));
		if (CollectionUtil.isNotEmpty(errorInfo)) {
			throw new BusinessException("数据交换配置有错{1}", JSON.toJSONString(errorInfo));
		}
	}

	@Override
	public void migrateSingleRecord(ExchangeConfig exchangeMeta, JSONObject entityJson)
			throws ClassNotFoundException, NoSuchMethodException, SecurityException, IllegalAccessException,
			IllegalArgumentException, InvocationTargetException, InstantiationException {
		// The target section supplies four names: entity class, parameter type, exchange class and
		// method name. getMethod finds only a public method whose parameter is declared exactly as
		// paramClazz. The entity built from entityClazz must be assignable to that parameter for
		// invoke to succeed. An exception thrown by the target method arrives wrapped in
		// InvocationTargetException.
		Class<?> entityClazz = Class.forName(exchangeMeta.getTarget().getName());
		Class<?> paramClazz = Class.forName(exchangeMeta.getTarget().getExchangeParameterName());
		Class<?> exchangeClazz = Class.forName(exchangeMeta.getTarget().getExchangeClass());
		Method importMethod = exchangeClazz.getMethod(exchangeMeta.getTarget().getExchangeMethod(), paramClazz);
		Object entity = entityJson.toJavaObject(entityClazz);
		// The receiver is the Spring bean of the exchange class, not a new instance, so the method
		// runs with that bean's injected dependencies.
		Object bean = SpringBeanHelper.getBean(exchangeClazz);
		importMethod.invoke(bean, entity);
	}

	@Override
	public void importExcelData(InputStream input) {
		try (XSSFWorkbook wb = new XSSFWorkbook(input)) {
			int sheetCount = wb.getNumberOfSheets();
			// This exception is thrown inside the try, so the catch below rewraps it as the
			// generic import failure.
			if (sheetCount < 1)
				throw new BusinessException("Excel导入文件中不存在sheet页。");
			List<ExchangeConfig> exchangeMaps = getMigrationConf();
			for (int index = 0; index < sheetCount; index++) {
				XSSFSheet sheet = wb.getSheetAt(index);
				String sheetName = sheet.getSheetName();
				ExchangeConfig exchangeMeta = (ExchangeConfig) BeanUtil.find(exchangeMaps, "sheetName", sheetName);
				// A sheet whose name has no configuration yields null and is skipped without a
				// message.
				if (exchangeMeta != null)
					importSheet(sheet, exchangeMeta);
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new BusinessException("数据导入失败", e);
		}
	}

	@Override
	public void importExcelData(MultipartFile file) throws IOException {
		importExcelData(file.getInputStream());
	}

	@Override
	public void importSheet(XSSFSheet sheet, ExchangeConfig exchangeMeta)
			throws ParseException, ClassNotFoundException, NoSuchMethodException, InvocationTargetException,
			InstantiationException, IllegalAccessException {
		List<PropertyMapMeta> propertyMapMetas = exchangeMeta.getPropertyMaps();
		// Row 0 holds headers; if it is absent the map is empty and every property of every row
		// resolves to null.
		XSSFRow metaRow = sheet.getRow(0);
		Map<String, Integer> excelColumn2IndexMap = initializeExcelColumn2IndexMap(metaRow);
		// Used only in the closing log line.
		int rowCount = sheet.getPhysicalNumberOfRows();
		// getLastRowNum is the zero-based index of the last row, hence the inclusive bound. Rows
		// are migrated one at a time, so a failure on a later row leaves earlier rows already
		// passed to the target method.
		for (int rowIndex = 1; rowIndex <= sheet.getLastRowNum(); rowIndex++) {
			XSSFRow dataRow = sheet.getRow(rowIndex);
			// 未写入的行不是记录
			if (dataRow == null)
				continue;
			JSONObject entity = parseDataRow(propertyMapMetas, dataRow, excelColumn2IndexMap);
			migrateSingleRecord(exchangeMeta, entity);
			// Logged after migration, so a row whose migration throws is not logged here.
			logger.info("解析到Entity数据{}", entity.toJSONString());
		}
		logger.info("{}页中存在{}条记录", sheet.getSheetName(), (rowCount - 1));
	}

	@Override
	public JSONObject parseDataRow(List<PropertyMapMeta> propertyMapMetas, XSSFRow dataRow,
			Map<String, Integer> excelColumn2IndexMap) throws ParseException {
		JSONObject entityJson = new JSONObject();
		// Every configured property gets a key even when its value is null; two properties with
		// the same targetName leave the later one's value.
		for (PropertyMapMeta propertyMapMeta : propertyMapMetas) {
			entityJson.put(propertyMapMeta.getTargetName(),
					getExcelValue(propertyMapMeta, dataRow, excelColumn2IndexMap));
		}
		return entityJson;
	}

	@Override
	public Object getExcelValue(PropertyMapMeta propertyMapMeta, XSSFRow dataRow,
			Map<String, Integer> excelColumn2IndexMap) throws ParseException {
		Object value = null;
		// -1 means the source header is not in row 0.
		int columnIndex = getExcelColumnIndexBySourceName(excelColumn2IndexMap, propertyMapMeta);
		XSSFCell cell = columnIndex < 0 ? null : dataRow.getCell(columnIndex);
		// 没有表头的列、未写入的单元格与空白单元格一样处理
		if (cell == null)
			return null;

		CellType cellType = cell.getCellTypeEnum();
		if (cellType == CellType.BLANK)
			return null;

		// Value maps take priority over the declared type: the cell text is matched against labels
		// and an unmatched text yields null.
		if (CollectionUtil.isNotEmpty(propertyMapMeta.getValueMaps())) {
			return getSwapedValue(propertyMapMeta.getValueMaps(), cell);
		}

		// Matches only these exact fully qualified names; any other type gets the raw cell value
		// from getRealValue.
		switch (propertyMapMeta.getType()) {
		case "java.util.Date":
			if (cellType == CellType.NUMERIC) {
				value = cell.getDateCellValue();
			} else if (cellType == CellType.FORMULA) {
				// For a formula cell this reads the cached numeric result as a date.
				value = cell.getDateCellValue();
			} else if (cellType == CellType.STRING) {
				String dateString = cell.getStringCellValue();
				// A new formatter per call; text not matching the pattern throws ParseException,
				// which aborts the whole import.
				SimpleDateFormat sdf = new SimpleDateFormat(
						propertyMapMeta.getDateFormat() == null ? DEFAULT_DATE_FORMAT : propertyMapMeta.getDateFormat());
				value = sdf.parse(dateString);
			}
			break;
		case "java.lang.Integer":
			// The cell must hold a number or a formula with a numeric result. The cast truncates
			// toward zero: 3.9 becomes 3 and -2.5 becomes -2.
			value = (int) cell.getNumericCellValue();
			break;
		case "java.lang.Boolean":
			if (cellType == CellType.BOOLEAN) {
				value = cell.getBooleanCellValue();
			} else if (cellType == CellType.STRING) {
				// Only "true" in any letter case, with surrounding spaces allowed, gives true;
				// "yes" or "1" as text give false.
				value = StringUtils.equals("true", cell.getStringCellValue().trim().toLowerCase());
			} else if (cellType == CellType.NUMERIC) {
				// Any non-zero number is true, e.g. 2 gives true and 0 gives false; other cell
				// types leave the value null.
				value = cell.getNumericCellValue() != 0;
			}
			break;
		default:
			value = getRealValue(cell);
			break;
		}

		return value;
	}

	@Override
	public Object getRealValue(XSSFCell cell) {
		Object value = null;
		CellType cellType = cell.getCellTypeEnum();
		switch (cellType) {
		case STRING:
			value = cell.getStringCellValue();
			break;
		case NUMERIC:
			value = cell.getNumericCellValue();
			break;
		case BOOLEAN:
			value = cell.getBooleanCellValue();
			break;
		case FORMULA:
			value = cell.getCellFormula();
			break;
		default:
			break;
		}

		return value;
	}

	/**
	 * The first label equal to the cell text wins, and the comparison is case-sensitive; through
	 * getCellText a label "1" matches a numeric cell that shows 1.
	 */
	Object getSwapedValue(List<ValueMapMeta> swapMaps, XSSFCell cell) {
		Object value = null;
		String strValue = getCellText(cell);
		for (ValueMapMeta meta : swapMaps) {
			if (StringUtils.equals(meta.getLabel(), strValue)) {
				value = meta.getValue();
				break;
			}
		}
		return value;
	}

	Map<String, Integer> initializeExcelColumn2IndexMap(XSSFRow metaRow) {
		Map<String, Integer> excelColumn2IndexMap = new HashMap<String, Integer>();
		if (metaRow != null) {
			// getLastCellNum is one past the last cell index and is -1 for a row with no cells, so
			// the loop then does not run. Blank header cells are ignored; when two headers have
			// the same text, the later column wins, e.g. "Name" in columns 1 and 4 maps to 4.
			for (int columnIndex = 0; columnIndex < metaRow.getLastCellNum(); columnIndex++) {
				XSSFCell cell = metaRow.getCell(columnIndex);
				if (cell != null && StringUtil.isNotBlank(getCellText(cell)))
					excelColumn2IndexMap.put(getCellText(cell), columnIndex);
			}
		}
		return excelColumn2IndexMap;
	}

	/** A numeric cell gives the text that Excel shows, e.g. "1" and not "1.0". */
	String getCellText(XSSFCell cell) {
		return cell.getCellTypeEnum() == CellType.NUMERIC ? new DataFormatter().formatCellValue(cell)
				: cell.getStringCellValue();
	}

	int getExcelColumnIndexBySourceName(Map<String, Integer> excelColumn2IndexMap,
			PropertyMapMeta propertyMapMeta) {
		// The lookup is an exact string match, so a header with an extra space is not found.
		Integer storedValue = excelColumn2IndexMap.get(propertyMapMeta.getSourceName());
		return storedValue == null ? -1 : storedValue;
	}

	<T> void checkValidation(T bean) {
		// Throws once with every violation message when the bean breaks any constraint.
		List<String> errorMessages = validate(bean);
		if (CollectionUtil.isNotEmpty(errorMessages)) {
			throw new BusinessException("对象属性检查不通过[{1}]", JSON.toJSONString(errorMessages));
		}
	}

	public <T> boolean isValid(T bean) {
		// True exactly when validate returns an empty list.
		return !CollectionUtil.isNotEmpty(validate(bean));
	}

	public <T> List<String> validate(T bean) {
		List<String> message = new ArrayList<>();
		// A new default factory is built on each call. Only the constraint messages are kept,
		// without property paths, and their order follows the unordered violation set.
		ValidatorFactory vf = Validation.buildDefaultValidatorFactory();
		Validator validator = vf.getValidator();
		Set<ConstraintViolation<T>> set = validator.validate(bean);
		for (ConstraintViolation<T> constraintViolation : set) {
			message.add(constraintViolation.getMessage());
			logger.error("值检查失败，原因是[{}]。", constraintViolation.getMessage());
		}
		return message;
	}

	@Override
	public void downloadTemplate(HttpServletResponse resp) throws IOException {
    // The template is streamed from the classpath, and both streams are closed by the nested try
    // blocks.
    ClassPathResource res = new ClassPathResource(EXCEL_IMPORT_TEMPLATE_NAME);
    try(InputStream in = res.getInputStream()){
      try (OutputStream out = resp.getOutputStream()) {
				// The name is URL-encoded as UTF-8 because it is not ASCII. Spaces would become "+".
				resp.setHeader("Content-Disposition",
						"attachment;filename=" + URLEncoder.encode(EXCEL_IMPORT_TEMPLATE_NAME, "UTF-8"));
				// The standard MIME type for .xlsx workbooks.
				resp.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
				// Headers are set before this copy because the first bytes written can commit the
				// response, after which header changes are ignored.
				FileUtil.copy(in, out);
				out.flush();
			}
		}
	}
}
