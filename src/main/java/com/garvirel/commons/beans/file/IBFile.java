package com.garvirel.commons.beans.file;

import java.awt.image.BufferedImage;
import java.util.List;

public abstract interface IBFile
{
  public abstract long insertFile(String paramString1, long paramLong1, byte[] paramArrayOfByte, String paramString2, boolean paramBoolean)
    throws BFileException;

  public abstract long addFileToReport(long paramLong1, long paramLong2)
    throws BFileException;

  public abstract long changeImage(String paramString1, long paramLong1, byte[] paramArrayOfByte, String paramString2, boolean paramBoolean, long paramLong2, long paramLong3)
    throws BFileException;

  public abstract void updateFile(long paramLong, String paramString, boolean paramBoolean)
    throws BFileException;

  public abstract void deleteFile(long paramLong)
    throws BFileException;

  public abstract BFileItem getFile(long paramLong)
    throws BFileException;

  public abstract List<BFileItem> getFileList(Long paramLong)
    throws BFileException;

  public abstract BufferedImage getSizedImage(long paramLong, int paramInt1, int paramInt2);

  public abstract BufferedImage getSizedImage(BFileItem paramBFileItem, int paramInt1, int paramInt2);

  public abstract void deleteSizedImages(long paramLong);
}
