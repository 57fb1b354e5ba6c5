/*
 * Abstract base whose methods do nothing or return false, null or -1, except two concrete helpers:
 * a pattern check on a string and a list wrapper.
 */
package com.baidu.location.h;

import android.text.TextUtils;

import java.util.List;
import java.util.regex.Pattern;

public abstract class k {
	public boolean D(String s) {
        // Case-insensitive search anywhere in the string, so "WPA2-PSK" gives true; null or empty
        // input returns false without compiling the pattern.
        if (TextUtils.isEmpty(s))
            return false;
        else
            return Pattern.compile("wpa|wep", Pattern.CASE_INSENSITIVE).matcher(s).find();
    }

	public boolean c0() {
		return false;
	}

	public boolean c1() {
		return false;
	}

	public boolean c2() {
		return false;
	}

	public void c3() {}

	public f c4() {
		return null;
	}

	public boolean c5() {
		return false;
	}

	public synchronized void c6() {}

	public String c7()
	{
		return null;
	}

	public f c8() {
		return null;
	}

	public String c9()
	{
		return null;
	}

	public boolean da() {
		return false;
	}

	public boolean db() {
		return false;
	}

	public int dc()
	{
		return -1;
	}

	public synchronized void dd() {}

	public f de() {
		return null;
	}

	public f do__3(List list) {
		// A null list yields null; otherwise the list is passed with 0L to a new f.
		if (list == null)
			return null;
		else
			return new f(list, 0L);
	}
}
