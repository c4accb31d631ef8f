/*
 * Base address of the backend server, shared as one constant.
 */
package braralor.member43020.all_data;

public class Config {

	public static final String SERVER_URL = "http://admin.vendor.example";
}
