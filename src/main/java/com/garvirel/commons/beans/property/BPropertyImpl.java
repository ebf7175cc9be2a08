/*
 * Stores and reads three linked kinds of record through JDBC: property types with a check pattern
 * and example, properties that point to a type through property_type_id, and property_value_list
 * entries that belong to a property and may point to a parent entry. Each data method borrows a
 * connection from the injected pool, runs fixed SQL text, and releases what it opened in finally
 * blocks through CommonOperations. Writes are committed through that helper. Any SQLException is
 * logged and rethrown as BPropertyException, and most methods also pass the connection to the
 * rollback helper first. The data source must be set before any data method is called.
 */
package com.garvirel.commons.beans.property;

import com.garvirel.utils.db.CommonOperations;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.log4j.Logger;

/**
 * The only instance state is the data source; each call opens and releases its own connection, so
 * nothing is carried from one call to the next.
 */
public class BPropertyImpl implements IBProperty {

	private static Logger log = Logger.getLogger(BPropertyImpl.class);

	/**
	 * Pool behind every query; stays null until setDataSource is called, and calling getConnection
	 * on null throws NullPointerException, which the catch blocks here do not handle since they
	 * catch only SQLException.
	 */
	private BasicDataSource dataSource = null;

	/**
	 * A delete whose id matches no row makes executeUpdate return 0, and the method still commits
	 * and returns without error.
	 */
	private final static String DELETE_PROPERTY_TYPE_STMT = "delete from property_type where id = ?";

	@Override
	public void deletePropertyType(long id) throws BPropertyException {
		// Millisecond timestamp used only as a tag appended to this call's log lines, so the debug
		// and error lines of one invocation can be matched up.
		long methodId = Calendar.getInstance().getTimeInMillis();
		String logString = new StringBuffer().append("deletePropertyType called,  ").append(
				", DELETE_PROPERTY_TYPE_STMT = ").append(DELETE_PROPERTY_TYPE_STMT).append(", id =").append(id)
				.append(", methodId =").append(methodId).toString();
		log.debug(logString);
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			log.debug(new StringBuffer().append("trying to get connection").append(", methodId = ").append(methodId)
					.toString());
			conn = dataSource.getConnection();
			log.debug(new StringBuffer().append("Have got connection").append(", methodId = ").append(methodId)
					.toString());
			pstmt = conn.prepareStatement(DELETE_PROPERTY_TYPE_STMT);
			pstmt.setLong(1, id);
			pstmt.executeUpdate();
			// Reached only after executeUpdate returns; if the update throws, control jumps to the
			// catch and the rollback helper is called instead.
			CommonOperations.commitConnection(conn);
		} catch (SQLException e) {
			log.error(
					new StringBuffer().append("Could not deletePropertyType").append(", methodId = ").append(methodId)
							.toString(), e);
			// conn is still null here when getConnection itself failed, so in that case the helper
			// receives null.
			CommonOperations.rollbackConnection(conn);
			// First argument is the fixed key; the second joins the key, the method name and the
			// vendor error code, e.g. code 1451 gives
			// "application.internal-subd-error-deletePropertyType-1451"; the third is the driver's
			// message.
			throw new BPropertyException("application.internal-subd-error", new StringBuffer().append(
					"application.internal-subd-error").append("-deletePropertyType-").append(e.getErrorCode()).toString(), e
					.getMessage());
		} finally {
			// Runs on success and failure alike; the statement is closed before its connection,
			// and either may still be null if an earlier step threw.
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}

	/**
	 * The insert leaves id to the database, and the generated key is not read back, so callers do
	 * not learn the new row's id.
	 */
	private final static String INSERT_PROPERTY_TYPE_STMT = new StringBuffer().append(
			"insert into property_type (name, check_pattern, example) values(?, ?, ?)").toString();

	private final static String UPDATE_PROPERTY_TYPE_STMT = new StringBuffer().append(
			"update property_type set name = ?, check_pattern=?, example=? where id = ?").toString();

