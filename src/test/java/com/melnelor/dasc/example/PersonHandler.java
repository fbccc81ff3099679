package com.melnelor.dasc.example;

import com.alibaba.fastjson.JSON;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * The handler that DataExchangeConfigure.json names for the sheet 人员.
 */
@Component
public class PersonHandler {
	Logger logger = LoggerFactory.getLogger(getClass());

	public void importPerson(Person person) {
		logger.info("导入人员{}", JSON.toJSONString(person));
	}
}
