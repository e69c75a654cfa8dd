package com.solrodex.smap.debug;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import com.solrodex.smap.BaseActivity;
import com.solrodex.smap.cache.DatabaseManager;
import com.solrodex.smap.cache.LoadDataManager;
import com.solrodex.smap.entity.HttpCacheItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's file cache: the downloaded contents (files/content/, staged in cache/temp/), the
 * still and sound caches (cache/stillCache/, cache/sound/), the bundled data unpacked into files/
 * on first start (the prologue databases in files/prologue/ and the metadata), and the bitmaps
 * read from and saved to those places.
 * <p>
 * A cached file is current when its last modified time is not older than the version it is asked
 * for: saving a file stamps it with its version.
 */
public final class ImageLoader {

	private static final String TAG = "ImageLoader";

	/** Asset holding the bundled data (a tar archive unpacked into the files dir). */
	static final String BUNDLED_DATA_ASSET = "data.tar";
	/** Bundled metadata (the r2/meta_data/get/ response), relative to the files dir. */
	static final String BUNDLED_METADATA_FILE = "meta_data.json";
	/** Key under which the metadata response is cached. */
	private static final String METADATA_KEY = "r2/meta_data/get/";
	/** Preferences file listing the registered cached stills. */
	private static final String CACHE_REGISTRY = "image_cache";
	/** Largest width of a thumbnail, in pixels (twice the photo lists' 103 units). */
	private static final int THUMBNAIL_WIDTH = 206;

	/**
	 * Receives a boolean result (run by {@link AsyncBooleanTask}).
	 */
	public interface Callback {
		/**
		 * @param result the result
		 */
		void onResult(boolean result);
	}

	/**
	 * Receives the end of the bundled data deploy.
	 */
	public interface DeployListener {
		/**
		 * @param isSuccess true when the bundled data was unpacked
		 */
		void onDeployFinished(boolean isSuccess);
	}

	private ImageLoader() {
	}

	/**
	 * Creates the dirs of the file cache: the contents (files/content/) and the download staging
	 * dir (cache/temp/).
	 *
	 * @param context any context
	 */
	public static void initialize(Context context) {
		// mkdirs does nothing when a dir already exists, so this can run on every start.
		new File(context.getFilesDir(), "content").mkdirs();
		new File(context.getCacheDir(), "temp").mkdirs();
	}

	//////////////////////////////////////////////
	// bundled data
	//////////////////////////////////////////////

