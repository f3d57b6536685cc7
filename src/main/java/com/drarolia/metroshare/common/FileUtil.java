/*
 * Wraps a path string in a File object without touching the filesystem.
 */
package com.drarolia.metroshare.common;

import java.io.File;

/**
 * 文件工具(供AsyncImageLoader使用)
 */
public class FileUtil {

	/**
	 * 按路径取文件
	 */
	public File getFile(String path) {
		return new File(path);
	}
}
