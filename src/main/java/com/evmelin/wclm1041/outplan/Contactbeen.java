package com.evmelin.wclm1041.outplan;

/** A phone contact as the dial pad searches it: name, number and the name's pinyin. */
public class Contactbeen {

	private String name;
	private String phone;
	private String pinyin;

	public Contactbeen(String name, String phone, String pinyin) {
		this.name = name;
		this.phone = phone;
		this.pinyin = pinyin;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getPinyin() {
		return pinyin;
	}
}
