/*
 * Resolves a file name through the session's servlet context to a real path and loads it into
 * memory once. Reads are served from that copy, and each write updates memory and then rewrites
 * the file.
 */
package com.rc.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.servlet.http.HttpSession;

/**
 * 操作web应用目录下的配置文件
 */
public class HandleProperties {
	private Properties props = new Properties();
	private File file;

	/**
	 * 读取配置文件，文件不存在则为空
	 * 
	 * @param session session
	 * @param fname 配置文件
	 */
	public HandleProperties(HttpSession session, String fname) throws IOException {
		file = new File(session.getServletContext().getRealPath(fname));
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				props.load(in);
			}
		}
	}

	/**
	 * 读取值，没有则返回null
	 */
	public String readValue(String key) {
		return props.getProperty(key);
	}

	/**
	 * 设置值并写回文件
	 */
	public void setValue(String key, String value) throws IOException {
		props.setProperty(key, value);
		// Writes every key held, not just the changed one, and creates the file if the constructor
		// found none. Old comments and key order are not kept.
		try (OutputStream out = new FileOutputStream(file)) {
			props.store(out, null);
		}
	}
}
