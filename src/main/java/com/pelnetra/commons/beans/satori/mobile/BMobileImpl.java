/*
 * Serves a mobile client from the same database: it creates accounts, lists items per language,
 * records which items a user takes, and builds each item's day-by-day notification schedule with
 * the articles attached to each notification. Data flows down a chain: getItems calls
 * getNotifications for each item found, which calls getDayNotificationList for each day that has
 * notifications, which calls getNotificationArticlesList for each notification. Each level borrows
 * its own connection from the injected BasicDataSource and keeps it open while the next level
 * runs, so one getItems call holds up to four pooled connections at once. SQL failures become
 * BMobileException carrying the driver error code.
 */
package com.pelnetra.commons.beans.satori.mobile;

import com.garvirel.utils.db.CommonOperations;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.dbcp.BasicDataSource;
import org.apache.log4j.Logger;

@SuppressWarnings("unused")
public class BMobileImpl implements IBMobile {

	private static Logger log = Logger.getLogger(BMobileImpl.class);

	/** Data source */
	private BasicDataSource dataSource = null;

	/**
	 * 
	 * @return Returns Data source
	 */
	public BasicDataSource getDataSource() {
		return dataSource;
	}

	/**
	 * Sets Data source
	 * 
	 * @param dataSource Data source
	 */
	public void setDataSource(BasicDataSource dataSource) {
		this.dataSource = dataSource;
	}

	/**
	 * Login, password and unique_identifier all come from one value generated in getNewUserId; the
	 * id is assigned by the database and read back as a generated key.
	 */
	private static final String INSERT_ACCOUNT_USR_STMT = new StringBuffer()
			.append(
					"insert into account_usr(login, password, account_type_id, unique_identifier) ")
			.append("values(?, ?, ?, ?) ").toString();

	private static final String GET_MAX_USER_ID_STMT = "select max(id) from account_usr";

