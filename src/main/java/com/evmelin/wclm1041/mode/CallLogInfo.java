/*
 * Plain data holder for one call-log entry: a name, two phone strings, an area string, a call time
 * kept as text, an integer type, a count and a shown flag, each read and written through its own
 * getter and setter with no checks on the values.
 */
package com.evmelin.wclm1041.mode;

public class CallLogInfo {
	
	private String name;
	private String phone1;
	private String phone2;
	private String phoneAera;
	private String calltime;
	private int callLogType;
	/**
	 * Starts at 1, so a new entry counts as one call until setCallCount changes it.
	 */
	private int callCount = 1;
	/**
	 * Starts false; only setShow changes it.
	 */
	private boolean isShow = false;
	
	public int getCallCount() {
		return callCount;
	}

	public void setCallCount(int callCount) {
		this.callCount = callCount;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone1() {
		return phone1;
	}

	public void setPhone1(String phone1) {
		this.phone1 = phone1;
	}

	public String getPhone2() {
		return phone2;
	}

	public void setPhone2(String phone2) {
		this.phone2 = phone2;
	}

	public String getPhoneAera() {
		return phoneAera;
	}

	public void setPhoneAera(String phoneAera) {
		this.phoneAera = phoneAera;
	}

	public int getCallLogType() {
		return callLogType;
	}

	public void setCallLogType(int callLogType) {
		this.callLogType = callLogType;
	}

	public String getCalltime() {
		return calltime;
	}

	public void setCalltime(String calltime) {
		this.calltime = calltime;
	}

	public boolean isShow() {
		return isShow;
	}

	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}
	
}
