/*
 * Reads and writes administration dictionaries over JDBC: user accounts joined with their account
 * type, the language table, and a fixed set of (id, name) lookup tables. Each public method
 * borrows a connection from the injected BasicDataSource, runs one prepared statement, and hands
 * the statement and connection to CommonOperations in a finally block. setDataSource must
 * therefore be called before any other method, since dataSource starts as null. Writes call
 * CommonOperations.commitConnection after the update, and any SQLException leads to
 * rollbackConnection and is rethrown as a BDictException carrying the driver error code. Passwords
 * pass through Base64: changePassword encodes before storing, and the single-type user lookup
 * decodes after reading.
 */
package com.pelnetra.commons.beans.satori.dict;

import com.pelnetra.commons.beans.satori.login.BLoginInfo;
import com.garvirel.utils.db.CommonOperations;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.dbcp.BasicDataSource;
import org.apache.log4j.Logger;

@SuppressWarnings("unused")
public class BDictImpl implements IBDict {

	private static Logger log = Logger.getLogger(BDictImpl.class);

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
	 * Selects ten columns in a fixed order that getUsers reads by position: 1 id, 2 login, 3
	 * password, 4 account type id, 5 ip address, 6 unique identifier, 7 sys_date, 8 last_login, 9
	 * is_blocked, 10 type name. Reordering the appended fragments shifts every index below. The
	 * implicit join keeps only users whose account_type_id matches a row in account_type.
	 */
	private static final String GET_USERS = new StringBuffer().append(
			"select u.id, ").append("u.login, ").append("u.password, ")
			.append("u.account_type_id, ")
			.append("u.ip_address, ")
			.append("u.unique_identifier, ").append("u.sys_date, ")
			.append("u.last_login, ").append("u.is_blocked, ")
			.append("t.name ").append("from account_usr u, ")
			.append("account_type t ").append(
					"where u.account_type_id = t.id ").toString();

