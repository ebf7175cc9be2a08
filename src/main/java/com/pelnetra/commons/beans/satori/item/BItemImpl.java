/*
 * Provides JDBC data access for items, their per-day notifications and the content articles under
 * them. Each query method borrows a connection from the injected pool, runs one or a few prepared
 * statements, maps result columns by position into BItemInfo or BPushUpItem objects, and closes
 * the statement and connection in finally. An item row is keyed by id together with lang_id, so
 * one id can carry a row per language; notifications belong to an item, day and language, and
 * articles belong to a notification and may point at a file row. Write methods call
 * commitConnection after their statements and rollbackConnection when an SQLException occurs, and
 * every query method rethrows that exception as a BItemException. The only shared state is the
 * data source, which setDataSource must fill before any query method runs.
 */
package com.pelnetra.commons.beans.satori.item;

import com.garvirel.utils.db.CommonOperations;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.log4j.Logger;

/**
 * @model
 */
public class BItemImpl implements IBItem {
	
	private static Logger log = Logger.getLogger(BItemImpl.class);
	
	/**
	 * Pool that every query method draws connections from. It stays null until setDataSource is
	 * called, so any query made before then throws NullPointerException at getConnection.
	 */
	private BasicDataSource dataSource = null;
    
    /**
     * @model
     */
    public BasicDataSource getDataSource() {
        return dataSource;
    }
    /**
     * @model
     */
    public void setDataSource(BasicDataSource dataSource) {
        this.dataSource = dataSource;
    }

