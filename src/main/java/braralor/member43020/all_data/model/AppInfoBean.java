/*
 * Holds one record of application-wide settings: election identity, member and party details,
 * server URLs, message text, activation keys and feature flags. It is a plain mutable bean with
 * one getter and one setter per field and no validation. ListsTypesActivity reads its election id,
 * survey flag and surname flag to decide which list rows to offer.
 */
package braralor.member43020.all_data.model;

public class AppInfoBean {
	private String appId;
	private int electiontype;
	/**
	 * ListsTypesActivity compares this with 1011, 1021, 1003 and 1 to choose list rows. The
	 * default 0 matches none of them, so an unset bean gets by_part_no and no gat row.
	 */
	private int electionid;
	private String electionname;
	private String prabhagno;
	private String brandname;
	private String member1name;
	private String member2name;
	private String partyName;
	private String member2gat;
	private String member1gat;
	/**
	 * Starts as an empty string rather than null, so getSymbol returns a usable String before any
	 * setter runs.
	 */
	private String symbol="";
	private String electionIdentifier;
	private boolean bothmembers=false;
	/**
	 * When true, ListsTypesActivity adds the cast-name and profession rows.
	 */
	private boolean survey=false;
	/**
	 * The three server URLs are stored exactly as set; nothing here checks their format.
	 */
	private String surveyServerUrl;
	private String photoServerUrl;
	private String dataServerUrl;
	private String messageStart;
	private String messageEnd;
	private String marketedBy;
	private String developedBy;
	private String assemblyname;
	private String activationKey;
	private String activationKeyDesktop;
	private boolean photoAllowed;
	private String contactno;
	private boolean secureDownload;
	private boolean isBluetoothPrint;
	/**
	 * When true, ListsTypesActivity adds the by_last_name row.
	 */
	private boolean isSurnameAvailable;
	/**
	 * Defaults to a single space, which stays the separator unless setMiddleNameSeperator replaces
	 * it.
	 */
	private String middleNameSeperator=" ";
	private boolean isSpecialSearch;
	
	public String getAppId() {
		return appId;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public int getElectiontype() {
		return electiontype;
	}
	public void setElectiontype(int electiontype) {
		this.electiontype = electiontype;
	}
	public int getElectionid() {
		return electionid;
	}
	public void setElectionid(int electionid) {
		this.electionid = electionid;
	}
	public String getElectionname() {
		return electionname;
	}
	public void setElectionname(String electionname) {
		this.electionname = electionname;
	}
	public String getPrabhagno() {
		return prabhagno;
	}
	public void setPrabhagno(String prabhagno) {
		this.prabhagno = prabhagno;
	}
	public String getBrandname() {
		return brandname;
	}
	public void setBrandname(String brandname) {
		this.brandname = brandname;
	}
	public String getMember1name() {
		return member1name;
	}
	public void setMember1name(String member1name) {
		this.member1name = member1name;
	}
	public String getMember2name() {
		return member2name;
	}
	public void setMember2name(String member2name) {
		this.member2name = member2name;
	}
	public boolean isBothmembers() {
		return bothmembers;
	}
	public void setBothmembers(boolean bothmembers) {
		this.bothmembers = bothmembers;
	}
	public String getMember1gat() {
		return member1gat;
	}
	public void setMember1gat(String member1gat) {
		this.member1gat = member1gat;
	}
	public String getMember2gat() {
		return member2gat;
	}
	public void setMember2gat(String member2gat) {
		this.member2gat = member2gat;
	}
	public String getSymbol() {
		return symbol;
	}
	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}
	public String getElectionIdentifier() {
		return electionIdentifier;
	}
	public void setElectionIdentifier(String electionIdentifier) {
		this.electionIdentifier = electionIdentifier;
	}
	public boolean isSurvey() {
		return survey;
	}
	public void setSurvey(boolean survey) {
		this.survey = survey;
	}
	public String getSurveyServerUrl() {
		return surveyServerUrl;
	}
	public void setSurveyServerUrl(String surveyServerUrl) {
		this.surveyServerUrl = surveyServerUrl;
	}
	public String getDataServerUrl() {
		return dataServerUrl;
	}
	public void setDataServerUrl(String dataServerUrl) {
		this.dataServerUrl = dataServerUrl;
	}
	public String getMessageStart() {
		return messageStart;
	}
	public void setMessageStart(String messageStart) {
		this.messageStart = messageStart;
	}
	public String getMessageEnd() {
		return messageEnd;
	}
	public void setMessageEnd(String messageEnd) {
		this.messageEnd = messageEnd;
	}
	public String getMarketedBy() {
		return marketedBy;
	}
	public void setMarketedBy(String marketedBy) {
		this.marketedBy = marketedBy;
	}
	
	public String getAssemblyname() {
		return assemblyname;
	}
	public void setAssemblyname(String assemblyname) {
		this.assemblyname = assemblyname;
	}
	public boolean isPhotoAllowed() {
		return photoAllowed;
	}
	public void setPhotoAllowed(boolean photoAllowed) {
		this.photoAllowed = photoAllowed;
	}
	public String getContactno() {
		return contactno;
	}
	public void setContactno(String contactno) {
		this.contactno = contactno;
	}
	public boolean isSecureDownload() {
		return secureDownload;
	}
	public void setSecureDownload(boolean secureDownload) {
		this.secureDownload = secureDownload;
	}
	public String getPartyName() {
		return partyName;
	}
	public void setPartyName(String partyName) {
		this.partyName = partyName;
	}
	public String getActivationKey() {
		return activationKey;
	}
	public void setActivationKey(String activationKey) {
		this.activationKey = activationKey;
	}
	public String getPhotoServerUrl() {
		return photoServerUrl;
	}
	public void setPhotoServerUrl(String photoServerUrl) {
		this.photoServerUrl = photoServerUrl;
	}
	public boolean isBluetoothPrint() {
		return isBluetoothPrint;
	}
	/**
	 * The setter drops the is prefix, so bean tools see the property as bluetoothPrint while the
	 * field keeps the prefix. setSurnameAvailable and setSpecialSearch follow the same pattern.
	 */
	public void setBluetoothPrint(boolean isBluetoothPrint) {
		this.isBluetoothPrint = isBluetoothPrint;
	}
	public boolean isSurnameAvailable() {
		return isSurnameAvailable;
	}
	public void setSurnameAvailable(boolean isSurnameAvailable) {
		this.isSurnameAvailable = isSurnameAvailable;
	}
	public String getActivationKeyDesktop() {
		return activationKeyDesktop;
	}
	public void setActivationKeyDesktop(String activationKeyDesktop) {
		this.activationKeyDesktop = activationKeyDesktop;
	}
	public String getMiddleNameSeperator() {
		return middleNameSeperator;
	}
	public void setMiddleNameSeperator(String middleNameSeperator) {
		this.middleNameSeperator = middleNameSeperator;
	}
	public boolean isSpecialSearch() {
		return isSpecialSearch;
	}
	public void setSpecialSearch(boolean isSpecialSearch) {
		this.isSpecialSearch = isSpecialSearch;
	}
	public String getDevelopedBy() {
		return developedBy;
	}
	public void setDevelopedBy(String developedBy) {
		this.developedBy = developedBy;
	}
	
	
	

}
