package braralor.member43020.all_data.net;

/**
 * One survey file kept on the survey server, as listed by Survey/ListSurveyFile:
 * [{"fileName":"Survey_A1_123_ram.zip"}].
 */
public class SurveyFiles {
    /**
     * The field name must match the key "fileName" in the listing.
     */
    public String fileName;

    public String getFileName() {
        return fileName;
    }
}
