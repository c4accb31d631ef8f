/*
 * One point of location history, filled by Gson by exact field name.
 */
package braralor.member43020.all_data.net;

public class SurveyLocations {

    public double latitude;
    public double longitude;
    public String updated_datetime;
}
