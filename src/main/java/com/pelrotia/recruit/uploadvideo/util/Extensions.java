/*
 * Builds two public lookup sets of file extensions, one for pictures and one for videos, each
 * filled once from its private array by a static initializer.
 */
package com.pelrotia.recruit.uploadvideo.util;

import java.util.HashSet;

public class Extensions {

	private static final String[] PIC_EXTENSIONS = new String[] {
		".jpg"
	};
	/**
	 * Entries keep the leading dot and lookups are case-sensitive, so a caller must pass ".jpg",
	 * not "jpg" or ".JPG".
	 */
	public final static HashSet<String> PIC = new HashSet<String>();
	static {
		for(String extension : PIC_EXTENSIONS) {
			PIC.add(extension);
		}
	}
	
	private static final String[] VIDEO_EXTENSIONS = new String[] {
		".mp4"
	};
	public final static HashSet<String> VIDEO = new HashSet<String>();
	static {
		for(String extension : VIDEO_EXTENSIONS) {
			VIDEO.add(extension);
		}
	}
}
