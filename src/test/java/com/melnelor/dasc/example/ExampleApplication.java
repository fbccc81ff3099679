/*
 * Boots a Spring web application that exposes the Excel import service over HTTP: POST /import
 * passes the multipart file sent under the parameter "file" to importExcelData, and GET /template
 * has the service write the template into the servlet response.
 */
package com.melnelor.dasc.example;

import com.melnelor.dasc.exchange.api.ExcelImportSvc;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * An example caller of {@link ExcelImportSvc}: the web application's part, with its own
 * configuration and template in src/test/resources.
 */
@SpringBootApplication(scanBasePackages = "com.melnelor")
@RestController
public class ExampleApplication {
	/**
	 * Found by type, because the scan covers every package under com.melnelor and not only this
	 * one.
	 */
	@Autowired
	ExcelImportSvc excelImportSvc;

	public static void main(String[] args) {
		SpringApplication.run(ExampleApplication.class, args);
	}

	@PostMapping("/import")
	public void importExcelData(@RequestParam("file") MultipartFile file) throws IOException {
		// Nothing here catches, so a failed import escapes the handler; the tests rely on this to
		// see the BusinessException as the cause of what MockMvc throws.
		excelImportSvc.importExcelData(file);
	}

	@GetMapping("/template")
	public void downloadTemplate(HttpServletResponse response) throws IOException {
		// The service writes body and headers into the response itself, so the method returns
		// nothing.
		excelImportSvc.downloadTemplate(response);
	}
}
