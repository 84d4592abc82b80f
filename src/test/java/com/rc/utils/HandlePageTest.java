/*
 * Checks HandlePage against a 25-row table paged ten rows at a time, which gives three pages, the
 * last holding ids 21 to 25. Each test builds the table, a fresh mock session and a stored query
 * through db. It then compares each returned result set by first value, last value and row count,
 * along with the session's pagenum/pagenums. The MySQL-mode tests need a server at db.url; the SQL
 * Server test uses in-memory H2.
 */
package com.rc.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletContext;

/**
 * 分页测试：25行的表hp_t，每页10行
 */
public class HandlePageTest {
	@Rule
	public TemporaryFolder web = new TemporaryFolder();
	private MockHttpSession s;
	private String f = "page.properties";

	/**
	 * 建表hp_t(id为1到25)，存入sql，返回该库的DbConn
	 */
	private DbConn db(String url, String sql) throws Exception {
		// Dropping and recreating hp_t gives every test the same ids 1 to 25, whatever an earlier
		// run left.
		try (Connection c = DriverManager.getConnection(url, "root", "")) {
			c.createStatement().execute("drop table if exists hp_t");
			c.createStatement().execute("create table hp_t (id int primary key)");
			PreparedStatement ps = c.prepareStatement("insert into hp_t values (?)");
			for (int i = 1; i <= 25; i++) {
				ps.setInt(1, i);
				ps.executeUpdate();
			}
		}
		// A new session per call keeps paging attributes from leaking between tests.
		s = session();
		HandlePage.setSql(s, sql, f);
		return new DbConn(url, "root", "");
	}

	private DbConn mysql() throws Exception {
		return db(System.getProperty("db.url", "jdbc:mariadb://localhost:3306/test"), "select id from hp_t");
	}

	private MockHttpSession session() {
		// The context is rooted at the per-test temporary folder, so page.properties is read and
		// written there and removed after each test.
		return new MockHttpSession(new MockServletContext("file:" + web.getRoot(), null));
	}

	/**
	 * 某列的首值、末值和行数，如"21-25/5"
	 */
	private static String rows(ResultSet rs, String col) throws Exception {
		String first = null, last = null;
		int n = 0;
		for (; rs.next(); n++) {
			last = rs.getString(col);
			first = first == null ? last : first;
		}
		// Result sets from HandlePage are the caller's to close. An empty set yields
		// "null-null/0".
		rs.close();
		return first + "-" + last + "/" + n;
	}

	private String at() {
		return s.getAttribute("pagenum") + "/" + s.getAttribute("pagenums");
	}

	@Test
	public void pageThreeGivesLastRowsAndClamps() throws Exception {
		DbConn db = mysql();
		assertEquals("21-25/5", rows(HandlePage.getContent(db, 3, s, f, "mysql"), "id"));
		assertEquals("3/3", at());
		assertEquals(10, s.getAttribute("rownums"));
		// Page 9 lies past the end and is expected back as page 3; page 0 is expected back as page
		// 1.
		assertEquals("21-25/5", rows(HandlePage.getContent(db, 9, s, f, "mysql"), "id"));
		assertEquals("3/3", at());
		assertEquals("1-10/10", rows(HandlePage.getContent(db, 0, s, f, "mysql"), "id"));
		assertEquals("1/3", at());
	}

	@Test
	public void moves() throws Exception {
		DbConn db = mysql();
		// After reaching rows 21-25, the next call is expected to stay there. A fresh session with
		// no stored query is expected to yield null.
		assertEquals("1-10/10", rows(HandlePage.Sy(db, s, f, "mysql"), "id"));
		assertEquals("11-20/10", rows(HandlePage.Xyy(db, s, f, "mysql"), "id"));
		assertEquals("21-25/5", rows(HandlePage.Wy(db, s, f, "mysql"), "id"));
		assertEquals("21-25/5", rows(HandlePage.Xyy(db, s, f, "mysql"), "id"));
		assertEquals("11-20/10", rows(HandlePage.Syy(db, s, f, "mysql"), "id"));
		assertEquals("11-20/10", rows(HandlePage.Dqy(db, s, f, "mysql"), "id"));
		assertNull(HandlePage.Syy(db, session(), f, "mysql"));
	}

	@Test
	public void errorPathsResetAndOtherServerRunsUnpaged() throws Exception {
		DbConn db = mysql();
		// Under the server type "oracle", all 25 rows are expected in one set.
		assertEquals("1-25/25", rows(HandlePage.getContent(db, 2, s, f, "oracle"), "id"));
		// A properties file that does not exist gives null and zeroes both counters.
		assertNull(HandlePage.getContent(db, 2, s, "none.properties", "mysql"));
		assertEquals("0/0", at());
		// Restoring a good page first makes the later 0/0 come from the failing query, not from
		// the missing-file case above.
		rows(HandlePage.getContent(db, 2, s, f, "mysql"), "id");
		HandlePage.setSql(s, "select id from no_table", f);
		assertNull(HandlePage.getContent(db, 2, s, f, "mysql"));
		assertEquals("0/0", at());
	}

	@Test
	public void sqlServerPageThreeInTemprowOrder() throws Exception {
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive after db closes its setup
		// connection, so the DbConn opened afterwards still sees hp_t. The query supplies a
		// temprow column, and page 3 read by temprow is expected to hold 21-25.
		DbConn db = db("jdbc:h2:mem:hp;MODE=MSSQLServer;DB_CLOSE_DELAY=-1", "select id, id as temprow from hp_t");
		assertEquals("21-25/5", rows(HandlePage.getContent(db, 3, s, f, "sqlserver"), "temprow"));
	}
}
