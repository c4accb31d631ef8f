/*
 * Fetches app info, labels, survey location history and survey file lists, and records activations
 * and survey locations, all through GET requests. Each public method concatenates a URL with the
 * instance key and opens an HttpURLConnection. It then drains the body through getBytes and either
 * returns the text or parses it with Gson into the target class. Any exception is caught and
 * printed, so callers get null for parsed results or an empty string for text results instead of
 * an error. Each call blocks until the whole response has been read.
 */
package braralor.member43020.all_data.net;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import braralor.member43020.all_data.model.ActivationDetails;

public class NetworkUtil {


    /**
     * Sent as the key parameter on every request except the labels fetch; the survey files request
     * sends it as Key.
     */
    String key;

    public NetworkUtil() {
        this.key = "YOUR_API_KEY";
    }


    /**
     * Builds the query by plain concatenation with no encoding, e.g. appId a1, imei d9 and
     * is_blank_apk false give ?app_id=a1&deviceid=d9&key=...&is_blank_apk=false; returns null on
     * any failure.
     */
    public AppInfoFromServer getAppInfoFromServer(String appId,String imei,boolean is_blank_apk) {
        String urls = "http://cpanel.vendor-app.example/api/MobileService/ApplicationInfo" + "?app_id=" + appId + "&deviceid=" + imei + "&key=" + key+"&is_blank_apk="+is_blank_apk;
        AppInfoFromServer appInfoFromServerList = null;

        HttpURLConnection conn = null;
        try {
            URL url = new URL(urls);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Accept", "application/json");

            ByteArrayOutputStream bos;
            // getInputStream throws IOException for HTTP error statuses, and the catch turns that
            // into a null result; the body is decoded with the platform default charset.
            bos = getBytes(conn.getInputStream());
            String jsonString = new String(bos.toByteArray());
            GsonBuilder gsonBuilder = new GsonBuilder();
            Gson gson = gsonBuilder.create();
            // Gson fills the AppInfoFromServer fields whose names match JSON keys exactly; unknown
            // keys are skipped and absent ones keep null or 0.
            appInfoFromServerList = gson.fromJson(jsonString, AppInfoFromServer.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Runs on success and on failure; conn is still null only if the URL could not be
            // built or opened.
            if (conn != null) conn.disconnect();
        }
        return appInfoFromServerList;
    }

    /**
     * Requests type 1 labels and expects a top-level JSON array with one Labels per element;
     * returns null on any failure.
     */
    public Labels[] getLabelsoFromServer(String appId) {
        String urls = "http://cpanel.vendor-app.example/api/MobileService/Labels" + "?type=1";
        Labels[] labelFromServerList = null;

        HttpURLConnection conn = null;
        try {
            URL url = new URL(urls);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Accept", "application/json");

            ByteArrayOutputStream bos;
            bos = getBytes(conn.getInputStream());
            String jsonString = new String(bos.toByteArray());
            GsonBuilder gsonBuilder = new GsonBuilder();
            Gson gson = gsonBuilder.create();
            labelFromServerList = gson.fromJson(jsonString, Labels[].class);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (conn != null) conn.disconnect();
        }
        return labelFromServerList;
    }

    /**
     * Drains a network stream with reads of at most 1024 bytes and appends each chunk to the
     * returned stream; a 2500-byte body might arrive as 1024, 1024 and 452.
     */
    private ByteArrayOutputStream getBytes(InputStream is) throws IOException {

        int len;
        int size = 1024;
        byte[] buf;

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
        if (is instanceof ByteArrayInputStream) {
            // In-memory streams are read into the buffer but not copied to the output
            size = is.available();
            buf = new byte[size];
            is.read(buf, 0, size);
        } else {
            buf = new byte[size];
            while ((len = is.read(buf, 0, size)) != -1)
                bos.write(buf, 0, len);
            buf = bos.toByteArray();
        }
        } finally {
            // Closing in finally releases the stream even when a read throws, before the caller
            // disconnects.
            is.close();
        }
        return bos;
    }

