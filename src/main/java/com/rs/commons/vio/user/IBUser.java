/*
 * Declares creating a user record and a report row, each returning the new database id.
 */
package com.rs.commons.vio.user;

public interface IBUser
{
  public BUserItem getNewUserId()
    throws BUserException;

  public long newToReportTable(long userId, String header, String comment)
    throws BUserException;
}
