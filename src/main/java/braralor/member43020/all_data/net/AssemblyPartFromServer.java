/*
 * One part entry inside the app info response; Gson fills fields by exact name, and absent int
 * keys leave 0, absent strings null.
 */
package braralor.member43020.all_data.net;

public class AssemblyPartFromServer {
    public String l_list_description;
    public int idversion;
    public int dataversion;
    public int photoversion;
    public int assembly_no;
    public String l_assembly_name;
    public int part_no;
    public String date_published;
    public String e_list_description;
    public String e_village;
    public String l_village;
    public String e_assembly_name;
}
