/*
 * Orders locations by file name and then by line number. equals and hashCode agree with that
 * order, so instances work as sorted-set elements or map keys.
 */
package com.bridalio.gettext.extract;

/**
 * Place of an extracted text, written as a .po reference "file:line".
 */
public class FileLocation implements Comparable<FileLocation> {
	private final String fileName;
	private final int lineno;

	private FileLocation(String fileName, int lineno) {
		this.fileName = fileName;
		this.lineno = lineno;
	}

	public static FileLocation of(String fileName, int lineno) {
		return new FileLocation(fileName, lineno);
	}

	@Override
	public int compareTo(FileLocation o) {
		int result = fileName.compareTo(o.fileName);
		// Lines compare as numbers, so a.java:9 sorts before a.java:12, while file names compare
		// by char code, which puts B.java before a.java.
		return result != 0 ? result : Integer.compare(lineno, o.lineno);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof FileLocation && compareTo((FileLocation) o) == 0;
	}

	@Override
	public int hashCode() {
		return 31 * fileName.hashCode() + lineno;
	}

	@Override
	public String toString() {
		return fileName + ":" + lineno;
	}
}
