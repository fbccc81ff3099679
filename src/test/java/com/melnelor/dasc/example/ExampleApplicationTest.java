/*
 * Drives the example application end to end through MockMvc, with the real import service and a
 * spied PersonHandler. The import test builds a workbook in memory, posts it, and captures each
 * Person passed to importPerson to check the converted values. The other tests post bytes that are
 * no workbook, read the configuration list, and fetch the template to compare it byte for byte
 * with the classpath file.
 */
package com.melnelor.dasc.example;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.dasc.exchange.ExchangeConfig;
import com.melnelor.dasc.exchange.api.ExcelImportSvc;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.SpyBean;
import org.springframework.core.io.ClassPathResource;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.util.StreamUtils;

@SpringBootTest
@AutoConfigureMockMvc
class ExampleApplicationTest {
	@Autowired
	MockMvc mvc;

	@Autowired
	ExcelImportSvc excelImportSvc;

	/**
	 * The spy wraps the real handler bean, so its logging still runs while Mockito records each
	 * call and its argument.
	 */
	@SpyBean
	PersonHandler personHandler;

	/**
	 * The new row's index is the count of existing rows, which is the next free index only while
	 * rows run without gaps from zero; Double values become numeric cells and every other value is
	 * cast to String.
	 */
	static void addRow(XSSFSheet sheet, Object... values) {
		XSSFRow row = sheet.createRow(sheet.getPhysicalNumberOfRows());
		for (int i = 0; i < values.length; i++) {
			if (values[i] instanceof Double)
				row.createCell(i).setCellValue((Double) values[i]);
			else
				row.createCell(i).setCellValue((String) values[i]);
		}
	}

	@Test
	void importHandsEachRowOfTheConfiguredSheetToTheHandler() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (XSSFWorkbook wb = new XSSFWorkbook()) {
			// Both sheets get the same header and first row, but only 人员 is configured, so rows of
			// the other sheet must not reach the handler.
			for (String sheetName : new String[] { "人员", "其他" }) {
				XSSFSheet sheet = wb.createSheet(sheetName);
				addRow(sheet, "姓名", "性别", "出生日期", "年龄", "在职");
				addRow(sheet, "张三", "男", "1990-05-06", 30.5, "true");
			}
			// 李四 is added at index 2 and then shifted to 3, giving header 0, 张三 1, empty 2, 李四 3;
			// the import must skip the gap and still make exactly two calls.
			addRow(wb.getSheet("人员"), "李四", "女", "1982-01-02", 41d, "false");
			// An empty row before the last one.
			wb.getSheet("人员").shiftRows(2, 2, 1);
			wb.write(out);
		}

		mvc.perform(multipart("/import").file(new MockMultipartFile("file", "p.xlsx", null, out.toByteArray())))
				.andExpect(status().isOk());

		ArgumentCaptor<Person> persons = ArgumentCaptor.forClass(Person.class);
		verify(personHandler, times(2)).importPerson(persons.capture());
		Person first = persons.getAllValues().get(0);
		assertEquals("张三", first.getName());
		// 男 arrives as M, so the configuration maps this column through a value map.
		assertEquals("M", first.getGender());
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("1990-05-06"), first.getBirthday());
		// 30.5 becomes 30: the fraction is dropped, as 3.9 becoming 3 in the unit test also shows.
		assertEquals(30, first.getAge());
		assertEquals(true, first.getActive());
		assertEquals("李四", persons.getAllValues().get(1).getName());
	}

	@Test
	void importOfWhatIsNotAWorkbookFails() {
		MockMultipartFile file = new MockMultipartFile("file", "p.xlsx", null, "不是Excel".getBytes());
		// Bytes that are no workbook make the service throw BusinessException with 数据导入失败; MockMvc
		// rethrows it wrapped, so the assertions check the cause.
		Exception e = assertThrows(Exception.class, () -> mvc.perform(multipart("/import").file(file)));
		assertEquals(BusinessException.class, e.getCause().getClass());
		assertEquals("数据导入失败", e.getCause().getMessage());
	}

	@Test
	void getMigrationConfReadsTheEntry() throws Exception {
		List<ExchangeConfig> configs = excelImportSvc.getMigrationConf();
		// Exactly one entry is expected, and its third property map is the birthday column with
		// the yyyy-MM-dd pattern used for the text cell above.
		assertEquals(1, configs.size());
		assertEquals("人员", configs.get(0).getSheetName());
		assertEquals("birthday", configs.get(0).getPropertyMaps().get(2).getTargetName());
		assertEquals("yyyy-MM-dd", configs.get(0).getPropertyMaps().get(2).getDateFormat());
	}

	@Test
	void templateIsServedWithItsUtf8Name() throws Exception {
		MockHttpServletResponse response = mvc.perform(get("/template")).andExpect(status().isOk()).andReturn()
				.getResponse();
		// The response must be the classpath file 数据导入模版.xlsx unchanged.
		byte[] template = StreamUtils.copyToByteArray(new ClassPathResource("数据导入模版.xlsx").getInputStream());
		assertArrayEquals(template, response.getContentAsByteArray());
		assertEquals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", response.getContentType());
		String disposition = response.getHeader("Content-Disposition");
		// The header is compared after URL decoding as UTF-8, so the service sends the file name
		// encoded.
		assertEquals("attachment;filename=数据导入模版.xlsx", URLDecoder.decode(disposition, "UTF-8"));
	}
}
