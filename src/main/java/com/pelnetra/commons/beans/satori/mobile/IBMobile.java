/*
 * Read contract for the mobile content tree, from BMobileItem down to BArticleItem, plus
 * getNewUserId; every call may throw BMobileException. getItems takes its item id list as one
 * String.
 */
package com.pelnetra.commons.beans.satori.mobile;

import java.util.List;

public interface IBMobile {

	public BMobileItem getNewUserId(long userType) throws BMobileException;

	public List<BMobileItem> getItemList(long userId, String langId) throws BMobileException;

	public List<BMobileItem> getItems(long userId, String langCode, String itemIdList) throws BMobileException;

	public List<BDayItem> getNotifications(long idItem, String langCode) throws BMobileException;

	public List<BPushItem> getDayNotificationList(long itemId, long dayId, String langCode) throws BMobileException;

	public List<BArticleItem> getNotificationArticlesList(long notificationId) throws BMobileException;
}
