/*
 * Makes sure a file path exists on disk by creating missing parent directories and then an empty
 * file, and returns the File, or null if creation throws.
 */
package com.prinerex.supercard.utils;

import java.io.File;
import java.io.IOException;

public class FileUtil {
	/**
	 * 创建完整的文件路径
	 */
	public static File checkDir(String imgPath) {
		File file = new File(imgPath);
		
		try {
			// Backslashes become slashes so lastIndexOf finds the parent directory in either
			// style.
			imgPath = imgPath.replace("\\", "/").replace("//", "/");
			
			int index = imgPath.lastIndexOf("/");
			if (index != -1) {
				String pathDir = imgPath.substring(0, index);
				
				File dir = new File(pathDir);
				
				if(!dir.isDirectory()) {
					dir.mkdirs();
				}
			}

			if(!file.isFile()) {
				file.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
			file = null;
		}
		
		return file;
	}
	
}
