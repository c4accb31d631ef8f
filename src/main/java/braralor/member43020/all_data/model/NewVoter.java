/*
 * Plain holder of one new_voters row; each field is set separately, and only name, village and
 * mobile_no have getters.
 */
package braralor.member43020.all_data.model;

/**
 * A locally registered new voter (table new_voters). The id is the registration time in
 * milliseconds.
 */
public class NewVoter {

	private String id;
	private String name;
	private String village;
	private String address;
	private String mobile_no;
	private String remark;
	private String dob;

	/**
	 * There is no getter for the id, nor for address, remark or dob, so code that takes this
	 * object can only read the three fields that have getters.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVillage() {
		return village;
	}

	public void setVillage(String village) {
		this.village = village;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getMobile_no() {
		return mobile_no;
	}

	public void setMobile_no(String mobile_no) {
		this.mobile_no = mobile_no;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setDob(String dob) {
		this.dob = dob;
	}

}
