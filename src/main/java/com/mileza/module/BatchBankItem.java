/*
 * Plain holder of five String fields with a getter and setter each; values are stored as given,
 * including null, with no validation or formatting.
 */
package com.mileza.module;

/**
 * Not Serializable, unlike several sibling module classes.
 */
public class BatchBankItem {
	private String sbno;
	private String sbname;
	private String bankno;
	private String cno;
	private String pho;
	
	public String getSbno() {
		return sbno;
	}
	public void setSbno(String sbno) {
		this.sbno = sbno;
	}
	public String getSbname() {
		return sbname;
	}
	public void setSbname(String sbname) {
		this.sbname = sbname;
	}
	public String getBankno() {
		return bankno;
	}
	public void setBankno(String bankno) {
		this.bankno = bankno;
	}
	public String getCno() {
		return cno;
	}
	public void setCno(String cno) {
		this.cno = cno;
	}
	public String getPho() {
		return pho;
	}
	public void setPho(String pho) {
		this.pho = pho;
	}

}
