/*
 * One assembly entry of the app info; both values arrive as text.
 */
package braralor.member43020.all_data.net;

public class CustomerAssemblyFromServer {
    public String assembly_no;
    public String parts;
}
