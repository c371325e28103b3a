/*
 * Sends a mail in two steps: it builds a MailSenderInfo from the static server settings, a fixed
 * sender account and the caller's subject, body and recipient, then passes it to a new
 * SimpleMailSender. autoSendFileMail also attaches files, and autoSendMail sends text only. Each
 * method logs the body after the send call returns, and it does so whether or not the sender
 * reported success, since the boolean result is discarded.
 */
package com.telraria.smarthome.mail;

import com.telraria.smarthome.common.Log;

/**
 * 邮件发送相关方法类
 */
public class EmailUtil
{
	public static final String TAG = "EmailUtil";

	/** The SMTP server; a run points these at this machine. */
	public static String MAIL_SERVER_HOST = "smtp.ym.163.com";
	/**
	 * Host and port are mutable statics read at each call, so changing them affects every later
	 * mail sent by both methods.
	 */
	public static String MAIL_SERVER_PORT = "25";

	public static void autoSendFileMail(String subject, String content, String to, String[] filenames)
	{
		// 这个类主要是设置邮件
		MailSenderInfo mailInfo = new MailSenderInfo();
		mailInfo.setMailServerHost(MAIL_SERVER_HOST);
		mailInfo.setMailServerPort(MAIL_SERVER_PORT);
		// With validation on, SimpleMailSender builds a MailAuthenticator from the user name and
		// password set below and hands it to the JavaMail session.
		mailInfo.setValidate(true);
		mailInfo.setUserName("log@mailer.example"); // 你的邮箱地址
		mailInfo.setPassword("YOUR_MAIL_PASSWORD");// 您的邮箱密码
		mailInfo.setFromAddress("log@mailer.example"); // 发送的邮箱
		mailInfo.setToAddress(to); // 发到哪个邮件去
		mailInfo.setSubject(subject); // 邮件主题
		mailInfo.setContent(content); // 邮件文本

		// 这个类主要来发送邮件
		SimpleMailSender sms = new SimpleMailSender();
		// filenames must not be null. Every entry is attached, and one unreadable file makes the
		// sender return false without sending anything.
		sms.sendTextAndFileMail(mailInfo, filenames);// 发送邮件

		Log.d(TAG, "autoSendFileMail: content: " + content); // 邮件文本
	}

	public static void autoSendMail(String subject, String content, String to)
	{
		// 这个类主要是设置邮件
		MailSenderInfo mailInfo = new MailSenderInfo();
		mailInfo.setMailServerHost(MAIL_SERVER_HOST);
		mailInfo.setMailServerPort(MAIL_SERVER_PORT);
		mailInfo.setValidate(true);
		mailInfo.setUserName("log@mailer.example");
		mailInfo.setPassword("YOUR_MAIL_PASSWORD");
		mailInfo.setFromAddress("log@mailer.example");
		mailInfo.setToAddress(to);
		mailInfo.setSubject(subject);
		mailInfo.setContent(content);

		// 这个类主要来发送邮件
		SimpleMailSender sms = new SimpleMailSender();
		sms.sendTextMail(mailInfo); // 发送文体格式
		Log.d(TAG, "autoSendMail: content: " + content); // 邮件文本
	}

}
