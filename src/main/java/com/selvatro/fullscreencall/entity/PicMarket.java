/*
 * Holds one picture's fields as a Serializable bean; only id, name, bitmap, bitmap URL and size
 * have getters, while download count, thumbnail URL and time are only set.
 */
package com.selvatro.fullscreencall.entity;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * One picture, local or online; passed between screens as a Serializable extra, so the decoded
 * bitmap is not carried along.
 */
public class PicMarket implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	/**
	 * Transient, so a copy that went through serialization has bmp null until setBmp is called.
	 */
	private transient Bitmap bmp;
	private String bmp_url;
	private String size;
	private String downloadCount;
	private String thumb_Url;
	private String time;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Bitmap getBmp() {
		return bmp;
	}

	public void setBmp(Bitmap bmp) {
		this.bmp = bmp;
	}

	public String getBmp_url() {
		return bmp_url;
	}

	public void setBmp_url(String bmp_url) {
		this.bmp_url = bmp_url;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setDownloadCount(String downloadCount) {
		this.downloadCount = downloadCount;
	}

	public void setThumb_Url(String thumb_Url) {
		this.thumb_Url = thumb_Url;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
