/*
 * Holds one voter record as String properties, added to those inherited from BaseVoterBean. Every
 * setter stores its argument unchanged, null included, and every getter returns it, with no
 * validation, trimming or conversion. Number-like and flag-like values such as age, voted and the
 * extra check fields therefore stay text that callers must parse.
 */
package braralor.member43020.all_data.model;

public class VoterBean extends BaseVoterBean {
    private String society;
    private String houseNo;
    /**
     * Kept as text, so comparisons are lexical: "9" sorts after "42", and "042" does not equal
     * "42".
     */
    private String age;
    private String sex;
    private String address;
    /**
     * Two independent phone slots; setMobno1 writes this one and setMobno2 the other, and neither
     * is checked for format.
     */
    private String mobno1;
    private String mobno2;
    /**
     * Stored as given; compare with equals rather than ==, since two equal ids may be distinct
     * String objects.
     */
    private String familyid;
    private String boothAddress;
    /**
     * Whatever text the caller sets is kept as is; nothing here maps it to a boolean, so writers
     * and readers must agree on the stored values.
     */
    private String voted;
    private String taluka;
    private String neweaddress;
    private String demands;
    /**
     * Stored independently of age; the bean neither derives one from the other nor keeps them
     * consistent.
     */
    private String dob;
    private String castName;
    private String professionName;
    private String assemblyname;
    private String flatinfo;
    /**
     * Five free-text slots here plus two check slots below, with no meaning fixed in this class;
     * each pair of accessors only stores and returns its value.
     */
    private String extrainfo1;
    private String extrainfo2;
    private String extrainfo3;
    private String extrainfo4;
    private String extrainfo5;
    private String extracheck1;
    private String extracheck2;
    private String emailid;
    /**
     * Stored apart from boothAddress; the bean does not link the two.
     */
    private String boothid;
    private String gan;
    private String gat;
    /**
     * The accessors for these three fields are spelled with a lowercase e after get or set, e.g.
     * geteFirstName and seteFirstName.
     */
    private String eFirstName;
    private String eLastName;
    private String eMiddleName;

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }


    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getHouseNo() {
        return houseNo;
    }

    public void setHouseNo(String houseNo) {
        this.houseNo = houseNo;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getMobno1() {
        return mobno1;
    }

    /**
     * The parameter is named mobno, but the value goes only to mobno1.
     */
    public void setMobno1(String mobno) {
        this.mobno1 = mobno;
    }

    public String getFamilyid() {
        return familyid;
    }

    public void setFamilyid(String familyid) {
        this.familyid = familyid;
    }

    public String getBoothAddress() {
        return boothAddress;
    }

    public void setBoothAddress(String boothAddress) {
        this.boothAddress = boothAddress;
    }

    public String getVoted() {
        return voted;
    }

    /**
     * Overwrites any earlier value; null is the only unset state.
     */
    public void setVoted(String voted) {
        this.voted = voted;
    }

    public String getTaluka() {
        return taluka;
    }

    public void setTaluka(String taluka) {
        this.taluka = taluka;
    }

    public String getMobno2() {
        return mobno2;
    }

    public void setMobno2(String mobno2) {
        this.mobno2 = mobno2;
    }

    public String getNeweaddress() {
        return neweaddress;
    }

    public void setNeweaddress(String neweaddress) {
        this.neweaddress = neweaddress;
    }

    public String getDemands() {
        return demands;
    }

    public void setDemands(String demands) {
        this.demands = demands;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getCastName() {
        return castName;
    }

    public void setCastName(String castName) {
        this.castName = castName;
    }

    public String getProfessionName() {
        return professionName;
    }

    public void setProfessionName(String professionName) {
        this.professionName = professionName;
    }

    public String getAssemblyname() {
        return assemblyname;
    }

    public void setAssemblyname(String assemblyname) {
        this.assemblyname = assemblyname;
    }

    public String getSociety() {
        return society;
    }

    public void setSociety(String society) {
        this.society = society;
    }

    public String getFlatinfo() {
        return flatinfo;
    }

    public void setFlatinfo(String flatinfo) {
        this.flatinfo = flatinfo;
    }

    public String getExtrainfo1() {
        return extrainfo1;
    }

    public void setExtrainfo1(String extrainfo1) {
        this.extrainfo1 = extrainfo1;
    }

    public String getExtrainfo2() {
        return extrainfo2;
    }

    public void setExtrainfo2(String extrainfo2) {
        this.extrainfo2 = extrainfo2;
    }

    public String getExtracheck1() {
        return extracheck1;
    }

    public void setExtracheck1(String extracheck1) {
        this.extracheck1 = extracheck1;
    }

    public String getExtracheck2() {
        return extracheck2;
    }

    public void setExtracheck2(String extracheck2) {
        this.extracheck2 = extracheck2;
    }

    public String getEmailid() {
        return emailid;
    }

    public void setEmailid(String emailid) {
        this.emailid = emailid;
    }

    public String getBoothid() {
        return boothid;
    }

    public void setBoothid(String boothid) {
        this.boothid = boothid;
    }

    public String getGat() {
        return gat;
    }

    public void setGat(String gat) {
        this.gat = gat;
    }

    public String getGan() {
        return gan;
    }

    public void setGan(String gan) {
        this.gan = gan;
    }

    public String geteLastName() {
        return eLastName;
    }

    public void seteLastName(String eLastName) {
        this.eLastName = eLastName;
    }

    public String geteFirstName() {
        return eFirstName;
    }

    public void seteFirstName(String eFirstName) {
        this.eFirstName = eFirstName;
    }

    public String geteMiddleName() {
        return eMiddleName;
    }

    public void seteMiddleName(String eMiddleName) {
        this.eMiddleName = eMiddleName;
    }

    public String getExtrainfo3() {
        return extrainfo3;
    }

    public void setExtrainfo3(String extrainfo3) {
        this.extrainfo3 = extrainfo3;
    }

    public String getExtrainfo4() {
        return extrainfo4;
    }

    public void setExtrainfo4(String extrainfo4) {
        this.extrainfo4 = extrainfo4;
    }

    public String getExtrainfo5() {
        return extrainfo5;
    }

    public void setExtrainfo5(String extrainfo5) {
        this.extrainfo5 = extrainfo5;
    }
}
