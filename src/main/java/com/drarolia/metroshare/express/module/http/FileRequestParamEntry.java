/*
 * Holds one file part of an upload request: the form field key plus one data source, which is a
 * path, a File, a byte array or an input stream depending on the constructor used. A content type
 * and a file name are optional.
 */
package com.drarolia.metroshare.express.module.http;

import java.io.File;
import java.io.InputStream;

/**
 * 上传文件参数: 文件可以是路径、File、字节数组或输入流之一
 */
public class FileRequestParamEntry {

	/**
	 * Form field name the file is sent under.
	 */
	private String key;
	private String path;
	private File file;
	private byte[] bytes;
	private InputStream inputStream;
	private String contentType;
	private String filename;

	public FileRequestParamEntry(String key, String path) {
		this.key = key;
		this.path = path;
	}

	public FileRequestParamEntry(String key, File file) {
		this.key = key;
		this.file = file;
	}

	/**
	 * The byte-array and stream entries have no constructor that takes a content type or file
	 * name; set those afterwards through the setters when they are needed.
	 */
	public FileRequestParamEntry(String key, byte[] bytes) {
		this.key = key;
		this.bytes = bytes;
	}

	public FileRequestParamEntry(String key, InputStream inputStream) {
		this.key = key;
		this.inputStream = inputStream;
	}

	public FileRequestParamEntry(String key, String path, String contentType, String filename) {
		this.key = key;
		this.path = path;
		this.contentType = contentType;
		this.filename = filename;
	}

	public FileRequestParamEntry(String key, File file, String contentType, String filename) {
		this.key = key;
		this.file = file;
		this.contentType = contentType;
		this.filename = filename;
	}

	public String getKey() {
		return key;
	}

	public String getPath() {
		return path;
	}

	public File getFile() {
		return file;
	}

	public byte[] getBytes() {
		return bytes;
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}
}
