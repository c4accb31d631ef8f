/*
 * Holds a symbol in two text forms, eSymbol and lSymbol, each with a plain getter and setter.
 */
package braralor.member43020.all_data.model;

public class NishaniBean {

	private String eSymbol;
	private String lSymbol;

	public String getlSymbol() {
		return lSymbol;
	}

	public void setlSymbol(String lSymbol) {
		this.lSymbol = lSymbol;
	}

	public String geteSymbol() {
		return eSymbol;
	}

	public void seteSymbol(String eSymbol) {
		this.eSymbol = eSymbol;
	}

}
