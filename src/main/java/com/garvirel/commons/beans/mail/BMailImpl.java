/*
 * Sends email to a single recipient over SMTP using the server, sender and credential fields set
 * through the setters, which must be filled before any send. The plain-text and HTML variants
 * check the address on the caller's thread, then build and send the message with Commons Email on
 * a new thread, so delivery failures are only logged. The attachment variant builds a JavaMail
 * multipart message and sends it on the caller's thread, wrapping any failure in BMailException.
 * All three variants read the same SMTP fields.
 */
package com.garvirel.commons.beans.mail;

import com.garvirel.utils.db.CommonOperations;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.URLName;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.mail.HtmlEmail;
import org.apache.commons.mail.MultiPartEmail;
import org.apache.log4j.Logger;

public class BMailImpl implements IBMail {
	
	private static Logger log = Logger.getLogger(BMailImpl.class);

	private static final String PREFIX = "commons-beans.BMailImpl";

	/**
	 * The asynchronous sends read these fields inside the worker thread, not when the call is
	 * made.
	 */
	protected String smtpServer = null;
	/**
	 * A null user disables SMTP authentication in all three send methods.
	 */
	protected String smtpUser = null;
	protected String smtpPassword = "<SMTP_PASSWORD>";
	protected String mailSourceAddress = null;
	protected String mailSourceName = null;
	protected String encoding = null;

	@Override
	public void sendMail(final String email, final String subjectMessage, final String textMessage) throws BMailException {
		log.info("email = " + email + " subjectMessage = " + subjectMessage + " textMessage = " + textMessage);
		if(email == null || email.length() == 0){
			log.error("email can not be empty");
			throw new BMailException("ERR_SYSTEM", "ApplicationResources", PREFIX + ".sendMail", new Object[] {email, subjectMessage, textMessage}, "Email can not be empty");
		}
		// Sending happens asynchronously; failures are only logged
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					MultiPartEmail mailEmail = new MultiPartEmail();
					mailEmail.setHostName(smtpServer);
					mailEmail.setCharset(encoding);
					mailEmail.addTo(email);
					mailEmail.setFrom(mailSourceAddress, mailSourceName);
					mailEmail.setSubject(subjectMessage);
					mailEmail.setMsg(textMessage);
					// Authentication is set only when an SMTP user has been configured.
					if (smtpUser != null) {
						mailEmail.setAuthentication(smtpUser, smtpPassword);
					}
					mailEmail.send();
				} catch (Exception e) {
					log.error("Could not send email", e);
				}
			}
		});
		// Returns as soon as the thread starts, so the caller gets no signal of whether delivery
		// succeeded.
		t.start();
	}
	
	@Override
	public void sendHtmlMail(final String email, final String subjectMessage, final String textMessage) throws BMailException {
		log.info("email = " + email + " subjectMessage = " + subjectMessage + " textMessage = " + textMessage);
		if(email == null || email.length() == 0){
			log.error("email can not be empty");
			throw new BMailException("ERR_SYSTEM", "ApplicationResources", PREFIX + ".sendMail", new Object[] {email, subjectMessage, textMessage}, "Email can not be empty");
		}
		// Sending happens asynchronously; failures are only logged
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HtmlEmail mailEmail = new HtmlEmail();
					mailEmail.setHostName(smtpServer);
					mailEmail.setCharset(encoding);
					mailEmail.addTo(email);
					mailEmail.setFrom(mailSourceAddress, mailSourceName);
					mailEmail.setSubject(subjectMessage);
					// Only an HTML body is set, with no plain-text alternative.
					mailEmail.setHtmlMsg(textMessage);
					if (smtpUser != null) {
						mailEmail.setAuthentication(smtpUser, smtpPassword);
					}
					mailEmail.send();
				} catch (Exception e) {
					log.error("Could not send email", e);
				}
			}
		});
		t.start();
	}

	@Override
	public void sendMail(String email, File attachment, String subjectMessage, String textMessage) throws BMailException {		
		
		PreparedStatement pstmt = null;
		Connection conn = null;
		try {
			// Set the host smtp address
			Properties props = System.getProperties();
			props.put("mail.smtp.host", smtpServer);
			// Stores the string "true" when a user is configured and "false" when it is null.
			props.put("mail.smtp.auth", String.valueOf(smtpUser != null));
			if (smtpUser != null) {
				props.put("mail.smtp.user", smtpUser);
			}

			Session session = Session.getInstance(props, null);

			// Registers the credentials for the smtp URL of this host so the transport can look
			// them up when authentication is on.
			PasswordAuthentication pa = new PasswordAuthentication(smtpUser, smtpPassword);
			URLName un = new URLName("smtp", smtpServer, -1, null, smtpUser, null);
			session.setPasswordAuthentication(un, pa);

			// create a message
			Message msg = new MimeMessage(session);

			// set the from and to address
			InternetAddress addressFrom = new InternetAddress(mailSourceAddress);
			msg.setFrom(addressFrom);

			InternetAddress addressTo = new InternetAddress(email);
			msg.addRecipient(Message.RecipientType.TO, addressTo);

			// Setting the Subject
			msg.setSubject(subjectMessage);

			// The first part holds the text body; the second part, built below, holds the file.
			BodyPart messageBodyPart = new MimeBodyPart();

			messageBodyPart.setText(textMessage);

			// Create a multi-part to combine the parts
			Multipart multipart = new MimeMultipart();

			multipart.addBodyPart(messageBodyPart);

			// Create part for the attachment
			messageBodyPart = new MimeBodyPart();
			DataSource fds = new FileDataSource(attachment);
			messageBodyPart.setDataHandler(new DataHandler(fds));
			// Uses only the file's own name, without its directory, as the attachment name the
			// recipient sees.
			messageBodyPart.setFileName(attachment.getName());

			// Add part to multi-part
			multipart.addBodyPart(messageBodyPart);

			// Associate multi-part with message
			msg.setContent(multipart);
			// Connects, sends and closes in one blocking call.
			Transport.send(msg);

		} catch (Exception e) {
			log.error("Could not send email", e);
			// The cause is logged above; the thrown exception carries only a generic message and
			// the call arguments.
			throw new BMailException("ERR_SYSTEM", "ApplicationResources", PREFIX + ".sendMail", new Object[] { email, attachment, subjectMessage, textMessage }, "Could not send email");
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeConnection(conn);
		}
	}

	public String getSmtpServer() {
		return smtpServer;
	}

	public void setSmtpServer(String smtpServer) {
		this.smtpServer = smtpServer;
	}

	public String getSmtpUser() {
		return smtpUser;
	}

	public void setSmtpUser(String smtpUser) {
		this.smtpUser = smtpUser;
	}

	public String getSmtpPassword() {
		return smtpPassword;
	}

	public void setSmtpPassword(String smtpPassword) {
		this.smtpPassword = smtpPassword;
	}

	public String getMailSourceAddress() {
		return mailSourceAddress;
	}

	public void setMailSourceAddress(String mailSourceAddress) {
		this.mailSourceAddress = mailSourceAddress;
	}

	public String getMailSourceName() {
		return mailSourceName;
	}

	public void setMailSourceName(String mailSourceName) {
		this.mailSourceName = mailSourceName;
	}

	public String getEncoding() {
		return encoding;
	}

	/**
	 * The charset is applied by the plain-text and HTML sends; the attachment send does not use
	 * it.
	 */
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}
}
