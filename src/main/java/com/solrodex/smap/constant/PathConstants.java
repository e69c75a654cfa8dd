package com.solrodex.smap.constant;

/**
 * Directory names on the SD card, appended to "&lt;sd card&gt;/&lt;package name&gt;".
 */
public final class PathConstants {

	/** Directory for files being downloaded (no trailing slash; files are opened with new File(dir, name)). */
	public static final String TEMP_DIRECTORY = "/temp";

	/** Directory of the downloaded photo albums; ends with "/" because an album id is appended directly. */
	public static final String ALBUM_DIRECTORY = "/album/";

	/** Data directory; ends with "/" because a file name is appended directly. */
	public static final String DATA_DIR_SUFFIX = "/data/";

	/**
	 * Holds constants only; the private constructor keeps the class from being instantiated.
	 */
	private PathConstants() {
	}
}