	/**
	 * Creates an account of the given type. If the clock reads 1234567890123 ms, login and unique
	 * identifier are "1234567890123" and the password is that text Base64-encoded, the same
	 * encoding BDictImpl decodes. The returned item carries the new id and the unique identifier.
	 */
	@Override
	public BMobileItem getNewUserId(long userType) throws BMobileException {
		BMobileItem userItem = new BMobileItem();
		// methodId is both the value stored in the new account and a tag that ties together the
		// debug lines of one call.
		long methodId = Calendar.getInstance().getTimeInMillis();
		String logString = new StringBuffer()
				.append(
						"Insert new record to account_usr table function called. No parameters required.")
				.toString();

		log.debug(logString);

		Connection conn = null;
		PreparedStatement pstmt = null;

		String uniqValue = Long.toString(methodId);

		try {
			log.debug(new StringBuffer().append("trying to get connection")
					.append(", methodId = ").append(methodId).toString());

			conn = dataSource.getConnection();

			log.debug(new StringBuffer().append("Have got connection").append(
					", methodId = ").append(methodId).toString());

			// RETURN_GENERATED_KEYS is needed so that getGeneratedKeys below yields the id of the
			// inserted row.
			pstmt = conn.prepareStatement(INSERT_ACCOUNT_USR_STMT, Statement.RETURN_GENERATED_KEYS);
			pstmt.setString(1, uniqValue);

			byte[] encodedPassword = Base64.encodeBase64(uniqValue.getBytes());
			pstmt.setString(2, new String(encodedPassword));

			pstmt.setLong(3, userType);
			pstmt.setString(4, uniqValue);

			log.debug(new StringBuffer().append("trying to execute query")
					.append(", methodId = ").append(methodId).toString());

			pstmt.executeUpdate();

			log.debug(new StringBuffer().append("quesry executed successfully")
					.append(", methodId = ").append(methodId).toString());
			CommonOperations.commitConnection(conn);

			// The keys are read after commitConnection from the statement, which stays open until
			// the finally block. If no key row comes back, the returned item has neither id nor
			// identifier set.
			ResultSet rs = pstmt.getGeneratedKeys();
			if (rs.next()) {

				userItem.setId(rs.getLong(1));
				userItem.setUnique_identifier(uniqValue);

			}
			return userItem;

		} catch (SQLException e) {
			log.error(new StringBuffer().append("Could not insertFile").append(
					", methodId = ").append(methodId).toString(), e);
			CommonOperations.rollbackConnection(conn);
			throw new BMobileException(
					"application.internal-subd-error",
					new StringBuffer().append(
							"application.internal-subd-error").append(
							"-insertNewUserRecord-").append(e.getErrorCode())
							.toString(), e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}

	/**
	 * Two bounded selects joined by UNION. Each half returns up to five items with status 1, of
	 * type 1 and of type 2 respectively, in the language whose code is bound to its ?, so at most
	 * ten rows come back. Without ORDER BY, which five each half returns is left to the database.
	 * Column positions 1 to 10 match the reads in getItemList.
	 */
	private static final String GET_ITEM_LIST = new StringBuffer().append(
			"(select i.id, ").append("i.lang_id, ").append("i.name item_name, ")
			.append("i.pid, ").append("i.item_status_id, ").append(
					"ist.name status_name, ")
			.append("i.item_type_id, ").append("it.name type_name, ").append(
					"l.name lang_name, ").append("l.code lang_code ").append(
					"from item i, ").append("item_status ist, ").append(
					"item_type it, ").append("language l ").append(
					"where ist.id = i.item_status_id ").append(
					"and l.id = i.lang_id ").append("and it.id = i.item_type_id ")
					.append("and i.item_status_id = 1 ").append(
							"and i.item_type_id = 1 ")
					.append("and l.code = ? ").append("limit 5) ").append(
							"union (").append("select i.id, ").append(
							"i.lang_id, ").append("i.name item_name, ").append(
							"i.pid, ").append("i.item_status_id, ").append(
							"ist.name status_name, ").append("i.item_type_id, ")
					.append("it.name type_name, ").append("l.name lang_name, ")
					.append("l.code lang_code ").append("from item i, ").append(
							"item_status ist, ").append("item_type it, ")
					.append("language l ").append(
							"where ist.id = i.item_status_id and it.id = i.item_type_id ")
					.append("and l.id = i.lang_id ").append(
							"and i.item_status_id = 1 and i.item_type_id = 2 ")
					.append("and l.code = ? limit 5)").toString();

	/**
	 * Both placeholders receive langId, which is compared with language.code; the result is an
	 * empty list when no item matches.
	 */
	@Override
	public List<BMobileItem> getItemList(long userId, String langId)
			throws BMobileException {

		Connection conn = null;
		PreparedStatement pstmt = null;

		try {
			conn = dataSource.getConnection();
			pstmt = conn.prepareStatement(GET_ITEM_LIST);

			pstmt.setString(1, langId);
			pstmt.setString(2, langId);

			ResultSet rs = pstmt.executeQuery();

			List<BMobileItem> resultList = new ArrayList<BMobileItem>();
			while (rs.next()) {
				BMobileItem result = new BMobileItem();

				result.setId(rs.getLong(1));
				result.setLangId(rs.getLong(2));
				result.setItemName(rs.getString(3));
				result.setPid(rs.getLong(4));
				result.setItemStatusId(rs.getLong(5));
				result.setItemStatusName(rs.getString(6));
				result.setItemTypeId(rs.getLong(7));
				result.setItemTypeName(rs.getString(8));
				result.setLangName(rs.getString(9));
				result.setLangCode(rs.getString(10));

				resultList.add(result);
			}

			return resultList;
		} catch (SQLException e) {
			CommonOperations.rollbackConnection(conn);
			throw new BMobileException("create-account.error",
					new StringBuffer().append("create-account.error").append(
							"-getItemList-").append(e.getErrorCode())
							.toString(), e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}

	}

	/**
	 * Fetches one item by id in one language code; an item with no row in that language yields no
	 * row.
	 */
	private static final String GET_ITEMS = new StringBuffer().append(
			"select i.id, ").append("i.lang_id, ").append("i.name item_name, ")
			.append("i.pid, ").append("i.item_status_id, ").append(
					"ist.name status_name, ").append("i.item_type_id, ")
			.append("it.name type_name, ").append("l.name lang_name, ").append(
					"l.code lang_code ").append("from item i, ").append(
					"item_status ist, ").append("item_type it, ").append(
					"language l ").append("where ist.id = i.item_status_id ")
			.append("and l.id = i.lang_id and it.id = i.item_type_id ").append(
					"and i.id = ? and l.code = ? ").toString();

	private static final String ADD_USER_ITEM = new StringBuffer().append(
			"insert into user_item(user_id, item_id) values(?, ?)").toString();

	/**
	 * itemIdList is a comma-separated list of ids; for example, "4,9" runs the lookup twice. For
	 * each id found in langCode, the method records a user_item row for userId and attaches that
	 * item's notification schedule; ids not found are skipped. A blank or non-numeric entry, or a
	 * space as in "4, 9", makes Long.parseLong throw NumberFormatException, which is not caught
	 * and leaves without commit or rollback. A null list throws before any connection is taken.
	 */
	@Override
	public List<BMobileItem> getItems(long userId, String langCode,
			String itemIdList) throws BMobileException {

		Connection conn = null;
		PreparedStatement pstmt = null;
		PreparedStatement pstmt2 = null;

		String[] itemId = itemIdList.split(",");
		try {
			conn = dataSource.getConnection();

			List<BMobileItem> resultList = new ArrayList<BMobileItem>();

			for (int i = 0; i < itemId.length; i++) {

				long id = Long.parseLong(itemId[i]);
				// The previous iteration's statement is closed before a new one is prepared, so
				// only one lookup statement is open at a time. On the first pass pstmt is still
				// null.
				CommonOperations.closeStatement(pstmt);
				pstmt = conn.prepareStatement(GET_ITEMS);
				pstmt.setLong(1, id);
				pstmt.setString(2, langCode);

				ResultSet rs = pstmt.executeQuery();

				if (rs.next()) {
					BMobileItem result = new BMobileItem();

					result.setId(rs.getLong(1));
					result.setLangId(rs.getLong(2));
					result.setItemName(rs.getString(3));
					result.setPid(rs.getLong(4));
					result.setItemStatusId(rs.getLong(5));
					result.setItemStatusName(rs.getString(6));
					result.setItemTypeId(rs.getLong(7));
					result.setItemTypeName(rs.getString(8));
					result.setLangName(rs.getString(9));
					result.setLangCode(rs.getString(10));

					CommonOperations.closeStatement(pstmt2);
					// The inserts share conn. commitConnection is called once after the loop, and
					// rollbackConnection is called on SQLException.
					pstmt2 = conn.prepareStatement(ADD_USER_ITEM);
					pstmt2.setLong(1, userId);
					pstmt2.setLong(2, rs.getLong(1));

					pstmt2.executeUpdate();

					// getNotifications borrows a separate pooled connection while conn and rs stay
					// open.
					result.setDayContent(getNotifications(rs.getLong(1),
							langCode));
					resultList.add(result);

				}

			}

			CommonOperations.commitConnection(conn);

			return resultList;
		} catch (SQLException e) {
			CommonOperations.rollbackConnection(conn);
			throw new BMobileException("create-account.error",
					new StringBuffer().append("create-account.error").append(
							"-getItemList-").append(e.getErrorCode())
							.toString(), e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeStatement(pstmt2);
			CommonOperations.closeConnection(conn);
		}

	}

	/**
	 * Returns one row per (day_id, lang_id) pair among the item's notifications in the given
	 * language code, with the day number and its name from days.
	 */
	private static final String GET_NOTIFICATIONS = new StringBuffer().append(
	"select n.day_id, d.name, n.lang_id ")
			.append("from notification n, days d, language l ").append(
					"where n.day_id = d.id and n.lang_id = l.id ").append("and n.item_id = ? ")
			.append("and l.code = ? group by n.day_id, n.lang_id").toString();

	/**
	 * The returned list always holds 21 entries, one per day number 1 to 21. Each starts as a
	 * placeholder named "Day n" with no notifications and is replaced when the query finds that
	 * day. For example, rows for day_id 3 and 10 replace positions 2 and 9, leaving 19
	 * placeholders. A day_id below 1 or above 21 makes List.set throw IndexOutOfBoundsException,
	 * which is not caught.
	 */
	@Override
	public List<BDayItem> getNotifications(long idItem, String langCode)
			throws BMobileException {

		Connection conn = null;
		PreparedStatement pstmt = null;

		List<BDayItem> notificationItemList = new ArrayList<BDayItem>();
		// Only the length of days is used; it fixes the schedule at 21 slots.
		long days[] = new long[21];
		days[0] = 1;
		days[1] = 2;
		days[2] = 3;
		days[3] = 4;
		days[4] = 5;
		days[5] = 6;
		days[6] = 7;
		days[7] = 8;
		days[8] = 9;
		days[9] = 10;
		days[10] = 11;
		days[11] = 12;
		days[12] = 13;
		days[13] = 14;
		days[14] = 15;
		days[15] = 16;
		days[16] = 17;
		days[17] = 18;
		days[18] = 19;
		days[19] = 20;
		days[20] = 21;
		// one placeholder entry per day, replaced below by days that have notifications
		for (long i = 0; i < days.length; i++) {

			BDayItem notificationItem = new BDayItem();
			long day = i + 1;
			notificationItem.setDayNumber(day);
			notificationItem.setDayName("Day " + day);

			notificationItemList.add(notificationItem);

		}
		try {
			conn = dataSource.getConnection();
			 pstmt = conn.prepareStatement(GET_NOTIFICATIONS);
			 
			 	pstmt.setLong(1, idItem);
			 	pstmt.setString(2, langCode);
			
			 	ResultSet rs = pstmt.executeQuery();

				while (rs.next()) {
					
					BDayItem notItem = new BDayItem();
					notItem.setDayNumber(rs.getLong(1));
					notItem.setDayName(rs.getString(2));
					notItem.setNotifications(getDayNotificationList(idItem, rs.getLong(1), langCode));

					// Day numbers are 1-based and list positions 0-based. If two rows share a
					// day_id, for example under two language ids with the same code, the later row
					// replaces the earlier one.
					int index = rs.getInt(1) - 1;
					notificationItemList.set(index, notItem);
				}
			
			return notificationItemList;
			
		} catch (SQLException e) {
			throw new BMobileException("database.error", new StringBuffer()
					.append("database.error").append("-insertFile-").append(
							e.getErrorCode()).toString(), e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}

	}

	/**
	 * Lists the notifications of one item on one day in one language code. The method reads only
	 * positions 1, 2, 7 and 8 of the selected columns.
	 */
	private static final String GET_DAY_NOTIFICATION_LIST = new StringBuffer().append(
	"select n.id, n.`text`, n.item_id, n.day_id, n.lang_id, ").append("n.insert_date, l.name, n.time_col ").append("from notification n, language l ").append(
	"where n.lang_id = l.id and n.day_id = ? and n.item_id = ? and l.code = ? ").toString();

	/**
	 * Each notification's articles come from getNotificationArticlesList, which borrows another
	 * connection per notification while this one stays open. time_col is passed on as text via
	 * getString. With no rows the result is an empty list.
	 */
	@Override
	public List<BPushItem> getDayNotificationList(long itemId, long dayId, String langCode) throws BMobileException {

		Connection conn = null;
		PreparedStatement pstmt = null;

		try {
			conn = dataSource.getConnection();
			pstmt = conn.prepareStatement(GET_DAY_NOTIFICATION_LIST);

			pstmt.setLong(1, dayId);
			pstmt.setLong(2, itemId);
			pstmt.setString(3,langCode);

			ResultSet rs = pstmt.executeQuery();

			List<BPushItem> itemInfoList = new ArrayList<BPushItem>();

			while (rs.next()) {
				BPushItem pushUpInfo = new BPushItem();
				
				pushUpInfo.setId(rs.getLong(1));
				pushUpInfo.setText(rs.getString(2));
				pushUpInfo.setLang(rs.getString(7));
				pushUpInfo.setTime(rs.getString(8));
				pushUpInfo.setContent(getNotificationArticlesList(rs.getLong(1)));

				itemInfoList.add(pushUpInfo);
				
			}
			
			return itemInfoList;
			
		} catch (SQLException e) {
			throw new BMobileException("database.error", new StringBuffer()
					.append("database.error").append("-insertFile-").append(
							e.getErrorCode()).toString(), e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
		
	}
	
	/**
	 * Articles are matched to a notification by id only; the language code is returned with each
	 * article but not used as a filter.
	 */
	private static final String GET_NOTIFICATION_ARTICLES_LIST = new StringBuffer().append(
	"select ca.id, ca.`text`, ca.file_id, l.code, ca.insert_date ").append("from content_article ca, language l ").append("where ca.lang_id = l.id and ca.notification_id = ?").toString();

	/**
	 * Returns the articles of one notification, or an empty list if there are none. A NULL file_id
	 * comes back as 0, as getLong returns for SQL NULL.
	 */
	@Override
	public List<BArticleItem> getNotificationArticlesList(long notificationId) throws BMobileException {
		Connection conn = null;
		PreparedStatement pstmt = null;

		try {
			conn = dataSource.getConnection();
			pstmt = conn.prepareStatement(GET_NOTIFICATION_ARTICLES_LIST);

			pstmt.setLong(1, notificationId);

			ResultSet rs = pstmt.executeQuery();

			List<BArticleItem> articleInfoList = new ArrayList<BArticleItem>();

			while (rs.next()) {
				BArticleItem articleItem = new BArticleItem();
				
				articleItem.setId(rs.getLong(1));
				articleItem.setText(rs.getString(2));
				articleItem.setFileId(rs.getLong(3));
				articleItem.setLang(rs.getString(4));

				articleInfoList.add(articleItem);
			}
			
			return articleInfoList;
			
		} catch (SQLException e) {
			throw new BMobileException("database.error", new StringBuffer()
					.append("database.error").append("-insertFile-").append(
							e.getErrorCode()).toString(), e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}

}
