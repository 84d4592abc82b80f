/*
 * Builds and sends an email through SMTP. createmail makes an HTML message from sender,
 * recipients, subject and body, and returns null if an address or field is rejected. transmail
 * takes that message and the sender's password and derives the SMTP host and login from the sender
 * address. It then sends to the TO recipients and closes the connection. Errors are printed rather
 * than rethrown.
 */
package com.rc.utils;

import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * 发送邮件类
 * 
 */
public class SendMail {
	/**
	 * 发送邮件<br>
	 * @param msg 邮件内容，为Message类型
	 * @param password 发件者密码
	 */
	public void transmail(Message msg, String password) {
		if (msg == null) { // 邮件未能创建
			return;
		}
		Properties props = new Properties();
		props.setProperty("mail.smtp.auth", "true");
		props.setProperty("mail.transport.protocol", "smtp");// 通过smtp进行注册
		Session session = Session.getDefaultInstance(props);

		Transport trans = null;
		int index = -1;
		String start = null; // 帐户名
		String end = null;   // 服务器地址
		try {
			start = ((InternetAddress) msg.getFrom()[0]).getAddress().substring(0,
					((InternetAddress) msg.getFrom()[0]).getAddress().indexOf("@"));
			end = ((InternetAddress) msg.getFrom()[0]).getAddress()
					.substring(((InternetAddress) msg.getFrom()[0]).getAddress()
							.indexOf("@") + 1);
			index = end.indexOf(".");
			if (index != -1) {
				end = "smtp." + end;
			}
			trans = session.getTransport("smtp");
			// Connects with authentication on port 25, then sends only to the TO recipients.
			trans.connect(end, 25, start, password);
			trans.sendMessage(msg, msg.getRecipients(Message.RecipientType.TO));

		} catch (NoSuchProviderException e3) {
			e3.printStackTrace();
		} catch (MessagingException e1) {
			e1.printStackTrace();
		}

		finally {
			try {
				if (trans != null) {
					// Closing in finally releases the connection even when sending fails.
					trans.close();
				}
			} catch (MessagingException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 创建邮件
	 * 
	 * @param from
	 *            发件人
	 * @param to
	 *            收件人
	 * @param subject
	 *            主题
	 * @param body
	 *            内容
	 * @return 邮件，地址等有误则返回null
	 */
	public Message createmail(String from, String to, String subject,
			String body) {
		Session session = Session.getDefaultInstance(new Properties());
		Message msg = new MimeMessage(session);

		try {
			msg.setFrom(new InternetAddress(from));
			msg.setRecipients(Message.RecipientType.TO,
					InternetAddress.parse(to));
			msg.setSentDate(new Date());
			msg.setSubject(subject);
			// The body is sent as HTML declared as GBK.
			msg.setContent(body, "text/html;charset=gbk");
			msg.saveChanges();
		} catch (AddressException e) {
			e.printStackTrace();
			return null;
		} catch (MessagingException e) {
			e.printStackTrace();
			return null;
		}
		return msg;

	}
}
