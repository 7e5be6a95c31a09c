/*
 * Plain data holder for one call entry: the parser fills it through the setters, and the list and
 * delete screens read it. There is no validation, so any field may stay at its default of 0 or
 * null.
 */
package com.telvivik.broadsoftcalllogs.utils;

import java.io.Serializable;

/**
 * One call log entry from the server. Serializable, since lists of entries travel to
 * DeleteItemActivity as intent extras. Type is CallLogAdapter's PLACED_TYPE, RECEIVED_TYPE or
 * MISSED_TYPE.
 */
public class Calllog implements Serializable {

	/**
	 * Fixed rather than computed, so adding or changing methods does not alter the class's stream
	 * identity and break reading back entries passed between activities.
	 */
	private static final long serialVersionUID = 1L;

	private int type;
	/**
	 * An int, so a code is kept without any leading zeros; the parser test shows that an empty
	 * countryCode element makes the parse fail instead of leaving 0.
	 */
	private int countryCode;
	private String phoneNumber;
	private String name;
	private String time;
	private String callLogId;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(int countryCode) {
		this.countryCode = countryCode;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getCallLogId() {
		return callLogId;
	}

	public void setCallLogId(String callLogId) {
		this.callLogId = callLogId;
	}
}