    /**
     * Returns the raw response text, or an empty string if anything fails. Values are concatenated
     * unencoded, so they must not contain &, = or #, which would split or cut off the query.
     */
    public String sendActivationDetails(ActivationDetails activationDetails,String appId,boolean is_blank_apk) {
        String urls = "http://cpanel.vendor-app.example/api/MobileService/AppDownloadsEntry" + "?key=" + key + "&appId=" + appId + "&deviceType=Mobile&deviceId=" + activationDetails.getDeviceid() + "&userName=" + activationDetails.getUsername() + "&emailId=" + activationDetails.getEmailId() + "&contactNo=" + activationDetails.getContactno() + "&candidateName=" + activationDetails.getCandidateName()+"&is_blank_apk="+is_blank_apk;
        String value = "";
        HttpURLConnection conn = null;
        try {
            // Only spaces are escaped, e.g. New City becomes New%20City; this runs after
            // concatenation so it covers every parameter.
            String urlsWithoutSpace=urls.replace(" ","%20");
            URL url = new URL(urlsWithoutSpace);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Accept", "application/json");

            ByteArrayOutputStream bos;
            bos = getBytes(conn.getInputStream());
            value = new String(bos.toByteArray());
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (conn != null) conn.disconnect();
        }
        return value;
    }

    /**
     * Coordinates go in through Double's string form: 18.52 stays 18.52, but magnitudes below
     * 0.001 print in exponent form, e.g. 1.0E-4. Returns the response text, or an empty string on
     * failure.
     */
    public String sendSurveyLocationToServer(String appId,String deviceId,double latitude,double longitude) {

        String urls = "http://cpanel.vendor-app.example/api/MobileService/SaveSurveyLocation" + "?key=" + key + "&appId=" + appId  + "&deviceId=" + deviceId+"&latitude="+latitude+"&longitude="+longitude;
        String value = "";
        HttpURLConnection conn = null;
        try {
            String urlsWithoutSpace=urls.replace(" ","%20");
            URL url = new URL(urlsWithoutSpace);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Accept", "application/json");

            ByteArrayOutputStream bos;
            bos = getBytes(conn.getInputStream());
            value = new String(bos.toByteArray());
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (conn != null) conn.disconnect();
        }
        return value;
    }

    /**
     * Parses the response as a JSON array of SurveyLocations; returns null on any failure,
     * including a body that is not an array.
     */
    public SurveyLocations[] getLocationHistoryJson(String appId,String deviceId) {
        String urls = "http://cpanel.vendor-app.example/api/MobileService/GetLocationHistoryJson" + "?key=" + key + "&appId=" + appId  + "&deviceId=" + deviceId;
        SurveyLocations[] surveyLocationsFromServer = null;

        HttpURLConnection conn = null;
        try {
            String urlsWithoutSpace=urls.replace(" ","%20");
            URL url = new URL(urlsWithoutSpace);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Accept", "application/json");

            ByteArrayOutputStream bos;
            bos = getBytes(conn.getInputStream());

            String jsonString = new String(bos.toByteArray());
            GsonBuilder gsonBuilder = new GsonBuilder();
            Gson gson = gsonBuilder.create();
            surveyLocationsFromServer = gson.fromJson(jsonString, SurveyLocations[].class);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (conn != null) conn.disconnect();
        }
        return surveyLocationsFromServer;
    }

    public SurveyFiles[] getSurveyFilesFromServer(String appId,String deviceId,String survey_server) {
        String urls = survey_server + "/Survey/ListSurveyFile" + "?app_id=" + appId  + "&Key=" + key;
        SurveyFiles[] surveyFilesFromServer = null;

        HttpURLConnection conn = null;
        try {

            URL url = new URL(urls);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Accept", "application/json");

            ByteArrayOutputStream bos;
            bos = getBytes(conn.getInputStream());

            String jsonString = new String(bos.toByteArray());
            GsonBuilder gsonBuilder = new GsonBuilder();
            Gson gson = gsonBuilder.create();
            surveyFilesFromServer = gson.fromJson(jsonString, SurveyFiles[].class);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (conn != null) conn.disconnect();
        }
        return surveyFilesFromServer;
    }


}
