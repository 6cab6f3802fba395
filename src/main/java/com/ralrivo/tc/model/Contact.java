package com.ralrivo.tc.model;

import java.io.Serializable;

/**
 * Serializable contact bean. id and ordinal are ints that default to 0, while age, level, score
 * and uid are Integer and null until set.
 */
public class Contact implements Serializable {

	private static final long serialVersionUID = 1L;

	private String address;
	private Integer age;
	private String city;
	private String email;
	/**
	 * id and uid are separate fields: uid can be null, id cannot.
	 */
	private int id;
	private Integer level;
	private String nick;
	private int ordinal;
	private String phone;
	private Integer score;
	private Integer uid;
	/**
	 * zip is a String, so leading zeros are kept.
	 */
	private String zip;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Integer getAge() {
		return age;
	}

	public void setAge(Integer age) {
		this.age = age;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public int getOrdinal() {
		return ordinal;
	}

	public void setOrdinal(int ordinal) {
		this.ordinal = ordinal;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public Integer getScore() {
		return score;
	}

	public void setScore(Integer score) {
		this.score = score;
	}

	public Integer getUid() {
		return uid;
	}

	public void setUid(Integer uid) {
		this.uid = uid;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}
}
