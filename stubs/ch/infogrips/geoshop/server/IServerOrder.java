/*
 * Stand-in for the shop server's order address type (the server library can't be had).
 */
package ch.infogrips.geoshop.server;

import java.io.Serializable;

public class IServerOrder implements Serializable {

	private String name1 = "", name2 = "", adr1 = "", adr2 = "", zip = "", city = "";
	private String country = "", tel = "", fax = "", remark = "", email = "";

	public String getName1() { return name1; }
	public void setName1(String s) { name1 = s; }
	public String getName2() { return name2; }
	public void setName2(String s) { name2 = s; }
	public String getAdr1() { return adr1; }
	public void setAdr1(String s) { adr1 = s; }
	public String getAdr2() { return adr2; }
	public void setAdr2(String s) { adr2 = s; }
	public String getZIP() { return zip; }
	public void setZIP(String s) { zip = s; }
	public String getCity() { return city; }
	public void setCity(String s) { city = s; }
	public String getCountry() { return country; }
	public void setCountry(String s) { country = s; }
	public String getTel() { return tel; }
	public void setTel(String s) { tel = s; }
	public String getFax() { return fax; }
	public void setFax(String s) { fax = s; }
	public String getRemark() { return remark; }
	public void setRemark(String s) { remark = s; }
	public String getEMail() { return email; }
	public void setEMail(String s) { email = s; }

	/** The fields marked mandatory (*) in the client's labels are filled. */
	public boolean orderInfoIsComplete() {
		return filled(name1) && filled(adr1) && filled(zip) && filled(city) && filled(tel) && filled(email);
	}

	private static boolean filled(String s) {
		return s != null && s.trim().length() > 0;
	}
}
