/*
 * Authenticates a user by login name against the account_usr and account_type tables and returns
 * the account's details as a BLoginInfo. Both login and loginSatori take the same path: borrow a
 * connection from the injected pool, look the login up with a prepared query, compare the supplied
 * password with the Base64-decoded stored one, then copy the row's columns into the result. They
 * differ only in which columns they select and how those columns are mapped. setDataSource must be
 * called before either method, since dataSource starts null. A missing login, a wrong password and
 * any SQL error all surface as BLoginException.
 */
package com.rs.commons.beans.login;

import com.garvirel.utils.db.CommonOperations;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.dbcp.BasicDataSource;
import org.apache.log4j.Logger;

public class BLoginImpl implements IBLogin, com.pelnetra.commons.beans.satori.login.IBLogin {

	private static Logger log = Logger.getLogger(BLoginImpl.class);
	
	public BasicDataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(BasicDataSource dataSource) {
		this.dataSource = dataSource;
	}

	/**
	 * Pool that every call borrows its connection from; it stays null until setDataSource is
	 * called, so an earlier call fails with a NullPointerException that the SQLException handler
	 * does not catch.
	 */
	private BasicDataSource dataSource = null;

	/**
	 * Joins each account to its type row; login reads these twelve columns by position, so
	 * reordering them means renumbering the getters there.
	 */
	private static final String LOGIN_STMT = new StringBuffer().
	append("select u.id, u.login, u.password, u.account_type_id, u.fname, u.lname, u.ip_address, ").
	append("u.phone_identifier, u.sys_date, u.last_login, u.is_blocked, t.name ").
	append("from account_usr u, account_type t where u.account_type_id = t.id and u.login = ?").toString();
	
	private static final String CHANGE_STMT = new StringBuffer().
	append("update t_users set password=? where external_id=?").toString();
	
