/*
 * Holds one photo album: a name, a stored count, an int field called bitmap, and two lists kept in
 * step, the PhotoItem objects and their paths. addPhotoItem appends to both lists, and
 * setPhotoItemList replaces the item list and rebuilds the path list from it in the same order.
 * Neither of them changes count.
 */
package com.telraria.smarthome.pickImage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PhotoAlbum implements Serializable{

	public static final long serialVersionUID = 1L;
	
	public String name;
	public int count;
	public int bitmap;
	public List<PhotoItem> photoItemList = new ArrayList<PhotoItem>();
	public List<String> picturePathList = new ArrayList<String>();
	
	public PhotoAlbum(String name,int count,int bitmap){
		super();
		this.name = name;
		this.count = count;
		this.bitmap = bitmap;
	}
	
	public void addPhotoItem(PhotoItem item){
		photoItemList.add(item);
		picturePathList.add(item.getPath());
	}
	
	public int getBitmap() {
		return bitmap;
	}
	
	public int getCount() {
		return count;
	}
	
	public String getName() {
		return name;
	}

	public List<PhotoItem> getPhotoItemList() {
		return photoItemList;
	}
	
	public List<String> getPicturePathList() {
		return picturePathList;
	}

	public void setBitmap(int bitmap) {
		this.bitmap = bitmap;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Stores the caller's list itself, not a copy. Items the caller adds to that list later are
	 * not reflected in picturePathList.
	 */
	public void setPhotoItemList(List<PhotoItem> photoItemList) {
		this.photoItemList = photoItemList;
		picturePathList.clear();
		
		for(PhotoItem item:photoItemList){
			picturePathList.add(item.getPath());
		}
	}
	
}
