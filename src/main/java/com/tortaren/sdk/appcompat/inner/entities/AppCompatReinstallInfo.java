package com.tortaren.sdk.appcompat.inner.entities;

/**
 * 静默更新安装
 *
 */
public class AppCompatReinstallInfo {

	/** 包名 */
	public String pkName;
	/** 安装路径 */
	public String path;
	/** 应用名 */
	public String appName;
}
