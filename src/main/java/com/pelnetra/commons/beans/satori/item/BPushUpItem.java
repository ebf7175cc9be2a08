/*
 * Pairs one BItemInfo with a list of them; IBItem.getDayNotificationList returns these, and both
 * fields are null until set.
 */
package com.pelnetra.commons.beans.satori.item;

import java.util.List;

public class BPushUpItem {

	private BItemInfo itemInfo;
	private List<BItemInfo> listItemInfo;

	public BItemInfo getItemInfo() {
		return itemInfo;
	}

	public void setItemInfo(BItemInfo itemInfo) {
		this.itemInfo = itemInfo;
	}

	public List<BItemInfo> getListItemInfo() {
		return listItemInfo;
	}

	public void setListItemInfo(List<BItemInfo> listItemInfo) {
		this.listItemInfo = listItemInfo;
	}
}
