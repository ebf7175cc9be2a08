/*
 * Contract for items kept per language, with their notifications, articles and files, plus
 * look-ups of languages, statuses and item types. Every call may throw BItemException. Results
 * come back as BItemInfo or lists of it, except getDayNotificationList, which groups them in
 * BPushUpItem.
 */
package com.pelnetra.commons.beans.satori.item;

import java.util.List;

public interface IBItem {

	/**
	 * Overloaded on argument type alone: a String filter versus a long language id, so a numeric
	 * literal such as 5 picks the long overload.
	 */
	public List<BItemInfo> getItemList(String filter) throws BItemException;

	public List<BItemInfo> getItemList(long langId) throws BItemException;

	public List<BItemInfo> getOneGroupItemList(long itemId) throws BItemException;

	public void addNewItem(String name, long langId, long typeId) throws BItemException;

	public void addNewLangItem(long itemId, String name, long langId, long statusId, long typeId) throws BItemException;

	public List<BItemInfo> getNotifications(long idItem, long langId) throws BItemException;

	public BItemInfo getItem(long idItem, long langId) throws BItemException;

	public List<BItemInfo> getLanguageList() throws BItemException;

	public List<BPushUpItem> getDayNotificationList(long itemId, long dayId, long langId) throws BItemException;

	public List<BItemInfo> getNotificationArticlesList(long notificationId) throws BItemException;

	/**
	 * Time is passed as a String, matching BItemInfo.time.
	 */
	public void addNewPushUp(String text, long itemId, long dayId, long langId, String time) throws BItemException;

	public void addNewArticle(String text, long notificationId, long langId, long fileId) throws BItemException;

	public void changeArticle(long id, String text, long langId) throws BItemException;

	public void changeNotification(long id, String text, long langId, String time) throws BItemException;

	public BItemInfo getArticle(long articleId, long langId) throws BItemException;

	public void deleteFile(long articleId, long fileId) throws BItemException;

	public BItemInfo getNotification(long id, long langId) throws BItemException;

	public List<BItemInfo> getStatuses() throws BItemException;

	/**
	 * Four longs come first in a row, so passing itemId, pid, langId and statusId out of order
	 * still compiles.
	 */
	public void updateItem(long itemId, long pid, long langId, long statusId, String name, long typeId) throws BItemException;

	public void deleteArticle(long id, long fileId) throws BItemException;

	public void deletePushUp(long id) throws BItemException;

	public List<BItemInfo> getItemTypes() throws BItemException;

	public void moveItemToTrash(long itemId, long langId) throws BItemException;
}