	/**
	 * Returns the account for the given login when the password matches. password must be non-null
	 * because equals is called on it, and the stored password column must be non-null too.
	 */
	public BLoginInfo login(String login, String password)
			throws BLoginException {
		// Wall-clock milliseconds tag every log line of this call so its lines can be grouped; two
		// calls in the same millisecond share a tag.
		long methodId = Calendar.getInstance().getTimeInMillis();
		String logString = new StringBuffer().append("login called,  ").append("login = ").append(login).
		append("password = ").append("***").
		append(", LOGIN_STMT = ").append(LOGIN_STMT).append(", methodId =").append(methodId).toString();
		log.debug(logString);
		Connection conn = null;
		PreparedStatement pstmt = null;
		log.debug(new StringBuffer().append("encodedPassword = ").append("***").append(", methodId = ").append(methodId).toString());
		try {
			log.debug(new StringBuffer().append("trying to get connection").append(", methodId = ").append(methodId).toString());
			conn = this.dataSource.getConnection();
			log.debug(new StringBuffer().append("Have got connection").append(", methodId = ").append(methodId).toString());
			pstmt = conn.prepareStatement(LOGIN_STMT);
			pstmt.setString(1, login);
			ResultSet rs = pstmt.executeQuery();
			BLoginInfo result = new BLoginInfo();
			// Only the first matching row is read, so if several accounts share a login the rest
			// are ignored.
			if (!rs.next()) {
				log.debug(new StringBuffer().append("No such login").append(", methodId = ").append(methodId).toString());
				throw new BLoginException("login.error", new StringBuffer(
						"login.error").append(".no-such-login-found.message")
						.toString(), "No such login");
			}
			log.debug(new StringBuffer().append("have found account, checking password").append(", methodId = ").append(methodId).toString());
			// The stored column holds the password Base64-encoded, and the decoded text must equal
			// the input exactly and case-sensitively; for example a stored "c2VjcmV0" decodes to
			// "secret" and matches only that input.
			if (!password.equals(new String(Base64.decodeBase64(rs.getString(3).getBytes())))) {
				log.debug(new StringBuffer().append("password is incorrect").append(", methodId = ").append(methodId).toString());
				throw new BLoginException("login.error", new StringBuffer(
						"login.error").append(".wrong-password.message")
						.toString(), "Wrong password");
			}
			log.debug(new StringBuffer().append("password correct").append(", methodId = ").append(methodId).toString());
				result.setId(rs.getLong(1));
				result.setLogin(rs.getString(2));
				// The result carries the still-encoded stored value, not the plain password passed
				// in.
				result.setPassword(rs.getString(3));
				result.setAccountTypeId(rs.getLong(4));    
				result.setFname(rs.getString(5));
				result.setLname(rs.getString(6)); 
				result.setIpAddress(rs.getString(7));              
				result.setPhoneIdentifier(rs.getString(8));               
				// last_login may be null; a null timestamp is kept as null instead of being
				// dereferenced.
				result.setLastLoginDate(rs.getTimestamp(10) == null ? null : new Date(rs.getTimestamp(10).getTime()));           
				result.setIsBlocked(rs.getLong(11));				
				result.setAccountTypeName(rs.getString(12));
			log.debug(new StringBuffer().append("returning result").append(", methodId = ").append(methodId).toString());
			return result;
		} catch (SQLException e) {
			log.error(new StringBuffer().append("Could not login").append(", methodId = ").append(methodId).toString(), e);
			CommonOperations.rollbackConnection(conn);
			throw new BLoginException("create-account.error", new StringBuffer(
					"create-account.error").append("-createAccount-").append(
					e.getErrorCode()).toString(), e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}
	
	/**
	 * Ten columns that loginSatori reads by position; compared with LOGIN_STMT it selects
	 * unique_identifier instead of first and last name.
	 */
	private static final String LOGIN_STMT_SATORI = new StringBuffer().
	append("select u.id, u.login, u.password, u.account_type_id, u.ip_address, ").
	append("u.unique_identifier, u.sys_date, u.last_login, u.is_blocked, t.name ").
	append("from account_usr u, account_type t where u.account_type_id = t.id and u.login = ?").toString();
	
	/**
	 * Same lookup and Base64 password check as login, but it maps LOGIN_STMT_SATORI's columns:
	 * unique_identifier goes through setPhoneIdentifier, sys_date is set, and no first or last
	 * name is set.
	 */
	public BLoginInfo loginSatori(String login, String password)
	throws BLoginException {
long methodId = Calendar.getInstance().getTimeInMillis();
String logString = new StringBuffer().append("login called,  ").append("login = ").append(login).
append("password = ").append("***").
append(", LOGIN_STMT = ").append(LOGIN_STMT_SATORI).append(", methodId =").append(methodId).toString();
log.debug(logString);
Connection conn = null;
PreparedStatement pstmt = null;
log.debug(new StringBuffer().append("encodedPassword = ").append("***").append(", methodId = ").append(methodId).toString());
try {
	log.debug(new StringBuffer().append("trying to get connection").append(", methodId = ").append(methodId).toString());
	conn = this.dataSource.getConnection();
	log.debug(new StringBuffer().append("Have got connection").append(", methodId = ").append(methodId).toString());
	pstmt = conn.prepareStatement(LOGIN_STMT_SATORI);
	pstmt.setString(1, login);
	ResultSet rs = pstmt.executeQuery();
	BLoginInfo result = new BLoginInfo();
	if (!rs.next()) {
		log.debug(new StringBuffer().append("No such login").append(", methodId = ").append(methodId).toString());
		throw new BLoginException("login.error", new StringBuffer(
				"login.error").append(".no-such-login-found.message")
				.toString(), "No such login");
	}
	log.debug(new StringBuffer().append("have found account, checking password").append(", methodId = ").append(methodId).toString());
	if (!password.equals(new String(Base64.decodeBase64(rs.getString(3).getBytes())))) {
		log.debug(new StringBuffer().append("password is incorrect").append(", methodId = ").append(methodId).toString());
		throw new BLoginException("login.error", new StringBuffer(
				"login.error").append(".wrong-password.message")
				.toString(), "Wrong password");
	}
	log.debug(new StringBuffer().append("password correct").append(", methodId = ").append(methodId).toString());
		result.setId(rs.getLong(1));
		result.setLogin(rs.getString(2));
		result.setPassword(rs.getString(3));
		result.setAccountTypeId(rs.getLong(4));    
		result.setIpAddress(rs.getString(5));              
		result.setPhoneIdentifier(rs.getString(6));               
		// sys_date is read without a null check, so a null value raises a NullPointerException
		// that escapes the SQLException handler.
		result.setSysDate(new Date(rs.getTimestamp(7).getTime()));
		result.setLastLoginDate(rs.getTimestamp(8) == null ? null : new Date(rs.getTimestamp(8).getTime()));           
		result.setIsBlocked(rs.getLong(9));				
		result.setAccountTypeName(rs.getString(10));
	log.debug(new StringBuffer().append("returning result").append(", methodId = ").append(methodId).toString());
	return result;
} catch (SQLException e) {
	log.error(new StringBuffer().append("Could not login").append(", methodId = ").append(methodId).toString(), e);
	CommonOperations.rollbackConnection(conn);
	throw new BLoginException("create-account.error", new StringBuffer(
			"create-account.error").append("-createAccount-").append(
			e.getErrorCode()).toString(), e.getMessage());
} finally {
	CommonOperations.closeStatement(pstmt);
	CommonOperations.closeConnection(conn);
}
}

}
