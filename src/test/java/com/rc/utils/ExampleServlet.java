/*
 * Runs an embedded Jetty server with one servlet instance mapped to two paths. /mail builds and
 * sends a message from request parameters; every other request drives HandlePage with the shared
 * DbConn and the caller's session. Paging state lives in the HTTP session, so a client can set a
 * query once and move through pages over later requests. main must fill db and serverType before
 * start, since doGet reads them on every request.
 */
package com.rc.utils;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * 示例：嵌入式Jetty中的servlet，/page分页，/mail发送邮件<br>
 * 参数：JDBC地址 用户名 密码 数据库类型
 */
public class ExampleServlet extends HttpServlet {
	private DbConn db;
	private String serverType;
	private String fname = "page.properties";

	public static void main(String[] args) throws Exception {
		ExampleServlet servlet = new ExampleServlet();
		servlet.db = new DbConn(args[0], args[1], args[2]);
		servlet.serverType = args[3];
		// SESSIONS enables HTTP sessions, without which req.getSession could not keep the paging
		// attributes between requests.
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setResourceBase("."); // 分页配置文件所在目录
		// One holder for both paths means one shared instance, so doGet tells the paths apart by
		// servlet path.
		ServletHolder holder = new ServletHolder(servlet);
		context.addServlet(holder, "/page");
		context.addServlet(holder, "/mail");
		// Binds to the loopback address only; join blocks main until the server stops.
		Server server = new Server(new InetSocketAddress("localhost", 8080));
		server.setHandler(context);
		server.start();
		server.join();
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		resp.setContentType("text/plain;charset=UTF-8");
		PrintWriter out = resp.getWriter();
		if ("/mail".equals(req.getServletPath())) {
			SendMail sm = new SendMail();
			sm.transmail(sm.createmail(req.getParameter("from"), req.getParameter("to"),
					req.getParameter("subject"), req.getParameter("body")), req.getParameter("password"));
			out.println("ok");
			return;
		}
		HttpSession session = req.getSession();
		// Storing a new query first lets one request both set the SQL and pick a page.
		if (req.getParameter("sql") != null) {
			HandlePage.setSql(session, req.getParameter("sql"), fname);
		}
		ResultSet rs = null;
		// String.valueOf turns a missing go parameter into the text "null", so the switch falls to
		// default instead of throwing on a null string.
		switch (String.valueOf(req.getParameter("go"))) {
		case "first":
			rs = HandlePage.Sy(db, session, fname, serverType);
			break;
		case "prev":
			rs = HandlePage.Syy(db, session, fname, serverType);
			break;
		case "next":
			rs = HandlePage.Xyy(db, session, fname, serverType);
			break;
		case "last":
			rs = HandlePage.Wy(db, session, fname, serverType);
			break;
		case "current":
			rs = HandlePage.Dqy(db, session, fname, serverType);
			break;
		default:
			if (req.getParameter("n") != null) {
				rs = HandlePage.getContent(db, Integer.parseInt(req.getParameter("n")), session, fname, serverType);
			}
		}
		// Reached when neither go nor n was given, or when HandlePage returned null.
		if (rs == null) {
			out.println("no rows");
			return;
		}
		try {
			int cols = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				for (int i = 1; i <= cols; i++) {
					out.print((i > 1 ? "\t" : "") + rs.getString(i));
				}
				out.println();
			}
			rs.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Reads attributes HandlePage left in the session, e.g. "page 2 of 3" for the second of
		// three pages.
		out.println("page " + session.getAttribute("pagenum") + " of " + session.getAttribute("pagenums"));
	}
}
