/*
 * Plain value holder for one history entry, filled either through the all-argument constructor or
 * by assigning its public fields directly.
 */
package com.solnoto.chillx.model;

import java.util.Date;

public final class HistoryRecord {
	public HistoryRecord() {

	}

	/**
	 * Arguments land in fields with different names: itemCount goes to count, image to url, region
	 * to country, and dateFirst and dateLast to startDate and endDate.
	 */
	public HistoryRecord(int itemCount, String title, String author, String image, String language, String region, Date dateFirst, Date dateLast,String code,int priority) {
		super();
		this.count = itemCount;
		this.title = title;
		this.author = author;
		this.url = image;
		this.language = language;
		this.country = region;
		this.startDate = dateFirst;
		this.endDate = dateLast;
		this.code = code;
		this.priority = priority;
	}

	public int count;
	public String title;
	private String author;
	public String url;
	private String language;
	private String country;
	private Date startDate;
	private Date endDate;
	public String code;
	public int priority;
}
