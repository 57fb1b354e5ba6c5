/*
 * Holds one help list row; it has two separate id fields, helpId and help_id, plus receiver, type,
 * state and praise data.
 */
package com.pelrotia.common.api;

public class HelpListItem extends AbsApiData{
	public String helpId;
	public String help;
	public String timestamp;
	public String content;
	public int praises;
	public int comments;
	public String help_id;
    public String receiver;
    public int type;
    public String state;//状态
    public boolean ispraise;
}
