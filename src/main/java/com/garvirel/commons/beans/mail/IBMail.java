/*
 * Defines three ways to mail one recipient: plain text, text with a file attachment, or HTML. Each
 * method may throw BMailException.
 */
package com.garvirel.commons.beans.mail;

import java.io.File;

public interface IBMail {
	public void sendMail(String email, String subjectMessage, String textMessage) throws BMailException;

	public void sendMail(String email, File attachment, String subjectMessage, String textMessage) throws BMailException;
	
	public void sendHtmlMail(String email, String subjectMessage, String textMessage) throws BMailException;
}
