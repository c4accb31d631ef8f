/*
 * Carries the numbers and ids that identify one photo download as mutable properties; each setter
 * stores its value unchanged and each getter returns it.
 */
package braralor.member43020.all_data.model;

public class PhotoDownloadBean {
    /**
     * The five int fields start at 0 until set, so a stored 0 cannot be told apart from a field
     * that was never set.
     */
    private int assemblyNo;
    private int partNo;
    private int photoversion;
    private int boothno;
    private int srno;
    /**
     * The two String fields start as null and stay null until their setters run.
     */
    private String vcardid;
    private String assemblyMapping;

    public int getAssemblyNo() {
        return assemblyNo;
    }

    public void setAssemblyNo(int assemblyNo) {
        this.assemblyNo = assemblyNo;
    }

    public int getPartNo() {
        return partNo;
    }

    public void setPartNo(int partNo) {
        this.partNo = partNo;
    }

    public int getPhotoversion() {
        return photoversion;
    }

    public void setPhotoversion(int photoversion) {
        this.photoversion = photoversion;
    }

    public int getBoothno() {
        return boothno;
    }

    public void setBoothno(int boothno) {
        this.boothno = boothno;
    }

    public int getSrno() {
        return srno;
    }

    public void setSrno(int srno) {
        this.srno = srno;
    }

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

}
