/*
 * Inserts rows into the account_usr and report tables through JDBC, using a BasicDataSource that
 * must be injected before either method runs. Both methods follow the same steps: take a
 * connection, run a prepared insert that asks for generated keys, commit through CommonOperations,
 * then read back the new id. On SQLException they roll back, log and rethrow as BUserException
 * carrying the SQL error code. The finally block closes the statement and connection on every
 * path.
 */
package com.rs.commons.vio.user;

import com.garvirel.utils.db.CommonOperations;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.dbcp.BasicDataSource;
import org.apache.log4j.Logger;

public class BUserImpl
  implements IBUser
{
  private static Logger log = Logger.getLogger(BUserImpl.class);
  /**
   * Must be set before either method runs; with a null data source, getConnection fails with
   * NullPointerException, which is not caught as SQLException and so skips the rollback.
   */
  private BasicDataSource dataSource = null;

  public BasicDataSource getDataSource() {
    return this.dataSource;
  }

  public void setDataSource(BasicDataSource dataSource) {
    this.dataSource = dataSource;
  }

  private static final String INSERT_ACCOUNT_USR_STMT = 
    new StringBuffer()
    .append("insert into account_usr(login, password, account_type_id, fname, lname, ip_address, phone_identifier) ")
    .append("values(?, ?, ?, ?, ?, ?, ?) ").toString();

  private static final String GET_MAX_USER_ID_STMT = 
    "select max(id) from account_usr";

  public BUserItem getNewUserId()
    throws BUserException
  {
    BUserItem userItem = new BUserItem();
    // The current time in milliseconds serves as a log correlation id and, as text, as the new
    // user's login, names and phone identifier. For example, 1000 gives login "1000" and Base64
    // password "MTAwMA==". Two calls in the same millisecond insert identical values.
    long methodId = Calendar.getInstance().getTimeInMillis();
    String logString = 
      new StringBuffer()
      .append("Insert new record to account_usr table function called. No parameters required.")
      .toString();

    log.debug(logString);
    Connection conn = null;
    PreparedStatement pstmt = null;
    String uniqValue = Long.toString(methodId);
    try {
      try {
        log.debug(new StringBuffer().append("trying to get connection")
          .append(", methodId = ").append(methodId)
          .toString());
        conn = this.dataSource.getConnection();
        log.debug(new StringBuffer().append("Have got connection")
          .append(", methodId = ").append(methodId)
          .toString());
        pstmt = conn.prepareStatement(INSERT_ACCOUNT_USR_STMT, Statement.RETURN_GENERATED_KEYS);
        pstmt.setString(1, uniqValue);
        byte[] encodedPassword = Base64.encodeBase64(uniqValue.getBytes());
        pstmt.setString(2, new String(encodedPassword));
        pstmt.setLong(3, 2L);
        pstmt.setString(4, uniqValue);
        pstmt.setString(5, uniqValue);
        pstmt.setString(6, "");
        pstmt.setString(7, uniqValue);
        log.debug(new StringBuffer().append("trying to execute query")
          .append(", methodId = ").append(methodId)
          .toString());
        pstmt.executeUpdate();
        log.debug(new StringBuffer().append("quesry executed successfully")
          .append(", methodId = ").append(methodId)
          .toString());

        // The generated key is read only after the commit. If the driver returns no key row, the
        // item comes back without an id or phone identifier set by this method.
        CommonOperations.commitConnection(conn);
        ResultSet rs = pstmt.getGeneratedKeys();
        if (rs.next()) {
          userItem.setId(rs.getLong(1));
          userItem.setPhone_identifier(uniqValue);
        }

        return userItem;
      } catch (SQLException e) {
        log.error(new StringBuffer().append("Could not insertFile")
          .append(", methodId = ").append(methodId)
          .toString(), e);
        // Rolls back the uncommitted insert before wrapping the error. The second argument joins
        // the error key, a fixed method tag and the SQLException error code, so code 42 gives
        // application.internal-subd-error-insertNewUserRecord-42.
        CommonOperations.rollbackConnection(conn);
        throw new BUserException("application.internal-subd-error", 
          new StringBuffer()
          .append("application.internal-subd-error")
          .append("-insertNewUserRecord-")
          .append(e.getErrorCode())
          .toString(), 
          e.getMessage());
      }
    }
    finally {
      // Runs after the return or the rethrow, so the connection goes back to the pool whether the
      // insert succeeded or failed.
      CommonOperations.closeStatement(pstmt);
      CommonOperations.closeConnection(conn);
    }
  }

  private static final String INSERT_REPORT_STMT = 
    new StringBuffer()
    .append("insert into report(user_id, header, comment) ")
    .append("values(?, ?, ?) ").toString();

  private static final String GET_MAX_REPORT_ID_STMT = 
    "select max(id) from report";

  /**
   * Inserts a report row for the given user with header and comment and returns its generated id,
   * committing before the key is read, as getNewUserId does.
   */
  public long newToReportTable(long userId, String header, String comment)
    throws BUserException
  {
    // Returned unchanged when the new id could not be read back
    long result = -777L;

    String logString = 
      new StringBuffer()
      .append("Insert new record to report table. User ID: ").append(userId)
      .append(". Comment: ").append(comment)
      .toString();

    log.debug(logString);
    Connection conn = null;
    PreparedStatement pstmt = null;
    long methodId = Calendar.getInstance().getTimeInMillis();
    try {
      try {
        log.debug(new StringBuffer().append("trying to get connection")
          .append(", methodId = ").append(methodId)
          .toString());
        conn = this.dataSource.getConnection();
        log.debug(new StringBuffer().append("Have got connection")
          .append(", methodId = ").append(methodId)
          .toString());
        pstmt = conn.prepareStatement(INSERT_REPORT_STMT, Statement.RETURN_GENERATED_KEYS);
        pstmt.setLong(1, userId);
        pstmt.setString(2, header);
        pstmt.setString(3, comment);
        log.debug(new StringBuffer().append("trying to execute query")
          .append(", methodId = ").append(methodId)
          .toString());
        pstmt.executeUpdate();
        log.debug(new StringBuffer().append("quesry executed successfully")
          .append(", methodId = ").append(methodId)
          .toString());

        CommonOperations.commitConnection(conn);
        ResultSet rs = pstmt.getGeneratedKeys();
        if (rs.next()) {
          result = rs.getLong(1);
        }
        return result;
      } catch (SQLException e) {
        log.error(new StringBuffer().append("Could not insertFile")
          .append(", methodId = ").append(methodId)
          .toString(), e);
        CommonOperations.rollbackConnection(conn);
        throw new BUserException("application.internal-subd-error", 
          new StringBuffer()
          .append("application.internal-subd-error")
          .append("-insertNewUserRecord-")
          .append(e.getErrorCode())
          .toString(), 
          e.getMessage());
      }
    }
    finally {
      CommonOperations.closeStatement(pstmt);
      CommonOperations.closeConnection(conn);
    }
  }
}
