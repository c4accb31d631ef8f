/*
 * Carries one voter's fields as strings: ids, serial and booth numbers, village, part and assembly
 * numbers, name parts, and markers such as repeated, color, dead and important. getSrnoWithFinal
 * joins the final and draft serial numbers for display; every other method reads or writes one
 * field.
 */
package braralor.member43020.all_data.model;

public class BaseVoterBean {
	private String id;
	private String srno;
	private String boothno;
	private String village;
	private String partNo;
	private String assemblyno;
	private String assemblyMapping;
	private String lastName;
	private String firstName;
	private String middleName;
	private String repeated;
	private String color;
	private String dead;
	private String important;
	private String vcardid;
	/**
	 * Defaults to an empty string rather than null, so getSrnoWithFinal can call equals on it
	 * before any set.
	 */
	private String draft_srno="";
	
	public String getVcardid() {
		return vcardid;
	}

	public void setVcardid(String vcardid) {
		this.vcardid = vcardid;
	}

	public String getAssemblyMapping() {
		return assemblyMapping;
	}

	public void setAssemblyMapping(String assemblyMapping) {
		this.assemblyMapping = assemblyMapping;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSrno() {
		return srno;
	}
	
	// Serial number followed by "/draft" when a differing draft serial number exists
	public String getSrnoWithFinal(){
		try {
			// The draft part is left off when the draft is "0" or equals srno. For example, srno
			// "12" with draft "15" gives "12/15", and with draft "0" or "12" gives "12".
			return srno+(draft_srno.equals("0") ||srno.equals(draft_srno)?"":"/"+draft_srno);
		} catch (Exception e) {
			e.printStackTrace();
			// Reached when equals is called on a null draft_srno or a null srno, so the voter then
			// shows "0" instead of a serial number.
			return "0";
		}
	}

	public void setSrno(String srno) {
		this.srno = srno;
	}

	public String getDraft_srno() {
		return draft_srno;
	}

	public void setDraft_srno(String draft_srno) {
		this.draft_srno = draft_srno;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getMiddleName() {
		return middleName;
	}

	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}

	public String getRepeated() {
		return repeated;
	}

	public void setRepeated(String repeated) {
		this.repeated = repeated;
	}

	public String getDead() {
		return dead;
	}

	public void setDead(String dead) {
		this.dead = dead;
	}

	public String getImportant() {
		return important;
	}

	public void setImportant(String important) {
		this.important = important;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getVillage() {
		return village;
	}

	public void setVillage(String village) {
		this.village = village;
	}

	public String getPartNo() {
		return partNo;
	}

	public void setPartNo(String partNo) {
		this.partNo = partNo;
	}

	public String getAssemblyno() {
		return assemblyno;
	}

	public void setAssemblyno(String assemblyno) {
		this.assemblyno = assemblyno;
	}

	public String getBoothno() {
		return boothno;
	}

	public void setBoothno(String boothno) {
		this.boothno = boothno;
	}

	

}
