/*
 * Holds one day's sign-in record in plain fields that are filled through setters; getStatus turns
 * the stored integer status into a yes-or-no answer.
 */
package com.belrefen.option.model;

public class SignInfo {
	
	private String signDate;
	
	private int signTotalDay;

	private int continueSignDay;
	
	private int status;
	
	public boolean getStatus() {
		// Only a stored status of exactly 1 reads as true; 0 or any other value reads as false.
		return status == 1;
	}

	public String getSignDate() {
		return signDate;
	}

	public int getSignTotalDay() {
		return signTotalDay;
	}

	public int getContinueSignDay() {
		return continueSignDay;
	}
	
	public void setSignDate(String signDate) {
		this.signDate = signDate;
	}

	public void setSignTotalDay(int signTotalDay) {
		this.signTotalDay = signTotalDay;
	}

	public void setContinueSignDay(int continueSignDay) {
		this.continueSignDay = continueSignDay;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
