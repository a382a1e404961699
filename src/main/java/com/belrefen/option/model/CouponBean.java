/*
 * Plain holder for one coupon, filled through setters; it parses no JSON itself.
 */
package com.belrefen.option.model;

/**
 * 优惠券 model, filled by CouponListLoader. Times are in seconds; type "1" is a voucher without a
 * minimum spend, any other type needs needPrice.
 */
public class CouponBean {

	private String couponCode;
	/**
	 * Seconds as set by the caller; multiply by 1000 before passing to millisecond date APIs.
	 */
	private long startTime;
	private long endTime;
	private int offerPrice;
	private String projDesc;
	private int needPrice;
	/**
	 * Kept as a string, so compare with "1".equals(type) rather than as a number.
	 */
	private String type;
	/** 1 = 在有效期内 */
	private int timeValid;
	/** 使用次数，大于0为已使用 */
	private int usecnt;

	public void setCouponCode(String couponCode) {
		this.couponCode = couponCode;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public int getOfferPrice() {
		return offerPrice;
	}

	public void setOfferPrice(int offerPrice) {
		this.offerPrice = offerPrice;
	}

	public void setProjDesc(String projDesc) {
		this.projDesc = projDesc;
	}

	public int getNeedPrice() {
		return needPrice;
	}

	public void setNeedPrice(int needPrice) {
		this.needPrice = needPrice;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * True only for exactly 1; 0, any other number or an unset field reads as not valid.
	 */
	public boolean isTimeValid() {
		return timeValid == 1;
	}

	public void setTimeValid(int timeValid) {
		this.timeValid = timeValid;
	}

	public void setUsecnt(int usecnt) {
		this.usecnt = usecnt;
	}
}
