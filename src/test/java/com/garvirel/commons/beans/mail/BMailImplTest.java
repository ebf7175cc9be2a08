/*
 * Sends mail through the configured mail bean to an in-process GreenMail SMTP server on port 25
 * and inspects what arrives. The server subclass makes authentication mandatory while authRequired
 * is true, so the first three tests pass only if the configured bean logs in as the user set up in
 * setUp. One test clears the flag to check a bean built with no SMTP user, and one checks refusals
 * before anything is sent.
 */
package com.garvirel.commons.beans.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garvirel.commons.beans.Fixtures;
import com.icegreen.greenmail.Managers;
import com.icegreen.greenmail.smtp.SmtpManager;
import com.icegreen.greenmail.smtp.SmtpState;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.BodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.util.ByteArrayDataSource;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class BMailImplTest {

	private GreenMail server;
	private IBMail mail;
	/**
	 * Read on every data check through the enclosing test instance, so changing it inside a test
	 * changes the server's behaviour from then on.
	 */
	private boolean authRequired = true;

	@Before
	public void setUp() throws Exception {
		// refuses the data of a session that did not log in while authRequired is set
		server = new GreenMail(new ServerSetup(25, "localhost", ServerSetup.PROTOCOL_SMTP)) {
			{
				// Runs in the subclass initializer, setting managers to one whose SMTP manager
				// applies the check below.
				managers = new Managers() {
					private final SmtpManager smtp = new SmtpManager(getImapHostManager(), getUserManager()) {
						@Override
						public String checkData(SmtpState state) {
							// A null return accepts the data; the 530 reply is returned only while
							// the flag is set and the message carries no authentication state.
							return authRequired && state.getMessage().getAuthenticationState() == null
									? "530 Authentication required" : null;
						}
					};

					@Override
					public SmtpManager getSmtpManager() {
						return smtp;
					}
				};
			}
		};
		server.start();
		// Adds the login an authenticating client needs, since with the flag set unauthenticated
		// data is refused.
		server.setUser("beans@localhost", "beans", "beans");
		mail = Fixtures.factory().getMail();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private MimeMessage receive() {
		// Waits up to ten seconds for one message and fails if none arrives, then returns the
		// first received.
		assertTrue(server.waitForIncomingEmail(10000, 1));
		return server.getReceivedMessages()[0];
	}

	@Test
	public void plainTextMessageArrives() throws Exception {
		mail.sendMail("to@localhost", "plain subject", "plain body");
		MimeMessage message = receive();
		assertEquals("plain subject", message.getSubject());
		assertTrue(GreenMailUtil.getBody(message).contains("plain body"));
	}

	@Test
	public void htmlMessageArrives() throws Exception {
		mail.sendHtmlMail("to@localhost", "html subject", "<b>html body</b>");
		MimeMessage message = receive();
		assertEquals("html subject", message.getSubject());
		assertTrue(GreenMailUtil.getBody(message).contains("<b>html body</b>"));
	}

	@Test
	public void attachmentArrivesWithItsNameAndContent() throws Exception {
		File attachment = File.createTempFile("report", ".txt");
		attachment.deleteOnExit();
		Files.write(attachment.toPath(), "attached text".getBytes("UTF-8"));
		mail.sendMail("to@localhost", attachment, "with attachment", "see attached");
		MimeMessage message = receive();
		assertEquals("with attachment", message.getSubject());
		// parsed from the raw stream: the javax.mail handlers that commons-email brings are not jakarta ones
		BodyPart part = new MimeMultipart(new ByteArrayDataSource(message.getInputStream(), message.getContentType()))
				.getBodyPart(1);
		// Index 1 is the attachment part; its file name and content must match the temp file.
		assertEquals(attachment.getName(), part.getFileName());
		assertEquals("attached text", new String(part.getInputStream().readAllBytes(), "UTF-8"));
	}

	@Test
	public void everySendWorksWithoutSmtpUser() throws Exception {
		// Cleared before sending, so the server accepts data from the bean built here without
		// credentials.
		authRequired = false;
		// Configured with only the server, sender address and encoding, and no user or password.
		BMailImpl anonymous = new BMailImpl();
		anonymous.setSmtpServer("localhost");
		anonymous.setMailSourceAddress("beans@localhost");
		anonymous.setEncoding("UTF-8");
		// An empty temp file is enough, because the check is only that all three sends arrive.
		File attachment = File.createTempFile("report", ".txt");
		attachment.deleteOnExit();
		anonymous.sendMail("to@localhost", attachment, "with attachment", "see attached");
		anonymous.sendMail("to@localhost", "plain subject", "plain body");
		anonymous.sendHtmlMail("to@localhost", "html subject", "<b>html body</b>");
		// All three messages must arrive within ten seconds.
		assertTrue(server.waitForIncomingEmail(10000, 3));
	}

	@Test
	public void emptyRecipientAndFailedAttachmentAreRefused() throws Exception {
		// Both null and the empty string must be refused by both send methods with the same
		// message.
		for (String email : new String[] { null, "" }) {
			try {
				mail.sendMail(email, "subject", "body");
				fail("plain mail to empty recipient");
			} catch (BMailException e) {
				assertEquals("Email can not be empty", e.getMessage());
			}
			try {
				mail.sendHtmlMail(email, "subject", "body");
				fail("html mail to empty recipient");
			} catch (BMailException e) {
				assertEquals("Email can not be empty", e.getMessage());
			}
		}
		try {
			// A missing attachment file is refused with the generic send-failure message.
			mail.sendMail("to@localhost", new File("/nonexistent/attachment.txt"), "subject", "body");
			fail("missing attachment sent");
		} catch (BMailException e) {
			assertEquals("Could not send email", e.getMessage());
		}
		// Nothing may have reached the server; this is checked at once, without waiting.
		assertEquals(0, server.getReceivedMessages().length);
	}
}
