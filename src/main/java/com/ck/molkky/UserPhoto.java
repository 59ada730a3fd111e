/*
 * Holds a photo's integer id and its raw image bytes, with plain getters and setters, so it can be
 * serialized.
 */
package com.ck.molkky;

import java.io.Serializable;

public class UserPhoto implements Serializable {
	private int photoId;
	private byte[] photoData;

	public UserPhoto() {

	}

	public int getPhotoId() {
		return photoId;
	}

	public byte[] getPhotoData() {
		return photoData;
	}

	public void setPhotoId(int photoId) {
		this.photoId = photoId;
	}

	public void setPhotoData(byte[] photoData) {
		this.photoData = photoData;
	}
}
