/*
 * Holds a parsed reply with a message, a status code and version data for an update check.
 */
package com.evsarex.cleint.model;

import java.io.Serializable;

public class N8A39_GetLastedVersion {
	public String msg;
	public Data data;
	public int status;

	public static class Data implements Serializable {
		// 版本号,
		public int version;

		// 版本名称,
		public String version_name;

		// 强制更新后的版本号
		public String force_version;

		// 下载路径
		public String download_url;
	}
}
