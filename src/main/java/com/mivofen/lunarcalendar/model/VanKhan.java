/*
 * An immutable holder for one prayer row, whose title labels the list entry and whose content is
 * the prayer text.
 */
package com.mivofen.lunarcalendar.model;

/**
 * One prayer: a row of the Van_Khan table (id, title, content, category). The category is the
 * 1-based index of its header in R.array.van_khan.
 */
public class VanKhan {
	private int id;
	private String title;
	private String content;
	private int category;

	public VanKhan(int id, String title, String content, int category) {
		this.id = id;
		this.title = title;
		this.content = content;
		this.category = category;
	}

	/**
	 * This is the text VanKhanAdapter shows for each child row.
	 */
	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
}
