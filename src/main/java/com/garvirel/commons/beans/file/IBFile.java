/*
 * Declares file storage operations addressed by long ids: inserting, updating, deleting and
 * listing files, linking a file to a report and replacing an image, each failing with
 * BFileException. The resized-image methods take a file id or an already loaded BFileItem and
 * declare no checked exception.
 */
package com.garvirel.commons.beans.file;

import java.awt.image.BufferedImage;
import java.util.List;

public interface IBFile
{
  public long insertFile(String name, long size, byte[] data, String contentType, boolean authorizationRequired)
    throws BFileException;

  public long addFileToReport(long fileId, long reportId)
    throws BFileException;

  public long changeImage(String name, long size, byte[] data, String contentType, boolean authorizationRequired, long id, long oldFileId)
    throws BFileException;

  public void updateFile(long id, String name, boolean isAuthorizationRequired)
    throws BFileException;

  public void deleteFile(long id)
    throws BFileException;

  public BFileItem getFile(long id)
    throws BFileException;

  public List<BFileItem> getFileList(Long id)
    throws BFileException;

  public BufferedImage getSizedImage(long fileId, int width, int height);

  public BufferedImage getSizedImage(BFileItem item, int width, int height);

  public void deleteSizedImages(long fileId);
}
