package org.quademex.support.command;

import org.quademex.command.Request;

/**
 * Request of a date range, read by Utils.dateRange: a single date, or begin and end dates with
 * optional "H:m:s" times.
 */
public class DateRangeRequest extends Request {

	private static final long serialVersionUID = 2734465823010453785L;

	/** 单日 */
	private String date;
	/** 开始日期 */
	private String beginDate;
	/** 结束日期 */
	private String endDate;
	/** 开始时间 */
	private String beginTime;
	/** 结束时间 */
	private String endTime;

	/**
	 * Fields hold the raw text as sent. Nothing here parses or checks them, and null is kept. The
	 * accessors are final.
	 */
	public final String getDate() {
		return date;
	}
	public final void setDate(String date) {
		this.date = date;
	}
	public final String getBeginDate() {
		return beginDate;
	}
	public final void setBeginDate(String beginDate) {
		this.beginDate = beginDate;
	}
	public final String getEndDate() {
		return endDate;
	}
	public final void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	public final String getBeginTime() {
		return beginTime;
	}
	public final void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}
	public final String getEndTime() {
		return endTime;
	}
	public final void setEndTime(String endTime) {
		this.endTime = endTime;
	}
}
