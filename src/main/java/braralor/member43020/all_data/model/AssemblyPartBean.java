/*
 * Holds one part of an assembly: its part number, village, assembly number and name, plus data and
 * id version numbers. It is a plain mutable bean, so the ints read 0 and the strings read null
 * until set.
 */
package braralor.member43020.all_data.model;

public class AssemblyPartBean {

	private int partno;
	private String village;
	private int assemblyno;
	private String assemblyName;
	/**
	 * Both version counters are plain ints; nothing in this bean compares or increments them.
	 */
	private int dataversion;
	private int idversion;

	public String getVillage() {
		return village;
	}

	public void setVillage(String village) {
		this.village = village;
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

	public int getDataversion() {
		return dataversion;
	}

	public void setDataversion(int dataversion) {
		this.dataversion = dataversion;
	}

	public int getIdversion() {
		return idversion;
	}

	public void setIdversion(int idversion) {
		this.idversion = idversion;
	}

	public String getAssemblyName() {
		return assemblyName;
	}

	public void setAssemblyName(String assemblyName) {
		this.assemblyName = assemblyName;
	}
}
