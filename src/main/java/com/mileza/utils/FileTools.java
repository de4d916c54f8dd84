/*
 * Builds paths under Tools.getCacheDir(): the target file, a target inside a subdirectory, and the
 * temporary download path formed by appending ".tmp" to the target.
 */
package com.mileza.utils;

import java.io.File;

public class FileTools {
	public  static final String SHOU_QUAN_TMP = "shouQuan";
	private static final String SUFFIX_TMP = ".tmp";

	public static String getTargetPath(String fileName) {
		return Tools.getCacheDir() + File.separator + fileName;
	}

	public static String getTargetFilePath(String fileName,String subDIr) {
		return Tools.getCacheDir() + File.separator+subDIr + File.separator + fileName;
	}
	
	public static File getTargetFile(String fileName) {
		return new File(getTargetPath(fileName));
	}

	/**
	 * Creates the cache folder and any missing parents; the folder is returned whether or not
	 * mkdirs succeeded.
	 */
	public static File createDownloadFolder() {
		File  folder = new File(Tools.getCacheDir());
		if(!folder.exists()){
			folder.mkdirs();
		}
		return folder;
	}

	public static String getTmpPath(String fileName) {
		return getTargetPath(fileName) + SUFFIX_TMP;
	}
}
