/*
 * Static one-call helpers for committing, rolling back and closing JDBC connections and
 * statements, usable from finally blocks and catch paths. A caller gets no signal of failure: the
 * method returns normally either way.
 */
package com.garvirel.utils.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

/**
 * Null-safe JDBC housekeeping shared by the beans: a failure is logged, never thrown.
 */
public class CommonOperations {

	private static Logger log = Logger.getLogger(CommonOperations.class);

	/**
	 * Only SQLException is caught; a runtime exception from the driver still propagates to the
	 * caller.
	 */
	public static void commitConnection(Connection conn) {
		try {
			if (conn != null) {
				conn.commit();
			}
		} catch (SQLException e) {
			log.error("Could not commit connection", e);
		}
	}

	public static void rollbackConnection(Connection conn) {
		try {
			if (conn != null) {
				conn.rollback();
			}
		} catch (SQLException e) {
			log.error("Could not rollback connection", e);
		}
	}

	public static void closeStatement(Statement stmt) {
		try {
			if (stmt != null) {
				stmt.close();
			}
		} catch (SQLException e) {
			log.error("Could not close statement", e);
		}
	}

	/**
	 * This method itself issues no commit or rollback; callers settle the transaction first with
	 * the helpers above.
	 */
	public static void closeConnection(Connection conn) {
		try {
			if (conn != null) {
				conn.close();
			}
		} catch (SQLException e) {
			log.error("Could not close connection", e);
		}
	}
}