	/**
	 * Unpacks the bundled data into the files dir on a background thread, then calls the listener
	 * on the main thread.
	 *
	 * @param context any context
	 * @param listener receives the result
	 */
	public static void loadWithCallback(Context context, final DeployListener listener) {
		// The application context outlives the background work, so the task holds on to no screen.
		final Context ctx = context.getApplicationContext();
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... args) {
				return deploy(ctx);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				listener.onDeployFinished(result);
			}
		}.execute();
	}

	/** Unpacks the bundled tar asset into the files dir. */
	private static boolean deploy(Context context) {
		File root = context.getFilesDir();
		InputStream in = null;
		try {
			in = context.getAssets().open(BUNDLED_DATA_ASSET);
			// A tar archive is a run of 512-byte headers, each followed by its data padded to a
			// multiple of 512; a header with an empty name ends it.
			byte[] header = new byte[512];
			// A stream that ends before a whole header stops the loop and still counts as success.
			while (readFully(in, header)) {
				String name = tarString(header, 0, 100);
				if (name.length() == 0) {
					break; // end of archive
				}
				// The ustar prefix field holds the leading part of paths too long for the 100-byte
				// name field.
				String prefix = tarString(header, 345, 155);
				if (prefix.length() != 0) {
					name = prefix + "/" + name;
				}
				// The size is octal text; the leading "0" makes a blank field parse as zero. E.g.
				// "00000001750" is 1000 bytes. A non-octal field fails the deploy.
				long size = Long.parseLong(("0" + tarString(header, 124, 12)).trim(), 8);
				// Type '5' is a directory, '0' or NUL a regular file; any other entry (links and
				// the like) is skipped with its data.
				char type = (char) header[156];
				File target = new File(root, name);
				if (type == '5') {
					target.mkdirs();
				} else if (type == '0' || type == '\0') {
					target.getParentFile().mkdirs();
					OutputStream out = new FileOutputStream(target);
					try {
						copy(in, out, size);
					} finally {
						out.close();
					}
				} else {
					skip(in, size);
				}
				// Data is padded to the next 512 boundary: 1000 bytes need 24 bytes of padding, an
				// exact multiple needs none.
				long padding = (512 - size % 512) % 512;
				skip(in, padding);
			}
			return true;
		} catch (IOException e) {
			Log.e(TAG, "deploy: " + e.getMessage());
			return false;
		} catch (NumberFormatException e) {
			Log.e(TAG, "deploy: " + e.getMessage());
			return false;
		} finally {
			closeQuietly(in);
		}
	}

	/**
	 * Reads a NUL-terminated field of at most length bytes as UTF-8, trimmed; an all-NUL field
	 * gives an empty string.
	 */
	private static String tarString(byte[] header, int offset, int length) {
		int end = offset;
		while (end < offset + length && header[end] != 0) {
			end++;
		}
		return new String(header, offset, end - offset, java.nio.charset.StandardCharsets.UTF_8).trim();
	}

	/**
	 * Fills buf completely; false when the stream ends first.
	 */
	private static boolean readFully(InputStream in, byte[] buf) throws IOException {
		int read = 0;
		while (read < buf.length) {
			int n = in.read(buf, read, buf.length - read);
			if (n < 0) {
				return false;
			}
			read += n;
		}
		return true;
	}

	/**
	 * Copies exactly size bytes; a stream ending earlier throws, so a truncated entry fails the
	 * deploy.
	 */
	private static void copy(InputStream in, OutputStream out, long size) throws IOException {
		byte[] buf = new byte[8192];
		long left = size;
		while (left > 0) {
			int n = in.read(buf, 0, (int) Math.min(buf.length, left));
			if (n < 0) {
				throw new IOException("truncated archive");
			}
			out.write(buf, 0, n);
			left -= n;
		}
	}

	/**
	 * InputStream.skip may return 0 without being at the end; a one-byte read then tells the end
	 * from a stall and moves on by one.
	 */
	private static void skip(InputStream in, long size) throws IOException {
		long left = size;
		while (left > 0) {
			long n = in.skip(left);
			if (n <= 0) {
				if (in.read() < 0) {
					throw new IOException("truncated archive");
				}
				n = 1;
			}
			left -= n;
		}
	}

	/** Reads the bundled metadata, or null when it is missing. */
	private static String readBundledMetadata(Context context) {
		byte[] data = readFile(new File(context.getFilesDir(), BUNDLED_METADATA_FILE));
		if (data == null) {
			return null;
		}
		return new String(data, java.nio.charset.StandardCharsets.UTF_8);
	}

	/**
	 * Starts the app on the unpacked bundled data: its metadata is handed to
	 * {@link LoadDataManager#createInstance(JSONObject, BaseActivity)}, which marks the data unpacked
	 * and goes on with the load or the first-start screens.
	 *
	 * @param activity the current screen
	 * @param resourceUrl the server's resource URL (the bundled data carries its own files)
	 */
	public static void loadImages(BaseActivity activity, String resourceUrl) {
		String json = readBundledMetadata(activity);
		try {
			// Missing metadata is passed on as an empty JSON object; malformed metadata is only
			// logged and createInstance is not called.
			LoadDataManager.createInstance(new JSONObject(json == null ? "{}" : json), activity);
		} catch (JSONException e) {
			Log.e(TAG, "loadImages: " + e.getMessage());
		}
	}

	/**
	 * Puts the bundled metadata into the metadata cache of the user.
	 *
	 * @param context any context
	 * @param authCode the user's auth code
	 */
	public static void setMetaData(Context context, String authCode) {
		String json = readBundledMetadata(context);
		// Nothing is cached when the bundled metadata file is missing.
		if (json != null) {
			HttpCacheItem item = new HttpCacheItem();
			item.setAuthCode(authCode);
			item.setKey(METADATA_KEY);
			item.setValue(json);
			DatabaseManager.getInstance().saveMetadata(item);
		}
	}

	/**
	 * Returns the names of the unpacked prologue databases (files/prologue/), sorted.
	 *
	 * @param context any context
	 * @return the names (empty when there are none)
	 */
	public static String[] listPrologueFiles(Context context) {
		// File.list returns null when the dir is missing or cannot be read.
		String[] names = new File(context.getFilesDir(), "prologue").list();
		if (names == null) {
			return new String[0];
		}
		// File.list gives no order, so the names are sorted.
		Arrays.sort(names);
		return names;
	}

	//////////////////////////////////////////////
	// cache dirs
	//////////////////////////////////////////////

	/**
	 * Empties the still cache (and its register) and the download staging dir.
	 *
	 * @param context any context
	 */
	public static void clearCache(Context context) {
		// The contents in files/content/ are not touched.
		deleteTree(new File(context.getCacheDir(), "stillCache"));
		deleteTree(new File(context.getCacheDir(), "temp"));
		// commit writes synchronously, so the register is empty on return.
		context.getSharedPreferences(CACHE_REGISTRY, Context.MODE_PRIVATE).edit().clear().commit();
	}

	/**
	 * Depth first: a dir is deleted only after its children, since File.delete fails on a
	 * non-empty dir. Failures are ignored.
	 */
	private static void deleteTree(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteTree(child);
			}
		}
		file.delete();
	}

	/**
	 * Creates the still cache dir (cache/stillCache/).
	 *
	 * @param context any context
	 */
	public static void prepareCacheDir(Context context) {
		new File(context.getCacheDir(), "stillCache").mkdirs();
	}

	/**
	 * Creates the thumbnail cache dir (cache/stillCache/Thumbnail/).
	 *
	 * @param context any context
	 */
	public static void prepareThumbDir(Context context) {
		new File(context.getCacheDir(), "stillCache/Thumbnail").mkdirs();
	}

	//////////////////////////////////////////////
	// file cache
	//////////////////////////////////////////////

	/**
	 * Returns whether dir/name exists and is not older than the version.
	 *
	 * @param name the file
	 * @param dir its dir
	 * @param version the wanted version (time)
	 * @return true when the cached file is current
	 */
	public static boolean hasCachedFile(String name, String dir, long version) {
		File file = new File(dir, name);
		// A missing file or a directory never counts as cached.
		return file.isFile() && file.lastModified() >= version;
	}

	/**
	 * Returns whether dir/name is current and has the expected size.
	 *
	 * @param name the file
	 * @param dir its dir
	 * @param modified the wanted version (time)
	 * @param size the expected size
	 * @return true when the file can be used
	 */
	public static boolean hasValidFile(String name, String dir, long modified, long size) {
		return hasCachedFile(name, dir, modified) && isSizeMatched(size, new File(dir, name).length());
	}

	/**
	 * Returns whether a downloaded length is the expected one.
	 *
	 * @param expected the expected size
	 * @param actual the size found
	 * @return true when they are equal
	 */
	public static boolean isSizeMatched(long expected, long actual) {
		return expected == actual;
	}

	/** Stamps a file with its version; false when the version is no time. */
	private static boolean stamp(File file, long version) {
		// Negative times are refused, since File.setLastModified throws IllegalArgumentException
		// on them.
		return version >= 0 && file.setLastModified(version);
	}

	/**
	 * Saves a text file stamped with its version.
	 *
	 * @param name the file
	 * @param dir its dir
	 * @param version its version (time)
	 * @param content the text (nothing is saved when null)
	 * @return true when saved
	 */
	public static boolean saveFile(String name, String dir, long version, String content) {
		if (content == null) {
			return false;
		}
		File file = new File(dir, name);
		if (!writeFile(file, content.getBytes(java.nio.charset.StandardCharsets.UTF_8))) {
			return false;
		}
		// A failed stamp still counts as saved; the file then keeps its write time and so looks
		// current for any version up to that time.
		stamp(file, version);
		return true;
	}

	/**
	 * Deletes dir/name.
	 *
	 * @param name the file
	 * @param dir its dir
	 * @return true when deleted
	 */
	public static boolean deleteFile(String name, String dir) {
		return new File(dir, name).delete();
	}

	/**
	 * Moves a downloaded file from the staging dir (cache/temp/) into the contents
	 * (files/content/), stamped with its version.
	 *
	 * @param context any context
	 * @param name the file
	 * @param modified its version (time)
	 * @return true when moved
	 */
	public static boolean moveToCache(Context context, String name, long modified) {
		File source = new File(context.getCacheDir(), "temp/" + name);
		File target = new File(context.getFilesDir(), "content/" + name);
		if (!source.isFile()) {
			return false;
		}
		// The name may hold subdirectories, which are created here.
		target.getParentFile().mkdirs();
		// The old copy goes first because renameTo may fail onto an existing file; if renaming and
		// copying both fail, the old copy is gone and the download stays in temp.
		target.delete();
		// renameTo can fail, e.g. across file systems; the file is then copied and the source
		// deleted.
		if (!source.renameTo(target)) {
			if (!copyFile(source, target, context)) {
				return false;
			}
			source.delete();
		}
		// Stamped after the move because a copy carries the current time.
		stamp(target, modified);
		return true;
	}

	/**
	 * Moves every staged download (cache/temp/) into the contents (files/content/), keeping their
	 * stamps; run by {@link AsyncBooleanTask} once a load has downloaded everything.
	 *
	 * @param context any context
	 * @return true when every file was moved
	 */
	static boolean isReady(Context context) {
		// Only files at the top of temp are moved; subdirectories are left.
		File[] files = new File(context.getCacheDir(), "temp").listFiles();
		boolean result = true;
		if (files != null) {
			for (File file : files) {
				if (file.isFile()) {
					// &= goes on after a failure so every file is tried; the result is false if
					// any move failed.
					result &= moveToCache(context, file.getName(), file.lastModified());
				}
			}
		}
		return result;
	}

	/**
	 * Moves the staged downloads into the contents on a background thread (see
	 * {@link #isReady(Context)}), then calls back on the main thread.
	 *
	 * @param context any context
	 * @param callback receives whether every file was moved
	 */
	public static void loadWithCallback(Context context, Callback callback) {
		// The application context outlives the background work, so the task holds on to no screen.
		new AsyncBooleanTask(context.getApplicationContext(), callback).execute();
	}

	/**
	 * Copies a file.
	 *
	 * @param source the file to copy
	 * @param target the copy
	 * @param context the caller (unused for the copy itself)
	 * @return true when copied
	 */
	public static boolean copyFile(File source, File target, Context context) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(source);
			out = new FileOutputStream(target);
			byte[] buf = new byte[8192];
			int n;
			// read returns -1 at the end; with a non-empty buffer it never returns 0.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return true;
		} catch (IOException e) {
			Log.e(TAG, "copyFile: " + e.getMessage());
			return false;
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	/**
	 * Returns whether a downloaded album is present in the dir and not older than the update time
	 * (its download time is kept in the cache database).
	 *
	 * @param context the caller
	 * @param dir the album dir
	 * @param albumId the album (file name)
	 * @param updateTime the server's update time
	 * @return true when the stored copy is current
	 */
	public static boolean hasLatestContent(Context context, String dir, String albumId, long updateTime) {
		// Both must hold: the file exists and its download time in the database is at least
		// updateTime.
		return new File(dir, albumId).isFile()
				&& DatabaseManager.getInstance().getDownloadModified(albumId) >= updateTime;
	}

	/**
	 * Writes bytes into dir/name (the still cache, the sound cache ...).
	 *
	 * @param blob the bytes
	 * @param name the file
	 * @param dir its dir
	 * @param context any context
	 * @return true when written
	 */
	public static boolean saveToCache(byte[] blob, String name, String dir, Context context) {
		return writeFile(new File(dir, name), blob);
	}

	/**
	 * Records that a still has been written to the still cache (cache/stillCache/), and makes its
	 * thumbnail (cache/stillCache/Thumbnail/, the same name), which the photo lists show and which
	 * tells them the still is there.
	 *
	 * @param context any context
	 * @param name the still's file name
	 */
	public static void registerCache(Context context, String name) {
		SharedPreferences prefs = context.getSharedPreferences(CACHE_REGISTRY, Context.MODE_PRIVATE);
		// The value is the registration time; commit writes synchronously.
		prefs.edit().putLong(name, System.currentTimeMillis()).commit();

		File stillDir = new File(context.getCacheDir(), "stillCache");
		// The thumbnail takes the still's name in the Thumbnail subdir.
		saveThumbnail(new File(stillDir, name), new File(new File(stillDir, "Thumbnail"), name));
	}

	/**
	 * Makes the thumbnail of a downloaded invitation still (files/content/thumbnail_&lt;name&gt;),
	 * which the photo bonus list shows.
	 *
	 * @param context any context
	 * @param name the still's file name in the contents
	 */
	public static void saveContentThumbnail(Context context, String name) {
		File contentDir = new File(context.getFilesDir(), "content");
		saveThumbnail(new File(contentDir, name), new File(contentDir, "thumbnail_" + name));
	}

	/** Writes a picture scaled to at most {@link #THUMBNAIL_WIDTH} wide as a PNG; nothing when it is no picture. */
	private static void saveThumbnail(File source, File target) {
		// decodeFile returns null for a file that is no picture.
		Bitmap still = source.isFile() ? BitmapFactory.decodeFile(source.getAbsolutePath()) : null;
		if (still == null) {
			return;
		}
		// Never upscaled: the width is capped at 206 and the height keeps the ratio, at least 1
		// pixel. E.g. 1280x720 gives 206x115.
		int width = Math.min(still.getWidth(), THUMBNAIL_WIDTH);
		int height = Math.max(1, still.getHeight() * width / still.getWidth());
		Bitmap thumbnail = Bitmap.createScaledBitmap(still, width, height, true);
		target.getParentFile().mkdirs();
		OutputStream out = null;
		try {
			out = new FileOutputStream(target, false);
			// PNG is lossless, so the quality 100 is ignored.
			thumbnail.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			Log.e(TAG, "saveThumbnail: " + e.getMessage());
		} finally {
			closeQuietly(out);
		}
	}

	/**
	 * Reads dir/name.
	 *
	 * @param context any context
	 * @param name the file
	 * @param dir its dir
	 * @return the bytes, or null when the file is not cached
	 */
	public static byte[] loadCachedFile(Context context, String name, String dir) {
		return readFile(new File(dir, name));
	}

	//////////////////////////////////////////////
	// bitmaps
	//////////////////////////////////////////////

	/**
	 * Decodes dir/name.
	 *
	 * @param fileName the file
	 * @param dir its dir
	 * @return the bitmap, or null when the file is missing or no image
	 */
	public static Bitmap loadBitmap(String fileName, String dir) {
		// Checked because new File(dir, null) throws NullPointerException.
		if (fileName == null) {
			return null;
		}
		File file = new File(dir, fileName);
		return file.isFile() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
	}

	/**
	 * Returns the part of a bitmap inside the margins x (left and right) and y (top and bottom),
	 * transformed by the matrix, as a new bitmap (the caller may recycle the source).
	 *
	 * @param source the bitmap
	 * @param matrix the transformation
	 * @param x the horizontal margin, in source pixels
	 * @param y the vertical margin, in source pixels
	 * @return the new bitmap
	 */
	public static Bitmap cropBitmap(Bitmap source, Matrix matrix, int x, int y) {
		// Each side loses twice its margin: 1000x800 with x 100 and y 50 keeps 800x700 before the
		// matrix. Margins leaving no pixels make createBitmap throw.
		Bitmap result = Bitmap.createBitmap(source, x, y, source.getWidth() - 2 * x, source.getHeight() - 2 * y,
				matrix, true);
		// createBitmap may return the source itself (whole area, identity matrix); a copy then
		// keeps the result apart so the caller can recycle the source.
		return result == source ? source.copy(source.getConfig(), false) : result;
	}

	/**
	 * Saves a bitmap as a PNG into the device's pictures (media store).
	 *
	 * @param context any context
	 * @param bitmap the image
	 * @param fileName its file name
	 * @param title its title
	 * @param stillType its kind, kept as the description
	 * @return true when saved
	 */
	public static boolean saveBitmap(Context context, Bitmap bitmap, String fileName, String title, String stillType) {
		if (bitmap == null) {
			return false;
		}
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
		values.put(MediaStore.Images.Media.TITLE, title);
		values.put(MediaStore.Images.Media.DESCRIPTION, stillType);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		OutputStream out = null;
		try {
			Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			// insert returns null when the media store does not create the entry.
			if (uri == null) {
				return false;
			}
			out = resolver.openOutputStream(uri);
			return out != null && bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			Log.e(TAG, "saveBitmap: " + e.getMessage());
			return false;
		} catch (RuntimeException e) {
			Log.e(TAG, "saveBitmap: " + e.getMessage());
			return false;
		} finally {
			closeQuietly(out);
		}
	}

	//////////////////////////////////////////////
	// helpers
	//////////////////////////////////////////////

	private static byte[] readFile(File file) {
		if (!file.isFile()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			// Sized from the file length; a file that turns out shorter gives null.
			byte[] data = new byte[(int) file.length()];
			return readFully(in, data) ? data : null;
		} catch (IOException e) {
			Log.e(TAG, "readFile: " + e.getMessage());
			return null;
		} finally {
			closeQuietly(in);
		}
	}

	private static boolean writeFile(File file, byte[] data) {
		if (data == null) {
			return false;
		}
		file.getParentFile().mkdirs();
		OutputStream out = null;
		try {
			// false truncates an existing file instead of appending.
			out = new FileOutputStream(file, false);
			out.write(data);
			return true;
		} catch (IOException e) {
			Log.e(TAG, "writeFile: " + e.getMessage());
			return false;
		} finally {
			closeQuietly(out);
		}
	}

	private static void closeQuietly(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}
}
