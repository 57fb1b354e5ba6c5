/*
 * Holds a help entry's id, text, string timestamp, content, and praise and comment counts.
 */
package com.pelrotia.common.api;

public class HelpDescription extends AbsApiData {
	public String helpId;
	public String help;
	public String timestamp;
	public String content;
	public int praises;
	public int comments;
}
