/*
 * Holds one selectable photo: an id, a selection flag and a file path. It is serializable so it
 * can travel inside a serializable PhotoAlbum.
 */
package com.telraria.smarthome.pickImage;

import java.io.Serializable;

public class PhotoItem implements Serializable{

	public static final long serialVersionUID = 1L;
	
	public int photoID;
	public boolean select;
	public String path;
	
	public PhotoItem(int photoID,String path){
		super();
		this.photoID = photoID;
		this.select = false;
		this.path = path;
	}
	
	/**
	 * Leaves path null. An album built from such items stores null entries in its path list.
	 */
	public PhotoItem(int photoID,boolean select){
		super();
		this.photoID = photoID;
		this.select = select;
	}
	
	public String getPath() {
		return path;
	}
	
	public int getPhotoID() {
		return photoID;
	}
	
	public boolean isSelect() {
		return select;
	}
	
	public void setPath(String path) {
		this.path = path;
	}
	
	public void setPhotoID(int photoID) {
		this.photoID = photoID;
	}
	
	public void setSelect(boolean select) {
		this.select = select;
	}

}
