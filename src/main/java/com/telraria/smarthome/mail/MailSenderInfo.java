/*
 * A mutable holder, filled through setters. Only host, port and validate go into getProperties.
 * Login, addresses, subject and content are read through their getters.
 */
package com.telraria.smarthome.mail;

import java.util.Properties;

/**
 * What SimpleMailSender needs to send one mail: the SMTP server, whether it asks for a login,
 * the login, the addresses, subject and content.
 */
public class MailSenderInfo
{
	private String mailServerHost;
	/**
	 * Kept as a String because Properties values are stored exactly as given.
	 */
	private String mailServerPort = "25";
	private String fromAddress;
	private String toAddress;
	private String userName;
	private String password;
	/**
	 * False unless set, so getProperties writes mail.smtp.auth as "false" and no login is
	 * attempted.
	 */
	private boolean validate = false;
	private String subject;
	private String content;

	/** The SMTP session properties: server, port and whether to log in. */
	public Properties getProperties()
	{
		Properties p = new Properties();
		// Properties is a Hashtable, so put with a null host throws NullPointerException;
		// setMailServerHost must be called before getProperties.
		p.put("mail.smtp.host", this.mailServerHost);
		p.put("mail.smtp.port", this.mailServerPort);
		// Written as the text "true" or "false", since the values are read back as strings.
		p.put("mail.smtp.auth", validate ? "true" : "false");
		return p;
	}

	public String getMailServerHost() { return mailServerHost; }

	public void setMailServerHost(String mailServerHost) { this.mailServerHost = mailServerHost; }

	public String getMailServerPort() { return mailServerPort; }

	public void setMailServerPort(String mailServerPort) { this.mailServerPort = mailServerPort; }

	public boolean isValidate() { return validate; }

	public void setValidate(boolean validate) { this.validate = validate; }

	public String getFromAddress() { return fromAddress; }

	public void setFromAddress(String fromAddress) { this.fromAddress = fromAddress; }

	public String getToAddress() { return toAddress; }

	public void setToAddress(String toAddress) { this.toAddress = toAddress; }

	public String getUserName() { return userName; }

	public void setUserName(String userName) { this.userName = userName; }

	public String getPassword() { return password; }

	public void setPassword(String password) { this.password = password; }

	public String getSubject() { return subject; }

	public void setSubject(String subject) { this.subject = subject; }

	public String getContent() { return content; }

	public void setContent(String content) { this.content = content; }
}
