/*
 * Mutable message with type, url and force strings plus a local flag the caller flips through
 * setUrlOppened.
 */
package com.android.silin.beans;

public class PassthroughMessage {

	private boolean urlOppened;// 是否打开过了


	private String msgType;
	private String url;
	/**
	 * Kept as a string, not a boolean; no parsing happens here.
	 */
	private String force;

	public String getMsgType() {
		return msgType;
	}

	public String getForce() {
		return force;
	}

	public String getUrl() {
		return url;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public void setForce(String force) {
		this.force = force;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isUrlOppened() {
		return urlOppened;
	}

	public void setUrlOppened(boolean urlOppened) {
		this.urlOppened = urlOppened;
	}

	@Override
	public String toString() {
		// Prints only urlOppened and url; msgType and force are not part of the output.
		return "PassthroughMessage{" +
				"urlOppened=" + urlOppened +
				", url='" + url + '\'' +
				'}';
	}
}
