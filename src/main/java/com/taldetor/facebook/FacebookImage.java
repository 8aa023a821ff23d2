/*
 * Every field starts as "" rather than null. Each list fills only its own fields: albums set id
 * and title, tagged photos set url and source, and feed posts set id, title and url.
 */
package com.taldetor.facebook;

/**
 * One item of the Facebook grids: a friend, album or photo.
 */
public class FacebookImage {

	private String imageId = "";
	private String imageTitle = "";
	private String imageUrl = "";
	private String imageSource = "";

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public String getImageTitle() {
		return imageTitle;
	}

	public void setImageTitle(String imageTitle) {
		this.imageTitle = imageTitle;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getImageSource() {
		return imageSource;
	}

	public void setImageSource(String imageSource) {
		this.imageSource = imageSource;
	}
}
