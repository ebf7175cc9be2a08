package com.garvirel.commons.beans.file;

import com.garvirel.utils.db.CommonOperations;

import java.awt.Graphics;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.log4j.Logger;

/**
 * File storage backed by the file, report_file, sized_images_cashe and content_article tables
 * through the injected BasicDataSource. Every public method takes a fresh connection from the pool
 * and closes it before returning.
 */
public class BFileImpl implements IBFile {

	private static Logger log = Logger.getLogger(BFileImpl.class);

	/**
	 * Must be set through setDataSource before any method is called, otherwise getConnection
	 * throws NullPointerException.
	 */
	private BasicDataSource dataSource = null;

	/**
	 * Get the data source
	 * 
	 * @return DataSource
	 */
	public BasicDataSource getDataSource() {
		return dataSource;
	}

	/**
	 * Set the data source
	 * 
	 * @param aDataSource
	 *            data source
	 */
	public void setDataSource(BasicDataSource aDataSource) {
		dataSource = aDataSource;
	}

	private static final String INSERT_FILE_STMT = new StringBuffer()
			.append(
					"insert into file(name, size, data, content_type, authorization_required) values(?, ?, ?, ?, ?) ")
			.toString();

	private static final String GET_MAX_FILE_ID_STMT = "select max(id) from file";

