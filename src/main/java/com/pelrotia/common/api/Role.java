/*
 * Holds a serializable role option with key, type and value, a check flag and its list of Auth
 * entries.
 */
package com.pelrotia.common.api;

import java.io.Serializable;
import java.util.ArrayList;

public class Role extends AbsApiData  implements Serializable{
	public String key;
	public String type;
	public String value;
	public boolean isChecked;
	public ArrayList<Auth> auths;
}
