/*
 * Holds a saying and its author and formats them two ways for the screens that show it.
 */
package com.mivofen.lunarcalendar.model;

/**
 * A saying with its author, loaded by QuoteHelper.
 */
public class Quote {
	private String content;
	private String author;

	public Quote(String content, String author) {
		this.content = content;
		this.author = author;
	}

	/**
	 * The day page shows the saying on its own lines, the author below.
	 */
	public String getDisplayText() {
		// With content A and author B this gives "A" on the first line and - B - on the second.
		return String.format("\"%s\"\n- %s -", content, author);
	}

	/**
	 * The 1x4 widget draws the saying and the author on one run of text.
	 */
	public String getWidgetText() {
		return String.format("\"%s\" - %s", content, author);
	}
}
