/*
 * Target bean of the example import: the service fills it from a parsed row keyed by each
 * mapping's target name and hands it to PersonHandler.importPerson. The boxed types let a property
 * stay null, as a blank cell yields a null value.
 */
package com.melnelor.dasc.example;

import java.util.Date;

public class Person {
	private String name;
	private String gender;
	private Date birthday;
	private Integer age;
	private Boolean active;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public Date getBirthday() {
		return birthday;
	}

	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}

	public Integer getAge() {
		return age;
	}

	public void setAge(Integer age) {
		this.age = age;
	}

	public Boolean getActive() {
		return active;
	}

	public void setActive(Boolean active) {
		this.active = active;
	}
}
