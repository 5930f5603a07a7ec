/*
 * A serializable bean that describes one picture, either as raw bytes held in memory or as a path
 * on the server, together with the id it belongs to and its own photo id.
 */
package com.obdalix.xyk.entity;

import java.io.Serializable;

/**
 * @ClassName: PhotoEntiy
 * @Description: 图片信息实体类（本地图片数据或服务器图片路径）
 */
public class PhotoEntiy implements Serializable {

	private int id;// 广告位或车辆id

	private int photoId;// 图片id，-1为未上传

	private String photoPath;// 图片相对路径，"--"为本地未保存图片

	private String title;// 图片说明

	private byte[] buff;// 图片数据

	public PhotoEntiy() {
	}

	/**
	 * Builds an entry from raw data; photoPath and title stay null here, not the "--" marker,
	 * until they are set.
	 */
	public PhotoEntiy(byte[] buff, int id, int photoId) {
		this.buff = buff;
		this.id = id;
		this.photoId = photoId;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPhotoId() {
		return photoId;
	}

	public void setPhotoId(int photoId) {
		this.photoId = photoId;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public byte[] getBuff() {
		return buff;
	}

	public void setBuff(byte[] buff) {
		this.buff = buff;
	}
}
