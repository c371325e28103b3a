package com.telraria.smarthome.mail;

import unnamed.Ix;
import unnamed.nx;

/**
 * 邮件身份验证器
 */
public class MailAuthenticator extends nx
{
	public String userName = null;

	public String password = null;

	/**
	 * Leaves userName and password null until the public fields are assigned directly.
	 */
	public MailAuthenticator()
	{
		super();
	}

	@Override
	public Ix getPasswordAuthentication()
	{
		return new Ix(userName, password);
	}

	public MailAuthenticator(String userName, String password)
	{
		super();
		this.userName = userName;
		this.password = password;
	}
}
