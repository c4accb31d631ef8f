/*
 * Holds, for one part, the locally stored (db) data and id versions next to the server's versions.
 * It also holds the server's list descriptions, its publish date and a photo version. The bean
 * does no comparison itself; each accessor only reads or writes its own field, so any decision
 * about updating is made by the code that fills and reads it.
 */
package braralor.member43020.all_data.model;

public class AssemblyPartBeanForUpdate {

	private String assemblyName;
	private int partno;
	private int assemblyno;
	/**
	 * Paired with serverDataversion, and dbIdversion with serverIdversion. Both values of each
	 * pair are kept here, and the check between them is left to callers.
	 */
	private int dbDataversion;
	private int serverDataversion;
	private int dbIdversion;
	private int serverIdversion;
	private String serverEListDesc;
	private String serverLListDesc;
	/**
	 * Kept as a String; no date parsing happens here.
	 */
	private String serverDatePublished;
	/**
	 * Unlike the data and id versions, the photo version has only one value, with no db and server
	 * pair.
	 */
	private int photoVersion;

	public String getAssemblyName() {
		return assemblyName;
	}

	public void setAssemblyName(String assemblyName) {
		this.assemblyName = assemblyName;
	}

	public int getPartno() {
		return partno;
	}

	public void setPartno(int partno) {
		this.partno = partno;
	}

	public int getAssemblyno() {
		return assemblyno;
	}

	public void setAssemblyno(int assemblyno) {
		this.assemblyno = assemblyno;
	}

	public int getDbDataversion() {
		return dbDataversion;
	}

	public void setDbDataversion(int dbDataversion) {
		this.dbDataversion = dbDataversion;
	}

	public int getServerDataversion() {
		return serverDataversion;
	}

	public void setServerDataversion(int serverDataversion) {
		this.serverDataversion = serverDataversion;
	}

	public int getDbIdversion() {
		return dbIdversion;
	}

	public void setDbIdversion(int dbIdversion) {
		this.dbIdversion = dbIdversion;
	}

	public int getServerIdversion() {
		return serverIdversion;
	}

	public void setServerIdversion(int serverIdversion) {
		this.serverIdversion = serverIdversion;
	}

	public String getServerEListDesc() {
		return serverEListDesc;
	}

	public void setServerEListDesc(String serverEListDesc) {
		this.serverEListDesc = serverEListDesc;
	}

	public String getServerLListDesc() {
		return serverLListDesc;
	}

	public void setServerLListDesc(String serverLListDesc) {
		this.serverLListDesc = serverLListDesc;
	}

	public String getServerDatePublished() {
		return serverDatePublished;
	}

	public void setServerDatePublished(String serverDatePublished) {
		this.serverDatePublished = serverDatePublished;
	}

	public int getPhotoVersion() {
		return photoVersion;
	}

	public void setPhotoVersion(int photoVersion) {
		this.photoVersion = photoVersion;
	}

}
