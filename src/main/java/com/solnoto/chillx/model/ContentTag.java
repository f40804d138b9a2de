package com.solnoto.chillx.model;

import java.io.Serializable;

/**
 * 
 * A content id with a label and a numeric value parsed from a string.
 *
 */
public final class ContentTag implements Serializable {
	public int contentId;
	private int parsedValue;
	public String label;
	
	public ContentTag(int contentIdIn, String valueIn, String labelIn){
		contentId = contentIdIn;
		// valueIn must be a decimal integer, otherwise the constructor throws
		// NumberFormatException.
		parsedValue = Integer.parseInt(valueIn);
		label = labelIn;
	}
}
