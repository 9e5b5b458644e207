/*
 * Sends plain-text mail over SMTP with a login. The constructor builds one Session with a fixed
 * host and port and this object as its Authenticator, so the Session calls
 * getPasswordAuthentication back with the stored user and password when it connects.
 */
package com.tallenex.network;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * 通过 SMTP（带认证）发送邮件
 */
public class GMailSender extends Authenticator {
	private static final String MAIL_HOST = "smtp.mail.example";
	private static final String MAIL_PORT = "25";
	private String user;
	private String password;
	private Session session;

	public GMailSender(String user, String password) {
		this.user = user;
		this.password = password;
		Properties props = new Properties();
		props.setProperty("mail.transport.protocol", "smtp");
		props.setProperty("mail.host", MAIL_HOST);
		props.setProperty("mail.smtp.port", MAIL_PORT);
		props.setProperty("mail.smtp.auth", "true");
		session = Session.getInstance(props, this);
	}

	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(user, password);
	}

	/** recipients 可用逗号分隔多个地址 */
	public synchronized void sendMail(String subject, String body, String sender,
			String recipients) throws Exception {
		// Because sendMail is synchronized, one sender can be shared between threads and their
		// sends run one at a time.
		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress(sender));
		message.setSubject(subject, "UTF-8");
		message.setText(body, "UTF-8");
		// InternetAddress.parse splits the comma-separated list and throws AddressException on a
		// malformed address. All failures, including those from Transport.send, go to the caller.
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
		Transport.send(message);
	}
}
