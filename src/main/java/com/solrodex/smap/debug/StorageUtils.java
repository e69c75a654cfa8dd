/*
 * Reports free space as StatFs block size times available blocks, or -1 when the external storage
 * directory is null. hasSpace compares a required byte count against that figure for a path.
 * getAvailableMegabytes divides by 1024 twice, so 5,242,880 bytes gives 5, and the integer
 * division drops any remainder.
 */
package com.solrodex.smap.debug;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public final class StorageUtils {

	public static long getExternalAvailableBytes() {
		long size = -1;
        File sdpath = Environment.getExternalStorageDirectory();
        if(sdpath != null) {
            StatFs fs = new StatFs(sdpath.getPath());
            // The int block size is widened to long before the multiplication, so large volumes do
            // not overflow.
            long blockSize = fs.getBlockSize();
            long blocks = fs.getAvailableBlocks();

            size = blockSize * blocks;
        }
        return size;
	}

	public static long getAvailableBytes(String path) {
		long size = -1;
        File dir = new File(path);
        if(dir != null) {
            StatFs fs = new StatFs(dir.getPath());
            long blockSize = fs.getBlockSize();
            long blocks = fs.getAvailableBlocks();

            size = blockSize * blocks;
        }
        return size;
	}

	public static boolean hasSpace(long size, String path) {
		long available = getAvailableBytes(path);
		// An equal amount counts as enough; for example, needing 4096 bytes with 4096 free returns
		// true.
		if (size <= available) {
			return true;
		} else {
			return false;
		}
	}

	public static long getAvailableMegabytes(String path) {
		return getAvailableBytes(path) / 1024 / 1024;
	}

}
