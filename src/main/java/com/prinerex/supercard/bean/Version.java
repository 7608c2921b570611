/*
 * Plain holder for a server-supplied version, download link and description, with a force-update
 * flag kept as text that defaults to "0".
 */
package com.prinerex.supercard.bean;

/**
 * 服务端返回的版本信息
 */
public class Version {
	private String version;
	private String url;
	private String description;
	// "1" 为强制更新
	private String isForceUpdate = "0";

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIsForceUpdate() {
		return isForceUpdate;
	}

	public void setIsForceUpdate(String isForceUpdate) {
		this.isForceUpdate = isForceUpdate;
	}
}
