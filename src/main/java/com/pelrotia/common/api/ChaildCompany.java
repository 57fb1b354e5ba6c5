/*
 * Holds one sub-company record: id, name, logo, corporation, port, QR code and address, all as
 * strings.
 */
package com.pelrotia.common.api;

public class ChaildCompany extends AbsApiData{
	public String sub_company_id;
	public String name;
	public String logo;
	public String corporation;
	public String port;
	public String qrcode;
	public String address;
	
}
