/*
 * Sends a MailSenderInfo through JavaMail. Each method builds a Session from the info's
 * properties, adding a MailAuthenticator when validation is on. It then fills a MimeMessage with
 * the sender, a single TO recipient, the subject and the current date. sendTextAndFileMail wraps
 * an HTML body and attached files in a multipart message, while sendTextMail sets plain text. Both
 * return true only after Transport.send returns, and false when sending fails.
 */
package com.telraria.smarthome.mail;

import com.telraria.smarthome.common.Log;

import java.io.IOException;
import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class SimpleMailSender
{
	/**
	 * Uses the same tag as EmailUtil, so log lines from both classes appear together under
	 * "EmailUtil".
	 */
	public static final String TAG = "EmailUtil";

	public boolean sendTextAndFileMail(MailSenderInfo mailInfo, String[] filenames)
	{
				// 判断是否需要身份认证
				MailAuthenticator authenticator = null;
				Properties pro = mailInfo.getProperties();
				// When validation is off, the authenticator stays null and the session is created
				// without credentials.
				if (mailInfo.isValidate()) {
					// 如果需要身份认证，则创建一个密码验证器
					authenticator = new MailAuthenticator(mailInfo.getUserName(), mailInfo.getPassword());
				}
				// 根据邮件会话属性和密码验证器构造一个发送邮件的session
				Session sendMailSession = Session.getInstance(pro,authenticator);
				try {
					// 根据session创建一个邮件消息
					MimeMessage mailMessage = new MimeMessage(sendMailSession);
					// 创建邮件发送者地址
					InternetAddress from = new InternetAddress(mailInfo.getFromAddress());
					// 设置邮件消息的发送者
					mailMessage.setFrom(from);
					// 创建邮件的接收者地址，并设置到邮件消息中
					InternetAddress to = new InternetAddress(mailInfo.getToAddress());
					mailMessage.setRecipient(Message.RecipientType.TO, to);
					// 设置邮件消息的主题
					mailMessage.setSubject(mailInfo.getSubject());
					// 设置邮件消息发送的时间
					mailMessage.setSentDate(new Date());
					// 创建一个包含HTML内容的邮件部分
					MimeBodyPart html = new MimeBodyPart();
					// 设置HTML内容

					html.setContent(mailInfo.getContent(), "text/html;charset=utf-8");

					// 多部分容器，包含正文和附件
					MimeMultipart mPart = new MimeMultipart();

					// The HTML part is added first, so the body comes before every attachment in
					// the multipart.
					mPart.addBodyPart(html);
					
					// A null filenames array throws NullPointerException here, which is outside
					// the MessagingException catch. An empty array sends the body alone.
					for (int i = 0; i < filenames.length; i++)
					{
						MimeBodyPart bodyPart = new MimeBodyPart();
						
						try
						{
							// attachFile reads the named file from disk. On IOException the method
							// returns false before Transport.send runs, so one missing file
							// cancels the whole mail.
							bodyPart.attachFile(filenames[i]);
						}
						catch (IOException e)
						{
							e.printStackTrace();
							Log.d(TAG, e.toString());
							return false;
						}
						mPart.addBodyPart(bodyPart);
					}
					// 将多部分容器设置为邮件内容
					mailMessage.setContent(mPart);
					// 发送邮件
					Transport.send(mailMessage);
					// Reached only if every attachment was read and Transport.send returned
					// without throwing.
					return true;
				}

		catch (MessagingException ex)
		{
			ex.printStackTrace();
			Log.d(TAG, ex.toString());
		}
		// Reached after a MessagingException, for example from a malformed address in
		// InternetAddress or from a failed Transport.send.
		return false;
	}

	/**
	 * 以文本格式发送邮件
	 * @param mailInfo 待发送的邮件的信息
	 */
	public boolean sendTextMail(MailSenderInfo mailInfo)
	{
		// 判断是否需要身份认证
		MailAuthenticator authenticator = null;
		Properties pro = mailInfo.getProperties();

		if (mailInfo.isValidate())
		{
			// 如果需要身份认证，则创建一个密码验证器
			authenticator = new MailAuthenticator(mailInfo.getUserName(), mailInfo.getPassword());
		}
		// 根据邮件会话属性和密码验证器构造一个发送邮件的session
		Session sendMailSession = Session.getInstance(pro, authenticator);
		try
		{
			// 根据session创建一个邮件消息
			MimeMessage mailMessage = new MimeMessage(sendMailSession);
			// 创建邮件发送者地址
			InternetAddress from = new InternetAddress(mailInfo.getFromAddress());
			// 设置邮件消息的发送者
			mailMessage.setFrom(from);
			// 创建邮件的接收者地址，并设置到邮件消息中
			InternetAddress to = new InternetAddress(mailInfo.getToAddress());
			// 接收者的类型为TO
			mailMessage.setRecipient(Message.RecipientType.TO, to);
			// 设置邮件消息的主题
			mailMessage.setSubject(mailInfo.getSubject());
			// 设置邮件消息发送的时间
			mailMessage.setSentDate(new Date());
			// 设置邮件消息的主要内容
			String mailContent = mailInfo.getContent();
			// setText sends the content as plain text, unlike the UTF-8 HTML body part used in
			// sendTextAndFileMail.
			mailMessage.setText(mailContent);
			// 发送邮件
			Transport.send(mailMessage);
			return true;
		}
		catch (MessagingException ex)
		{
			// Unlike the attachment method, this catch prints the stack trace but writes nothing
			// through Log.
			ex.printStackTrace();
		}
		return false;
	}
}
