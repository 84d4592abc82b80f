/*
 * Runs a local GreenMail SMTP server with one account. Checks that SendMail delivers nothing on a
 * wrong password or a malformed sender, and that good sends arrive as GBK HTML with the Chinese
 * subject intact.
 */
package com.rc.utils;

import static org.junit.Assert.assertEquals;

import javax.mail.internet.MimeMessage;

import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * 发送邮件测试，GreenMail代替发件者的SMTP服务器
 */
public class SendMailTest {
	@Test
	public void sendsHtmlMailToEachAddress() throws Exception {
		GreenMail smtp = new GreenMail(ServerSetup.SMTP);
		smtp.setUser("me@localhost", "me", "secret");
		smtp.start();
		try {
			SendMail sm = new SendMail();
			sm.transmail(sm.createmail("me@localhost", "you@localhost", "错", "x"), "wrong");
			sm.transmail(sm.createmail("me@", "you@localhost", "错", "x"), "secret"); // 地址有误，不发送
			assertEquals(0, smtp.getReceivedMessages().length);
			// Two recipients here plus one in the next send make the three expected messages. The
			// next send also covers a sender written with a display name.
			sm.transmail(sm.createmail("me@localhost", "you@localhost,him@localhost", "主题", "<b>内容</b>"), "secret");
			sm.transmail(sm.createmail("我 <me@localhost>", "you@localhost", "主题", "<b>内容</b>"), "secret");
			MimeMessage[] got = smtp.getReceivedMessages(); // 每个收件人一封
			assertEquals(3, got.length);
			for (MimeMessage m : got) {
				assertEquals("主题", m.getSubject());
				assertEquals("<b>内容</b>", m.getContent());
				assertEquals("text/html;charset=gbk", m.getContentType());
			}
		} finally {
			// Stopping in finally frees the SMTP port even when an assertion fails.
			smtp.stop();
		}
	}
}
