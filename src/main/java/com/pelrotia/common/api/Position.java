/*
 * Holds a key and value option with a check flag; the one-argument constructor sets only the
 * value.
 */
package com.pelrotia.common.api;

public class Position extends AbsApiData {
	public String key;
	public String value;
	public boolean isCheck;
	public Position() {}
	public Position(String value) {
		this.value = value;
	}
}
