/*
 * Static helpers for local storage: deleting a file, reporting free bytes, reporting a file's size
 * in megabytes as text, and listing the app's storage roots to build a download path.
 * getUserSetUrl builds on listAvaliableStorage. In its two main branches, that method returns
 * paths ending in a slash, so a relative pathUrl can be appended directly. Errors are swallowed
 * and come back as 0, an empty string or a fallback root.
 */
package com.belrefen.db.storage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class SdCard {
	/**
	 * 删除视频或文件
	 * @param path
	 */
	public static void deleteVideoFile(String path) {
		// File.delete reports failure by returning false, and that result is ignored.
		try {
			File file = new File(path);
			file.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取剩余存储空间容量
	 * @param filePath
	 * @return 可用字节数，失败时为0
	 */
	public static long getAvailableSize(String filePath) {
		// Null means there is nothing to measure, so 0 is returned.
		if(filePath == null){
			return 0;
		}
		long availableSize = 0;
		// StatFs throws for a path it cannot stat, and the empty catch then leaves the result at
		// 0.
		try {
			File base = new File(filePath);
			StatFs stat = new StatFs(base.getPath());
			int availableBlocks = stat.getAvailableBlocks();
			long blockSize = stat.getBlockSize();
			// The int is promoted to long before multiplying; for example 250,000 blocks × 4,096
			// bytes = 1,024,000,000.
			availableSize = availableBlocks * blockSize;
		} catch (Exception e) {
		}
		return availableSize;
	}
	/**
	 * 取文件大小
	 * 
	 * @param path
	 * @return 文件大小（MB），失败时为空串
	 */
	public static String getFileSize(String path) {
		DecimalFormat df = new DecimalFormat("0.00");
		File f = new File(path);
		FileInputStream fis = null;
		String size = "";
		try {
			fis = new FileInputStream(f);
			// available() serves as the byte count and is divided by 1024 twice for megabytes;
			// 5,242,880 bytes formats as "5.00".
			size = df.format(((float) fis.available() / 1024) / 1024);
		} catch (Exception e) {
			// A missing or unreadable file gives an empty string, not "0.00".
			size = "";
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
				}
			}
		}
		return size;
	}
	
	/**
	 * 获取系统内置存储卡
	 * @param c
	 * @param pathUrl
	 */
	@SuppressLint("NewApi")
	public static String getUserSetUrl(Context c, String pathUrl,boolean isZhibo) {
		List<StorageInfo> storageList = listAvaliableStorage(c);
		// Index 1, the second storage root, is used only when isZhibo is true and a second root
		// exists; otherwise the first root is used.
		String root = storageList.get(isZhibo&&storageList.size() > 1 ? 1 : 0).path;
		return root + pathUrl;
	}
	
	@SuppressLint("NewApi")
	public static List<StorageInfo> listAvaliableStorage(Context c){
		List<StorageInfo> list = new ArrayList<StorageInfo>();
		// Older APIs lack getExternalFilesDirs, so only the primary external files directory is
		// listed.
		if (Build.VERSION.SDK_INT < 19) {
			File[] files = new File[]{
					c.getExternalFilesDir(null).getAbsoluteFile()
			};
			String url = files[0].getAbsolutePath();
			// Dropping the last five characters removes the trailing "files" segment and leaves
			// the package directory with its slash.
			url = url.substring(0, url.length() - 5);
			list.add(new StorageInfo(url));
		}else if (Build.VERSION.SDK_INT >= 19){
			try {
				File[] outDirs = c.getExternalFilesDirs(null);
				String outDirStr = outDirs[0].getAbsolutePath();
				// The primary root is trimmed the same way as in the older branch.
				outDirStr = outDirStr.substring(0, outDirStr.length()-5);
				list.add(new StorageInfo(outDirStr));
				// The second entry may be null when that volume is unavailable, so it is added
				// only when present, with a slash appended to match the first.
				if (outDirs.length>1&&outDirs[1]!=null) {
					outDirStr = outDirs[1].getAbsolutePath();
					outDirStr+="/";
					list.add(new StorageInfo(outDirStr));
				}
			} catch (Exception e) {
				// On any failure, only the external storage root is listed. This path has no
				// trailing slash.
				String dirStr = Environment.getExternalStorageDirectory().getAbsolutePath();
				list.add(new StorageInfo(dirStr));
			}
		}
		return list;
	}
}
