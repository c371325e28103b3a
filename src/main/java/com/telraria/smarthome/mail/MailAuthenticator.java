/*
 * JavaMail Authenticator that answers every credential request with the same stored user name and
 * password. SimpleMailSender creates one when mailInfo.isValidate() is true and passes it to
 * Session.getInstance.
 */
package com.telraria.smarthome.mail;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * 邮件身份验证器
 */
public class MailAuthenticator extends Authenticator
{
	public String userName = null;

	public String password = null;

	/**
	 * Leaves both fields null, so unless they are assigned afterwards, getPasswordAuthentication
	 * returns a credential with a null name and a null password.
	 */
	public MailAuthenticator()
	{
		super();
	}

	@Override
	public PasswordAuthentication getPasswordAuthentication()
	{
		return new PasswordAuthentication(userName, password);
	}

	public MailAuthenticator(String userName, String password)
	{
		super();
		this.userName = userName;
		this.password = password;
	}
}
