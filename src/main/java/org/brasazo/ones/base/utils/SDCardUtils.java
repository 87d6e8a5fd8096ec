package org.brasazo.ones.base.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * SDCard Tools
 */
public class SDCardUtils {

	/**
	 * Whether the current SDCard is installed
	 *
	 * @return Returns whether there is an installation
	 */
	public static boolean isMounted() {
		// True only for MEDIA_MOUNTED; read-only media (MEDIA_MOUNTED_READ_ONLY) counts as not
		// mounted.
		boolean state = false;
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			state = true;
		}
		return state;
	}

	/**
	 * Sdcard file path
	 *
	 * @return Sdcard file path
	 */
	public static String getSDCardPath() {
		// Every caller that builds a path depends on this null when storage is not mounted.
		if (isMounted()) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		} else {
			return null;
		}
	}

	/**
	 * Get the size of Sdcard
	 *
	 * @return Sdcard size in MB
	 */
	public static long getSizeLong() {
		// Stays 0 when storage is not mounted, so callers cannot tell that apart from a full card.
		long blockSize = 0;
		long blockCount = 0;
		long size = 0;
		if (isMounted()) {
			StatFs statFs = new StatFs(getSDCardPath());
			// API 18 added the long getters. Older devices use the int versions, which widen to
			// long here.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				blockSize = statFs.getBlockSizeLong();
				blockCount = statFs.getBlockCountLong();
			} else {
				blockSize = statFs.getBlockSize();
				blockCount = statFs.getBlockCount();
			}
			// Integer division truncates to whole MiB. For example, 4096-byte blocks times
			// 1,000,000 blocks gives 3906 rather than 3906.25.
			size = (blockSize * blockCount) / 1024 / 1024;
		}
		return size;
	}

	/**
	 * Get Sdcard Available Space
	 *
	 * @return Remaining space in MB
	 */
	public static long getAvailableSizeLong() {
		long blockSize = 0;
		long availableBlocks = 0;
		long size = 0;
		if (isMounted()) {
			StatFs statFs = new StatFs(getSDCardPath());
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				blockSize = statFs.getBlockSizeLong();
				availableBlocks = statFs.getAvailableBlocksLong();
			} else {
				blockSize = statFs.getBlockSize();
				availableBlocks = statFs.getAvailableBlocks();
			}
			size = (blockSize * availableBlocks) / 1024 / 1024;
		}
		return size;
	}

	/**
	 * Converts a byte count to text with at most two decimals, truncated rather than rounded.
	 * Anything below 1024 is printed as raw bytes.
	 */
	public static String formatSize(long size) {
		String unit;
		// G starts at 500 MiB rather than 1 GiB. For example, 600 MiB gives 0.5859375 and prints
		// as "0.58G".
		if (size >= 524288000) {
			// 500M
			float gigaByte = (float) (size / 1024.0 / 1024 / 1024.0);
			int gigaByteInt = (int) gigaByte;
			// A fraction under 0.01 prints as a whole number, so 1024 bytes gives "1K" rather than
			// "1.00K".
			if (gigaByte - gigaByteInt >= 0.01f) {
				// Appending "00" guarantees two digits after the dot for the substring. For
				// example, 1.5 becomes "1.500" and is cut to "1.50".
				String f = gigaByte + "00";
				unit = f.substring(0, f.indexOf(".") + 3);
			} else {
				unit = gigaByteInt + "";
			}
			unit += "G";
		} else if (size >= 1048576) {
			float megaByte = (float) (size / 1024.0 / 1024.0);
			int megaByteInt = (int) megaByte;
			if (megaByte - megaByteInt >= 0.01f) {
				String f = megaByte + "00";
				unit = f.substring(0, f.indexOf(".") + 3);
			} else {
				unit = megaByteInt + "";
			}
			unit += "M";
		} else if (size >= 1024) {
			float kiloByte = (float) (size / 1024.0);
			int kiloByteInt = (int) kiloByte;
			if (kiloByte - kiloByteInt >= 0.01f) {
				String f = kiloByte + "00";
				unit = f.substring(0, f.indexOf(".") + 3);
			} else {
				unit = kiloByteInt + "";
			}
			unit += "K";
		} else {
			unit = size + "B";
		}
		return unit;
	}

	/**
	 * Formatted total size of external memory
	 *
	 * @return External memory size
	 */
	public static String getSizeString() {
		long size = 0;
		long blockSize = 0;
		long blockCount = 0;
		if (isMounted()) {
			StatFs statFs = new StatFs(getSDCardPath());
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				blockSize = statFs.getBlockSizeLong();
				blockCount = statFs.getBlockCountLong();
			} else {
				blockSize = statFs.getBlockSize();
				blockCount = statFs.getBlockCount();
			}
			// Unlike getSizeLong this stays in bytes, because formatSize expects bytes. When
			// storage is not mounted this returns "0B".
			size = blockSize * blockCount;
		}
		return formatSize(size);
	}

	/**
	 * Formatted available size of external memory
	 *
	 * @return Available storage space
	 */
	public static String getAvailableSizeString() {
		long size = 0;
		long blockSize = 0;
		long availableBlocks = 0;
		if (isMounted()) {
			StatFs statFs = new StatFs(getSDCardPath());
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				blockSize = statFs.getBlockSizeLong();
				availableBlocks = statFs.getAvailableBlocksLong();
			} else {
				blockSize = statFs.getBlockSize();
				availableBlocks = statFs.getAvailableBlocks();
			}
			size = blockSize * availableBlocks;
		}
		return formatSize(size);
	}

	/**
	 * Storage data to the SD card
	 *
	 * @param data
	 *            Data to be stored
	 * @param dirName
	 *            The directory name
	 * @param fileName
	 *            File name
	 * @return Whether the storage is successful
	 */
	public static boolean savaDataIntoSDCard(byte[] data, String dirName,
                                             String fileName) {
		// Returns false without writing when storage is not mounted. An existing file is
		// overwritten, not appended to.
		if (isMounted()) {
			File dirFile = new File(getSDCardPath() + File.separator + dirName);
			if (!dirFile.exists()) {
				// The result of mkdirs is not checked. If the directory still cannot be created,
				// opening the stream fails and false is returned.
				dirFile.mkdirs();
			}
			File file = new File(dirFile + File.separator + fileName);
			BufferedOutputStream bufferedOutputStream = null;
			try {
				bufferedOutputStream = new BufferedOutputStream(
						new FileOutputStream(file));
				bufferedOutputStream.write(data);
				bufferedOutputStream.flush();
				// The finally block still closes the stream before this value is returned.
				return true;
			} catch (FileNotFoundException e) {
				CrashReport.postCatchedException(e);
			} catch (IOException e) {
				CrashReport.postCatchedException(e);
			} finally {

				if (bufferedOutputStream != null) {

					try {
						bufferedOutputStream.close();
					} catch (IOException e) {
						CrashReport.postCatchedException(e);
					}
				}
			}
		}
		return false;

	}

	/**
	 * Read data from a file on the SD card
	 *
	 * @param dirName
	 *            The directory name
	 * @param fileName
	 *            File name
	 * @return The file content, or null if it could not be read
	 */
	public static byte[] getDataFromSDCard(String dirName, String fileName) {
		// Returns null for unmounted storage, a missing file or a read error. An empty file yields
		// an empty array.
		if (isMounted()) {
			File file = new File(getSDCardPath() + File.separator + dirName
					+ File.separator + fileName);
			if (file.exists()) {
				ByteArrayOutputStream byteArrayOutputStream = null;
				BufferedInputStream bufferedInputStream = null;
				try {
					byteArrayOutputStream = new ByteArrayOutputStream();
					bufferedInputStream = new BufferedInputStream(
							new FileInputStream(file));
					// Reads in 8 KiB chunks, but the whole file ends up in memory.
					byte[] buffer = new byte[8 * 1024];
					int count = 0;
					while ((count = bufferedInputStream.read(buffer)) != -1) {
						byteArrayOutputStream.write(buffer, 0, count);
						byteArrayOutputStream.flush();
					}
					return byteArrayOutputStream.toByteArray();
				} catch (FileNotFoundException e) {
					CrashReport.postCatchedException(e);
				} catch (IOException e) {
					CrashReport.postCatchedException(e);
				} finally {
					try {
						if (bufferedInputStream != null) {
							bufferedInputStream.close();
						}
					} catch (IOException e) {
						CrashReport.postCatchedException(e);
					}
					try {
						if (byteArrayOutputStream != null) {
							byteArrayOutputStream.close();
						}
					} catch (IOException e) {
						CrashReport.postCatchedException(e);
					}
				}
				return null;
			}
		}
		return null;
	}

	/**
	 * Get to SDCard public folder
	 *
	 * @param type
	 *            Folder type of:
	 *            {@link Environment#DIRECTORY_MUSIC}:
	 *            {@link Environment#DIRECTORY_PODCASTS}:
	 *            {@link Environment#DIRECTORY_RINGTONES}:
	 *            {@link Environment#DIRECTORY_ALARMS}:
	 *            {@link Environment#DIRECTORY_NOTIFICATIONS}:
	 *            {@link Environment#DIRECTORY_PICTURES}:
	 *            {@link Environment#DIRECTORY_MOVIES}:
	 *            {@link Environment#DIRECTORY_DOWNLOADS}: {@link Environment#DIRECTORY_DCIM}:
	 *            {@link Environment#DIRECTORY_DOCUMENTS}
	 * @return File path
	 */
	public static String getPublicPath(String type) {
		if (isMounted()) {
			return Environment.getExternalStoragePublicDirectory(type)
					.getAbsolutePath();
		} else {
			return null;
		}
	}

	/**
	 * SDCard public data stored
	 *
	 * @param data
	 *            Data to be stored
	 * @param type
	 *            Folder type of: {@link Environment#DIRECTORY_MUSIC}:
	 *            {@link Environment#DIRECTORY_PODCASTS}:
	 *            {@link Environment#DIRECTORY_RINGTONES}:
	 *            {@link Environment#DIRECTORY_ALARMS}:
	 *            {@link Environment#DIRECTORY_NOTIFICATIONS}:
	 *            {@link Environment#DIRECTORY_PICTURES}:
	 *            {@link Environment#DIRECTORY_MOVIES}:
	 *            {@link Environment#DIRECTORY_DOWNLOADS}:
	 *            {@link Environment#DIRECTORY_DCIM}:
	 *            {@link Environment#DIRECTORY_DOCUMENTS}
	 * @param fileName
	 *            File name
	 * @return Whether the storage is successful
	 */
	public static boolean savaDataIntoSDCardPublic(byte[] data, String type,
                                                   String fileName) {
		if (isMounted()) {
			File dirFile = new File(getPublicPath(type));
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
			File file = new File(dirFile, fileName);
			BufferedOutputStream bufferedOutputStream = null;
			try {
				bufferedOutputStream = new BufferedOutputStream(
						new FileOutputStream(file));
				// data.length is read directly, so null data throws NullPointerException instead
				// of returning false.
				bufferedOutputStream.write(data, 0, data.length);
				bufferedOutputStream.flush();
				return true;
			} catch (FileNotFoundException e) {
				CrashReport.postCatchedException(e);
			} catch (IOException e) {
				CrashReport.postCatchedException(e);
			} finally {
				try {
					if (bufferedOutputStream != null) {
						bufferedOutputStream.close();
					}
				} catch (IOException e) {
					CrashReport.postCatchedException(e);
				}
			}
		}

		return false;
	}

	/**
	 * Get the path of the application to store data directory
	 *
	 * @param context
	 *            Context environment
	 * @param type
	 *            Folder type of: null / Environment. DIRECTORY_MUSIC / Environment
	 *            .DIRECTORY_PODCASTS Environment. DIRECTORY_RINGTONES Environment.
	 *            DIRECTORY_ALARMS Environment. DIRECTORY_NOTIFICATIONS Environment
	 *            .DIRECTORY_PICTURES Environment. DIRECTORY_MOVIES
	 * @return Application data storage directory
	 */
	public static String getPrivatePath(Context context, String type) {
		if (isMounted()) {
			// The directory is specific to this application under external storage. A null type
			// gives its root files directory.
			return context.getExternalFilesDir(type).getAbsolutePath();
		} else {
			return null;
		}
	}

	/**
	 * Storage data to the application's private directory on the SD card
	 *
	 * @param data
	 *            Data to be stored
	 * @param context
	 *            Context environment
	 * @param type
	 *            Folder type of: null / Environment. DIRECTORY_MUSIC / Environment
	 *            .DIRECTORY_PODCASTS Environment. DIRECTORY_RINGTONES Environment.
	 *            DIRECTORY_ALARMS Environment. DIRECTORY_NOTIFICATIONS Environment
	 *            .DIRECTORY_PICTURES Environment. DIRECTORY_MOVIES
	 * @param fileName
	 *            File name
	 * @return Storage Status
	 */
	public static boolean saveDataIntoSDCardPrivate(byte[] data,
                                                    Context context, String type, String fileName) {
		if (isMounted()) {
			File dirFile = new File(getPrivatePath(context, type));
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
			File file = new File(dirFile, fileName);
			BufferedOutputStream bufferedOutputStream = null;
			try {
				bufferedOutputStream = new BufferedOutputStream(
						new FileOutputStream(file));
				bufferedOutputStream.write(data, 0, data.length);
				bufferedOutputStream.flush();
				return true;
			} catch (FileNotFoundException e) {
				CrashReport.postCatchedException(e);
			} catch (IOException e) {
				CrashReport.postCatchedException(e);
			} finally {
				try {
					if (bufferedOutputStream != null) {
						bufferedOutputStream.close();
					}
				} catch (IOException e) {
					CrashReport.postCatchedException(e);
				}
			}
		}
		return false;
	}

	/**
	 * Fills list with directories first, then files. Each group is sorted by name, ignoring case.
	 */
	public static boolean listDirectory(File file,
                                        List<Map<String, String>> list) {
		if (!isMounted() || file == null) {
			return false;
		}
		// The TreeSet compares names ignoring case, so a second entry whose name differs only in
		// case is dropped.
		Set<Map<String, String>> dirs = new TreeSet<Map<String, String>>(
				new Comparator<Map<String, String>>() {
					@Override
					public int compare(Map<String, String> object1,
									   Map<String, String> object2) {
						return object1.get("name").compareToIgnoreCase(
								object2.get("name"));
					}
				});

		Set<Map<String, String>> files = new TreeSet<Map<String, String>>(
				new Comparator<Map<String, String>>() {
					@Override
					public int compare(Map<String, String> object1,
									   Map<String, String> object2) {
						return object1.get("name").compareToIgnoreCase(
								object2.get("name"));
					}
				});
		File[] childFiles = file.listFiles();
		// The caller's list is cleared only after listing succeeds. On failure it keeps its
		// previous contents.
		if (childFiles == null) {
			return false;
		}
		list.clear();
		for (File file2 : childFiles) {
			Map<String, String> map = new HashMap<String, String>();
			String name = file2.getName();
			String size = formatSize(file2.length());
			String changed = formatDate(file2.lastModified());
			// Entries that are neither directories nor regular files are skipped.
			if (file2.isDirectory()) {
				map.put("name", name);
				map.put("type", "dir");
				map.put("size", size);
				map.put("changed", changed);
				dirs.add(map);
			} else if (file2.isFile()) {
				map.put("name", name);
				map.put("type", "file");
				map.put("size", size);
				map.put("changed", changed);
				files.add(map);
			}
		}
		for (Map<String, String> map : dirs) {
			list.add(map);
		}
		for (Map<String, String> map : files) {
			list.add(map);
		}
		return true;
	}

	@SuppressLint("SimpleDateFormat")
	public static String formatDate(long date) {
		Date dt = new Date(date);
		// Each call creates its own formatter, so no SimpleDateFormat state is shared between
		// threads. It uses the default locale and time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(dt);
	}

	public static File getParentPath(String path) {
		if (!isMounted() || path == null) {
			return null;
		}
		String sdCardPath = getSDCardPath();
		// The storage root maps to itself, so walking up stops at the root instead of going above
		// it.
		if (sdCardPath.equals(path)) {
			return new File(path);
		} else if (path.length() < sdCardPath.length()) {
			return null;
		} else if (path.lastIndexOf(File.separator) < sdCardPath
				.lastIndexOf(File.separator)) {
			return null;
		}
		return new File(path).getParentFile();
	}

}
