/*
 * Describes one upload part, either an in-memory byte array or a file, with the request parameter
 * name it is sent under; fileType records which of the two is set.
 */
package com.belradex.camp.http;

import java.io.File;

public class FileItem {

	public static final int TYPE_BYTE = 0;
	
	public static final int TYPE_FILE = 1;

	private File file;
	
	private String fileName;
	
	private byte[] bytes;
	
	private int fileType;
	
	private String paramName;
	
	/**
	 * Byte form: fileName and file stay null, and null bytes throw NullPointerException.
	 */
	public FileItem(byte[] bytes, String paramName) {
		if (bytes == null) {
			throw new NullPointerException("file bytes is null");
		}
		this.bytes = bytes;
		this.paramName = paramName;
		this.fileType = TYPE_BYTE;
	}
	
	/**
	 * File form: fileName comes from file.getName() and bytes stays null.
	 */
	public FileItem(File file, String paramName) {
		if (file == null) {
			throw new NullPointerException("file is null");
		}
		this.file = file;
		this.paramName = paramName;
		this.fileName = file.getName();
		this.fileType = TYPE_FILE;
	}
	
	public File getFile() {
		return file;
	}
	
	public String getFileName() {
		return fileName;
	}
	
	public byte[] getBytes() {
		return bytes;
	}
	
	public int getFileType() {
		return fileType;
	}
	
	public String getParamName() {
		return paramName;
	}
}