	/**
	 * The four list queries share one select list and differ only in their final WHERE clause.
	 * group by i.id merges the rows that share an item id across languages, so languages lists
	 * each code once, ordered by language id. For example, an id with rows in language 1 (code en)
	 * and language 3 (code de) yields "en, de". Columns that are not aggregated, such as name and
	 * lang_id, come from one row of that group.
	 */
	private static final String GET_ITEM_LIST_STMT_SATORI_ACTIVE = new StringBuffer()
		.append("select i.id, i.name, group_concat(distinct l.code order by l.id asc separator ', ') as languages, ")
		.append("(select count(n.id) from notification n where n.item_id = i.id) as puhs_ups, i.insert_date, i.pid, ")
		.append("(select count(c.id) from content_article c where n3.id = c.notification_id) as content, ")
		.append("(select count(f.id) from file f where f.id = ca.file_id) as files, l.id lang_id, i.item_status_id, ist.name, i.item_type_id ")
		.append("from item i join language l on l.id = i.lang_id left join notification n3 on n3.item_id = i.id ")
		.append("left join content_article ca on ca.notification_id = n3.id join item_status ist on i.item_status_id = ist.id where i.item_status_id = 1 group by i.id;")
		.toString();
	/**
	 * Same select as the active query, restricted to item_status_id 2.
	 */
	private static final String GET_ITEM_LIST_STMT_SATORI_ARCHIVE = new StringBuffer()
		.append("select i.id, i.name, group_concat(distinct l.code order by l.id asc separator ', ') as languages, ")
		.append("(select count(n.id) from notification n where n.item_id = i.id) as puhs_ups, i.insert_date, i.pid, ")
		.append("(select count(c.id) from content_article c where n3.id = c.notification_id) as content, ")
		.append("(select count(f.id) from file f where f.id = ca.file_id) as files, l.id lang_id, i.item_status_id, ist.name, i.item_type_id ")
		.append("from item i join language l on l.id = i.lang_id left join notification n3 on n3.item_id = i.id ")
		.append("left join content_article ca on ca.notification_id = n3.id join item_status ist on i.item_status_id = ist.id where i.item_status_id = 2 group by i.id;")
		.toString();
	/**
	 * Same select, filtered on item_type_id 1 instead of status, so items of either status appear.
	 */
	private static final String GET_ITEM_LIST_STMT_SATORI_POSITIVE = new StringBuffer()
		.append("select i.id, i.name, group_concat(distinct l.code order by l.id asc separator ', ') as languages, ")
		.append("(select count(n.id) from notification n where n.item_id = i.id) as puhs_ups, i.insert_date, i.pid, ")
		.append("(select count(c.id) from content_article c where n3.id = c.notification_id) as content, ")
		.append("(select count(f.id) from file f where f.id = ca.file_id) as files, l.id lang_id, i.item_status_id, ist.name, i.item_type_id ")
		.append("from item i join language l on l.id = i.lang_id left join notification n3 on n3.item_id = i.id ")
		.append("left join content_article ca on ca.notification_id = n3.id join item_status ist on i.item_status_id = ist.id where i.item_type_id = 1 group by i.id;")
		.toString();
	/**
	 * Same select, filtered on item_type_id 2.
	 */
	private static final String GET_ITEM_LIST_STMT_SATORI_NEGATIVE = new StringBuffer()
		.append("select i.id, i.name, group_concat(distinct l.code order by l.id asc separator ', ') as languages, ")
		.append("(select count(n.id) from notification n where n.item_id = i.id) as puhs_ups, i.insert_date, i.pid, ")
		.append("(select count(c.id) from content_article c where n3.id = c.notification_id) as content, ")
		.append("(select count(f.id) from file f where f.id = ca.file_id) as files, l.id lang_id, i.item_status_id, ist.name, i.item_type_id ")
		.append("from item i join language l on l.id = i.lang_id left join notification n3 on n3.item_id = i.id ")
		.append("left join content_article ca on ca.notification_id = n3.id join item_status ist on i.item_status_id = ist.id where i.item_type_id = 2 group by i.id;")
		.toString();
	/**
	 * @model
	 * Получение списка сатори
	 * @param filter 
	 * 
	 * @throws BItemException
	 */
	public List<BItemInfo> getItemList(String filter)  throws BItemException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			
			conn = dataSource.getConnection();
			// Maps the filter word to a query: "active" means status 1, "archive" status 2 (the
			// status moveItemToTrash sets), "positive" type 1 and "negative" type 2. Any other
			// word lists every item. A null filter throws NullPointerException at equals.
			String itemListStmt;
			// equals is case-sensitive, so "Active" or "ARCHIVE" falls through to the unfiltered
			// list.
			if (filter.equals("active")) {
				itemListStmt = GET_ITEM_LIST_STMT_SATORI_ACTIVE;
			} else if (filter.equals("archive")) {
				itemListStmt = GET_ITEM_LIST_STMT_SATORI_ARCHIVE;
			} else if (filter.equals("positive")) {
				itemListStmt = GET_ITEM_LIST_STMT_SATORI_POSITIVE;
			} else if (filter.equals("negative")) {
				itemListStmt = GET_ITEM_LIST_STMT_SATORI_NEGATIVE;
			} else {
				// Unfiltered variant with no WHERE clause. It is rebuilt as a new string on each
				// call instead of being held as a constant.
				itemListStmt =  new StringBuffer()
				.append("select i.id, i.name, group_concat(distinct l.code order by l.id asc separator ', ') as languages, ")
				.append("(select count(n.id) from notification n where n.item_id = i.id) as puhs_ups, i.insert_date, i.pid, ")
				.append("(select count(c.id) from content_article c where n3.id = c.notification_id) as content, ")
				.append("(select count(f.id) from file f where f.id = ca.file_id) as files, l.id lang_id, i.item_status_id, ist.name, i.item_type_id ")
				.append("from item i join language l on l.id = i.lang_id left join notification n3 on n3.item_id = i.id ")
				.append("left join content_article ca on ca.notification_id = n3.id join item_status ist on i.item_status_id = ist.id group by i.id;")
				.toString();
			}			
			// None of the list queries has a placeholder; the filter only chooses which SQL text
			// runs.
			pstmt = conn.prepareStatement(itemListStmt);
			ResultSet rs = pstmt.executeQuery();
			List<BItemInfo> resultList = new ArrayList<BItemInfo>();
			while (rs.next()) {
				BItemInfo result = new BItemInfo();

				// Columns are read by position, so this order must match the select list: 1 id, 2
				// name, 3 language codes, 4 notification count, 5 insert date, 6 pid, 7 article
				// count, 8 file count, 9 language id, 10 status id, 11 status name, 12 type id.
				result.setId(rs.getLong(1));
				result.setName(rs.getString(2));
				result.setLanguages(rs.getString(3));
				result.setPushUpsCount(rs.getLong(4));
				// insert_date must not be NULL here, since getTimestamp then returns null and
				// getTime throws NullPointerException, which the SQLException handler does not
				// catch.
				result.setInsertDate(new Date(rs.getTimestamp(5).getTime()));
				result.setPid(rs.getLong(6));
				result.setContentCount(rs.getLong(7));
				result.setFilesCount(rs.getLong(8));
				result.setLangId(rs.getLong(9));
				result.setStatusId(rs.getLong(10));
				result.setStatusName(rs.getString(11));
				result.setTypeId(rs.getLong(12));
				resultList.add(result);
			}
			return resultList;
		} catch (SQLException e) {
			CommonOperations.rollbackConnection(conn);
			// The second argument joins key, tag and driver error code; an SQLException with error
			// code 5 gives "create-account.error-getItemList-5".
			throw new BItemException("create-account.error", new StringBuffer()
					.append("create-account.error").append("-getItemList-")
					.append(e.getErrorCode()).toString(), e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}
	/**
	 * Lists the items of one language, returning only id and name for each.
	 */
	private static final String GET_LANG_ITEM_LIST_STMT_SATORI = new StringBuffer()
		.append("select i.id, i.name from item i where i.lang_id = ?")
		.toString();
	/**
	 * @model
	 * Получение списка сатори для определённого языка
	 * @param langId 
	 * 
	 * @throws BItemException
	 */
	public List<BItemInfo> getItemList(long langId)  throws BItemException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			
			conn = dataSource.getConnection();
			pstmt = conn.prepareStatement(GET_LANG_ITEM_LIST_STMT_SATORI);
			// langId binds the query's only placeholder; an unknown language yields an empty list,
			// not an exception.
			pstmt.setLong(1,langId);
			ResultSet rs = pstmt.executeQuery();
			List<BItemInfo> resultList = new ArrayList<BItemInfo>();
			while (rs.next()) {
				BItemInfo result = new BItemInfo();
				result.setId(rs.getLong(1));
				result.setName(rs.getString(2));
				resultList.add(result);
			}
			return resultList;
		} catch (SQLException e) {
			CommonOperations.rollbackConnection(conn);
			throw new BItemException("create-account.error", new StringBuffer()
					.append("create-account.error").append("-getItemList-")
					.append(e.getErrorCode()).toString(), e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}
	
	/**
	 * The filter fixes the id but not the language, so this returns one row for each language the
	 * item exists in.
	 */
	private static final String GET_ONE_GROUP_ITEM_LIST = new StringBuffer()
	.append("select i.id, i.lang_id, i.name, i.pid, i.insert_date, i.item_status_id, l.name from item i, language l ")
	.append("where i.lang_id = l.id and i.id = ? ")
	.toString();
	
	/**
	 * @model
	 * 
	 * @throws BItemException
	 */
	public List<BItemInfo> getOneGroupItemList(long itemId)  throws BItemException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			
			conn = dataSource.getConnection();
			pstmt = conn.prepareStatement(GET_ONE_GROUP_ITEM_LIST);
			pstmt.setLong(1,itemId);
			ResultSet rs = pstmt.executeQuery();
			List<BItemInfo> resultList = new ArrayList<BItemInfo>();
			while (rs.next()) {
				BItemInfo result = new BItemInfo();

				result.setId(rs.getLong(1));
				// Only some selected columns are copied; statusId is read from column 6 and the
				// language name from column 7 of the joined language table.
				result.setLangId(rs.getLong(2));
				result.setName(rs.getString(3));
				result.setPid(rs.getLong(4));
				result.setStatusId(rs.getLong(6));
				result.setLangName(rs.getString(7));
				
				resultList.add(result);
			}
			return resultList;
		} catch (SQLException e) {
			CommonOperations.rollbackConnection(conn);
			throw new BItemException("create-account.error", new StringBuffer()
					.append("create-account.error").append("-getItemList-")
					.append(e.getErrorCode()).toString(), e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}
	
	/**
	 * The insert leaves out id and item_status_id, so the database supplies those from column
	 * generation or defaults.
	 */
	private static final String ADD_NEW_ITEM = new StringBuffer()
		.append("insert into item (name, lang_id, item_type_id) values (?, ?, ?)")
		.toString();
	
	/**
	 * @model
	 * 
	 * @throws BItemException
	 */
	public void addNewItem(String name, long langId, long typeId) throws BItemException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = dataSource.getConnection();
			pstmt = conn.prepareStatement(ADD_NEW_ITEM);
			pstmt.setString(1, name);
			pstmt.setLong(2, langId);
			pstmt.setLong(3, typeId);
			pstmt.executeUpdate();
			// Commits the single insert; when it fails, the catch rolls back and rethrows.
			CommonOperations.commitConnection(conn);
		} catch (SQLException e) {
			CommonOperations.rollbackConnection(conn);
			throw new BItemException("database.error", new StringBuffer()
					.append("database.error").append("-insertFile-")
					.append(e.getErrorCode()).toString(), e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}
	
	/**
	 * Unlike ADD_NEW_ITEM, the caller supplies the id, which lets an existing item id gain a row
	 * in another language.
	 */
	private static final String ADD_NEW_LANG_ITEM = new StringBuffer()
		.append("insert into item (id, name, lang_id, item_status_id, item_type_id) values (?, ?, ?, ?, ?)")
		.toString();
	
	/**
	 * @model
	 * 
	 * @throws BItemException
	 */
	public void addNewLangItem(long itemId, String name, long langId, long statusId, long typeId) throws BItemException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = dataSource.getConnection();
			pstmt = conn.prepareStatement(ADD_NEW_LANG_ITEM);
			pstmt.setLong(1,itemId);
			pstmt.setString(2, name);
			pstmt.setLong(3, langId);
			pstmt.setLong(4, statusId);
			pstmt.setLong(5, typeId);
			pstmt.executeUpdate();
			CommonOperations.commitConnection(conn);
		} catch (SQLException e) {
			CommonOperations.rollbackConnection(conn);
			throw new BItemException("database.error", new StringBuffer()
					.append("database.error").append("-insertFile-")
					.append(e.getErrorCode()).toString(), e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}
	
	/**
	 * Groups one item's notifications in one language by day, so push_ups is the number of
	 * notifications on that day and the join to days supplies the day's name.
	 */
	private static final String GET_NOTIFICATIONS = new StringBuffer()
		.append("select n.day_id, d.name, count(n.id) push_ups, ")
		.append("(select count(c.id) articles from content_article c where c.notification_id = n.id group by c.notification_id) articles, n.lang_id ")
		.append("from notification n, days d ")
		.append("where n.day_id = d.id ")
		.append("and n.item_id = ? and n.lang_id = ? group by n.day_id, n.lang_id")
		.toString();
	
	/**
	 * @model
	 * 
	 * @throws BItemException
	 */
	public List<BItemInfo> getNotifications(long idItem, long langId) throws BItemException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		// Pre-fills 21 placeholder entries so the result always holds a slot for each day from 1
		// to 21, including days with no notifications.
		ArrayList<BItemInfo> notificationItemList = new ArrayList<BItemInfo>();
		long[] days = {1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21};
		// Only the array's length is used; day is i + 1, so the slots hold days 1 through 21 in
		// order.
		for (long i = 0; i < days.length; i++) {
			BItemInfo notificationItem = new BItemInfo();
			long day = i + 1;
			notificationItem.setDayId(day);
			// A placeholder's name is built locally, for example "Day 4", while rows from the
			// query carry the name stored in the days table.
			notificationItem.setDayName("Day " + day);
			notificationItemList.add(notificationItem);
		}
		try {
			conn = dataSource.getConnection();
			pstmt = conn.prepareStatement(GET_NOTIFICATIONS);
			pstmt.setLong(1, idItem);
			pstmt.setLong(2, langId);
			ResultSet rs = pstmt.executeQuery();
			while (rs.next()) {
				BItemInfo notItem = new BItemInfo();
				notItem.setDayId(rs.getLong(1));
				notItem.setDayName(rs.getString(2));
				notItem.setPushUpsCount(rs.getLong(3));
				notItem.setContentCount(rs.getLong(4));
				notItem.setLangId(rs.getLong(5));
				// A row's day_id picks the slot it replaces; day_id 3 overwrites index 2. A day_id
				// outside 1 to 21 makes set throw IndexOutOfBoundsException, which the
				// SQLException handler does not catch.
				int index = rs.getInt(1) - 1;
				notificationItemList.set(index, notItem);
			}
			// Slots for days without rows keep their placeholder, where only the day id and name
			// have been set.
			return notificationItemList;
		} catch (SQLException e) {
			throw new BItemException("database.error", new StringBuffer()
					.append("database.error").append("-insertFile-")
					.append(e.getErrorCode()).toString(), e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}
	
	/**
	 * The inner joins to language, item_status and item_type mean that an item whose status or
	 * type has no matching row is not found.
	 */
	private static final String GET_ITEM = new StringBuffer()
		.append("select i.id, i.name, l.name, l.code, i.pid, i.insert_date, l.id, i.item_status_id, ist.name, i.item_type_id, it.name ")
		.append("from item i, language l, item_status ist, item_type it where i.lang_id = l.id and i.item_status_id = ist.id and i.item_type_id = it.id and i.id = ? and i.lang_id=? ")
		.toString();
	
	/**
	 * @model
	 * 
	 * @throws BItemException
	 */
	public BItemInfo getItem(long idItem, long langId) throws BItemException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = dataSource.getConnection();
			pstmt = conn.prepareStatement(GET_ITEM);
			pstmt.setLong(1, idItem);
			pstmt.setLong(2, langId);
			ResultSet rs = pstmt.executeQuery();
			// When no row matches, this returns a BItemInfo with no fields set rather than null,
			// so callers must inspect its values to notice the miss.
			BItemInfo result = new BItemInfo();
			if (rs.next()) {
				result.setId(rs.getLong(1));
				result.setName(rs.getString(2));
				result.setLangName(rs.getString(3));
				result.setLangCode(rs.getString(4));
				result.setPid(rs.getLong(5));
				result.setInsertDate(new Date(rs.getTimestamp(6).getTime()));
				result.setLangId(rs.getLong(7));
				result.setStatusId(rs.getLong(8));
				result.setStatusName(rs.getString(9));
				result.setTypeId(rs.getLong(10));
				result.setTypeName(rs.getString(11));
			}
			// Only the first row is read; the id plus language pair is expected to identify a
			// single item row.
			return result;
		} catch (SQLException e) {
			throw new BItemException("database.error", new StringBuffer()
					.append("database.error").append("-insertFile-")
					.append(e.getErrorCode()).toString(), e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}
	
	/**
	 * Lists every language with no filter or ordering clause.
	 */
	private static final String GET_LANGUAGE_LIST = new StringBuffer()
		.append("select l.id, l.name, l.code ")
		.append("from language l ")
		.toString();
	
	/**
	 * @model
	 * 
	 * @throws BItemException
	 */
	public List<BItemInfo> getLanguageList() throws BItemException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = dataSource.getConnection();
			pstmt = conn.prepareStatement(GET_LANGUAGE_LIST);
			ResultSet rs = pstmt.executeQuery();
			List<BItemInfo> result = new ArrayList<BItemInfo>();
			while (rs.next()) {
				BItemInfo itemInfo = new BItemInfo();
				// The language id goes into the generic id field, not langId, which callers of
				// this list must read instead.
				itemInfo.setId(rs.getLong(1));
				itemInfo.setLangName(rs.getString(2));
				itemInfo.setLangCode(rs.getString(3));
				result.add(itemInfo);
			}
			return result;
		} catch (SQLException e) {
			throw new BItemException("database.error", new StringBuffer()
					.append("database.error").append("-insertFile-")
					.append(e.getErrorCode()).toString(), e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}
	
	/**
	 * The placeholders run day, item, language, an order that differs from the method's parameter
	 * order.
	 */
	private static final String GET_DAY_NOTIFICATION_LIST = new StringBuffer()
		.append("select n.id, n.`text`, n.item_id, n.day_id, n.lang_id, n.insert_date, l.name, n.time_col ")
		.append("from notification n, language l where n.lang_id = l.id and n.day_id = ? and n.item_id = ? and n.lang_id = ? ")
		.toString();
	
	/**
	 * @model
	 * Notifications on day page by day_id
	 * @param itemId 
	 * @param dayId 
	 * @param langId 
	 * 
	 * @throws BItemException
	 */
	public List<BPushUpItem> getDayNotificationList(long itemId, long dayId, long langId) throws BItemException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = dataSource.getConnection();
			pstmt = conn.prepareStatement(GET_DAY_NOTIFICATION_LIST);
			// dayId binds first even though itemId is the method's first parameter, to follow the
			// placeholder order in GET_DAY_NOTIFICATION_LIST.
			pstmt.setLong(1, dayId);
			pstmt.setLong(2, itemId);
			pstmt.setLong(3, langId);
			ResultSet rs = pstmt.executeQuery();
			List<BPushUpItem> itemInfoList = new ArrayList<BPushUpItem>();
			while (rs.next()) {
				BPushUpItem pushUpInfo = new BPushUpItem();
				BItemInfo itemInfo = new BItemInfo();
				itemInfo.setId(rs.getLong(1));
				itemInfo.setText(rs.getString(2));
				itemInfo.setItemId(rs.getLong(3));
				itemInfo.setDayId(rs.getLong(4));
				itemInfo.setLangId(rs.getLong(5));
				// As in the list query, a NULL insert_date would throw NullPointerException at
				// getTime.
				itemInfo.setInsertDate(new Date(rs.getTimestamp(6).getTime()));
				itemInfo.setLangName(rs.getString(7));
				itemInfo.setTime(rs.getString(8));
				pushUpInfo.setItemInfo(itemInfo);
				// Each notification row triggers a separate article query through
				// getNotificationArticlesList. That call takes its own connection from the pool
				// while this one stays open, so N notifications cost N + 1 queries and two
				// connections at once.
				List<BItemInfo> articleItems = getNotificationArticlesList(rs.getLong(1));
				pushUpInfo.setListItemInfo(articleItems);
				itemInfoList.add(pushUpInfo);
			}
			return itemInfoList;
		} catch (SQLException e) {
			throw new BItemException("database.error", new StringBuffer()
					.append("database.error").append("-insertFile-")
					.append(e.getErrorCode()).toString(), e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}
	
	/**
	 * Selects the articles of one notification without filtering on language.
	 */
	private static final String GET_NOTIFICATION_ARTICLES_LIST = new StringBuffer()
		.append("select ca.id, ca.`text`, ca.file_id, ca.lang_id, ca.insert_date ")
		.append("from content_article ca where ca.notification_id = ?")
		.toString();
	
	/**
	 * @model
	 * Articles of one notification
	 * @param notificationId 
	 * 
	 * @throws BItemException
	 */
	public List<BItemInfo> getNotificationArticlesList(long notificationId) throws BItemException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = dataSource.getConnection();
			pstmt = conn.prepareStatement(GET_NOTIFICATION_ARTICLES_LIST);
			pstmt.setLong(1, notificationId);
			ResultSet rs = pstmt.executeQuery();
			List<BItemInfo> articleInfoList = new ArrayList<BItemInfo>();
			while (rs.next()) {
				BItemInfo articleItem = new BItemInfo();
				articleItem.setId(rs.getLong(1));
				articleItem.setText(rs.getString(2));
				// For a NULL file_id, JDBC getLong returns 0, which matches the 0 that
				// addNewArticle turns into NULL.
				articleItem.setFileId(rs.getLong(3));
				articleItem.setLangId(rs.getLong(4));
				// A NULL insert_date here would throw NullPointerException at getTime.
				articleItem.setInsertDate(new Date(rs.getTimestamp(5).getTime()));
				articleInfoList.add(articleItem);
			}
			return articleInfoList;
		} catch (SQLException e) {
			throw new BItemException("database.error", new StringBuffer()
					.append("database.error").append("-insertFile-")
					.append(e.getErrorCode()).toString(), e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}
	
	private static final String INSERT_NEW_NOTIFICATION = new StringBuffer()
		.append("insert into notification(`text`, item_id, day_id, lang_id, time_col) ")
		.append("values(?, ?, ?, ?, ?)")
		.toString();
	
	/**
	 * @model
	 * add new notification
	 * @param text 
	 * @param itemId 
	 * @param dayId 
	 * @param langId 
	 * @param time 
	 * 
	 * @throws BItemException
	 */
	public void addNewPushUp(String text, long itemId, long dayId, long langId, String time) throws BItemException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = dataSource.getConnection();
			// The insert does not bind insert_date, so the database supplies it.
			pstmt = conn.prepareStatement(INSERT_NEW_NOTIFICATION);
			pstmt.setString(1, text);
			pstmt.setLong(2, itemId);
			pstmt.setLong(3, dayId);
			pstmt.setLong(4, langId);
			// time is stored as a string exactly as given; this method does not parse or check it.
			pstmt.setString(5, time);
			pstmt.executeUpdate();
			CommonOperations.commitConnection(conn);
		} catch (SQLException e) {
			CommonOperations.rollbackConnection(conn);
			throw new BItemException("database.error", new StringBuffer()
					.append("database.error")
					.append("-insertFile-")
					.append(e.getErrorCode()).toString(), e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}
	
	private static final String INSERT_NEW_ARTICLE = new StringBuffer()
		.append("insert into content_article(`text`, notification_id, file_id, lang_id) ")
		.append("values(?, ?, ?, ?)")
		.toString();
	
	/**
	 * @model
	 * add new article
	 * @param text 
	 * @param notificationId 
	 * @param langId 
	 * @param fileId 
	 * 
	 * @throws BItemException
	 */
	public void addNewArticle(String text, long notificationId, long langId, long fileId) throws BItemException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = dataSource.getConnection();
			pstmt = conn.prepareStatement(INSERT_NEW_ARTICLE);
			pstmt.setString(1, text);
			pstmt.setLong(2, notificationId);
			// A fileId of 0 means the article has no file, so NULL is bound instead. For example,
			// addNewArticle(text, 7, 1, 0) stores file_id NULL, and reading it back with getLong
			// gives 0 again.
			if (fileId == 0) {
				pstmt.setNull(3, Types.INTEGER);	
	        }else {
        	pstmt.setLong(3, fileId);
	        }
			pstmt.setLong(4, langId);
			pstmt.executeUpdate();
			CommonOperations.commitConnection(conn);
		} catch (SQLException e) {
			CommonOperations.rollbackConnection(conn);
			throw new BItemException("database.error", new StringBuffer()
					.append("database.error")
					.append("-insertFile-")
					.append(e.getErrorCode()).toString(), e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}
	
	/**
	 * Both id and lang_id must match, so a language id that does not fit the article updates no
	 * row.
	 */
	public static final String EDIT_ARTICLE_TEXT = new StringBuffer()
		.append("update content_article ")
		.append("set text = ? where id = ? and lang_id = ? ")
		.toString();
	
	/**
	 * @model
	 * Изменить статью
	 * @param id 
	 * @param text 
	 * @param langId  
	 * 
	 * @throws BItemException
	 */
	public void changeArticle(long id, String text, long langId) throws BItemException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = dataSource.getConnection();
			pstmt = conn.prepareStatement(EDIT_ARTICLE_TEXT);
			pstmt.setString(1, text);
			pstmt.setLong(2, id);
			pstmt.setLong(3, langId);
			// The update count is ignored, so an update that matches nothing still commits and
			// returns normally.
			pstmt.executeUpdate();
			CommonOperations.commitConnection(conn);
		} catch (SQLException e) {
			CommonOperations.rollbackConnection(conn);
			throw new BItemException("database.error", new StringBuffer()
					.append("database.error")
					.append("-insertFile-")
					.append(e.getErrorCode()).toString(), e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}
	
	/**
	 * As with articles, the notification must match on both id and lang_id before its text and
	 * time change.
	 */
	public static final String EDIT_NOTIFICATION = new StringBuffer()
		.append("update notification c ")
		.append("set c.text = ?, c.time_col = ? where c.id = ? and c.lang_id = ? ")
		.toString();
	
	/**
	 * @model
	 * Изменить уведомление
	 * @param id 
	 * @param langId  
	 * @param text 
	 * @param time 
	 * 
	 * @throws BItemException
	 */
	public void changeNotification(long id, String text, long langId, String time) throws BItemException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = dataSource.getConnection();
			pstmt = conn.prepareStatement(EDIT_NOTIFICATION);
			pstmt.setString(1, text);
			pstmt.setString(2, time);
			pstmt.setLong(3, id);
			pstmt.setLong(4, langId);
			// As in changeArticle, a notification that matches no row changes nothing and raises
			// no error.
			pstmt.executeUpdate();
			CommonOperations.commitConnection(conn);
		} catch (SQLException e) {
			CommonOperations.rollbackConnection(conn);
			throw new BItemException("database.error", new StringBuffer()
					.append("database.error")
					.append("-insertFile-")
					.append(e.getErrorCode()).toString(), e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}
	
	/**
	 * Reads one article by id within one language.
	 */
	private static final String GET_ARTICLE = new StringBuffer()
		.append("select c.id, c.`text`, c.notification_id, c.file_id, c.lang_id ")
		.append("from content_article c where c.id = ? and c.lang_id = ? ")
		.toString();
	
	/**
	 * @model
	 * @param articleId
	 * @param langId
	 * 
	 * @throws BItemException
	 */
	public BItemInfo getArticle(long articleId, long langId) throws BItemException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = dataSource.getConnection();
			pstmt = conn.prepareStatement(GET_ARTICLE);
			pstmt.setLong(1, articleId);
			pstmt.setLong(2, langId);
			ResultSet rs = pstmt.executeQuery();
			BItemInfo result = new BItemInfo();
			if (rs.next()) {
				result.setId(rs.getLong(1));
				result.setText(rs.getString(2));
				// The article's notification_id is returned in the pid field.
				result.setPid(rs.getLong(3));
				// A NULL file_id comes back as 0 through getLong.
				result.setFileId(rs.getLong(4));
				result.setLangId(rs.getLong(5));
			}
			return result;
		} catch (SQLException e) {
			throw new BItemException("database.error", new StringBuffer()
					.append("database.error").append("-insertFile-")
					.append(e.getErrorCode()).toString(), e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}
	
	/**
	 * Deletes a single file row by id; deleteFile and deleteArticle both use it.
	 */
	private static final String DELETE_FILE = new StringBuffer()
		.append("delete from file where id = ? ")
		.toString();
	
	/**
	 * Despite the constant's name, the article's file_id becomes -111 rather than NULL;
	 * DELETE_ARTICLE_FILES also excludes id -111 from its sweep.
	 */
	private static final String ARTICLE_FILE_SET_NULL = new StringBuffer()
		.append("update content_article c ")
		.append("set c.file_id = -111 where c.id = ? ")
		.toString();
	
	/**
	 * @model
	 * 
	 * @throws BItemException
	 */
	public void deleteFile(long articleId, long fileId) throws BItemException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = dataSource.getConnection();
			// The article's reference is changed first and the file row is deleted second, then
			// one commit call follows. If either statement fails, the catch calls
			// rollbackConnection. The method does not check that fileId belongs to articleId.
			pstmt = conn.prepareStatement(ARTICLE_FILE_SET_NULL);
			pstmt.setLong(1, articleId);
			pstmt.executeUpdate();
			// The first statement is closed before the variable is reused, because finally only
			// sees the last statement assigned.
			CommonOperations.closeStatement(pstmt);
			pstmt = conn.prepareStatement(DELETE_FILE);
			pstmt.setLong(1, fileId);
			pstmt.executeUpdate();
			CommonOperations.commitConnection(conn);
		} catch (SQLException e) {
			CommonOperations.rollbackConnection(conn);
			throw new BItemException("database.error", new StringBuffer()
					.append("database.error").append("-insertFile-")
					.append(e.getErrorCode()).toString(), e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}
	
	/**
	 * Reads one notification by id within one language.
	 */
	private static final String GET_NOTIFICATION = new StringBuffer()
		.append("select n.id, n.`text`, n.item_id, n.day_id, n.lang_id, n.time_col ")
		.append("from notification n where n.id = ? and n.lang_id = ? ")
		.toString();
	
	/**
	 * @model
	 * 
	 * @throws BItemException
	 */
	public BItemInfo getNotification(long id, long langId) throws BItemException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = dataSource.getConnection();
			pstmt = conn.prepareStatement(GET_NOTIFICATION);
			pstmt.setLong(1, id);
			pstmt.setLong(2, langId);
			ResultSet rs = pstmt.executeQuery();
			BItemInfo result = new BItemInfo();
			if (rs.next()) {
				result.setId(rs.getLong(1));
				result.setText(rs.getString(2));
				// The notification's item_id is returned in the pid field, and time_col goes into
				// time.
				result.setPid(rs.getLong(3));
				result.setDayId(rs.getLong(4));
				result.setLangId(rs.getLong(5));
				result.setTime(rs.getString(6));
			}
			return result;
		} catch (SQLException e) {
			throw new BItemException("database.error", new StringBuffer()
					.append("database.error").append("-insertFile-")
					.append(e.getErrorCode()).toString(), e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}
	
	/**
	 * Lists every row of item_status; the ids include 1 and 2, which the list filters and
	 * moveItemToTrash rely on.
	 */
	private static final String GET_STATUSES = new StringBuffer()
		.append("select ist.id, ist.name from item_status ist")
		.toString();
	
	/**
	 * @model
	 * 
	 * @throws BItemException
	 */
	public List<BItemInfo> getStatuses() throws BItemException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = dataSource.getConnection();
			pstmt = conn.prepareStatement(GET_STATUSES);
			ResultSet rs = pstmt.executeQuery();
			List<BItemInfo> resList = new ArrayList<BItemInfo>();
			while(rs.next()) {
				BItemInfo result = new BItemInfo();
				result.setId(rs.getLong(1));
				result.setName(rs.getString(2));
				resList.add(result);
			}
			return resList;
		} catch (SQLException e) {
			throw new BItemException("database.error", new StringBuffer()
					.append("database.error").append("-insertFile-")
					.append(e.getErrorCode()).toString(), e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}
	
	/**
	 * The WHERE uses both id and lang_id, so name, pid, status and type change for one language
	 * row only.
	 */
	private static final String UPDATE_ITEM = new StringBuffer()
		.append("update item i set i.name = ?, i.pid = ?, i.item_status_id = ?, i.item_type_id = ? ")
		.append("where i.id = ? and i.lang_id = ?")
		.toString();
	
	/**
	 * @model
	 * pid -777 clears the parent
	 * @throws BItemException
	 */
	public void updateItem(long itemId, long pid, long langId, long statusId, String name, long typeId) throws BItemException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = dataSource.getConnection();
			pstmt = conn.prepareStatement(UPDATE_ITEM);
			pstmt.setString(1, name);
			if (pid == -777l) {
				pstmt.setNull(2, Types.INTEGER);	
            } else {
            	// Any other pid, including 0, is stored exactly as given.
            	pstmt.setLong(2,pid);
            }
			// Parameters bind in the order of the SET list and then the WHERE clause, which
			// differs from the method's parameter order.
			pstmt.setLong(3, statusId);
			pstmt.setLong(4, typeId);
			pstmt.setLong(5, itemId);
			pstmt.setLong(6, langId);
			pstmt.executeUpdate();
			CommonOperations.commitConnection(conn);
		} catch (SQLException e) {
			CommonOperations.rollbackConnection(conn);
			throw new BItemException("database.error", new StringBuffer()
					.append("database.error")
					.append("-insertFile-")
					.append(e.getErrorCode()).toString(), e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}
	
	/**
	 * Removes one article by its id, with no language check.
	 */
	private static final String DELETE_ARTICLE = new StringBuffer()
		.append("delete from content_article where id = ?")
		.toString();
		
	/**
	 * @model
	 * 
	 * @param id
	 * @param fileId
	 * 
	 * @throws BItemException
	 */
	public void deleteArticle(long id, long fileId) throws BItemException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = dataSource.getConnection();
			pstmt = conn.prepareStatement(DELETE_ARTICLE);
			pstmt.setLong(1, id);
			pstmt.executeUpdate();
			// Closing the first statement before reuse keeps it from staying open, since finally
			// closes only the current one.
			CommonOperations.closeStatement(pstmt);
			// Deletes whatever file id is passed; the method does not check that the id belongs to
			// the deleted article.
			pstmt = conn.prepareStatement(DELETE_FILE);
			pstmt.setLong(1, fileId);
			pstmt.executeUpdate();
			CommonOperations.commitConnection(conn);
		} catch (SQLException e) {
			CommonOperations.rollbackConnection(conn);
			throw new BItemException("database.error", new StringBuffer()
					.append("database.error").append("-insertFile-")
					.append(e.getErrorCode()).toString(), e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}
	
	/**
	 * Removes the notification row itself; deletePushUp runs this after the article delete.
	 */
	private static final String DELETE_NOTIFICATION = new StringBuffer()
		.append("delete from notification where id = ?")
		.toString();
	
	/**
	 * Removes every article that belongs to one notification.
	 */
	private static final String DELETE_ARTICLE_NOTIFICATION = new StringBuffer()
		.append("delete from content_article where notification_id = ?")
		.toString();
	
	// removes files no longer referenced by any article, keeping those of reports
	private static final String DELETE_ARTICLE_FILES = new StringBuffer()
		.append("delete from file where id not in (select file_id from content_article where file_id is not null) and id <> -111")
		.append(" and id not in (select file_id from report_file)")
		.toString();
	/**
	 * @model
	 * 
	 * @param id
	 * 
	 * @throws BItemException
	 */
	public void deletePushUp(long id) throws BItemException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = dataSource.getConnection();
			// Articles are deleted before their notification, so no content_article row still
			// points at a notification that has been removed. The orphan-file sweep runs last,
			// after both deletes.
			pstmt = conn.prepareStatement(DELETE_ARTICLE_NOTIFICATION);
			pstmt.setLong(1, id);
			pstmt.executeUpdate();
			CommonOperations.closeStatement(pstmt);
			pstmt = conn.prepareStatement(DELETE_NOTIFICATION);
			pstmt.setLong(1, id);
			pstmt.executeUpdate();
			// This sweep is not limited to this notification. It removes every file row that no
			// article and no report references anywhere.
			CommonOperations.closeStatement(pstmt);
			pstmt = conn.prepareStatement(DELETE_ARTICLE_FILES);
			pstmt.executeUpdate();
			CommonOperations.commitConnection(conn);
		} catch (SQLException e) {
			CommonOperations.rollbackConnection(conn);
			throw new BItemException("database.error", new StringBuffer()
					.append("database.error").append("-insertFile-")
					.append(e.getErrorCode()).toString(), e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}
	
	/**
	 * Lists every row of item_type; the ids include 1 and 2, which the positive and negative list
	 * filters use.
	 */
	private static final String GET_ITEM_TYPES = new StringBuffer()
	.append("select id, name from item_type")
	.toString();
	
	/**
	 * @model
	 * Получение типов сатори
	 * 
	 * @throws BItemException
	 */
	public List<BItemInfo> getItemTypes()  throws BItemException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = dataSource.getConnection();
			pstmt = conn.prepareStatement(GET_ITEM_TYPES);
			ResultSet rs = pstmt.executeQuery();
			List<BItemInfo> resultList = new ArrayList<BItemInfo>();
			while (rs.next()) {
				BItemInfo result = new BItemInfo();
				result.setId(rs.getLong(1));
				result.setName(rs.getString(2));
				resultList.add(result);
			}
			return resultList;
		} catch (SQLException e) {
			CommonOperations.rollbackConnection(conn);
			throw new BItemException("create-account.error", new StringBuffer()
					.append("create-account.error").append("-getItemList-")
					.append(e.getErrorCode()).toString(), e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}
	
	/**
	 * Sets the status of one language row only; rows of the same item id in other languages keep
	 * their status.
	 */
	private static final String MOVE_ITEM_TO_TRASH = new StringBuffer()
	.append("update item set item_status_id = 2 ")
	.append("where id = ? and lang_id = ?")
	.toString();
	
	/**
	 * @model
	 * Перемещение в корзину
	 * @throws BItemException
	 */
	public void moveItemToTrash(long itemId, long langId)  throws BItemException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = dataSource.getConnection();
			pstmt = conn.prepareStatement(MOVE_ITEM_TO_TRASH);
			pstmt.setLong(1, itemId);
			pstmt.setLong(2, langId);
			pstmt.executeUpdate();
			// Commits the status change; when the id and language match no row, nothing changes
			// and no error is raised.
			CommonOperations.commitConnection(conn);
		} catch (SQLException e) {
			CommonOperations.rollbackConnection(conn);
			throw new BItemException("database.error", new StringBuffer()
					.append("database.error").append("-insertFile-")
					.append(e.getErrorCode()).toString(), e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}
}
