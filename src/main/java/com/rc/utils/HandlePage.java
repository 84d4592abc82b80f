/*
 * Loads a stored SQL query from a per-session properties file and returns one page of it, ten rows
 * per page. It counts the query's rows, clamps the requested page number, and wraps the query in
 * MySQL or SQL Server paging syntax. It then records the page state in the session. The navigation
 * methods read that state back, so setSql and one getContent call must come before any of them.
 */
package com.rc.utils;

import java.io.IOException;
import java.sql.ResultSet;

import javax.servlet.http.HttpSession;

/**
 * 处理分页
 */
public class HandlePage {
	/**
	 * 
	 * @param db
	 * @param pagenum 当前页码
	 * @param session session
	 * @param fname 分页配置文件
	 */
	public static ResultSet getContent(DbConn db, int pagenum, HttpSession session,String fname,String serverType) {
		// 声明变量
		ResultSet rs = null;
		// Page size is fixed here and is also put in the session as rownums for the view.
		int rownums = 10; // 每页的记录数
		int pagenums = 0; // 总页数
		int allnums = 0; // 总记录数
		String sql = null; // 存放sql
		HandleProperties hp = null; // 操作配置文件

		try {// 获取配置文件的sql
			hp = new HandleProperties(session, fname);
			sql = hp.readValue("sql");
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (sql != null && !"".equals(sql)) {// 判断sql不为空才进行操作
			// The stored query is wrapped as a derived table so the count covers whatever it
			// returns; a null count resets the session to page 0 of 0.
			Object allnumsi = db.getOnlyOne("select count(*) from (" + sql
					+ ") tmp"); // 查询总行数

			if (allnumsi == null) { // 总记录数为空，则使系统初始化
				session.setAttribute("pagenum", 0);
				session.setAttribute("pagenums", 0);
				return null;
			}

			allnums = Integer.parseInt(allnumsi.toString()); // 获取总记录数
			// Ceiling division: 23 rows gives 23/10 = 2 with remainder 3, so 3 pages, while 20
			// rows gives exactly 2.
			pagenums = allnums / rownums; // 获取总页数

			int ys = allnums % rownums; // 算出最后一页的记录数，为0则是刚好分配了
			if (ys != 0) {
				pagenums++;
			}

			// The upper clamp runs first, so with no rows (pagenums 0) pagenum becomes 0 and then
			// 1, giving offset 0.
			if (pagenum > pagenums) { // 当前页数不能大于总页数
				pagenum = pagenums;
			}
			if (pagenum < 1) { // 当前页数不能小于1
				pagenum = 1;
			}

			// 进行查询
			if ("mysql".equals(serverType)) {// mySql
				// Offset is (pagenum - 1) * rownums, so page 3 reads LIMIT 20,10; with a
				// serverType other than the two handled, the query runs unpaged.
				sql = "select * from (" + sql + ") tmp limit "
						+ ((pagenum - 1) * rownums) + "," + rownums;
			}

			if ("sqlserver".equals(serverType)) {// sqlserver
				// Numbers rows with row_number() and takes the first ten past the offset, e.g.
				// rownumber > 20 for page 3.
				sql = "select top "
						+ rownums
						+ " * from"
						+ "(select row_number() over(order by temprow) as rownumber,* from (select * from ("
						+ sql
						+ ") tmpppp) tmppp) tmpp where rownumber>"
						+ ((pagenum - 1) * rownums);
			}

			rs = db.executeQuery(sql);
			// The navigation methods below read these attributes back to compute the next page.
			session.setAttribute("rownums", rownums);
			session.setAttribute("pagenum", pagenum);
			session.setAttribute("pagenums", pagenums);

		} else {
			session.setAttribute("pagenum", 0);
			session.setAttribute("pagenums", 0);
			return null;
		}
		return rs;
	}

	/**
	 * 向配置文件添加sql
	 * 
	 * @param session
	 * @param sql
	 * @param fname 配置文件
	 * 
	 */
	public static void setSql(HttpSession session, String sql,String fname) {
		HandleProperties hp = null;
		try {
			// Writes the key getContent reads, so the same session and fname must be used for
			// both.
			hp = new HandleProperties(session, fname);
			hp.setValue("sql", sql);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 处理首页
	 */
	public static ResultSet Sy(DbConn db,HttpSession session,String fname,String serverType){
		ResultSet rs = null;
		rs=getContent(db, 1, session,fname,serverType );
		return rs;
	}
	/**
	 * 处理上页
	 */
	public static ResultSet Syy(DbConn db,HttpSession session,String fname,String serverType){
		ResultSet rs = null;
		Object pagenum = session.getAttribute("pagenum");
		if(pagenum==null){
			return null;
		}
		
		int pnum = Integer.parseInt(pagenum.toString());
		// Going below page 1 is clamped by getContent; a missing attribute means no page has been
		// loaded yet.
		pnum--;
		
		rs=getContent(db, pnum, session,fname,serverType);
		return rs;
	}
	/**
	 * 处理下页
	 */
	public static ResultSet Xyy(DbConn db,HttpSession session,String fname,String serverType){
		ResultSet rs = null;
		Object pagenum = session.getAttribute("pagenum");
		if(pagenum==null){
			return null;
		}
		
		int pnum = Integer.parseInt(pagenum.toString());
		// Going past the last page is clamped to pagenums by getContent.
		pnum++;
		
		rs=getContent(db, pnum, session,fname,serverType);
		return rs;
	}
	/**
	 * 处理尾页
	 */
	public static ResultSet Wy(DbConn db,HttpSession session,String fname,String serverType){
		ResultSet rs = null;
		// The stored total page count is used as the target page.
		Object pagenum = session.getAttribute("pagenums");
		if(pagenum==null){
			return null;
		}
		
		int pnum = Integer.parseInt(pagenum.toString());

		rs=getContent(db, pnum, session,fname,serverType);
		return rs;
	}
	/**
	 * 处理当前页
	 */
	public static ResultSet Dqy(DbConn db,HttpSession session,String fname,String serverType){
		ResultSet rs = null;
		Object pagenum = session.getAttribute("pagenum");
		if(pagenum==null){
			return null;
		}
		
		// Reloads the current page, picking up any change in row count since the last fetch.
		int pnum = Integer.parseInt(pagenum.toString());

		rs=getContent(db, pnum, session,fname,serverType);
		return rs;
	}
}