	/**
	 * Returns every joined user as a BDictInfo whose id is the user id and whose BLoginInfo holds
	 * the row's fields. An empty table gives an empty list, not null. The password is passed on
	 * exactly as stored, without the Base64 decoding done in getUsers(long).
	 */
	@Override
	public List<BDictInfo> getUsers() throws BDictException {
		Connection conn = null;
		PreparedStatement pstmt = null;

		try {
			conn = dataSource.getConnection();
			pstmt = conn.prepareStatement(GET_USERS);

			ResultSet rs = pstmt.executeQuery();

			List<BDictInfo> resultList = new ArrayList<BDictInfo>();
			while (rs.next()) {
				BDictInfo result = new BDictInfo();
				BLoginInfo loginInfo = new BLoginInfo();

				result.setId(rs.getLong(1));

				loginInfo.setLogin(rs.getString(2));
				loginInfo.setPassword(rs.getString(3));
				loginInfo.setAccountTypeId(rs.getLong(4));
				loginInfo.setIpAddress(rs.getString(5));
				loginInfo.setUniqueIdentifier(rs.getString(6));
				// sys_date must be non-null here: getTimestamp returns null for SQL NULL, and
				// calling getTime on it would throw NullPointerException, which is not caught as
				// an SQLException.
				loginInfo.setSysDate(new Date(rs.getTimestamp(7).getTime()));
				loginInfo.setIsBlocked(rs.getLong(9));
				loginInfo.setAccountTypeName(rs.getString(10));

				result.setLoginInfo(loginInfo);
				resultList.add(result);
			}

			return resultList;
		} catch (SQLException e) {
			CommonOperations.rollbackConnection(conn);
			// The error key and the -getItemList- tag are the same across these methods, so only
			// the appended vendor error code distinguishes one failure from another.
			throw new BDictException("create-account.error",
					new StringBuffer().append("create-account.error")
							.append("-getItemList-").append(e.getErrorCode())
							.toString(), e.getMessage());
		} finally {
			// Closing in finally returns the pooled connection whether the method returned or
			// threw. The statement is closed first because it belongs to the connection.
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}

	/**
	 * Same column list and positions as GET_USERS, narrowed to one account type bound at the
	 * single ? parameter.
	 */
	private static final String GET_USER_BY_TYPE = new StringBuffer().append(
			"select u.id, ").append("u.login, ").append("u.password, ")
			.append("u.account_type_id, ")
			.append("u.ip_address, ")
			.append("u.unique_identifier, ").append("u.sys_date, ")
			.append("u.last_login, ").append("u.is_blocked, ")
			.append("t.name ").append("from account_usr u, ")
			.append("account_type t ")
			.append("where u.account_type_id = t.id and u.account_type_id = ?")
			.toString();

	/**
	 * Looks up users of the given account type but maps only the first row returned. With no match
	 * the result is an empty BDictInfo with no BLoginInfo set, never null. Which row comes first
	 * when several users share the type is left to the database, since the query has no ORDER BY.
	 */
	@Override
	public BDictInfo getUsers(long userType) throws BDictException {
		Connection conn = null;
		PreparedStatement pstmt = null;

		try {
			conn = dataSource.getConnection();
			pstmt = conn.prepareStatement(GET_USER_BY_TYPE);

			pstmt.setLong(1, userType);

			ResultSet rs = pstmt.executeQuery();
			BDictInfo result = new BDictInfo();

			if (rs.next()) {

				byte[] decodedBytes = Base64.decodeBase64("c21hbmFnZXI=".getBytes());
				System.out.println("decodedBytes " + new String(decodedBytes));

				BLoginInfo loginInfo = new BLoginInfo();

				result.setId(rs.getLong(1));

				loginInfo.setId(rs.getLong(1));
				loginInfo.setLogin(rs.getString(2));
				// The stored password is Base64 text as written by changePassword; decoding turns
				// it back into the plain string, using the platform default charset for both
				// getBytes and new String. A NULL password column would throw NullPointerException
				// here.
				loginInfo.setPassword(new String(Base64.decodeBase64(rs
						.getString(3).getBytes())));
				loginInfo.setAccountTypeId(rs.getLong(4));
				loginInfo.setIpAddress(rs.getString(5));
				loginInfo.setUniqueIdentifier(rs.getString(6));
				loginInfo.setSysDate(new Date(rs.getTimestamp(7).getTime()));
				// last_login may be NULL, and then the login info's last login date stays null
				// instead of failing on getTime.
				loginInfo.setLastLoginDate(rs.getTimestamp(8) == null ? null : new Date(rs.getTimestamp(8).getTime()));
				loginInfo.setIsBlocked(rs.getLong(9));
				loginInfo.setAccountTypeName(rs.getString(10));

				result.setLoginInfo(loginInfo);

			}

			return result;
		} catch (SQLException e) {
			CommonOperations.rollbackConnection(conn);
			throw new BDictException("create-account.error",
					new StringBuffer().append("create-account.error")
							.append("-getItemList-").append(e.getErrorCode())
							.toString(), e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}

	/**
	 * Rewrites login and password together for one account id, so a caller changing only the
	 * password must still pass the current login.
	 */
	private static final String CHANGE_PSWD_LOGIN = new StringBuffer().append(
			"update account_usr set login = ?, password = ? ").append(
			"where id = ?").toString();

	/**
	 * Stores the Base64 encoding of password, for example "abc" becomes "YWJj", so that
	 * getUsers(long) can decode it back. A null password throws NullPointerException inside the
	 * try, which is not caught and skips the rollback. An id that matches no account updates zero
	 * rows and is not reported.
	 */
	@Override
	public void changePassword(String login, String password, long userId)
			throws BDictException {

		Connection conn = null;
		PreparedStatement pstmt = null;

		try {
			conn = dataSource.getConnection();
			pstmt = conn.prepareStatement(CHANGE_PSWD_LOGIN);

			pstmt.setString(1, login);
			pstmt.setString(2,new String(Base64.encodeBase64(password.getBytes())));
			pstmt.setLong(3, userId);
			
			pstmt.executeUpdate();
			
			CommonOperations.commitConnection(conn);
			
		} catch (SQLException e) {
			CommonOperations.rollbackConnection(conn);
			throw new BDictException("create-account.error",
					new StringBuffer().append("create-account.error")
							.append("-getItemList-").append(e.getErrorCode())
							.toString(), e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}

	}

	private static final String ADD_LANG = new StringBuffer().append(
			"insert into language (name, code) values (?, ?)").toString();
	
	/**
	 * Inserts one language row with the id left to the database. Any constraint failure the
	 * database raises comes back as BDictException after rollbackConnection.
	 */
	@Override
	public void addLang(String langName, String code) throws BDictException {

		Connection conn = null;
		PreparedStatement pstmt = null;

		try {
			conn = dataSource.getConnection();
			pstmt = conn.prepareStatement(ADD_LANG);

			pstmt.setString(1, langName);
			pstmt.setString(2, code);
			
			pstmt.executeUpdate();
			
			CommonOperations.commitConnection(conn);
			
		} catch (SQLException e) {
			CommonOperations.rollbackConnection(conn);
			throw new BDictException("create-account.error",
					new StringBuffer().append("create-account.error")
							.append("-getItemList-").append(e.getErrorCode())
							.toString(), e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
		
	}
	
	private static final String EDIT_LANG = new StringBuffer().append(
			"update language set name = ?, code = ? where id = ?")
			.toString();
	
	/**
	 * Replaces name and code of the language with this id; an unknown id changes no rows and
	 * raises nothing.
	 */
	@Override
	public void editLang(long id, String langName, String code) throws BDictException {

		Connection conn = null;
		PreparedStatement pstmt = null;

		try {
			conn = dataSource.getConnection();
			pstmt = conn.prepareStatement(EDIT_LANG);

			pstmt.setString(1, langName);
			pstmt.setString(2, code);
			pstmt.setLong(3, id);
			
			pstmt.executeUpdate();
			
			CommonOperations.commitConnection(conn);
			
		} catch (SQLException e) {
			CommonOperations.rollbackConnection(conn);
			throw new BDictException("create-account.error",
					new StringBuffer().append("create-account.error")
							.append("-getItemList-").append(e.getErrorCode())
							.toString(), e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
		
	}

	/** The (id, name) dictionary tables that dictItem may name */
	private static final List<String> DICT_TABLES = Arrays.asList("item_status", "item_type", "account_type", "days");

	/**
	 * Table names cannot be bound as ? parameters, so dictItem is spliced into the SQL text. Only
	 * the exact, case-sensitive names in DICT_TABLES pass. Anything else, including null, throws
	 * BDictException before any connection is borrowed.
	 */
	private String getDictTable(String dictItem) throws BDictException {
		if (!DICT_TABLES.contains(dictItem)) {
			throw new BDictException("dict.error", new StringBuffer().append("dict.error")
					.append(".no-such-dictionary.message").toString(), "No such dictionary: " + dictItem);
		}
		return dictItem;
	}

	/**
	 * Runs the dictionary writes. values are bound in order with setObject, so the varargs order
	 * must match the ? order in stmt. For example, editDictItem passes name then id for "set name
	 * = ? where id = ?". The long ids arrive here boxed as Long.
	 */
	private void updateDictItem(String stmt, Object... values) throws BDictException {

		Connection conn = null;
		PreparedStatement pstmt = null;

		try {
			conn = dataSource.getConnection();
			pstmt = conn.prepareStatement(stmt);

			for (int i = 0; i < values.length; i++) {
				pstmt.setObject(i + 1, values[i]);
			}

			pstmt.executeUpdate();

			CommonOperations.commitConnection(conn);

		} catch (SQLException e) {
			CommonOperations.rollbackConnection(conn);
			throw new BDictException("create-account.error",
					new StringBuffer().append("create-account.error")
							.append("-updateDictItem-").append(e.getErrorCode())
							.toString(), e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}

	/**
	 * Builds, for example, "insert into item_type (id, name) values (?, ?)". Unlike addLang, the
	 * caller supplies the id.
	 */
	@Override
	public void addDictItem(long id, String name, String dictItem) throws BDictException {
		updateDictItem(new StringBuffer().append("insert into ").append(getDictTable(dictItem))
				.append(" (id, name) values (?, ?)").toString(), id, name);
	}

	@Override
	public void deleteDictItem(long id, String dictItem) throws BDictException {
		// Builds "delete from <table> where id = ?"; an id that does not exist deletes nothing and
		// raises no error.
		updateDictItem(new StringBuffer().append("delete from ").append(getDictTable(dictItem))
				.append(" where id = ?").toString(), id);
	}

	@Override
	public void editDictItem(long id, String name, String dictItem) throws BDictException {
		updateDictItem(new StringBuffer().append("update ").append(getDictTable(dictItem))
				.append(" set name = ? where id = ?").toString(), name, id);
	}

	private static final String GET_LANG = new StringBuffer().append(
	"select id, name, code from language where id = ?").toString();
	
	/**
	 * Returns the language with this id, or an empty BDictInfo if none exists; only id, name and
	 * code are filled.
	 */
	@Override
	public BDictInfo getLangDict(long id) throws BDictException {
		
		Connection conn = null;
		PreparedStatement pstmt = null;

		try {
			conn = dataSource.getConnection();
			pstmt = conn.prepareStatement(GET_LANG);

			pstmt.setLong(1, id);
			
			ResultSet rs = pstmt.executeQuery();
			BDictInfo result = new BDictInfo();

			if (rs.next()) {

				result.setId(rs.getLong(1));
				result.setName(rs.getString(2));
				result.setCode(rs.getString(3));

			}

			return result;
			
		} catch (SQLException e) {
			CommonOperations.rollbackConnection(conn);
			throw new BDictException("create-account.error",
					new StringBuffer().append("create-account.error")
							.append("-getItemList-").append(e.getErrorCode())
							.toString(), e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
		
	}
	
	private static final String DELETE_LANG = new StringBuffer().append(
	"delete from language where id = ?").toString();
	
	@Override
	public void deleteLang(long id) throws BDictException {
		Connection conn = null;
		PreparedStatement pstmt = null;

		try {
			conn = dataSource.getConnection();
			pstmt = conn.prepareStatement(DELETE_LANG);

			pstmt.setLong(1, id);
			
			pstmt.executeUpdate();
			
			CommonOperations.commitConnection(conn);
			
		} catch (SQLException e) {
			CommonOperations.rollbackConnection(conn);
			throw new BDictException("create-account.error",
					new StringBuffer().append("create-account.error")
							.append("-getItemList-").append(e.getErrorCode())
							.toString(), e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}
	
}
