/*
 * Holds one JDBC connection opened in the constructor and runs raw SQL text on it, either reading
 * a single value or returning a live result set. Any SQL error is printed and turned into null, so
 * callers test for null rather than catch.
 */
package com.rc.utils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * 数据库连接
 */
public class DbConn {
	private Connection conn;

	/**
	 * 打开连接
	 * 
	 * @param url JDBC地址
	 * @param user 用户名
	 * @param password 密码
	 */
	public DbConn(String url, String user, String password) {
		try {
			conn = DriverManager.getConnection(url, user, password);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询第一行第一列，无结果或出错返回null
	 */
	public Object getOnlyOne(String sql) {
		try (Statement st = conn.createStatement();
				ResultSet rs = st.executeQuery(sql)) {
			return rs.next() ? rs.getObject(1) : null;
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 查询，结果集由调用者读取并关闭，出错返回null
	 */
	public ResultSet executeQuery(String sql) {
		try {
			Statement st = conn.createStatement();
			// Closing the returned result set then also closes this statement, so the caller's
			// single close frees both.
			st.closeOnCompletion();
			return st.executeQuery(sql);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}
}
