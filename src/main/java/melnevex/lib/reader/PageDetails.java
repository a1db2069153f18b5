/*
 * Mutable holder for one page: file path and name, width and height, two indexes, a label, a
 * revision number and two Bitmaps. Every field has a plain getter and setter except zoomLevel,
 * which is public and read or written directly.
 */
package melnevex.lib.reader;

import android.graphics.Bitmap;

public class PageDetails {

	private Bitmap thumbnail;
	private String filePath;
	private String fileName;
	private int height;
	private int presentationIndex;
	private int width;
	/**
	 * Public with no accessors, so callers change it directly; like the other int fields, it
	 * starts at 0.
	 */
	public int zoomLevel;
	/**
	 * Starts null until setPreview runs; the setters store the Bitmap reference itself, so the
	 * caller and this object share one bitmap.
	 */
	private Bitmap preview = null;
	private int sourceIndex;
	private String label;
	private int revision;

	public Bitmap getThumbnail() {
		return thumbnail;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public int getHeight() {
		return height;
	}

	public int getPresentationIndex() {
		return presentationIndex;
	}

	public int getWidth() {
		return width;
	}

	public Bitmap getPreview() {
		return preview;
	}

	public int getSourceIndex() {
		return sourceIndex;
	}

	public String getLabel() {
		return label;
	}

	public int getRevision() {
		return revision;
	}

	public void setThumbnail(Bitmap thumbnail) {
		this.thumbnail = thumbnail;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setPresentationIndex(int presentationIndex) {
		this.presentationIndex = presentationIndex;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setPreview(Bitmap preview) {
		this.preview = preview;
	}

	public void setSourceIndex(int sourceIndex) {
		this.sourceIndex = sourceIndex;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setRevision(int revision) {
		this.revision = revision;
	}

}
