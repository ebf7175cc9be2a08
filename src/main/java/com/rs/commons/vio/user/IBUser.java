package com.rs.commons.vio.user;

public abstract interface IBUser
{
  public abstract BUserItem getNewUserId()
    throws BUserException;

  public abstract long newToReportTable(long paramLong, String paramString1, String paramString2)
    throws BUserException;
}
