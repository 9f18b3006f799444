/*
 * Keeps an ordered, serializable list of BitmapData records. The add, insert and remove methods
 * lock on the holder, but the getter hands out the live list itself, and code using that list
 * directly takes no lock.
 */
package org.lordator.accessderm.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BitmapDataHolder implements Serializable{
	private List<BitmapData> bmpDataList = new ArrayList<BitmapData>();

	public List<BitmapData> getBmpDataList() {
		return bmpDataList;
	}

	public void setBmpDataList(List<BitmapData> bmpDataList) {
		this.bmpDataList = bmpDataList;
	}
	public synchronized void addBitmapData(BitmapData bitmapData){
		this.bmpDataList.add(bitmapData);
	}
	public synchronized void insertBitmapData(BitmapData bitmapData, int index){
		this.bmpDataList.add(index,bitmapData);
	}
	public synchronized void removeBitmapData(int index){
		this.bmpDataList.remove(index);
	}
}
