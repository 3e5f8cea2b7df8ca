/*
 * Carries two strings, a download value and a QR code value, through plain accessors; both start
 * null.
 */
package com.rensalix.baai.vo;

public class Load {

	private String download;
	private String qrCode;
	
	public Load(){
		
	}
	
	public String getDownload() {
		return download;
	}
	public void setDownload(String loadto) {
		this.download = loadto;
	}
	public String getQrCode() {
		return qrCode;
	}
	public void setQrCode(String qrcode) {
		this.qrCode = qrcode;
	}
	
}
