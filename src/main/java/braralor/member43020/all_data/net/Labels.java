/*
 * One label from the server: a key plus English, Marathi and Hindi names.
 */
package braralor.member43020.all_data.net;

public class Labels {
    public String key;
    public String name_english;
    public String name_marathi;
    public String name_hindi;
}
