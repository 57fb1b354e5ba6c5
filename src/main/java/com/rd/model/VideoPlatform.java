/*
 * Enumerates the video platforms and converts between constants, ordinals and lowercase names;
 * toString writes the name valueBy reads back, with WOLE written as "56".
 */
package com.rd.model;

public enum VideoPlatform {
	WOLE,
//	56
	YOUKU,
	SIMI,
	IQIYI,
	SHISHAN,
	RD,
	ALIOSS,
	WS;
	
	/**
	 * Looks up by position in declaration order, so reordering the constants changes what stored
	 * ordinals mean; -1, or 8 and above, throws IndexOutOfBoundsException.
	 */
	public static VideoPlatform valueOf(int ordinal){
		if(ordinal < 0 || ordinal >= VideoPlatform.values().length){
			throw new IndexOutOfBoundsException("Invalid ordinal");
		}
		return VideoPlatform.values()[ordinal];
	}
	/**
	 * 根据视频平台名找到对应的枚举值
	 */
	public static VideoPlatform valueBy(String platform) {
		// Matches case-insensitively; any other name, including "56", falls back to WOLE, and a
		// null name throws NullPointerException.
		return platform.equalsIgnoreCase("iqiyi") ? IQIYI : platform
				.equalsIgnoreCase("youku") ? YOUKU : platform.equalsIgnoreCase("simi") ? SIMI
                : platform.equalsIgnoreCase("shishan") ? SHISHAN : platform.equalsIgnoreCase("rd") ? RD
                : platform.equalsIgnoreCase("alioss") ? ALIOSS : platform.equalsIgnoreCase("ws") ? WS : WOLE;
	}

	public String toString(){
		String toString = super.toString();
		switch (this) {
		case WOLE:
			toString = "56";
			break;
		case IQIYI:
			toString = "iqiyi";
			break;
		case YOUKU:
			toString = "youku";
			break;
		case SIMI:
			toString = "simi";
			break;
        case SHISHAN:
            toString = "shishan";
            break;
		case RD:
			toString = "rd";
			break;
		case ALIOSS:
			toString = "alioss";
			break;
            case WS:
                toString = "ws";
                break;
		default:
			break;
		}
		return toString;
	}
}
