/*
 * Pairs a grouping value and its display text with the count of voters for it and an assembly
 * number; it is a plain mutable bean with no logic.
 */
package braralor.member43020.all_data.model;

public class CountByBean {

	/**
	 * value and displayValue are separate fields, so the text shown can differ from the raw value.
	 */
	private String value;
	private int voterCount;
	private String assemblyno;
	private String displayValue;

	public String getDisplayValue() {
		return displayValue;
	}

	public void setDisplayValue(String displayValue) {
		this.displayValue = displayValue;
	}

	public int getVoterCount() {
		return voterCount;
	}

	public void setVoterCount(int voterCount) {
		this.voterCount = voterCount;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getAssemblyno() {
		return assemblyno;
	}

	public void setAssemblyno(String assemblyno) {
		this.assemblyno = assemblyno;
	}
}
