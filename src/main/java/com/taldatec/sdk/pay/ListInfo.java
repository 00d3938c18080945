/*
 * Serializable item holding an id, a title and a price, all as strings. Items are ordered by their
 * title only, so sorting a list of them puts the titles in alphabetical order.
 */
package com.taldatec.sdk.pay;

import java.io.Serializable;

/**
 * 数据实体
 *
 */
public class ListInfo implements Comparable<ListInfo>,Serializable{
	
	
	private static final long serialVersionUID = 2175976231033242490L;
	private String mId;
	private String mTitle;
	private String mPrice;
	

	public ListInfo(String id,String title,String price){
		mId = id;
		mTitle = title;
		mPrice = price;
	
	}
	public String getId(){
		return mId;
	}
	public String getTitle() {
		return mTitle;
	}
	public String getPrice(){
		return mPrice;
	}

	public long getSerialId() {
		return serialVersionUID;
	}
	@Override
	public int compareTo(ListInfo another) {
		// Collapses String.compareTo to -1, 0 or 1; for example, "Apple" against "Banana" gives
		// -1. A null title on either side throws NullPointerException.
		return mTitle.compareTo(another.getTitle())>0?1:(mTitle.compareTo(another.getTitle())<0?-1:0);
	}
	
	

}
