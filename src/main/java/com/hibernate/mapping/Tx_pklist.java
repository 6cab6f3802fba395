/*
 * Holds four strings, txcode, fldname, plname and type, as a serializable bean with only the
 * implicit constructor, so every field starts null until its setter runs.
 */
package com.hibernate.mapping;

import java.io.Serializable;

public class Tx_pklist  implements Serializable{
	private String txcode;
	private String fldname;
	private String plname;
	private String type;
	
	public String getTxcode() {
		return txcode;
	}
	public void setTxcode(String txcode) {
		this.txcode = txcode;
	}
	public String getFldname() {
		return fldname;
	}
	public void setFldname(String fldname) {
		this.fldname = fldname;
	}
	public String getPlname() {
		return plname;
	}
	public void setPlname(String plname) {
		this.plname = plname;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	
	
}