	/**
	 * Inserts when id is -111, otherwise updates the row with that id. Placeholders 1 to 3 mean
	 * the same columns in both statements, so only the update needs the extra binding of id at
	 * index 4.
	 */
	@Override
	public void setPropertyType(long id, String name, String checkPattern, String example) throws BPropertyException {
		long methodId = Calendar.getInstance().getTimeInMillis();
		String logString = new StringBuffer().append("setPropertyType called,  ").append("id = ").append(id).append(
				", name = ").append(name).append(", checkPattern = ").append(checkPattern).append(", methodId =")
				.append(methodId).toString();
		log.debug(logString);
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			log.debug(new StringBuffer().append("trying to get connection").append(", methodId = ").append(methodId)
					.toString());
			conn = dataSource.getConnection();
			log.debug(new StringBuffer().append("Have got connection").append(", methodId = ").append(methodId)
					.toString());
			// id -111 means a new record
			if (id == -111L) {
				pstmt = conn.prepareStatement(INSERT_PROPERTY_TYPE_STMT);
			} else {
				pstmt = conn.prepareStatement(UPDATE_PROPERTY_TYPE_STMT);
				// JDBC does not care about binding order, so id can be set before the shared
				// fields; index 4 exists only in the update text. An id that matches no row
				// updates nothing and raises no error.
				pstmt.setLong(4, id);
			}

			// name, check_pattern and example sit at positions 1, 2 and 3 in both statements, so
			// this one binding block serves insert and update alike.
			pstmt.setString(1, name);
			pstmt.setString(2, checkPattern);
			pstmt.setString(3, example);

			log.debug(new StringBuffer().append("trying to execute quesry").append(", methodId = ").append(methodId)
					.toString());
			pstmt.executeUpdate();
			log.debug(new StringBuffer().append("quesry executed successfully").append(", methodId = ").append(methodId)
					.toString());
			CommonOperations.commitConnection(conn);
		} catch (SQLException e) {
			log
					.error(
							new StringBuffer().append("Could not setPropertyType").append(", methodId = ").append(
									methodId).toString(), e);
			CommonOperations.rollbackConnection(conn);
			throw new BPropertyException("application.internal-subd-error", new StringBuffer().append(
					"application.internal-subd-error").append("-setPropertyType-").append(e.getErrorCode()).toString(), e
					.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}

	private final static String GET_PROPERTY_TYPE_LIST_STMT = new StringBuffer().append(
			"select t.id, t.name, t.check_pattern, t.example from property_type t").toString();

	@Override
	public List<BPropertyTypeItem> getPropertyTypeList() throws BPropertyException {
		long methodId = Calendar.getInstance().getTimeInMillis();
		String logString = new StringBuffer().append("getPropertyTypeList called,  ").append(
				", GET_RUBRIC_LIST_STMT = ").append(GET_PROPERTY_TYPE_LIST_STMT).append(", methodId =").append(
				methodId).toString();
		log.debug(logString);
		PreparedStatement pstmt = null;
		Connection conn = null;
		// Starts empty and stays empty if the table has no rows; the method returns a list, never
		// null.
		List<BPropertyTypeItem> result = new ArrayList<BPropertyTypeItem>();
		try {
			conn = dataSource.getConnection();
			pstmt = conn.prepareStatement(GET_PROPERTY_TYPE_LIST_STMT);

			// The query has no order by, so items come in whatever order the database returns the
			// rows.
			ResultSet rs = pstmt.executeQuery();
			while (rs.next()) {
				// Columns are read by position and must follow the select list: id, name,
				// check_pattern, example.
				result.add(new BPropertyTypeItem(rs.getLong(1), rs.getString(2), rs.getString(3), rs.getString(4)));
			}
			return result;
		} catch (SQLException e) {
			log.error(
					new StringBuffer().append("Could not getPropertyTypeList").append(", methodId = ").append(methodId)
							.toString(), e);
			// This read path never commits, yet it still calls the rollback helper on failure,
			// like the write methods.
			CommonOperations.rollbackConnection(conn);
			throw new BPropertyException("application.internal-subd-error", new StringBuffer().append(
					"application.internal-subd-error").append("-getPropertyTypeList-").append(e.getErrorCode()).toString(), e
					.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}

	public BasicDataSource getDataSource() {
		return dataSource;
	}

	/**
	 * Injection point for the pool; must run before any data method, since none of them checks for
	 * null.
	 */
	public void setDataSource(BasicDataSource dataSource) {
		this.dataSource = dataSource;
	}

	private final static String DELETE_PROPERTY_STMT = "delete from property where id = ?";

	@Override
	public void deleteProperty(long id) throws BPropertyException {
		long methodId = Calendar.getInstance().getTimeInMillis();
		String logString = new StringBuffer().append("deleteProperty called,  ").append(
				", DELETE_PROPERTY_STMT = ").append(DELETE_PROPERTY_STMT).append(", id =").append(id).append(
				", methodId =").append(methodId).toString();
		log.debug(logString);
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			log.debug(new StringBuffer().append("trying to get connection").append(", methodId = ").append(methodId)
					.toString());
			conn = dataSource.getConnection();
			log.debug(new StringBuffer().append("Have got connection").append(", methodId = ").append(methodId)
					.toString());
			pstmt = conn.prepareStatement(DELETE_PROPERTY_STMT);
			pstmt.setLong(1, id);
			pstmt.executeUpdate();
			CommonOperations.commitConnection(conn);
		} catch (SQLException e) {
			log.error(new StringBuffer().append("Could not deleteProperty").append(", methodId = ").append(methodId)
					.toString(), e);
			CommonOperations.rollbackConnection(conn);
			throw new BPropertyException("application.internal-subd-error", new StringBuffer().append(
					"application.internal-subd-error").append("-deleteProperty-").append(e.getErrorCode()).toString(), e
					.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}

	private final static String GET_PROPERTY_LIST_STMT = "select t.id, t.name, t.property_type_id from property t";

	@Override
	public List<BPropertyItem> getPropertyList() throws BPropertyException {
		long methodId = Calendar.getInstance().getTimeInMillis();
		String logString = new StringBuffer().append("getPropertyTypeList called,  ").append(
				", GET_PROPERTY_LIST_STMT = ").append(GET_PROPERTY_LIST_STMT).append(", methodId =").append(methodId)
				.toString();
		log.debug(logString);
		PreparedStatement pstmt = null;
		Connection conn = null;
		List<BPropertyItem> result = new ArrayList<BPropertyItem>();
		try {
			conn = dataSource.getConnection();
			pstmt = conn.prepareStatement(GET_PROPERTY_LIST_STMT);

			ResultSet rs = pstmt.executeQuery();
			while (rs.next()) {
				// property_type_id is read with getLong, so a SQL NULL in that column becomes 0 in
				// the item.
				result.add(new BPropertyItem(rs.getLong(1), rs.getString(2), rs.getLong(3)));
			}
			return result;
		} catch (SQLException e) {
			log.error(
					new StringBuffer().append("Could not getPropertyList").append(", methodId = ").append(methodId)
							.toString(), e);
			CommonOperations.rollbackConnection(conn);
			throw new BPropertyException("application.internal-subd-error", new StringBuffer().append(
					"application.internal-subd-error").append("-getPropertyList-").append(e.getErrorCode()).toString(), e
					.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}

	/**
	 * Maps a section_property row to the property it refers to; the property itself is then read
	 * by GET_PROPERTY_STMT on the same connection.
	 */
	private final static String GET_PROPERTY_ID_BY_SECTION_PROPERTY_LINK_STMT = "SELECT s.property_id FROM section_property s where s.id = ?";

	@Override
	public BPropertyItem getPropertyBySectionPropertyId(long sectionPropertyId) throws BPropertyException {
		long methodId = Calendar.getInstance().getTimeInMillis();
		String logString = new StringBuffer().append("getPropertyBySectionPropertyId called,  ").append(
				"sectionPropertyId = ").append(sectionPropertyId).append(", methodId =").append(methodId).toString();
		log.debug(logString);
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = dataSource.getConnection();
			pstmt = conn.prepareStatement(GET_PROPERTY_ID_BY_SECTION_PROPERTY_LINK_STMT);
			pstmt.setLong(1, sectionPropertyId);
			ResultSet rs = pstmt.executeQuery();
			long propertyId = 0;
			// The exception thrown here is not an SQLException, so it bypasses the catch below,
			// but finally still closes the statement and connection. Its second argument ends in
			// section_property_link.not-found instead of a vendor error code.
			if (!rs.next()) {
				throw new BPropertyException("application.internal-subd-error", new StringBuffer().append(
						"application.internal-subd-error").append("-getPropertyBySectionPropertyId-").append(
						"section_property_link.not-found").toString(), new StringBuffer().append(
						"No such section_property_link, ").append(sectionPropertyId).toString());
			}
			propertyId = rs.getLong(1);
			// The first statement is closed here, before the second lookup reuses the same
			// connection. The finally block closes it too, for the paths that leave earlier.
			CommonOperations.closeStatement(pstmt);
			// Passing the open connection lets the helper reuse it; the helper closes only its own
			// statement, and this method's finally closes the connection.
			return getProperty(conn, propertyId);
		} catch (SQLException e) {
			log.error(new StringBuffer().append("Could not getPropertyBySectionPropertyId").append(", methodId = ")
					.append(methodId).toString(), e);
			// Unlike the list and write methods, this path calls no rollback before rethrowing; it
			// only reads on this connection.
			throw new BPropertyException("application.internal-subd-error", new StringBuffer().append(
					"application.internal-subd-error").append("-getPropertyBySectionPropertyId-").append(e.getErrorCode())
					.toString(), e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}

	private final static String GET_PROPERTY_STMT = "select t.id, t.name, t.property_type_id from property t where t.id = ?";

	@Override
	public BPropertyItem getProperty(long id) throws BPropertyException {
		long methodId = Calendar.getInstance().getTimeInMillis();
		String logString = new StringBuffer().append("getProperty called,  ").append("id = ").append(id).append(
				", methodId =").append(methodId).toString();
		log.debug(logString);
		Connection conn = null;
		try {
			conn = dataSource.getConnection();
			// The overload turns its own SQLExceptions into BPropertyException, so the catch below
			// sees only failures from getConnection.
			return getProperty(conn, id);
		} catch (SQLException e) {
			log.error(
					new StringBuffer().append("Could not getProperty").append(", methodId = ").append(methodId)
							.toString(), e);
			throw new BPropertyException("application.internal-subd-error", new StringBuffer().append(
					"application.internal-subd-error").append("-getProperty-").append(e.getErrorCode()).toString(), e
					.getMessage());
		} finally {
			CommonOperations.closeConnection(conn);
		}
	}

	/**
	 * Caller owns conn: this method opens and closes its own statement but never commits or closes
	 * the connection, which is what lets both public lookups share one connection with it.
	 */
	private BPropertyItem getProperty(Connection conn, long id) throws BPropertyException {
		long methodId = Calendar.getInstance().getTimeInMillis();
		String logString = new StringBuffer().append("getProperty called,  ").append(
				", GET_PROPERTY_STMT = ").append(GET_PROPERTY_STMT).append(", methodId =").append(methodId).toString();
		log.debug(logString);
		PreparedStatement pstmt = null;
		BPropertyItem result = null;
		try {
			pstmt = conn.prepareStatement(GET_PROPERTY_STMT);
			pstmt.setLong(1, id);

			ResultSet rs = pstmt.executeQuery();
			// Only the first matching row is read; with no match, result stays null and null is
			// returned.
			if (rs.next()) {
				result = new BPropertyItem(rs.getLong(1), rs.getString(2), rs.getLong(3));
			}
			return result;
		} catch (SQLException e) {
			log.error(new StringBuffer().append("Could not getProperty").append(", methodId = ").append(methodId)
					.toString(), e);
			throw new BPropertyException("application.internal-subd-error", new StringBuffer().append(
					"application.internal-subd-error").append("-getProperty-").append(e.getErrorCode()).toString(), e
					.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);

		}
	}

	private final static String INSERT_PROPERTY_STMT = new StringBuffer().append(
			"insert into property (name, property_type_id) values(?, ?)").toString();

	private final static String UPDATE_PROPERTY_STMT = new StringBuffer().append(
			"update property set name = ?, property_type_id=? where id = ?").toString();

	@Override
	public void setProperty(long id, String name, long propertyTypeId) throws BPropertyException {
		long methodId = Calendar.getInstance().getTimeInMillis();
		String logString = new StringBuffer().append("setProperty called,  ").append("id = ").append(id).append(
				", name = ").append(name).append(", propertyTypeId = ").append(propertyTypeId)
				.append(", methodId =").append(methodId).toString();
		log.debug(logString);
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			log.debug(new StringBuffer().append("trying to get connection").append(", methodId = ").append(methodId)
					.toString());
			conn = dataSource.getConnection();
			log.debug(new StringBuffer().append("Have got connection").append(", methodId = ").append(methodId)
					.toString());
			// id -111 means a new record
			if (id == -111L) {
				pstmt = conn.prepareStatement(INSERT_PROPERTY_STMT);
			} else {
				pstmt = conn.prepareStatement(UPDATE_PROPERTY_STMT);
				pstmt.setLong(3, id);
			}

			pstmt.setString(1, name);
			// propertyTypeId is bound as a plain long and is not checked against property_type
			// here; any constraint on it is left to the database.
			pstmt.setLong(2, propertyTypeId);

			log.debug(new StringBuffer().append("trying to execute quesry").append(", methodId = ").append(methodId)
					.toString());
			pstmt.executeUpdate();
			log.debug(new StringBuffer().append("quesry executed successfully").append(", methodId = ").append(methodId)
					.toString());
			CommonOperations.commitConnection(conn);
		} catch (SQLException e) {
			log.error(new StringBuffer().append("Could not setProperty").append(", methodId = ").append(methodId)
					.toString(), e);
			CommonOperations.rollbackConnection(conn);
			throw new BPropertyException("application.internal-subd-error", new StringBuffer().append(
					"application.internal-subd-error").append("-setProperty-").append(e.getErrorCode()).toString(), e
					.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}

	private final static String GET_AVAILABLE_PROPERTY_VALUE_LIST = "select t.id, t.name, t.property_id, t.parent_id from property_value_list t";

	@Override
	public List<BPropertyValueListItem> getAvailablePropertyValueList() throws BPropertyException {
		long methodId = Calendar.getInstance().getTimeInMillis();
		String logString = new StringBuffer().append("getAvailablePropertyValueList called,  ").append(
				", GET_AVAILABLE_PROPERTY_VALUE_LIST = ").append(GET_AVAILABLE_PROPERTY_VALUE_LIST).append(
				", methodId =").append(methodId).toString();
		log.debug(logString);
		PreparedStatement pstmt = null;
		Connection conn = null;
		List<BPropertyValueListItem> result = new ArrayList<BPropertyValueListItem>();
		List<BPropertyValueListItem> allItems = new ArrayList<BPropertyValueListItem>();
		try {
			conn = dataSource.getConnection();
			pstmt = conn.prepareStatement(GET_AVAILABLE_PROPERTY_VALUE_LIST);

			ResultSet rs = pstmt.executeQuery();
			while (rs.next()) {
				// parent_id is read with getLong, so a NULL parent becomes 0, which the linking
				// below treats like any other id.
				allItems.add(new BPropertyValueListItem(rs.getLong(1), rs.getString(2), rs.getLong(3), rs.getLong(4)));
			}
			// Each pair of loaded items is compared, n squared checks in all: every row whose
			// parent_id equals this item's id is linked in both directions. E.g. rows (1, A, 5, 0)
			// and (2, B, 5, 1) give item 1 with child 2 and item 2 with parent 1, and the result
			// is [1, 2]. A parent_id that matches no loaded id leaves the item without a parent.
			for (BPropertyValueListItem item : allItems) {
				for (BPropertyValueListItem child : allItems) {
					if (child.getParentId() == item.getId()) {
						child.setParentItem(item);
						item.addChild(child);
					}
				}
				// Every item is added in the order read, whether or not it has a parent.
				result.add(item);
			}
			return result;
		} catch (SQLException e) {
			log.error(new StringBuffer().append("Could not getAvailablePropertyValueList").append(", methodId = ")
					.append(methodId).toString(), e);
			CommonOperations.rollbackConnection(conn);
			throw new BPropertyException("application.internal-subd-error", new StringBuffer().append(
					"application.internal-subd-error").append("-getAvailablePropertyValueList-").append(e.getErrorCode())
					.toString(), e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}

	private final static String GET_AVAILABLE_PROPERTY_VALUE_BY_PROP_ID_LIST = "select t.id, t.name, t.property_id, t.parent_id from property_value_list t where t.property_id = ?";

	@Override
	public List<BPropertyValueListItem> getAvailablePropertyValueList(long propertyId) throws BPropertyException {
		long methodId = Calendar.getInstance().getTimeInMillis();
		String logString = new StringBuffer().append("getAvailablePropertyValueList called,  ").append(
				", GET_AVAILABLE_PROPERTY_VALUE_BY_PARENT_LIST = ").append(GET_AVAILABLE_PROPERTY_VALUE_BY_PROP_ID_LIST)
				.append(", methodId =").append(methodId).toString();
		log.debug(logString);
		PreparedStatement pstmt = null;
		Connection conn = null;
		List<BPropertyValueListItem> result = new ArrayList<BPropertyValueListItem>();
		List<BPropertyValueListItem> allItems = new ArrayList<BPropertyValueListItem>();
		try {
			conn = dataSource.getConnection();
			pstmt = conn.prepareStatement(GET_AVAILABLE_PROPERTY_VALUE_BY_PROP_ID_LIST);
			pstmt.setLong(1, propertyId);
			ResultSet rs = pstmt.executeQuery();
			while (rs.next()) {
				allItems.add(new BPropertyValueListItem(rs.getLong(1), rs.getString(2), rs.getLong(3), rs.getLong(4)));
			}
			for (BPropertyValueListItem item : allItems) {
				for (BPropertyValueListItem child : allItems) {
					if (child.getParentId() == item.getId()) {
						child.setParentItem(item);
						item.addChild(child);
					}
				}
				result.add(item);
			}
			return result;
		} catch (SQLException e) {
			log.error(new StringBuffer().append("Could not getAvailablePropertyValueList").append(", methodId = ")
					.append(methodId).toString(), e);
			CommonOperations.rollbackConnection(conn);
			throw new BPropertyException("application.internal-subd-error", new StringBuffer().append(
					"application.internal-subd-error").append("-getAvailablePropertyValueList-").append(e.getErrorCode())
					.toString(), e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}

	private final static String INSERT_AVAILABLE_PROPERTY_VALUE_STMT = new StringBuffer().append(
			"insert into property_value_list (name, property_id, parent_id) values(?, ?, ?)").toString();

	private final static String UPDATE_AVAILABLE_PROPERTY_VALUE_STMT = new StringBuffer().append(
			"update property_value_list set name=?, property_id=?, parent_id=? where id = ?").toString();

	@Override
	public void setAvailablePropertyValue(long id, String name, long propertyId, long parentId)
			throws BPropertyException {
		long methodId = Calendar.getInstance().getTimeInMillis();
		String logString = new StringBuffer().append("setAvailablePropertyValue called,  ").append("id = ").append(id)
				.append(", name = ").append(name).append(", propertyId = ").append(propertyId).append(", parentId = ")
				.append(parentId).append(", methodId =").append(methodId).toString();
		log.debug(logString);
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			log.debug(new StringBuffer().append("trying to get connection").append(", methodId = ").append(methodId)
					.toString());
			conn = dataSource.getConnection();
			log.debug(new StringBuffer().append("Have got connection").append(", methodId = ").append(methodId)
					.toString());
			// id -111 means a new record
			if (id == -111L) {
				pstmt = conn.prepareStatement(INSERT_AVAILABLE_PROPERTY_VALUE_STMT);
			} else {
				pstmt = conn.prepareStatement(UPDATE_AVAILABLE_PROPERTY_VALUE_STMT);
				pstmt.setLong(4, id);
			}
			pstmt.setString(1, name);
			pstmt.setLong(2, propertyId);
			pstmt.setLong(3, parentId);

			log.debug(new StringBuffer().append("trying to execute quesry").append(", methodId = ").append(methodId)
					.toString());
			pstmt.executeUpdate();
			log.debug(new StringBuffer().append("quesry executed successfully").append(", methodId = ").append(methodId)
					.toString());
			CommonOperations.commitConnection(conn);
		} catch (SQLException e) {
			log.error(new StringBuffer().append("Could not setAvailablePropertyValue").append(", methodId = ").append(
					methodId).toString(), e);
			CommonOperations.rollbackConnection(conn);
			throw new BPropertyException("application.internal-subd-error", new StringBuffer().append(
					"application.internal-subd-error").append("-setAvailablePropertyValue-").append(e.getErrorCode())
					.toString(), e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}

	/**
	 * Removes just the row with this id; what happens to entries whose parent_id points to it
	 * depends on the database schema, not on this code.
	 */
	private final static String DELETE_PROPERTY_VALUE_ITEM_STMT = "delete from property_value_list where id = ?";

	@Override
	public void deleteAvailablePropertyValue(long id) throws BPropertyException {
		long methodId = Calendar.getInstance().getTimeInMillis();
		String logString = new StringBuffer().append("deleteAvailablePropertyValue called,  ").append("id = ").append(id)
				.toString();
		log.debug(logString);
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			log.debug(new StringBuffer().append("trying to get connection").append(", methodId = ").append(methodId)
					.toString());
			conn = dataSource.getConnection();
			log.debug(new StringBuffer().append("Have got connection").append(", methodId = ").append(methodId)
					.toString());
			// A delete whose id matches no row affects nothing and is still committed without
			// error.
			pstmt = conn.prepareStatement(DELETE_PROPERTY_VALUE_ITEM_STMT);
			pstmt.setLong(1, id);

			log.debug(new StringBuffer().append("trying to execute quesry").append(", methodId = ").append(methodId)
					.toString());
			pstmt.executeUpdate();
			log.debug(new StringBuffer().append("quesry executed successfully").append(", methodId = ").append(methodId)
					.toString());
			CommonOperations.commitConnection(conn);
		} catch (SQLException e) {
			log
					.error(
							new StringBuffer().append("Could not deleteAvailablePropertyValue").append(
									", methodId = ").append(methodId).toString(), e);
			CommonOperations.rollbackConnection(conn);
			throw new BPropertyException("application.internal-subd-error", new StringBuffer().append(
					"application.internal-subd-error").append("-deleteAvailablePropertyValue-").append(e.getErrorCode())
					.toString(), e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}

}
