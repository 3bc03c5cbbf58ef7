/*
 * Holds one theme's server fields, its download state and its loaded icon. Plain setters and
 * getters carry each field, and getImagesStr flattens the image list into one comma-joined string.
 */
package com.solvodor.watchmanager.theme;

import android.graphics.Bitmap;

import java.util.List;

/**
 * One theme as listed by the theme server and kept in the theme_constant table (one row per theme
 * and locale).
 */
public class ThemePreViewInfo {
	public long id;
	/**
	 * Holds an ordinal of ThemeDbOperation.DOWNLOAD_STATUS, which ThemePreviewActivity compares
	 * against and sets.
	 */
	public int downloadStatus;
	/** The icon once loaded, handed to the preview. */
	public Bitmap pic;
	/**
	 * Turned into text by Utils.TimetoString when shown.
	 */
	private long addtime;
	private long size;
	/**
	 * Set from the zip file's length once a download ends, and back to 0 when it restarts or is
	 * deleted.
	 */
	private long downloadSize;
	private int progress;
	/**
	 * Filled from the "md5" field of the download answer.
	 */
	private String md5file;
	/**
	 * Sent back as the locale parameter when asking for the download address.
	 */
	private int locale;
	private String dev;
	private String description;
	private String icon;
	private String name;
	/**
	 * Image URLs, loaded one by one into the preview; null until the download answer gives them.
	 */
	private List<String> images;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getAddtime() {
		return addtime;
	}

	public void setAddtime(long addtime) {
		this.addtime = addtime;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public int getDownloadStatus() {
		return downloadStatus;
	}

	public void setDownloadStatus(int downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	public long getDownloadSize() {
		return downloadSize;
	}

	public void setDownloadSize(long downloadSize) {
		this.downloadSize = downloadSize;
	}

	/** Downloaded percentage. */
	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public String getMd5file() {
		return md5file;
	}

	public void setMd5file(String md5file) {
		this.md5file = md5file;
	}

	public int getLocale() {
		return locale;
	}

	public void setLocale(int locale) {
		this.locale = locale;
	}

	public String getDev() {
		return dev;
	}

	public void setDev(String dev) {
		this.dev = dev;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<String> getImages() {
		return images;
	}

	public void setImages(List<String> images) {
		this.images = images;
	}

	/** The images joined with commas, as the images column keeps them; null without images. */
	public String getImagesStr() {
		if (images == null)
			return null;
		// The comma goes before every item but the first: ["a", "b"] gives "a,b". An empty list
		// gives the empty string rather than null.
		StringBuilder builder = new StringBuilder();
		for (String image : images) {
			if (builder.length() > 0)
				builder.append(',');
			builder.append(image);
		}
		return builder.toString();
	}
}