	public long insertFile(String name, long size, byte[] data,
			String contentType, boolean authorizationRequired)
			throws BFileException {
		// The call start time in milliseconds serves only as a tag to correlate this call's log
		// lines. Two calls in the same millisecond share a tag.
		long methodId = Calendar.getInstance().getTimeInMillis();
		String logString = new StringBuffer().append("insertFile called,  ")
				.append("name = ").append(name).append("size = ").append(size)
				.append("contentType = ").append(contentType)
				.append("INSERT_FILE_STMT = ").append(INSERT_FILE_STMT)
				.append(", methodId =").append(methodId).toString();
		log.debug(logString);
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			log
					.debug(new StringBuffer().append("trying to get connection")
							.append(", methodId = ").append(methodId)
							.toString());
			conn = dataSource.getConnection();
			log.debug(new StringBuffer().append("Have got connection").append(
					", methodId = ").append(methodId).toString());
			pstmt = conn.prepareStatement(INSERT_FILE_STMT);
			pstmt.setString(1, name);
			pstmt.setLong(2, size);
			// A null data array throws NullPointerException here, before any statement is
			// executed. The stream length is data.length, not the size argument, so the stored
			// size column may differ from the real byte count.
			ByteArrayInputStream dataStream = new ByteArrayInputStream(data);
			pstmt.setBinaryStream(3, dataStream, data.length);
			pstmt.setString(4, contentType);
			// authorization_required is stored as 1 or 0. Readers compare it with == 1, so any
			// other stored value reads back as false.
			pstmt.setLong(5, authorizationRequired ? 1 : 0);
			log.debug(new StringBuffer().append("trying to execute quesry")
					.append(", methodId = ").append(methodId).toString());
			pstmt.executeUpdate();
			log.debug(new StringBuffer().append("quesry executed successfully")
					.append(", methodId = ").append(methodId).toString());
			// The new id is read as max(id) after the commit. If there is no row, or max(id) is
			// SQL NULL, getLong gives 0, so 0 is returned.
			CommonOperations.commitConnection(conn);
			pstmt = conn.prepareStatement("select max(id) from file");
			ResultSet rs = pstmt.executeQuery();
			long maxFileId = 0;
			if (rs.next()) {
				maxFileId = rs.getLong(1);
			}
			return maxFileId;
		} catch (final SQLException e) {
			log.error(new StringBuffer().append("Could not insertFile").append(
					", methodId = ").append(methodId).toString(), e);
			// Database failures are rolled back and rethrown as BFileException. Its message key is
			// "application.internal-subd-error" followed by the method tag and the vendor error
			// code.
			CommonOperations.rollbackConnection(conn);
			throw new BFileException(
					"application.internal-subd-error",
					new StringBuffer().append(
							"application.internal-subd-error").append(
							"-insertFile-").append(e.getErrorCode())
							.toString(), e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}

	private static final String UPDATE_FILE_STMT = new StringBuffer().append(
			"update file set name=?, authorization_required=? where id = ?")
			.toString();

	/**
	 * Changes only name and authorization_required. Data, size and content type stay as stored.
	 */
	public void updateFile(long id, String name, boolean isAuthorizationRequired)
			throws BFileException {

		long methodId = Calendar.getInstance().getTimeInMillis();
		String logString = new StringBuffer().append("updateFile called,  ")
				.append("id = ").append(id).append("name = ").append(name)
				.append("isAuthorizationRequired = ").append(
						isAuthorizationRequired).append("UPDATE_FILE_STMT = ")
				.append(UPDATE_FILE_STMT).append(", methodId =").append(
						methodId).toString();
		log.debug(logString);
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			log
					.debug(new StringBuffer().append("trying to get connection")
							.append(", methodId = ").append(methodId)
							.toString());
			conn = dataSource.getConnection();
			log.debug(new StringBuffer().append("Have got connection").append(
					", methodId = ").append(methodId).toString());
			pstmt = conn.prepareStatement(UPDATE_FILE_STMT);
			// JDBC binds by index, so setting parameter 3 before 1 and 2 is harmless. The indexes
			// must match the order of placeholders in UPDATE_FILE_STMT.
			pstmt.setLong(3, id);
			pstmt.setString(1, name);
			if (isAuthorizationRequired) {
				pstmt.setLong(2, 1);
			} else {
				pstmt.setLong(2, 0);
			}
			log.debug(new StringBuffer().append("trying to execute quesry")
					.append(", methodId = ").append(methodId).toString());
			pstmt.executeUpdate();
			log.debug(new StringBuffer().append("quesry executed successfully")
					.append(", methodId = ").append(methodId).toString());
			CommonOperations.commitConnection(conn);
		} catch (final SQLException e) {
			log.error(new StringBuffer().append("Could not updateFile").append(
					", methodId = ").append(methodId).toString(), e);
			CommonOperations.rollbackConnection(conn);
			throw new BFileException(
					"application.internal-subd-error",
					new StringBuffer().append(
							"application.internal-subd-error").append(
							"-updateFile-").append(e.getErrorCode()).toString(),
					e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}

	}

	private static final String DELETE_FILE_STMT = new StringBuffer().append(
			"delete from file where id = ?").toString();

	/**
	 * Deletes only the file row. Cached sizes in sized_images_cashe are left untouched, so use
	 * deleteSizedImages for those.
	 */
	public void deleteFile(long id) throws BFileException {
		long methodId = Calendar.getInstance().getTimeInMillis();
		String logString = new StringBuffer().append("deleteFile called,  ")
				.append("id = ").append(id).append(", DELETE_FILE_STMT = ")
				.append(DELETE_FILE_STMT).append(", methodId =").append(
						methodId).toString();
		log.debug(logString);
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			log
					.debug(new StringBuffer().append("trying to get connection")
							.append(", methodId = ").append(methodId)
							.toString());
			conn = dataSource.getConnection();
			log.debug(new StringBuffer().append("Have got connection").append(
					", methodId = ").append(methodId).toString());
			pstmt = conn.prepareStatement(DELETE_FILE_STMT);
			pstmt.setLong(1, id);
			log.debug(new StringBuffer().append("trying to execute quesry")
					.append(", methodId = ").append(methodId).toString());
			pstmt.executeUpdate();
			log.debug(new StringBuffer().append("quesry executed successfully")
					.append(", methodId = ").append(methodId).toString());
			CommonOperations.commitConnection(conn);
		} catch (final SQLException e) {
			log.error(new StringBuffer().append("Could not deleteFile").append(
					", methodId = ").append(methodId).toString(), e);
			CommonOperations.rollbackConnection(conn);
			throw new BFileException(
					"application.internal-subd-error",
					new StringBuffer().append(
							"application.internal-subd-error").append(
							"-deleteFile-").append(e.getErrorCode())
							.toString(), e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}

	private static final String GET_FILE_STMT = new StringBuffer()
			.append(
					"select t.id, t.name, t.size, t.data, t.content_type, t.authorization_required from file t where t.id = ?")
			.toString();

	/**
	 * Reads one file on a connection owned by the caller. Only the statement is closed here, not
	 * the connection. Throws BFileException with the "no-such-file" key when no row has this id,
	 * and SQLException propagates to the caller.
	 */
	private BFileItem getFile(long id, Connection conn) throws BFileException,
			SQLException {
		long methodId = Calendar.getInstance().getTimeInMillis();
		String logString = new StringBuffer().append("getFile called,  ")
				.append("id = ").append(id).append(", conn = ").append(conn)
				.append(", GET_FILE_STMT = ").append(GET_FILE_STMT).append(
						", methodId =").append(methodId).toString();
		log.debug(logString);
		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement(GET_FILE_STMT);
			pstmt.setLong(1, id);
			log.debug(new StringBuffer().append("trying to execute quesry")
					.append(", methodId = ").append(methodId).toString());
			ResultSet rs = pstmt.executeQuery();
			if (!rs.next()) {
				log.debug(new StringBuffer().append("file with id = ").append(
						id).append(" not found in the data base").append(
						", methodId = ").append(methodId).toString());
				throw new BFileException(
						"application.dictionarys.error",
						"no-such-file-in-data-base.error.message",
						"No such file in database found");
			}
			// Column order follows GET_FILE_STMT: id, name, size, data, content_type,
			// authorization_required.
			BFileItem result = new BFileItem(rs.getLong(1), rs.getString(2), rs
					.getLong(3), rs.getBytes(4), rs.getString(5), rs.getLong(6) == 1);
			log.debug(new StringBuffer().append("file found, name = ").append(
					result.getName()).append(", size = ").append(
					result.getSize()).append(", methodId = ")
					.append(methodId).toString());
			return result;
		} finally {
			CommonOperations.closeStatement(pstmt);
		}

	}

	/**
	 * Opens a connection, delegates to the private overload and always closes the connection. A
	 * missing file surfaces as BFileException from the inner call, not as a database error.
	 */
	public BFileItem getFile(long id) throws BFileException {
		long methodId = Calendar.getInstance().getTimeInMillis();
		String logString = new StringBuffer().append("getFile called,  ")
				.append("id = ").append(id).append(", GET_FILE_STMT = ")
				.append(GET_FILE_STMT).append(", methodId =").append(methodId)
				.toString();
		log.debug(logString);
		Connection conn = null;
		try {
			log
					.debug(new StringBuffer().append("trying to get connection")
							.append(", methodId = ").append(methodId)
							.toString());
			conn = dataSource.getConnection();
			log.debug(new StringBuffer().append("Have got connection").append(
					", methodId = ").append(methodId).toString());
			return getFile(id, conn);
		} catch (final SQLException e) {
			log.error(new StringBuffer().append("Could not getFile").append(
					", methodId = ").append(methodId).toString(), e);
			CommonOperations.rollbackConnection(conn);
			throw new BFileException(
					"application.internal-subd-error",
					new StringBuffer().append(
							"application.internal-subd-error").append(
							"-getFile-").append(e.getErrorCode()).toString(),
					e.getMessage());
		} finally {
			CommonOperations.closeConnection(conn);
		}
	}

	private static final String GET_FILE_LIST_STMT = new StringBuffer()
			.append(
					"select t.id, t.name, t.size, t.content_type, t.authorization_required from file t where 1=1")
			.toString();

	/**
	 * Returns an empty list, not null, when nothing matches.
	 */
	public List<BFileItem> getFileList(Long id) throws BFileException {
		long methodId = Calendar.getInstance().getTimeInMillis();
		String logString = new StringBuffer().append("getFileList called,  ")
				.append(", GET_FILE_LIST_STMT = ").append(GET_FILE_LIST_STMT)
				.append(", methodId =").append(methodId).toString();
		log.debug(logString);
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			log
					.debug(new StringBuffer().append("trying to get connection")
							.append(", methodId = ").append(methodId)
							.toString());
			conn = dataSource.getConnection();
			log.debug(new StringBuffer().append("Have got connection").append(
					", methodId = ").append(methodId).toString());
			StringBuffer buffer = new StringBuffer(GET_FILE_LIST_STMT);
			// A null id or the value -111 means no filter, and every file is listed. The base
			// query ends in "where 1=1" so this clause can be appended with "and".
			if (id != null && id != -111) {
				buffer.append(" and t.id = ? ");

			}
			pstmt = conn.prepareStatement(buffer.toString());
			int idx = 1;
			// This condition must stay the same as the one above, otherwise the placeholder count
			// and the bound parameters disagree.
			if (id != null && id != -111) {
				pstmt.setLong(idx++, id);
			}
			log.debug(new StringBuffer().append("trying to execute quesry")
					.append(", methodId = ").append(methodId).toString());
			ResultSet rs = pstmt.executeQuery();
			List<BFileItem> result = new ArrayList<BFileItem>();
			while (rs.next()) {
				// The data column is not selected here, so each listed item carries null data. Use
				// getFile(long) to obtain the bytes.
				result.add(new BFileItem(rs.getLong(1), rs.getString(2), rs
						.getLong(3), null, rs.getString(4), rs.getLong(5) == 1));
			}
			log.debug(new StringBuffer()
					.append(result.size())
					.append(" files found, returning result")
					.append(", methodId = ").append(methodId).toString());
			return result;
		} catch (final SQLException e) {
			log.error(new StringBuffer().append("Could not getFile").append(
					", methodId = ").append(methodId).toString(), e);
			CommonOperations.rollbackConnection(conn);
			throw new BFileException(
					"application.internal-subd-error",
					new StringBuffer().append(
							"application.internal-subd-error").append(
							"-getFile-").append(e.getErrorCode()).toString(),
					e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}

	private static final String ADD_FILE_TO_REPORT_STMT = new StringBuffer()
			.append("insert into report_file(file_id, report_id) values(?, ?)")
			.toString();

	private static final String GET_MAX_REPORT_FILE_ID_STMT = "select max(id) from report_file";

	/**
	 * Links an existing file to a report and returns the newest report_file id.
	 */
	public long addFileToReport(long fileId, long reportId)
			throws BFileException {
		long methodId = Calendar.getInstance().getTimeInMillis();
		String logString = new StringBuffer().append("getFileList called,  ")
				.append(", ADD_FILE_TO_REPORT_STMT = ").append(
						ADD_FILE_TO_REPORT_STMT).append(", methodId =").append(
						methodId).toString();
		log.debug(logString);
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			log
					.debug(new StringBuffer().append("trying to get connection")
							.append(", methodId = ").append(methodId)
							.toString());
			conn = dataSource.getConnection();
			log.debug(new StringBuffer().append("Have got connection").append(
					", methodId = ").append(methodId).toString());
			pstmt = conn.prepareStatement(ADD_FILE_TO_REPORT_STMT);
			pstmt.setLong(1, fileId);
			pstmt.setLong(2, reportId);
			log.debug(new StringBuffer().append("trying to execute quesry")
					.append(", methodId = ").append(methodId).toString());
			pstmt.executeUpdate();
			log.debug(new StringBuffer().append("quesry executed successfully")
					.append(", methodId = ").append(methodId).toString());
			CommonOperations.commitConnection(conn);
			// The returned id is max(id) of report_file read after the commit, and it is 0 when
			// the table yields nothing.
			pstmt = conn.prepareStatement("select max(id) from report_file");
			ResultSet rs = pstmt.executeQuery();
			long maxFileId = 0;
			if (rs.next()) {
				maxFileId = rs.getLong(1);
			}
			return maxFileId;
		} catch (final SQLException e) {
			log.error(new StringBuffer().append("Could not insertFile").append(
					", methodId = ").append(methodId).toString(), e);
			CommonOperations.rollbackConnection(conn);
			throw new BFileException(
					"application.internal-subd-error",
					new StringBuffer().append(
							"application.internal-subd-error").append(
							"-insertFile-").append(e.getErrorCode())
							.toString(), e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}

	private static final String ADD_CASHED_IMG_STMT = new StringBuffer()
			.append(
					"insert into sized_images_cashe(file_id, width, height, data) values(?, ?, ?, ?) ")
			.toString();

	/**
	 * Stores one scaled rendition. A null data array throws NullPointerException before the insert
	 * runs.
	 */
	public void addCasheImage(long fileId, long width, long height, byte[] data)
			throws BFileException {
		long methodId = Calendar.getInstance().getTimeInMillis();
		String logString = new StringBuffer().append("insertFile called,  ")
				.append("fileId = ").append(fileId).append("width = ").append(
						width).append("height = ").append(height).append(
						"ADD_CASHED_IMG_STMT = ").append(ADD_CASHED_IMG_STMT)
				.append(", methodId =").append(methodId).toString();
		log.debug(logString);
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			log
					.debug(new StringBuffer().append("trying to get connection")
							.append(", methodId = ").append(methodId)
							.toString());
			conn = dataSource.getConnection();
			log.debug(new StringBuffer().append("Have got connection").append(
					", methodId = ").append(methodId).toString());
			pstmt = conn.prepareStatement(ADD_CASHED_IMG_STMT);
			pstmt.setLong(1, fileId);
			pstmt.setLong(2, width);
			pstmt.setLong(3, height);
			ByteArrayInputStream dataStream = new ByteArrayInputStream(data);
			pstmt.setBinaryStream(4, dataStream, data.length);
			pstmt.executeUpdate();
			log.debug(new StringBuffer().append("quesry executed successfully")
					.append(", methodId = ").append(methodId).toString());
			CommonOperations.commitConnection(conn);
		} catch (final SQLException e) {
			log.error(new StringBuffer().append("Could not addCasheImage")
					.append(", methodId = ").append(methodId).toString(), e);
			CommonOperations.rollbackConnection(conn);
			throw new BFileException(
					"application.internal-subd-error",
					new StringBuffer().append(
							"application.internal-subd-error").append(
							"-insertFile-").append(e.getErrorCode())
							.toString(), e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}

	private static final String GET_CASHED_IMAGE_STMT = new StringBuffer()
			.append(
					"select t.data from sized_images_cashe t where t.file_id=? and t.width=? and t.height=?")
			.toString();

	/**
	 * Returns null both when no row matches and when the query fails; the error is only logged at
	 * debug level. Callers treat either case as a cache miss and rebuild the image.
	 */
	private byte[] getCashedImage(long fileId, int width, int height) {
		long methodId = Calendar.getInstance().getTimeInMillis();
		String logString = new StringBuffer().append("getFile called,  ")
				.append("id = ").append(fileId).append(
						", GET_CASHED_IMAGE_STMT = ").append(
						GET_CASHED_IMAGE_STMT).append(", methodId =").append(
						methodId).toString();
		log.debug(logString);
		PreparedStatement pstmt = null;
		Connection conn = null;
		try {
			conn = dataSource.getConnection();
			pstmt = conn.prepareStatement(GET_CASHED_IMAGE_STMT);
			pstmt.setLong(1, fileId);
			pstmt.setLong(2, width);
			pstmt.setLong(3, height);
			log.debug(new StringBuffer().append("trying to execute quesry")
					.append(", methodId = ").append(methodId).toString());
			ResultSet rs = pstmt.executeQuery();
			if (!rs.next()) {

				return null;
			}
			return rs.getBytes(1);
		} catch (SQLException e) {
			log.debug("Could not get cashed image ", e);
			return null;
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}

	/**
	 * Returns a scaled copy of the item's image, or null when reading, scaling or caching fails.
	 * The cache is checked first by file id and the requested width and height. On a miss, the
	 * image is rebuilt from item.getData() and stored, so later calls with the same size read the
	 * stored JPEG instead.
	 */
	public BufferedImage getSizedImage(BFileItem item, int width, int height) {
		try {
			byte[] imageData = new byte[0];
			imageData = getCashedImage((int) item.getId(), width, height);
			BufferedImage result = null;
			boolean hasNoCashe = imageData == null;
			if (hasNoCashe) {
				imageData = item.getData();
				ByteArrayInputStream inputStream = new ByteArrayInputStream(
						imageData);
				BufferedImage bi = ImageIO.read(inputStream);
				int biheight = bi.getHeight();
				int biwidth = bi.getWidth();
				double multiple = 0;
				// Chooses one scale factor for both axes so the longer side matches the requested
				// bound and the aspect ratio is kept. For example, 800x600 with width 200 gives d
				// = 4 and multiple = 0.25, so the result is 200x150. For 600x800 with height 200
				// the result is 150x200. A square image is scaled by height alone, and the
				// requested width is ignored.
				if (biwidth > biheight) {
					double d = ((double) biwidth / width);
					multiple = 1 / d;
				} else if (biheight > biwidth) {
					double d = ((double) biheight / height);
					multiple = 1 / d;
				} else {
					double d = ((double) biheight / height);
					multiple = 1 / d;
				}

				// Redraws the decoded image onto a TYPE_INT_RGB canvas so the result has no alpha
				// channel before it is written as "jpg". Any transparent pixels become the
				// canvas's initial black.
				BufferedImage originalImage = new BufferedImage(biwidth,
						biheight, BufferedImage.TYPE_INT_RGB);
				Graphics g = originalImage.createGraphics();
				g.drawImage(bi, 0, 0, null);
				g.dispose();
				// With nearest-neighbour interpolation each output pixel copies one source pixel,
				// so downscaled images are not smoothed.
				AffineTransformOp op = new AffineTransformOp(AffineTransform
						.getScaleInstance(multiple, multiple),
						new RenderingHints(RenderingHints.KEY_INTERPOLATION,
								RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR));
				result = op.filter(originalImage, null);
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				ImageIO.write(result, "jpg", outputStream);
				// The cache row is keyed by the requested width and height, not by the actual size
				// of the result. A later request for the same pair therefore hits this row even
				// though one side of the stored image may be smaller than asked.
				addCasheImage((int) item.getId(), width, height, outputStream
						.toByteArray());
			} else {
				ByteArrayInputStream inputStream = new ByteArrayInputStream(
						imageData);
				result = ImageIO.read(inputStream);
			}
			return result;
		} catch (final BFileException e) {
			log.error("Could not getSignedSticker", e);
		} catch (IOException e) {
			log.error("Could not getSignedSticker", e);
		}
		return null;
	}

	/**
	 * Same as the BFileItem overload, but the file is loaded with getFile(fileId) only on a cache
	 * miss, so a cache hit never reads the original data. If the file does not exist, the
	 * BFileException is logged and null is returned.
	 */
	public BufferedImage getSizedImage(long fileId, int width, int height) {
		try {
			byte[] imageData = new byte[0];
			imageData = getCashedImage((int) fileId, width, height);
			BufferedImage result = null;
			boolean hasNoCashe = imageData == null;
			if (hasNoCashe) {
				BFileItem item = getFile(fileId);

				imageData = item.getData();
				ByteArrayInputStream inputStream = new ByteArrayInputStream(
						imageData);
				BufferedImage bi = ImageIO.read(inputStream);
				int biheight = bi.getHeight();
				int biwidth = bi.getWidth();
				double multiple = 0;
				if (biwidth > biheight) {
					double d = ((double) biwidth / width);
					multiple = 1 / d;
				} else if (biheight > biwidth) {
					double d = ((double) biheight / height);
					multiple = 1 / d;
				} else {
					double d = ((double) biheight / height);
					multiple = 1 / d;
				}

				BufferedImage originalImage = new BufferedImage(biwidth,
						biheight, BufferedImage.TYPE_INT_RGB);
				Graphics g = originalImage.createGraphics();
				g.drawImage(bi, 0, 0, null);
				g.dispose();
				AffineTransformOp op = new AffineTransformOp(AffineTransform
						.getScaleInstance(multiple, multiple),
						new RenderingHints(RenderingHints.KEY_INTERPOLATION,
								RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR));
				result = op.filter(originalImage, null);
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				ImageIO.write(result, "jpg", outputStream);
				addCasheImage(fileId, width, height, outputStream.toByteArray());
			} else {
				ByteArrayInputStream inputStream = new ByteArrayInputStream(
						imageData);
				result = ImageIO.read(inputStream);
			}
			return result;
		} catch (final BFileException e) {
			log.error("Could not getSignedSticker", e);
		} catch (IOException e) {
			log.error("Could not getSignedSticker", e);
		}
		return null;
	}

	private static final String DELETE_CASHED_IMG_STMT = new StringBuffer()
			.append("delete from sized_images_cashe where file_id = ?")
			.toString();

	/**
	 * Removes every cached size for the file. Failures are logged and rolled back but not
	 * rethrown, so callers cannot tell whether the rows were deleted.
	 */
	public void deleteSizedImages(long fileId) {
		long methodId = Calendar.getInstance().getTimeInMillis();
		String logString = new StringBuffer().append("deleteSizedImages called,  ")
				.append("fileId = ").append(fileId).append(
						"ADD_CASHED_IMG_STMT = ").append(DELETE_CASHED_IMG_STMT)
				.append(", methodId =").append(methodId).toString();
		log.debug(logString);
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			log
					.debug(new StringBuffer().append("trying to get connection")
							.append(", methodId = ").append(methodId)
							.toString());
			conn = dataSource.getConnection();
			log.debug(new StringBuffer().append("Have got connection").append(
					", methodId = ").append(methodId).toString());
			pstmt = conn.prepareStatement(DELETE_CASHED_IMG_STMT);
			pstmt.setLong(1, fileId);
			pstmt.executeUpdate();
			log.debug(new StringBuffer().append("quesry executed successfully")
					.append(", methodId = ").append(methodId).toString());
			CommonOperations.commitConnection(conn);
		} catch (final SQLException e) {
			log.error(new StringBuffer().append("Could not addCasheImage")
					.append(", methodId = ").append(methodId).toString(), e);
			CommonOperations.rollbackConnection(conn);
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}

	private static final String DELETE_OLD_FILE = new StringBuffer().append(
			"delete from file where id = ?").toString();

	private static final String SET_NEW_IMAGE_TO_ARTICLE = new StringBuffer()
			.append("update content_article set file_id = ? where id = ?")
			.toString();

	/**
	 * Inserts the new file, points the article at it, and deletes the old file, with a single
	 * commit after all three statements. Any SQLException rolls back through CommonOperations and
	 * is rethrown as BFileException. An oldFileId of 0 means the article had no previous file, so
	 * nothing is deleted.
	 */
	public long changeImage(String name, long size, byte[] data,
			String contentType, boolean authorizationRequired, long id,
			long oldFileId) throws BFileException {

		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = dataSource.getConnection();

			pstmt = conn.prepareStatement(INSERT_FILE_STMT);
			pstmt.setString(1, name);
			pstmt.setLong(2, size);
			ByteArrayInputStream dataStream = new ByteArrayInputStream(data);
			pstmt.setBinaryStream(3, dataStream, data.length);
			pstmt.setString(4, contentType);
			pstmt.setLong(5, authorizationRequired ? 1 : 0);
			pstmt.executeUpdate();
			// The new file's id is taken as max(id) on the same connection before commit, and that
			// value is written into content_article.
			pstmt = conn.prepareStatement("select max(id) from file");
			ResultSet rs = pstmt.executeQuery();
			long maxFileId = 0;
			if (rs.next()) {
				maxFileId = rs.getLong(1);
			}

			pstmt = conn.prepareStatement(SET_NEW_IMAGE_TO_ARTICLE);
			pstmt.setLong(1, maxFileId);
			pstmt.setLong(2, id);
			pstmt.executeUpdate();
			if (oldFileId != 0) {
				pstmt = conn.prepareStatement(DELETE_OLD_FILE);
				pstmt.setLong(1, oldFileId);
				pstmt.executeUpdate();
			}
			CommonOperations.commitConnection(conn);
			return maxFileId;

		} catch (SQLException e) {
			CommonOperations.rollbackConnection(conn);
			throw new BFileException(
					"application.internal-subd-error",
					new StringBuffer().append(
							"application.internal-subd-error").append(
							"-insertFile-").append(e.getErrorCode())
							.toString(), e.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}

	}
}
