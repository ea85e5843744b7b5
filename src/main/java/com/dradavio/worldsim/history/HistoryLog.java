package com.dradavio.worldsim.history;

/**
 * One saved call as HistoryDB reads it: the dialled number and when it was dialled.
 */
public class HistoryLog {
	private String phone = "";
	private String date = "";

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
