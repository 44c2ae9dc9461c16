/*
 * A plain Serializable record that UpdateAct receives as an Intent extra and reads file_path from.
 * Only file_path has a setter; the other fields change only through deserialization or reflection.
 */
package com.tallara.update;

import java.io.Serializable;

/**
 * 服务器返回的升级策略，下载后保存到本地
 */
public class UpdateBean implements Serializable {
	/**
	 * A fixed serialVersionUID keeps a saved copy readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private int code;
	private int update;
	private int vercode;
	private String apk_url;
	private String file_md5;
	private String dialog_url;
	private String file_path;
	private int show_days;
	private int show_count;

	public int getCode() {
		return code;
	}

	public int getUpdate() {
		return update;
	}

	public int getVercode() {
		return vercode;
	}

	public String getApk_url() {
		return apk_url;
	}

	public String getFile_md5() {
		return file_md5;
	}

	public String getDialog_url() {
		return dialog_url;
	}

	public String getFile_path() {
		return file_path;
	}

	public void setFile_path(String file_path) {
		this.file_path = file_path;
	}

	public int getShow_days() {
		return show_days;
	}

	public int getShow_count() {
		return show_count;
	}

	@Override
	public String toString() {
		return "UpdateBean [code=" + code + ", update=" + update + ", vercode=" + vercode + ", apk_url=" + apk_url
				+ ", file_md5=" + file_md5 + ", dialog_url=" + dialog_url + ", file_path=" + file_path
				+ ", show_days=" + show_days + ", show_count=" + show_count + "]";
	}
}
