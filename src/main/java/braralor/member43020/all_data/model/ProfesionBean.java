/*
 * Holds one profession under three name fields, professionName, lProfessionName and
 * eProfessionName, each with a plain getter and setter.
 */
package braralor.member43020.all_data.model;

public class ProfesionBean {
    private String professionName;
    private String lProfessionName;
    private String eProfessionName;
    /**
     * Returns only professionName and ignores the other two, so anything that shows items by
     * toString displays that name, or gets null before it is set.
     */
    public String toString(){
        return professionName;
    }

    public String getProfessionName() {
        return professionName;
    }

    public void setProfessionName(String professionName) {
        this.professionName = professionName;
    }

    public String getlProfessionName() {
        return lProfessionName;
    }

    public void setlProfessionName(String lProfessionName) {
        this.lProfessionName = lProfessionName;
    }

    public String geteProfessionName() {
        return eProfessionName;
    }

    public void seteProfessionName(String eProfessionName) {
        this.eProfessionName = eProfessionName;
    }

}
