/*
 * Dispatches Android messages to the parent object given at construction, but only while
 * f_2.isServing is true; otherwise every message is dropped. The message's what code picks the
 * call, and obj carries its argument.
 */
package com.baidu.location.h;

import android.location.Location;
import android.os.Handler;
import android.os.Message;

import com.baidu.location.f_2;

class i extends Handler {
	final a a_3;

	i(a parent) {
		super();
		a_3 = parent;
	}

	public void handleMessage(Message message) {
		if (f_2.isServing) {
			switch (message.what) {
			case 1:
				a_3.case__2((Location) message.obj);
				break;

			case 2:
				if (a_3.jx != null)
					a_3.jx.a((String) message.obj);
				break;

			case 3:
				// Codes 3 and 4 reach the same method and differ only in the query fragment passed
				// with the location.
				a_3.if__7("&og=1", (Location) message.obj);
				break;

			case 4:
				a_3.if__7("&og=2",(Location) message.obj);
				break;

			default:
				break;
			}
		}
	}
}
