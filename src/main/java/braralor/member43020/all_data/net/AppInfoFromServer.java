/*
 * Root object Gson builds from the app info response; field names must match JSON keys exactly.
 */
package braralor.member43020.all_data.net;

import java.util.List;

public class AppInfoFromServer {
    public CustomerInfoFromServer customer_info;
    public List<CustomerAssemblyFromServer> customer_assembly;
    public List<AssemblyPartFromServer> assemblly_parts;
}
