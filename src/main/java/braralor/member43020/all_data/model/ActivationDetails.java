package braralor.member43020.all_data.model;

/**
 * The row of activation_details: who activated the app on which device. updated is true once
 * the details have been sent to the control panel.
 */
public class ActivationDetails {

	private String deviceType;
	private String deviceid;
	private String candidateName;
	private String username;
	private String emailId;
	private String contactno;
	/**
	 * false until setUpdated(true), so a new bean counts as not sent.
	 */
	private boolean updated;

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getDeviceid() {
		return deviceid;
	}

	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}

	public String getCandidateName() {
		return candidateName;
	}

	public void setCandidateName(String candidateName) {
		this.candidateName = candidateName;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getEmailId() {
		return emailId;
	}

	public void setEmailId(String emailId) {
		this.emailId = emailId;
	}

	public String getContactno() {
		return contactno;
	}

	public void setContactno(String contactno) {
		this.contactno = contactno;
	}

	/**
	 * False when the table has no row yet, so the details count as not sent.
	 */
	public boolean isUpdated() {
		return updated;
	}

	/**
	 * Pass true only after the control panel has the details; false leaves them to be sent.
	 */
	public void setUpdated(boolean updated) {
		this.updated = updated;
	}

}
