/*
 * Reads and writes the app's local SQLite voter database through one SQLiteDatabase handle that
 * the constructor opens and the object keeps for its whole life. The queries cover paged voter
 * search with a matching count, single-voter and family lookups, grouped counts for list screens,
 * color, cast and profession lists, language and label loading, application and activation
 * settings, and the assembly-part catalogue that downloads use. Most queries build column names by
 * joining a language prefix to a base name, so rows come back in the chosen language while text
 * searches run against the e_ columns. The prefix and language name are copied from BaseActivity
 * at construction, so initializeLanguageAndLable must run before a VoterDao is built for that
 * instance to use the new choice.
 */
package braralor.member43020.all_data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import braralor.member43020.all_data.BaseActivity;
import braralor.member43020.all_data.activation.ActivationBean;
import braralor.member43020.all_data.data.MasterDataImportActivityOnline;
import braralor.member43020.all_data.data.UpdateMasterDataActivityOnline;
import braralor.member43020.all_data.model.ActivationDetails;
import braralor.member43020.all_data.model.AppInfoBean;
import braralor.member43020.all_data.model.AssemblyPartBean;
import braralor.member43020.all_data.model.AssemblyPartBeanForUpdate;
import braralor.member43020.all_data.model.BaseVoterBean;
import braralor.member43020.all_data.model.CastBean;
import braralor.member43020.all_data.model.CountByBean;
import braralor.member43020.all_data.model.LanguageBean;
import braralor.member43020.all_data.model.NewVoter;
import braralor.member43020.all_data.model.NishaniBean;
import braralor.member43020.all_data.model.PhotoDownloadBean;
import braralor.member43020.all_data.model.ProfesionBean;
import braralor.member43020.all_data.model.BraralorLabels;
import braralor.member43020.all_data.model.VoterBean;
import braralor.member43020.all_data.net.AppInfoFromServer;
import braralor.member43020.all_data.net.AssemblyPartFromServer;

/**
 * Each public method runs its own SQL against db and returns beans, lists or strings built from
 * the cursor. No method keeps results between calls, so the shared state is the open database
 * handle plus the two language values captured when the object is built.
 */
public class VoterDao {
    /**
     * Handle from DBConnection.openDataBase. Every query and update in the class goes through it,
     * and no method here closes it, so it stays open for as long as this object is used.
     */
    private SQLiteDatabase db;
    private DBConnection con;
    /**
     * Column prefix copied once from BaseActivity.LANG_PREF. Queries join it to base names with an
     * underscore, for example prefix plus "_last_name". Because it is a copy, a later change to
     * the static does not reach this instance.
     */
    private String langPref;
    /**
     * Only updateColumn uses this, to show its failure Toast.
     */
    Context context;
    /**
     * Language name copied from BaseActivity.LANG_NAME. getColors uses it to pick the name plus
     * "_description" column, while getCountBy and initializeLanguageAndLable read the static field
     * directly.
     */
    private String language;

    /**
     * Opens the database at once, so building a VoterDao already costs a database open. It then
     * snapshots the current language prefix and name from BaseActivity.
     */
    public VoterDao(Context context) {
        this.context = context;
        con = new DBConnection(context);
        db = con.openDataBase();
        langPref = BaseActivity.LANG_PREF;
        language = BaseActivity.LANG_NAME;

    }

    /**
     * Normalises a search term so that spelling variants match, unless special search is on, in
     * which case the text passes through unchanged. The replacements run in order: "oo" to "u",
     * then "ee" to "i", then lowercase "w" to "v". For example "kaweer" becomes "kawir" after the
     * second step and "kavir" after the third, and "woo" becomes "wu" and then "vu". The
     * replacement is case-sensitive, so "W" is kept.
     */
    public String replaceText(String searchString, boolean isSpecialSearch) {
        if (!isSpecialSearch) {
            return searchString.replace("oo", "u").replace("ee", "i").replace("w", "v");
        } else {
            return searchString;
        }

    }

    /**
     * Returns one page of at most 200 voters that match every search word and the optional raw
     * constraint. Results are ordered by name when isAphabetically is set and by part, booth and
     * serial number otherwise. Name fields come from the language-prefixed columns, so the list
     * shows the selected language while matching runs on the e_ columns. getTotalVoters applies
     * the same filter to give the total for paging.
     */
    public ArrayList<BaseVoterBean> getVoters(String page, String searchString, String constraint, boolean isSpecialSearch, boolean isAphabetically) {

        ArrayList<BaseVoterBean> votersList = new ArrayList<BaseVoterBean>();
        BaseVoterBean voterBean;
        ArrayList<String> queryArgs = new ArrayList<String>();

        // Row offset for the page. Page "1" gives offset 0, and page "3" gives (3-1)*200 = 400, so
        // the query returns rows 401 to 600. A page string that is not an integer throws
        // NumberFormatException before any query runs.
        int limit = (Integer.parseInt(page) - 1) * 200;
        // The trailing "where srno=srno" holds for every row whose srno is not null. Every later
        // filter can therefore start with "and" whether or not a search was given. Each prefixed
        // name column gets a plain alias such as last_name, and the cursor reads use those
        // aliases.
        String query = "SELECT id,srno,draft_srno," + langPref + "_last_name last_name," + langPref + "_first_name first_name," + langPref + "_middle_name middle_name,dead,repeated,important,dead,booth_no,color,part_no,assembly_no," + langPref + "_village village,vcardid,assembly_mapping from voters v where srno=srno ";

        if (!searchString.isEmpty()) {

            // Splitting on single spaces means two spaces in a row give an empty word. Its name
            // pattern is then "%" (or "%%"), which matches any non-null name, so that word filters
            // nothing.
            String[] searchWords = replaceText(searchString, isSpecialSearch).split(" ");

            for (String x : searchWords) {
                // Each word adds its own bracketed OR group, and the groups are joined by "and",
                // so a row must match every word. Each word matches in any one of the three name
                // parts, the exact serial number, or a vcardid prefix. For "ram 12" this produces
                // two groups and ten bound arguments.
                query = query + " and (e_last_name like ? or e_first_name like ? or e_middle_name like ? or srno=? or vcardid like ?)";
                // Normal search anchors at the start of the name ("ram%"), while special search
                // matches anywhere ("%ram%"). The serial number always needs an exact match, and
                // vcardid is always matched as a prefix.
                String namePattern = isSpecialSearch ? "%" + x + "%" : x + "%";
                queryArgs.add(namePattern);
                queryArgs.add(namePattern);
                queryArgs.add(namePattern);
                queryArgs.add(x);
                // The five arguments are added in the same order as the five placeholders in the
                // clause above. Reordering either one would bind a value to the wrong column.
                queryArgs.add(x + "%");
            }
        }
        // The constraint is appended exactly as given. The caller must start it with a joining
        // keyword such as " and", and it must end so that the following "order by" text still
        // forms valid SQL.
        if (constraint != null) {
            query = query + constraint;
        }
        // The limit clause takes the offset computed above and a fixed page size of 200. It has to
        // match the 200 used when the offset was derived, or pages would overlap or skip rows.
        if (isAphabetically)
            query = query + "order by e_last_name,e_first_name,e_middle_name limit " + limit + ",200";
        else
            query = query + "order by part_no,booth_no,srno limit " + limit + ",200";
        System.out.println(query);
        // User-entered words travel only as bound arguments. The prefix, the constraint and the
        // limit are pasted into the SQL text.
        Cursor cur = db.rawQuery(query, queryArgs.toArray(new String[0]));
        try {
            if (cur != null) {
                if (cur.moveToFirst()) {
                    do {
                        voterBean = new BaseVoterBean();
                        // Columns are looked up by name or alias rather than position, because the
                        // select list names dead twice and its order does not line up with these
                        // reads.
                        voterBean.setId(cur.getString(cur.getColumnIndex("id")));
                        voterBean.setSrno(cur.getString(cur.getColumnIndex("srno")));
                        voterBean.setDraft_srno(cur.getString(cur.getColumnIndex("draft_srno")));
                        voterBean.setLastName(cur.getString(cur.getColumnIndex("last_name")));
                        voterBean.setFirstName(cur.getString(cur.getColumnIndex("first_name")));
                        voterBean.setMiddleName(cur.getString(cur.getColumnIndex("middle_name")));
                        voterBean.setColor(cur.getString(cur.getColumnIndex("color")));
                        voterBean.setDead(cur.getString(cur.getColumnIndex("dead")));
                        voterBean.setRepeated(cur.getString(cur.getColumnIndex("repeated")));
                        voterBean.setImportant(cur.getString(cur.getColumnIndex("important")));
                        voterBean.setPartNo(cur.getString(cur.getColumnIndex("part_no")));
                        voterBean.setAssemblyno(cur.getString(cur.getColumnIndex("assembly_no")));
                        voterBean.setVillage(cur.getString(cur.getColumnIndex("village")));
                        voterBean.setBoothno(cur.getString(cur.getColumnIndex("booth_no")));
                        voterBean.setVcardid(cur.getString(cur.getColumnIndex("vcardid")));
                        voterBean.setAssemblyMapping(cur.getString(cur.getColumnIndex("assembly_mapping")));
                        votersList.add(voterBean);
                    } while (cur.moveToNext());
                } else {
                    // An empty result is only logged. The caller receives an empty list, not null.
                    Log.w("data", "data does not available");
                }

            }
        } finally {
            // The finally block closes the cursor even if a getter throws partway through a row.
            cur.close();
        }
        return votersList;
    }

    /**
     * Counts the rows that getVoters would match with the same search and constraint, without
     * paging. The list screen can use it to work out how many 200-row pages exist. The word
     * splitting, patterns and argument order are copied from getVoters and must stay in step with
     * it.
     */
    public int getTotalVoters(String page, String searchString, String constraint, boolean isSpecialSearch) {
        int totalVoters = 0;
        ArrayList<String> queryArgs = new ArrayList<String>();
        // "v.id=v.id" plays the same role as "srno=srno" in getVoters, so each added filter can
        // begin with "and".
        String query = "SELECT count(*) from voters v where v.id=v.id ";
        if (!searchString.isEmpty()) {
            String[] searchWords = replaceText(searchString, isSpecialSearch).split(" ");
            for (String x : searchWords) {
                query = query + " and (e_last_name like ? or e_first_name like ? or e_middle_name like ? or srno=? or vcardid like ?)";
                String namePattern = isSpecialSearch ? "%" + x + "%" : x + "%";
                queryArgs.add(namePattern);
                queryArgs.add(namePattern);
                queryArgs.add(namePattern);
                queryArgs.add(x);
                queryArgs.add(x + "%");
            }
        }

        if (constraint != null) {
            query = query + constraint;
        }

        Cursor cur = db.rawQuery(query, queryArgs.toArray(new String[0]));
        try {
            if (cur != null) {
                if (cur.moveToFirst()) {
                    // A count query always returns one row, so the "data does not available"
                    // branch below only runs if the cursor is empty for some other reason.
                    totalVoters = cur.getInt(0);
                } else
                    Log.w("data", "data does not available");
            }
        } finally {
            cur.close();
        }
        return totalVoters;
    }

    /**
     * Loads every displayable field of one voter, in the selected language, plus the raw e_ name
     * parts. The id is pasted straight into the where clause, so it must be a bare numeric id. If
     * no row matches, the method returns a VoterBean whose fields were never set.
     */
    public VoterBean getVoterInfo(String id) {
        VoterBean voterBean = new VoterBean();

        // Each language-prefixed column gets a fixed alias such as address, village or gat, so the
        // reads below do not depend on the prefix. The e_ name parts are selected unaliased to sit
        // beside the localized ones.
        String query = "select id,srno,draft_srno," + langPref + "_last_name last_name,v." + langPref + "_first_name first_name," + langPref + "_middle_name middle_name,sex ,age ,vcardid ,house_no ,v." + langPref + "_address address ," + langPref + "_newaddress newaddress ,repeated ,dead,mobile_no1,mobile_no2,emailid," + langPref + "_assemblyname assemblyname,demands,dob," + langPref + "_cast_name cast_name," + langPref + "_profession_name profession_name  ,important  ,familyid  ,color," + langPref + "_village village," + langPref + "_taluka taluka,booth_no," + langPref + "_boothaddress boothaddress,part_no,assembly_no,society,flat_no,extra_info1,extra_info2,extra_info3,extra_info4,extra_info5,extra_check1,extra_check2,assembly_no,voted,boothid," + langPref + "_gat gat," + langPref + "_gan gan,e_last_name,e_first_name,e_middle_name,assembly_mapping from voters v where v.id=" + id;
        Cursor cur = db.rawQuery(query, null);
        try {
            if (cur != null) {
                if (cur.moveToFirst()) {

                    voterBean.setId(cur.getString(cur.getColumnIndex("id")));
                    voterBean.setSrno(cur.getString(cur.getColumnIndex("srno")));
                    voterBean.setDraft_srno(cur.getString(cur.getColumnIndex("draft_srno")));
                    voterBean.setLastName(cur.getString(cur.getColumnIndex("last_name")));
                    voterBean.setFirstName(cur.getString(cur.getColumnIndex("first_name")));
                    voterBean.setMiddleName(cur.getString(cur.getColumnIndex("middle_name")));
                    voterBean.seteLastName(cur.getString(cur.getColumnIndex("e_last_name")));
                    voterBean.seteFirstName(cur.getString(cur.getColumnIndex("e_first_name")));
                    voterBean.seteMiddleName(cur.getString(cur.getColumnIndex("e_middle_name")));
                    voterBean.setSex(cur.getString(cur.getColumnIndex("sex")));
                    voterBean.setAge(cur.getString(cur.getColumnIndex("age")));
                    voterBean.setVcardid(cur.getString(cur.getColumnIndex("vcardid")));
                    voterBean.setBoothno(cur.getString(cur.getColumnIndex("booth_no")));
                    voterBean.setBoothid(cur.getString(cur.getColumnIndex("boothid")));
                    voterBean.setHouseNo(cur.getString(cur.getColumnIndex("house_no")));
                    voterBean.setAddress(cur.getString(cur.getColumnIndex("address")));
                    voterBean.setRepeated(cur.getString(cur.getColumnIndex("repeated")));
                    voterBean.setDead(cur.getString(cur.getColumnIndex("dead")));
                    voterBean.setMobno1(cur.getString(cur.getColumnIndex("mobile_no1")));
                    voterBean.setMobno2(cur.getString(cur.getColumnIndex("mobile_no2")));
                    voterBean.setEmailid(cur.getString(cur.getColumnIndex("emailid")));
                    voterBean.setNeweaddress(cur.getString(cur.getColumnIndex("newaddress")));
                    voterBean.setDob(cur.getString(cur.getColumnIndex("dob")));
                    voterBean.setCastName(cur.getString(cur.getColumnIndex("cast_name")));
                    voterBean.setProfessionName(cur.getString(cur.getColumnIndex("profession_name")));
                    voterBean.setDemands(cur.getString(cur.getColumnIndex("demands")));
                    voterBean.setImportant(cur.getString(cur.getColumnIndex("important")));
                    voterBean.setFamilyid(cur.getString(cur.getColumnIndex("familyid")));
                    voterBean.setColor(cur.getString(cur.getColumnIndex("color")));
                    voterBean.setVillage(cur.getString(cur.getColumnIndex("village")));
                    voterBean.setAssemblyname(cur.getString(cur.getColumnIndex("assemblyname")));
                    voterBean.setTaluka(cur.getString(cur.getColumnIndex("taluka")));
                    voterBean.setPartNo(cur.getString(cur.getColumnIndex("part_no")));
                    voterBean.setAssemblyno(cur.getString(cur.getColumnIndex("assembly_no")));
                    voterBean.setVoted(cur.getString(cur.getColumnIndex("voted")));

                    voterBean.setSociety(cur.getString(cur.getColumnIndex("society")));
                    voterBean.setFlatinfo(cur.getString(cur.getColumnIndex("flat_no")));
                    voterBean.setExtrainfo1(cur.getString(cur.getColumnIndex("extra_info1")));
                    voterBean.setExtrainfo2(cur.getString(cur.getColumnIndex("extra_info2")));
                    // These three reads are wrapped separately, so an exception while reading them
                    // is only printed and the remaining fields of the bean are still filled.
                    try {
                        voterBean.setExtrainfo3(cur.getString(cur.getColumnIndex("extra_info3")));
                        voterBean.setExtrainfo4(cur.getString(cur.getColumnIndex("extra_info4")));
                        voterBean.setExtrainfo5(cur.getString(cur.getColumnIndex("extra_info5")));
                    } catch (Exception ex) {
                        ex.printStackTrace();

                    }

                    voterBean.setExtracheck1(cur.getString(cur.getColumnIndex("extra_check1")));
                    voterBean.setExtracheck2(cur.getString(cur.getColumnIndex("extra_check2")));

                    voterBean.setGat(cur.getString(cur.getColumnIndex("gat")));
                    voterBean.setGan(cur.getString(cur.getColumnIndex("gan")));
                    voterBean.setBoothAddress(cur.getString(cur.getColumnIndex("boothaddress")));
                    voterBean.setAssemblyMapping(cur.getString(cur.getColumnIndex("assembly_mapping")));
                    cur.close();

                } else {
                    Log.w("data", "data does not available");
                }
            }
        } finally {
            cur.close();
        }

        return voterBean;
    }


    /**
     * Returns full VoterBeans for every row that satisfies whereQuery. The argument is inserted
     * after "where" as raw SQL, so the caller supplies a complete condition, for example "id in
     * (3,7,9)". No ordering is applied, so rows come back in whatever order SQLite returns them.
     * The column mapping is the same as in getVoterInfo, repeated once per row.
     */
    public ArrayList<VoterBean> getFamilyVoters(String whereQuery) {

        ArrayList<VoterBean> voters = new ArrayList<VoterBean>();


        VoterBean voterBean;
        // The select list and its aliases are the same as in getVoterInfo. Any change to one
        // should be made in both.
        String query = "select id,srno,draft_srno," + langPref + "_last_name last_name,v." + langPref + "_first_name first_name," + langPref + "_middle_name middle_name,sex ,age ,vcardid ,house_no ,v." + langPref + "_address address ," + langPref + "_newaddress newaddress ,repeated ,dead,mobile_no1,mobile_no2,emailid," + langPref + "_assemblyname assemblyname,demands,dob," + langPref + "_cast_name cast_name," + langPref + "_profession_name profession_name  ,important  ,familyid  ,color," + langPref + "_village village," + langPref + "_taluka taluka,booth_no," + langPref + "_boothaddress boothaddress,part_no,assembly_no,society,flat_no,extra_info1,extra_info2,extra_info3,extra_info4,extra_info5,extra_check1,extra_check2,assembly_no,voted,boothid," + langPref + "_gat gat," + langPref + "_gan gan,e_last_name,e_first_name,e_middle_name,assembly_mapping from voters v where " + whereQuery;
        Cursor cur = db.rawQuery(query, null);
        try {
            if (cur != null) {
                if (cur.moveToFirst()) {
                    do {

                        voterBean = new VoterBean();
                        voterBean.setId(cur.getString(cur.getColumnIndex("id")));
                        voterBean.setSrno(cur.getString(cur.getColumnIndex("srno")));
                        voterBean.setDraft_srno(cur.getString(cur.getColumnIndex("draft_srno")));
                        voterBean.setLastName(cur.getString(cur.getColumnIndex("last_name")));
                        voterBean.setFirstName(cur.getString(cur.getColumnIndex("first_name")));
                        voterBean.setMiddleName(cur.getString(cur.getColumnIndex("middle_name")));
                        voterBean.seteLastName(cur.getString(cur.getColumnIndex("e_last_name")));
                        voterBean.seteFirstName(cur.getString(cur.getColumnIndex("e_first_name")));
                        voterBean.seteMiddleName(cur.getString(cur.getColumnIndex("e_middle_name")));
                        voterBean.setSex(cur.getString(cur.getColumnIndex("sex")));
                        voterBean.setAge(cur.getString(cur.getColumnIndex("age")));
                        voterBean.setVcardid(cur.getString(cur.getColumnIndex("vcardid")));
                        voterBean.setBoothno(cur.getString(cur.getColumnIndex("booth_no")));
                        voterBean.setBoothid(cur.getString(cur.getColumnIndex("boothid")));
                        voterBean.setHouseNo(cur.getString(cur.getColumnIndex("house_no")));
                        voterBean.setAddress(cur.getString(cur.getColumnIndex("address")));
                        voterBean.setRepeated(cur.getString(cur.getColumnIndex("repeated")));
                        voterBean.setDead(cur.getString(cur.getColumnIndex("dead")));
                        voterBean.setMobno1(cur.getString(cur.getColumnIndex("mobile_no1")));
                        voterBean.setMobno2(cur.getString(cur.getColumnIndex("mobile_no2")));
                        voterBean.setEmailid(cur.getString(cur.getColumnIndex("emailid")));
                        voterBean.setNeweaddress(cur.getString(cur.getColumnIndex("newaddress")));
                        voterBean.setDob(cur.getString(cur.getColumnIndex("dob")));
                        voterBean.setCastName(cur.getString(cur.getColumnIndex("cast_name")));
                        voterBean.setProfessionName(cur.getString(cur.getColumnIndex("profession_name")));
                        voterBean.setDemands(cur.getString(cur.getColumnIndex("demands")));
                        voterBean.setImportant(cur.getString(cur.getColumnIndex("important")));
                        voterBean.setFamilyid(cur.getString(cur.getColumnIndex("familyid")));
                        voterBean.setColor(cur.getString(cur.getColumnIndex("color")));
                        voterBean.setVillage(cur.getString(cur.getColumnIndex("village")));
                        voterBean.setAssemblyname(cur.getString(cur.getColumnIndex("assemblyname")));
                        voterBean.setTaluka(cur.getString(cur.getColumnIndex("taluka")));
                        voterBean.setPartNo(cur.getString(cur.getColumnIndex("part_no")));
                        voterBean.setAssemblyno(cur.getString(cur.getColumnIndex("assembly_no")));
                        voterBean.setVoted(cur.getString(cur.getColumnIndex("voted")));

                        voterBean.setSociety(cur.getString(cur.getColumnIndex("society")));
                        voterBean.setFlatinfo(cur.getString(cur.getColumnIndex("flat_no")));
                        voterBean.setExtrainfo1(cur.getString(cur.getColumnIndex("extra_info1")));
                        voterBean.setExtrainfo2(cur.getString(cur.getColumnIndex("extra_info2")));
                        try {
                            voterBean.setExtrainfo3(cur.getString(cur.getColumnIndex("extra_info3")));
                            voterBean.setExtrainfo4(cur.getString(cur.getColumnIndex("extra_info4")));
                            voterBean.setExtrainfo5(cur.getString(cur.getColumnIndex("extra_info5")));
                        } catch (Exception ex) {
                            ex.printStackTrace();

                        }
                        voterBean.setExtracheck1(cur.getString(cur.getColumnIndex("extra_check1")));
                        voterBean.setExtracheck2(cur.getString(cur.getColumnIndex("extra_check2")));

                        voterBean.setGat(cur.getString(cur.getColumnIndex("gat")));
                        voterBean.setGan(cur.getString(cur.getColumnIndex("gan")));
                        voterBean.setBoothAddress(cur.getString(cur.getColumnIndex("boothaddress")));
                        voterBean.setAssemblyMapping(cur.getString(cur.getColumnIndex("assembly_mapping")));
                        // Each row gets a new bean, so the list never holds the same object twice.
                        voters.add(voterBean);
                    } while (cur.moveToNext());
                    cur.close();

                } else {
                    Log.w("data", "data does not available");
                }
            }
        } finally {
            cur.close();
        }

        return voters;
    }

    /**
     * Writes one value into one column for one or more voters. id is pasted into an "in (...)"
     * list, so a single id "5" or a comma-separated string such as "4,9,12" updates every listed
     * row. columnName is also pasted into the SQL, while value is bound. On any exception the user
     * sees a short "Not Updated! Please Retry" toast and nothing is rethrown.
     */
    public void updateColumn(String id, String columnName, String value) {

        try {
            // Busy-wait until no other thread holds the database lock
            while (db.isDbLockedByOtherThreads()) {

            }

            // Because the ids sit inside "in ( )", a list with a trailing comma or a non-numeric
            // entry makes the statement fail, and the catch below then reports it.
            String query = "update voters set " + columnName + "=? where id in (" + id + ")";
            System.out.println(query);
            db.execSQL(query, new Object[]{value});


        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(context, "Not Updated! Please Retry", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Resets the voted column to the text 'No' for every voter in the table. updateVoted writes
     * the opposite marker, 'Voted'.
     */
    public void clearvoted() {
        String query = "update voters set voted='No'";
        System.out.println(query);
        db.execSQL(query);

    }

    /**
     * Builds the grouped lists used for count-by screens. Each returned row has four parts: a key
     * value, a display text, the number of voters in the group, and an assembly number. The four
     * branches produce these in the same column positions 0 to 3, which the cursor loop below
     * reads by index. When ignoreLanguage is false, the grouped column is the language-prefixed
     * form of listByColumn.
     */
    public ArrayList<CountByBean> getCountBy(String listByColumn, String searchString, boolean ignoreLanguage, boolean orderBy) {

        String query;

        ArrayList<CountByBean> listBy = new ArrayList<CountByBean>();
        ArrayList<String> queryArgs = new ArrayList<String>();
        CountByBean countByBean;
        String pcolumnName;
        // With ignoreLanguage true the column name is used as given, for columns that have no
        // language variants. Otherwise the prefix is added. For "village" with prefix p, the
        // grouped column becomes p_village.
        if (ignoreLanguage)
            pcolumnName = listByColumn;
        else
            pcolumnName = langPref + "_" + listByColumn;
        // For colors the key is the raw color code and the display text is that color's
        // description in the current language, taken from the color table by join. The search
        // always wraps the text as "%x%" here, so an empty search matches every color that is not
        // null.
        if (listByColumn.equals("color")) {
            query = "SELECT v.color,c." + BaseActivity.LANG_NAME + "_description,count(v.color) c,assembly_no from voters v,color c where v.color =c.color and  v.color like ? group by v.color ";
            queryArgs.add("%" + searchString + "%");
            if (orderBy)
                query = query + " order by  c desc";
        } else if (listByColumn.equals("boothaddress")) {
            // For booths the display text joins booth number and localized booth address with "~",
            // for example "5~Town Hall", and the key is boothid. The search text filters on
            // e_boothaddress, and the grouping by assembly, part and booth gives one row per
            // booth.
            query = "SELECT v.boothid,v.booth_no||'~'||v." + langPref + "_boothaddress,count(v.id) c,v.assembly_no from voters v  where v.e_boothaddress like ? group by assembly_no,part_no,booth_no order by assembly_no,part_no,booth_no";
            queryArgs.add("%" + searchString + "%");
        } else if (listByColumn.equals("part_no")) {
            // For parts the display text is built as assembly name, " ( ", part number, " ) " and
            // list description, for example "North ( 12 ) Ward list". Joining assembly_parts drops
            // any voter part that has no catalogue row. A non-empty search text is treated as an
            // exact part number.
            query = "SELECT v." + listByColumn + "," + langPref + "_assemblyname||\" ( \"||v.part_no||\" ) \" ||" + langPref + "_list_description,count(v.part_no) c,v.assembly_no from voters v,assembly_parts ap where v.id=v.id and v.assembly_no=ap.assembly_no and v.part_no=ap.part_no ";
            if (searchString != null && !searchString.equals("")) {
                query = query + " and v.part_no= ?";
                queryArgs.add(searchString);
            }
            query = query + " group by v.assembly_no,v.part_no order by v.assembly_no,v.part_no";
        } else {
            // Default branch: the same column is selected twice, as key and as display text. Rows
            // where it equals '' are excluded, so blank values never form their own group.
            query = "SELECT " + pcolumnName + "," + pcolumnName + ",count(" + pcolumnName + ") c,assembly_no from voters v where v.id=v.id and " + pcolumnName + "!=''";
            if (searchString != null && !searchString.equals("")) {
                // The localized value is displayed, but the filter runs on the e_ form of the
                // column unless ignoreLanguage is set. A search typed in the e_ spelling therefore
                // finds localized groups.
                query = query + " and " + (ignoreLanguage ? pcolumnName : "e_" + listByColumn) + " like ?";
                queryArgs.add("%" + searchString + "%");
            }
            query = query + " group by " + pcolumnName;
            // orderBy sorts groups by descending count, with c being the count alias. Otherwise
            // "gan" is sorted by part_no, and every other column keeps SQLite's grouping order.
            if (orderBy)
                query = query + " order by c desc";
            else if (listByColumn.equals("gan"))
                query = query + " order by part_no";

        }


        Cursor cur = db.rawQuery(query, queryArgs.toArray(new String[0]));
        try {
            if (cur != null) {
                if (cur.moveToFirst()) {
                    do {
                        countByBean = new CountByBean();
                        // Reads are positional, which is why every branch above has to keep the
                        // key, display, count and assembly columns in that order.
                        countByBean.setValue(cur.getString(0));
                        countByBean.setDisplayValue(cur.getString(1));
                        countByBean.setVoterCount(cur.getInt(2));
                        countByBean.setAssemblyno(cur.getString(3));
                        listBy.add(countByBean);
                    } while (cur.moveToNext());
                } else {
                    Log.w("data", "data does not available");
                }

            }

        } finally {
            cur.close();
        }
        return listBy;
    }

    /**
     * Returns every color code paired with its description in the language captured at
     * construction. The code is the pair's name and the description is its value. A missing
     * language column makes the query fail.
     */
    public ArrayList<NameValuePair> getColors() {
        ArrayList<NameValuePair> colors = new ArrayList<NameValuePair>();
        String query = "SELECT color," + language + "_description FROM color";
        Cursor cur = db.rawQuery(query, null);
        try {
            if (cur != null) {
                if (cur.moveToFirst()) {
                    do {
                        colors.add(new BasicNameValuePair(cur.getString(0), cur.getString(1)));
                    } while (cur.moveToNext());
                } else {
                    Log.w("data", "data does not available");
                }

            }
        } finally {
            cur.close();
        }

        return colors;
    }

    /**
     * Guesses a family around one voter within a part and returns the ids as a comma-separated
     * string. It works in three rounds. First it loads the seed voter. Next it adds voters with
     * the same surname whose names link to the seed's first or middle name. Last it searches again
     * from each member found so far. Each found id goes into an exclusion list so no voter is
     * added twice, and the search stops once 15 members are collected. The result feeds callers
     * that take an id list, such as updateColumn.
     */
    public String getVoterFamilyFromPart(String id, String partNo) {
        String familyString = id;

        List<VoterBean> voterFamily = new CopyOnWriteArrayList<VoterBean>();


        //Find one record
        //Get HouseNo and surname from it
        String query = "Select id,srno,house_no," + langPref + "_last_name last_name," + langPref + "_first_name first_name," + langPref + "_middle_name middle_name from voters where id=? and part_no=" + partNo;
        // Only id is bound. partNo is pasted into the SQL and must be a bare number.
        Cursor cur = db.rawQuery(query, new String[]{String.valueOf(id)});
        // The names stay null if the seed row is missing. String.valueOf then turns them into the
        // text "null" in the queries below, which matches only a stored "null".
        String fName = null, mName = null, lName = null, roomNo;


        // Comma-separated id list used in the "id not in (...)" clauses. It starts empty and
        // becomes the seed id once the seed is found, and each added member's id is appended after
        // that.
        String ignor = "";
        if (cur != null) {
            if (cur.moveToFirst()) {
                do {
                    roomNo = cur.getString(cur.getColumnIndex("house_no"));
                    fName = cur.getString(cur.getColumnIndex("first_name"));
                    mName = cur.getString(cur.getColumnIndex("middle_name"));
                    lName = cur.getString(cur.getColumnIndex("last_name"));

                    VoterBean voterBean = new VoterBean();
                    voterBean.setFirstName(fName);
                    voterBean.setMiddleName(mName);
                    voterBean.setLastName(lName);
                    voterBean.setHouseNo(roomNo);
                    voterBean.setId(id);
                    voterBean.setSrno(cur.getString(cur.getColumnIndex("srno")));
                    voterFamily.add(voterBean);
                    // The seed bean reuses the id argument rather than the column value, so the
                    // result string begins with that id once from familyString and once more from
                    // this bean.
                    ignor = id;
                } while (cur.moveToNext());
            }

        }

        cur.close();
        // This round's select does not alias the first and middle name columns, so the reads below
        // look them up by the full prefixed name.
        query = "Select id,srno,house_no," + langPref + "_last_name last_name," + langPref + "_first_name," + langPref + "_middle_name from voters where " + langPref + "_last_name=? and (" + langPref + "_middle_name=? or  " + langPref + "_middle_name=? or " + langPref + "_first_name=?)and id not in (" + ignor + ") and part_no=" + partNo;
        // The bound values map in order to surname = seed surname, middle = seed middle, middle =
        // seed first, and first = seed middle. This links, for example, a voter whose middle name
        // equals the seed's first name, or whose first name equals the seed's middle name.
        cur = db.rawQuery(query, new String[]{String.valueOf(lName), String.valueOf(mName), String.valueOf(fName), String.valueOf(mName)});
        if (cur != null) {
            if (cur.moveToFirst()) {
                do {
                    VoterBean voterBean = new VoterBean();
                    voterBean.setId(cur.getString(cur.getColumnIndex("id")));
                    voterBean.setHouseNo(cur.getString(cur.getColumnIndex("house_no")));
                    voterBean.setFirstName(cur.getString(cur.getColumnIndex(langPref + "_first_name")));
                    voterBean.setMiddleName(cur.getString(cur.getColumnIndex(langPref + "_middle_name")));
                    voterBean.setLastName(cur.getString(cur.getColumnIndex("last_name")));
                    voterBean.setSrno(cur.getString(cur.getColumnIndex("srno")));
                    voterFamily.add(voterBean);

                    // Appending each match keeps the next round from finding the same voter again.
                    ignor = ignor + "," + voterBean.getId();

                } while (cur.moveToNext());
            } else {
                Log.w("data", "data does not available");
            }
        }
        // voterFamily is a CopyOnWriteArrayList, so this loop walks a snapshot taken when it
        // starts. Adding members inside the loop raises no ConcurrentModificationException, but
        // members added here are not expanded in turn.
        familyLoop:
        for (VoterBean voterBean : voterFamily) {
            fName = voterBean.getFirstName();
            mName = voterBean.getMiddleName();
            lName = voterBean.getLastName();
            // Closes the previous round's cursor before cur is replaced, and on the first pass
            // closes the cursor from the second round.
            cur.close();
            query = "Select id,srno,house_no," + langPref + "_last_name last_name," + langPref + "_first_name first_name," + langPref + "_middle_name middle_name from voters where " + langPref + "_last_name=? and (" + langPref + "_first_name=? or " + langPref + "_first_name=? or " + langPref + "_middle_name=? or  " + langPref + "_middle_name=?) and id not in(" + ignor + ") and part_no=" + partNo;
            // Compared with the second round, this query checks both of the member's names against
            // both name columns. The arguments map to surname, then first = first, first = middle,
            // middle = first, and middle = middle.
            cur = db.rawQuery(query, new String[]{String.valueOf(lName), String.valueOf(fName), String.valueOf(mName), String.valueOf(fName), String.valueOf(mName)});

            if (cur != null) {
                if (cur.moveToFirst()) {
                    do {
                        voterBean = new VoterBean();
                        voterBean.setId(cur.getString(cur.getColumnIndex("id")));
                        voterBean.setSrno(cur.getString(cur.getColumnIndex("srno")));
                        voterBean.setHouseNo(cur.getString(cur.getColumnIndex("house_no")));
                        voterBean.setFirstName(cur.getString(cur.getColumnIndex("first_name")));
                        voterBean.setMiddleName(cur.getString(cur.getColumnIndex("middle_name")));
                        voterBean.setLastName(cur.getString(cur.getColumnIndex("last_name")));
                        voterFamily.add(voterBean);
                        ignor = ignor + "," + voterBean.getId();
                        // The limit is checked after each add, so the list never grows past 15
                        // entries, the seed included. The labelled break ends both loops at once.
                        if (voterFamily.size() >= 15) //Max family members
                            break familyLoop;
                    } while (cur.moveToNext());
                }
            }
        }
        cur.close();


        // Builds the result by appending each member's id to the starting id. For seed 7 with
        // members 12 and 15 found, the string is "7,7,12,15".
        for (VoterBean voterBean : voterFamily) {
            System.out.println(voterBean.getLastName() + " " + voterBean.getFirstName() + " " + voterBean.getMiddleName());
            familyString = familyString + "," + voterBean.getId();
        }


        return familyString;
    }


    /**
     * Does the same three-round family search as getVoterFamilyFromPart, but limits it to voters
     * whose language-prefixed village equals village, and stops at 30 members rather than 15. Here
     * the village is bound as an argument, while the part version pastes partNo into the SQL.
     */
    public String getVoterFamilyFromVillage(String id, String village) {
        String familyString = id;
        List<VoterBean> voterFamily = new CopyOnWriteArrayList<VoterBean>();


        //Find one record
        //Get HouseNo and surname from it
        String query = "Select id,srno,house_no," + langPref + "_last_name last_name," + langPref + "_first_name first_name," + langPref + "_middle_name middle_name from voters where id=? and " + langPref + "_village=?";
        // Both the id and the village are bound. The village has to be given in the currently
        // selected language, because it is compared with the prefixed village column.
        Cursor cur = db.rawQuery(query, new String[]{String.valueOf(id), String.valueOf(village)});
        String fName = null, mName = null, lName = null, roomNo;


        String ignor = "";
        if (cur != null) {
            if (cur.moveToFirst()) {
                do {
                    roomNo = cur.getString(cur.getColumnIndex("house_no"));
                    fName = cur.getString(cur.getColumnIndex("first_name"));
                    mName = cur.getString(cur.getColumnIndex("middle_name"));
                    lName = cur.getString(cur.getColumnIndex("last_name"));

                    VoterBean voterBean = new VoterBean();
                    voterBean.setFirstName(fName);
                    voterBean.setMiddleName(mName);
                    voterBean.setLastName(lName);
                    voterBean.setHouseNo(roomNo);
                    voterBean.setId(id);
                    voterBean.setSrno(cur.getString(cur.getColumnIndex("srno")));
                    voterFamily.add(voterBean);
                    ignor = id;
                } while (cur.moveToNext());
            }

        }

        cur.close();
        query = "Select id,srno,house_no," + langPref + "_last_name last_name," + langPref + "_first_name," + langPref + "_middle_name from voters where " + langPref + "_last_name=? and (" + langPref + "_middle_name=? or  " + langPref + "_middle_name=? or " + langPref + "_first_name=?)and id not in (" + ignor + ") and " + langPref + "_village=?";
        // The bound values are in the same order as in the part version, with village added as the
        // fifth value for the trailing village placeholder.
        cur = db.rawQuery(query, new String[]{String.valueOf(lName), String.valueOf(mName), String.valueOf(fName), String.valueOf(mName), String.valueOf(village)});
        if (cur != null) {
            if (cur.moveToFirst()) {
                do {
                    VoterBean voterBean = new VoterBean();
                    voterBean.setId(cur.getString(cur.getColumnIndex("id")));
                    voterBean.setHouseNo(cur.getString(cur.getColumnIndex("house_no")));
                    voterBean.setFirstName(cur.getString(cur.getColumnIndex(langPref + "_first_name")));
                    voterBean.setMiddleName(cur.getString(cur.getColumnIndex(langPref + "_middle_name")));
                    voterBean.setLastName(cur.getString(cur.getColumnIndex("last_name")));
                    voterBean.setSrno(cur.getString(cur.getColumnIndex("srno")));
                    voterFamily.add(voterBean);

                    ignor = ignor + "," + voterBean.getId();

                } while (cur.moveToNext());
            } else {
                Log.w("data", "data does not available");
            }
        }
        // The loop again walks a snapshot of the list, so members found inside it are collected
        // but not searched from.
        familyLoop:
        for (VoterBean voterBean : voterFamily) {
            fName = voterBean.getFirstName();
            mName = voterBean.getMiddleName();
            lName = voterBean.getLastName();
            cur.close();
            query = "Select id,srno,house_no," + langPref + "_last_name last_name," + langPref + "_first_name first_name," + langPref + "_middle_name middle_name from voters where " + langPref + "_last_name=? and (" + langPref + "_first_name=? or " + langPref + "_first_name=? or " + langPref + "_middle_name=? or  " + langPref + "_middle_name=?) and id not in(" + ignor + ") and " + langPref + "_village=?";
            cur = db.rawQuery(query, new String[]{String.valueOf(lName), String.valueOf(fName), String.valueOf(mName), String.valueOf(fName), String.valueOf(mName), String.valueOf(village)});

            if (cur != null) {
                if (cur.moveToFirst()) {
                    do {
                        voterBean = new VoterBean();
                        voterBean.setId(cur.getString(cur.getColumnIndex("id")));
                        voterBean.setSrno(cur.getString(cur.getColumnIndex("srno")));
                        voterBean.setHouseNo(cur.getString(cur.getColumnIndex("house_no")));
                        voterBean.setFirstName(cur.getString(cur.getColumnIndex("first_name")));
                        voterBean.setMiddleName(cur.getString(cur.getColumnIndex("middle_name")));
                        voterBean.setLastName(cur.getString(cur.getColumnIndex("last_name")));
                        voterFamily.add(voterBean);
                        ignor = ignor + "," + voterBean.getId();
                        // The larger cap applies across the whole village, and the check after
                        // each add keeps the list at no more than 30 entries.
                        if (voterFamily.size() >= 30) //Max family members
                            break familyLoop;
                    } while (cur.moveToNext());
                }
            }
        }
        cur.close();


        for (VoterBean voterBean : voterFamily) {
            System.out.println(voterBean.getLastName() + " " + voterBean.getFirstName() + " " + voterBean.getMiddleName());
            familyString = familyString + "," + voterBean.getId();
        }


        return familyString;
    }

    /**
     * Marks the app as activated for the given device id and stores the registration details. All
     * three statements run in order outside a transaction. If one throws, the earlier ones stay
     * applied and the exception is only printed.
     */
    public void activateApp(String imei, String userName, String contactNo, String emailId, String candidateName) {


        try {
            // Has no where clause, so it sets activated and cpuid on every activation row.
            String query = "UPDATE activation SET activated = 1 ,cpuid = ?";
            db.execSQL(query, new Object[]{imei});

            // Clears the old details first so that activation_details holds a single row after the
            // insert.
            query = "delete from activation_details";
            db.execSQL(query);


            // The insert is positional. The values must match the table's column order: device
            // type 'Mobile', device id, candidate name, user name, email, contact number, then an
            // updated flag of 0. That flag marks the details as not yet sent, and
            // activationDetailsSent later sets it to 1.
            query = "INSERT INTO [activation_details] values('Mobile',?,?,?,?,?,0)";
            db.execSQL(query, new Object[]{imei, candidateName, userName, emailId, contactNo});

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads the first activation row. The integer flags blocked and activated become true only
     * when they equal 1. If the table is empty or a read throws, it returns a bean with default
     * values.
     */
    public ActivationBean getActivationInfo() {
        ActivationBean activationBean = new ActivationBean();

        String query = "select key_mobile,activated,activation_type,blocked from activation";
        Cursor cur = db.rawQuery(query, null);
        try {
            if (cur != null) {
                if (cur.moveToFirst()) {
                    activationBean.setBlocked(cur.getInt(cur.getColumnIndex("blocked")) == 1);
                    activationBean.setActivated(cur.getInt(cur.getColumnIndex("activated")) == 1);
                    activationBean.setActivationType(cur.getInt(cur.getColumnIndex("activation_type")));
                    activationBean.setKey(cur.getString(cur.getColumnIndex("key_mobile")));

                } else {
                    Log.w("data", "data does not available");
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Returning here still runs the finally block, so the cursor is closed on the error
            // path too.
            return activationBean;
        } finally {
            cur.close();
        }
        return activationBean;
    }


    /**
     * Gathers application, member, activation and assembly settings from several tables into one
     * AppInfoBean. The two optional applicationinfo column groups are read in their own try
     * blocks, so if either fails the rest still loads. Any other failure stops at the outer catch,
     * and the caller gets a bean filled only up to that point.
     */
    public AppInfoBean getApplicationInformation() {
        AppInfoBean appInfo = new AppInfoBean();
        try {
            // Reads the current static prefix rather than the copy taken at construction, so this
            // method follows a language change made after the object was built.
            String langpref = BaseActivity.LANG_PREF;

            // Only the first row of applicationinfo is read. The is_* columns are 0 or 1 integers,
            // and each is turned into a boolean by comparing with 1.
            String query = "select app_id,electiontype,election_id,prabhagno," + langpref + "_electionname electionname,brandname,election_identifier,is_survey,data_server_url,survey_server_url,photo_server_url," + langpref + "_message_start message_start," + langpref + "_message_end message_end,marketed_by,is_photo_allowed,is_secure_download,contactno,is_surname_available,is_bluetooth_printer from applicationinfo";
            Cursor cur = db.rawQuery(query, null);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    appInfo.setAppId(cur.getString(cur.getColumnIndex("app_id")));
                    appInfo.setElectiontype(cur.getInt(cur.getColumnIndex("electiontype")));
                    appInfo.setElectionid(cur.getInt(cur.getColumnIndex("election_id")));
                    appInfo.setPrabhagno(cur.getString(cur.getColumnIndex("prabhagno")));
                    appInfo.setElectionname(cur.getString(cur.getColumnIndex("electionname")));
                    appInfo.setBrandname(cur.getString(cur.getColumnIndex("brandname")));
                    appInfo.setElectionIdentifier(cur.getString(cur.getColumnIndex("election_identifier")));
                    appInfo.setSurvey(cur.getInt(cur.getColumnIndex("is_survey")) == 1);
                    appInfo.setPhotoAllowed(cur.getInt(cur.getColumnIndex("is_photo_allowed")) == 1);
                    appInfo.setSecureDownload(cur.getInt(cur.getColumnIndex("is_secure_download")) == 1);
                    appInfo.setBluetoothPrint(cur.getInt(cur.getColumnIndex("is_bluetooth_printer")) == 1);
                    appInfo.setSurnameAvailable(cur.getInt(cur.getColumnIndex("is_surname_available")) == 1);
                    appInfo.setDataServerUrl(cur.getString(cur.getColumnIndex("data_server_url")));
                    appInfo.setSurveyServerUrl(cur.getString(cur.getColumnIndex("survey_server_url")));
                    appInfo.setPhotoServerUrl(cur.getString(cur.getColumnIndex("photo_server_url")));
                    appInfo.setMessageStart(cur.getString(cur.getColumnIndex("message_start")));
                    appInfo.setMessageEnd(cur.getString(cur.getColumnIndex("message_end")));
                    appInfo.setMarketedBy(cur.getString(cur.getColumnIndex("marketed_by")));
                    appInfo.setContactno(cur.getString(cur.getColumnIndex("contactno")));

                }
            }
            cur.close();

            // developed_by is read in a separate query with an empty catch, so a database without
            // that column still yields the other settings.
            try {
                query = "select developed_by from applicationinfo";
                cur = db.rawQuery(query, null);
                if (cur != null) {
                    if (cur.moveToFirst()) {
                        appInfo.setDevelopedBy(cur.getString(cur.getColumnIndex("developed_by")));
                    }
                }
                cur.close();
            } catch (Exception ex) {
            }


            // Failure here is printed but otherwise ignored, which leaves the separator and
            // special-search fields at their defaults.
            try {
                query = "select middle_name_seperator,is_special_search from applicationinfo";
                cur = db.rawQuery(query, null);
                if (cur != null) {
                    if (cur.moveToFirst()) {
                        appInfo.setMiddleNameSeperator(cur.getString(cur.getColumnIndex("middle_name_seperator")));
                        appInfo.setSpecialSearch(cur.getInt(cur.getColumnIndex("is_special_search")) == 1);
                    }
                }
                cur.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Member name, symbol and party name come from the first memberinfo row in the
            // selected language.
            query = "select " + langpref + "_membername  membername," + langpref + "_symbol symbol," + langpref + "_partyname partyname from memberinfo";
            cur = db.rawQuery(query, null);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    appInfo.setMember1name(cur.getString(cur.getColumnIndex("membername")));
                    appInfo.setSymbol(cur.getString(cur.getColumnIndex("symbol")));
                    appInfo.setPartyName(cur.getString(cur.getColumnIndex("partyname")));
                }

            }
            cur.close();
            // Copies the stored activation keys so that updateAppInfo can compare the mobile key
            // with the server's.
            query = "select key_mobile,key_desktop from activation";
            cur = db.rawQuery(query, null);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    appInfo.setActivationKey(cur.getString(cur.getColumnIndex("key_mobile")));
                    appInfo.setActivationKeyDesktop(cur.getString(cur.getColumnIndex("key_desktop")));
                }

            }
            cur.close();

            query = "Select distinct " + langpref + "_assembly_name  from assembly_parts";
            cur = db.rawQuery(query, null);

            String assemblyName = "";
            if (cur != null) {
                if (cur.moveToFirst()) {
                    do {
                        // Joins every distinct assembly name, each followed by "--". Two
                        // assemblies give "A--B--", and none gives an empty string.
                        assemblyName = assemblyName + cur.getString(0) + "--";

                    } while (cur.moveToNext());
                }
            }
            appInfo.setAssemblyname(assemblyName);

            cur.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return appInfo;
    }


    /**
     * Loads the selected language into BaseActivity's static fields and then rebuilds the global
     * label map in that language. The order matters: the label query uses LANG_NAME, so it must
     * run after that value is set. VoterDao objects created earlier keep their old prefix.
     */
    public void initializeLanguageAndLable() {

        String query = "SELECT name,prefix FROM languages where selected=1";
        Cursor cur = db.rawQuery(query, null);
        if (cur != null) {
            try {
                if (cur.moveToFirst()) {
                    // If no language row has selected=1, the statics keep their previous values
                    // and the labels below are loaded for the old language.
                    BaseActivity.LANG_PREF = cur.getString(cur.getColumnIndex("prefix"));
                    BaseActivity.LANG_NAME = cur.getString(cur.getColumnIndex("name"));
                }
            } catch (Exception ex) {

                ex.printStackTrace();

            }
        }
        cur.close();

        // Selects the label column named after the language, for example the language name plus
        // "_label", under the alias label. A missing column makes this query throw.
        query = "SELECT keyy," + BaseActivity.LANG_NAME + "_label as label FROM labels";
        cur = db.rawQuery(query, null);
        // A fresh map replaces the old one before any rows are read, so labels from the previous
        // language are dropped even if the new table is empty.
        BaseActivity.braralorLabels = new BraralorLabels();
        try {
            if (cur != null) {
                if (cur.moveToFirst()) {
                    do {
                        BaseActivity.braralorLabels.put(cur.getString(cur.getColumnIndex("keyy")), cur.getString(cur.getColumnIndex("label")));
                    } while (cur.moveToNext());
                } else
                    Log.w("data", "data does not available");
            }
        } finally {
            cur.close();
        }

    }


    /**
     * Returns the professions for a picker. The list always starts with a placeholder entry named
     * "Select". It then holds every profession from profession_master plus any non-empty
     * profession already recorded on voters, each with its localized, l_ and e_ name.
     */
    public ArrayList<ProfesionBean> getProfessions() {
        ArrayList<ProfesionBean> professions = new ArrayList<ProfesionBean>();
        ProfesionBean profession;
        ProfesionBean defaultProfession = new ProfesionBean();
        defaultProfession.setProfessionName("Select");
        professions.add(defaultProfession);
        // UNION removes rows that are the same in all three selected columns, so a profession
        // present in both the master table and voters appears only once.
        String query = "select distinct " + langPref + "_profession_name profession_name,l_profession_name,e_profession_name from profession_master union select distinct " + langPref + "_profession_name profession_name,l_profession_name,e_profession_name from voters where e_profession_name!=''";
        Cursor cur = db.rawQuery(query, null);
        try {
            if (cur != null) {
                if (cur.moveToFirst()) {
                    do {
                        profession = new ProfesionBean();
                        profession.seteProfessionName(cur.getString(cur.getColumnIndex("e_profession_name")));
                        profession.setlProfessionName(cur.getString(cur.getColumnIndex("l_profession_name")));
                        profession.setProfessionName(cur.getString(cur.getColumnIndex("profession_name")));
                        professions.add(profession);
                    } while (cur.moveToNext());
                } else {
                    Log.w("data", "data does not available");
                }

            }
        } finally {
            cur.close();
        }
        return professions;
    }


    /**
     * Builds the cast picker the same way as getProfessions: a "Select" placeholder first, then
     * the merged and de-duplicated casts from cast_master and voters. Voters with an empty
     * e_cast_name are left out.
     */
    public ArrayList<CastBean> getCasts() {
        ArrayList<CastBean> casts = new ArrayList<CastBean>();
        CastBean cast;
        CastBean defaultCast = new CastBean();
        defaultCast.setCastName("Select");
        casts.add(defaultCast);
        String query = "select distinct " + langPref + "_cast_name cast_name,l_cast_name,e_cast_name from cast_master union select distinct " + langPref + "_cast_name cast_name,l_cast_name,e_cast_name from voters where e_cast_name!=''";
        Cursor cur = db.rawQuery(query, null);
        try {
            if (cur != null) {
                if (cur.moveToFirst()) {
                    do {
                        cast = new CastBean();
                        cast.setlCastName(cur.getString(cur.getColumnIndex("l_cast_name")));
                        cast.seteCastName(cur.getString(cur.getColumnIndex("e_cast_name")));
                        cast.setCastName(cur.getString(cur.getColumnIndex("cast_name")));

                        casts.add(cast);
                    } while (cur.moveToNext());
                } else {
                    Log.w("data", "data does not available");
                }

            }
        } finally {
            cur.close();
        }
        return casts;
    }

    /**
     * Lists each downloaded assembly and part pair as "assembly-part" text, for example "45-12".
     * The values are trimmed, so padded stored values still produce clean keys.
     */
    public ArrayList<String> getDownloadedLists() {
        ArrayList<String> yadi = new ArrayList<String>();
        String query = "SELECT  distinct assembly_no,part_no from voters";
        Cursor cur = db.rawQuery(query, null);
        try {
            if (cur != null) {
                if (cur.moveToFirst()) {
                    do {
                        yadi.add(cur.getString(0).trim() + "-" + cur.getString(1).trim());
                    } while (cur.moveToNext());
                } else {
                    Log.w("data", "data does not available");
                }

            }
        } finally {
            cur.close();
        }
        return yadi;
    }


    /**
     * Deletes all voters with a given column value in one assembly, for example one part. The
     * column name is pasted into the SQL and both values are bound. Errors are only printed.
     */
    public void deleteMasterData(String columnName, String value, String assemblyno) {
        try {
            String query = "delete from voters where " + columnName + "=? and assembly_no=?";
            db.execSQL(query, new Object[]{String.valueOf(value), String.valueOf(assemblyno)});
            System.out.println(query);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Drops the six voter indexes that createIndex builds, using the same names. Each drop is
     * tried on its own, so an index that does not exist only prints an exception and the rest are
     * still dropped.
     */
    public void dropIndex() {
        String[] indexes = new String[]{
                "`id`",
                "`srno`",
                "`part_no`",
                "`name`",
                "`full_name`",
                "`vcard`"
        };
        System.out.println("Dropping Index");
        for (String x : indexes) {
            try {
                System.out.println("Dropping - " + x);
                db.execSQL("DROP INDEX " + x);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Recreates the six voters indexes and reports progress to whichever task is supplied. Each
     * CREATE INDEX runs in its own try, so an index that already exists fails alone without
     * stopping the others. Passing null for either task skips its progress calls.
     */
    public void createIndex(MasterDataImportActivityOnline.DownloadTask downloadTask, UpdateMasterDataActivityOnline.UpdateTask updateTask) {


        // Each entry supplies the index name and its definition after "CREATE INDEX". The names
        // must stay the same as those in dropIndex.
        String[] indexes = new String[]{
                "`id` ON `voters` (`id` ASC)",
                "`srno` ON `voters` (`srno` ASC)",
                "`part_no` ON `voters` (`part_no`)",
                "`name` ON `voters` (`e_last_name` ASC,`e_first_name` ASC,`e_middle_name` ASC)",
                "`full_name` ON `voters` (`full_name`)",
                "`vcard` ON `voters` (`vcardid`)"
        };
        try {
            System.out.println("Creating Index");
            // The shared counter produces "1\6" through "6\6", the escaped backslash giving a
            // single one. If both tasks are non-null, it advances twice per index, so the two
            // tasks see alternating numbers.
            int progress = 1;
            for (String x : indexes) {

                try {
                    if (downloadTask != null)
                        downloadTask.ShowOptimizationProgress(progress++ + "\\6");
                    if (updateTask != null)
                        updateTask.ShowOptimizationProgress(progress++ + "\\6");

                    System.out.println("Indexing - " + x);
                    db.execSQL("CREATE INDEX " + x);
                } catch (Exception ex) {
                    ex.printStackTrace();

                }
            }

            System.out.println("Indexed");
        } catch (Exception ex) {
            ex.printStackTrace();

        }

    }


    /**
     * Returns the assembly numbers of selected parts, with the localized "all" label first.
     * Screens pass that first entry back into getVillages and getAssemblyParts, where it means no
     * assembly filter.
     */
    public ArrayList<String> getAssemblies() {

        ArrayList<String> assemblies = new ArrayList<String>();
        String query = "select distinct assembly_no from assembly_parts where selected=1";
        System.out.println(query);
        Cursor cur = db.rawQuery(query, null);
        try {

            assemblies.add(BaseActivity.braralorLabels.get("all"));
            if (cur != null) {
                if (cur.moveToFirst()) {
                    do {
                        assemblies.add(cur.getString(cur.getColumnIndex("assembly_no")));
                    } while (cur.moveToNext());
                } else {
                    Log.w("data", "data does not available");
                }

            }
        } finally {
            cur.close();
        }
        return assemblies;
    }


    /**
     * Returns the distinct localized villages of selected parts, with the "all" label first. If
     * assNo equals that label, every selected assembly is included. Otherwise assNo is pasted in
     * as a number.
     */
    public ArrayList<String> getVillages(String assNo) {
        ArrayList<String> villages = new ArrayList<String>();
        String query;
        if (assNo.equals(BaseActivity.braralorLabels.get("all")))
            query = "select distinct " + langPref + "_village village from assembly_parts where selected=1";
        else
            query = "select distinct " + langPref + "_village village from assembly_parts where selected=1 and assembly_no=" + assNo;

        Cursor cur = db.rawQuery(query, null);
        try {
            villages.add(BaseActivity.braralorLabels.get("all"));
            if (cur != null) {
                if (cur.moveToFirst()) {
                    do {
                        villages.add(cur.getString(cur.getColumnIndex("village")));
                    } while (cur.moveToNext());
                } else {
                    Log.w("data", "data does not available");
                }

            }
        } finally {
            cur.close();
        }
        return villages;
    }


    /**
     * Returns the selected catalogue parts for an assembly and village, ordered by assembly and
     * part. Passing the "all" label for either argument skips that filter. With like set, the
     * village is matched anywhere within e_village. Otherwise it must equal the localized village
     * exactly.
     */
    public ArrayList<AssemblyPartBean> getAssemblyParts(String assemblyNo, String village, boolean like) {
        ArrayList<AssemblyPartBean> assemblyParts = new ArrayList<AssemblyPartBean>();
        ArrayList<String> queryArgs = new ArrayList<String>();
        String query;
        AssemblyPartBean b;
        if (assemblyNo.equals(BaseActivity.braralorLabels.get("all")))
            query = "select " + langPref + "_village  village,part_no,assembly_no," + langPref + "_assembly_name assembly_name,dataversion from assembly_parts where selected=1";
        else
            query = "select " + langPref + "_village  village,part_no,assembly_no," + langPref + "_assembly_name assembly_name,dataversion from assembly_parts where selected=1 and assembly_no=" + assemblyNo;
        if (!village.equals(BaseActivity.braralorLabels.get("all"))) {
            // The like search runs on the e_ column, so a partial village name typed in the e_
            // spelling finds parts whatever language is selected.
            if (like) {
                query = query + " and e_village like ?";
                queryArgs.add("%" + village + "%");
            } else {
                query = query + " and " + langPref + "_village=?";
                queryArgs.add(village);
            }
        }
        query = query + " order by assembly_no,part_no";
        Cursor cur = db.rawQuery(query, queryArgs.toArray(new String[0]));
        try {
            if (cur != null) {
                if (cur.moveToFirst()) {
                    do {
                        b = new AssemblyPartBean();
                        b.setVillage(cur.getString(cur.getColumnIndex("village")));
                        b.setPartno(cur.getInt(cur.getColumnIndex("part_no")));
                        b.setAssemblyno(cur.getInt(cur.getColumnIndex("assembly_no")));
                        b.setDataversion(cur.getInt(cur.getColumnIndex("dataversion")));
                        b.setAssemblyName(cur.getString(cur.getColumnIndex("assembly_name")));
                        assemblyParts.add(b);
                    } while (cur.moveToNext());
                } else {
                    Log.w("data", "data does not available");
                }

            }
        } finally {
            cur.close();
        }
        return assemblyParts;

    }

    /**
     * Marks the voters in a comma-separated id list, such as "3,8,21", with the text 'Voted'.
     * clearvoted resets every row to 'No'. The ids are pasted into the SQL and errors are only
     * printed.
     */
    public void updateVoted(String ids) {
        String query = "update Voters set voted='Voted' where id in (" + ids + ")";
        System.out.println(query);
        try {
            db.execSQL(query);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists every language row with its name, description, prefix and a selected flag, which is
     * true only when the stored value is 1. On error the languages read so far are returned.
     */
    public ArrayList<LanguageBean> getlLanguages() {
        ArrayList<LanguageBean> languages = new ArrayList<LanguageBean>();
        LanguageBean language;
        String query = "select name,description,prefix,selected from languages";
        Cursor cur = db.rawQuery(query, null);
        try {
            if (cur != null) {
                if (cur.moveToFirst()) {
                    do {
                        language = new LanguageBean();
                        language.setName(cur.getString(cur.getColumnIndex("name")));
                        language.setDescription(cur.getString(cur.getColumnIndex("description")));
                        language.setPrefix(cur.getString(cur.getColumnIndex("prefix")));
                        language.setSelected(cur.getInt(cur.getColumnIndex("selected")) == 1);
                        languages.add(language);
                    } while (cur.moveToNext());
                } else {
                    Log.w("data", "data does not available");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cur.close();
        }
        return languages;
    }

    /**
     * Clears the selected flag on every language and then sets it on the one whose name matches.
     * This keeps at most one language selected. If the name matches no row, none is left selected.
     * The change takes effect only after initializeLanguageAndLable runs again.
     */
    public void selectlanguage(LanguageBean language) {
        try {
            String query = "update languages set selected=0 ";
            db.execSQL(query);
            query = "update languages set selected=1 where name=?";
            db.execSQL(query, new Object[]{String.valueOf(language.getName())});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the l_ and e_ symbol texts from the first memberinfo row. If the table is empty, it
     * returns a bean with both fields unset.
     */
    public NishaniBean getNishani() {
        NishaniBean nishani = new NishaniBean();

        String query = "select l_symbol,e_symbol from memberinfo";
        Cursor cur = db.rawQuery(query, null);
        try {
            if (cur != null) {
                if (cur.moveToFirst()) {
                    nishani.setlSymbol(cur.getString(cur.getColumnIndex("l_symbol")));
                    nishani.seteSymbol(cur.getString(cur.getColumnIndex("e_symbol")));
                } else {
                    Log.w("data", "data does not available");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nishani;
    }

    /**
     * Overwrites both symbol texts in every memberinfo row. String.valueOf turns a null argument
     * into the text "null" before it is stored.
     */
    public void updateNishani(String eNishani, String lNishani) {
        try {
            String query = "update memberinfo set e_symbol=?,l_symbol=?";

            db.execSQL(query, new Object[]{String.valueOf(eNishani), String.valueOf(lNishani)});
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Copies the server's customer settings and assembly-part list into the local tables. The work
     * is split into independent try blocks, so a failure in one table does not stop the others.
     * The part update runs in a transaction: all parts are deselected, then the server's parts are
     * selected again. If updateExtraAssemblyParts is set, server parts missing locally are
     * inserted.
     */
    public void updateAppInfo(AppInfoFromServer appInfoFromServer, AppInfoBean appInfo, boolean updateExtraAssemblyParts) {
        ContentValues args;



        try {
            args = new ContentValues();
            args.put("l_electionname", appInfoFromServer.customer_info.l_electionname);
            args.put("e_electionname", appInfoFromServer.customer_info.e_electionname);
            args.put("l_message_start", appInfoFromServer.customer_info.l_messagestart);
            args.put("e_message_start", appInfoFromServer.customer_info.e_messagestart);
            args.put("l_message_end", appInfoFromServer.customer_info.l_messageend);
            args.put("e_message_end", appInfoFromServer.customer_info.e_messageend);
            args.put("election_identifier", appInfoFromServer.customer_info.election_identifier);

            args.put("is_survey", appInfoFromServer.customer_info.is_survey);
            args.put("is_photo_allowed", appInfoFromServer.customer_info.is_photo_allowed);
            args.put("is_secure_download", appInfoFromServer.customer_info.is_secure_download);
            args.put("marketed_by", appInfoFromServer.customer_info.marketed_by);
            args.put("contactno", appInfoFromServer.customer_info.contactno);
            args.put("survey_server_url", appInfoFromServer.customer_info.survey_server_url);
            args.put("data_server_url", appInfoFromServer.customer_info.data_server_url);
            args.put("photo_server_url", appInfoFromServer.customer_info.photo_server_url);
            args.put("prabhagno", appInfoFromServer.customer_info.prabhagno);
            args.put("is_surname_available", appInfoFromServer.customer_info.is_surname_available);
            args.put("is_bluetooth_printer", appInfoFromServer.customer_info.is_bluetooth_printer);

            // An empty where clause makes SQLiteDatabase.update change every row, so the settings
            // apply to the whole applicationinfo table.
            db.update("applicationinfo", args, "", null);

            args = new ContentValues();
            args.put("developed_by", appInfoFromServer.customer_info.developed_by);
            db.update("applicationinfo", args, "", null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The separator and special-search columns are written in their own block with an empty
        // catch, so a table without them does not stop the later updates.
        try {
            args = new ContentValues();
            args.put("middle_name_seperator", appInfoFromServer.customer_info.middle_name_seperator);
            args.put("is_special_search", appInfoFromServer.customer_info.is_special_search);
            db.update("applicationinfo", args, "", null);
        } catch (Exception ex) {
        }

        try {
            args = new ContentValues();
            args.put("key_mobile", appInfoFromServer.customer_info.activationkey_mobile);
            args.put("key_desktop", appInfoFromServer.customer_info.activationkey_desktop);
            // The local blocked flag is set if the server reports either kind of block.
            args.put("blocked", appInfoFromServer.customer_info.is_blocked || appInfoFromServer.customer_info.is_blocked_single);
            // An empty or missing server mobile key sets activation_type to "1". A key different
            // from the stored one clears activated, so getActivationInfo reports the app as not
            // activated until it is activated again. If appInfo holds no stored key, the equals
            // call throws and the catch skips this entire activation update.
            if (appInfoFromServer.customer_info.activationkey_mobile == null || appInfoFromServer.customer_info.activationkey_mobile.trim().isEmpty())
                args.put("activation_type", "1");
            else if (!appInfo.getActivationKey().equals(appInfoFromServer.customer_info.activationkey_mobile))
                args.put("activated", false);
            db.update("activation", args, "", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            args = new ContentValues();
            args.put("l_membername", appInfoFromServer.customer_info.l_name);
            args.put("e_membername", appInfoFromServer.customer_info.e_name);
            args.put("l_partyname", appInfoFromServer.customer_info.l_partyname);
            args.put("e_partyname", appInfoFromServer.customer_info.e_partyname);
            args.put("l_symbol", appInfoFromServer.customer_info.l_symbol);
            args.put("e_symbol", appInfoFromServer.customer_info.e_symbol);
            db.update("memberinfo", args, "", null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            // Deselecting and reselecting happen in one transaction. If anything throws, the
            // transaction ends without being marked successful, and the previous selection is
            // kept.
            db.beginTransaction();

            // Every part is deselected first, so only parts named in the server list remain
            // selected when the transaction commits.
            args = new ContentValues();
            args.put("selected", false);
            db.update("assembly_parts", args, "", null);

            for (AssemblyPartFromServer item : appInfoFromServer.assemblly_parts) {

                args = new ContentValues();
                args.put("selected", true);
                if (item.l_village != null)
                    args.put("l_village", item.l_village);
                if (item.e_village != null)
                    args.put("e_village", item.e_village);

                // Assembly and part numbers are pasted into the where clause. The count that comes
                // back tells whether a catalogue row already existed.
                int updateCount = db.update("assembly_parts", args, "assembly_no=" + item.assembly_no + " and part_no=" + item.part_no, null);
                System.out.println("Updated true " + item.assembly_no + " : " + updateCount);

                // A part is inserted only when asked for and when no existing row was updated.
                // This prevents duplicate rows for the same assembly and part. Null village and
                // assembly names are stored as empty strings.
                if (updateExtraAssemblyParts && updateCount == 0) {

                    try {
                        ContentValues arg = new ContentValues();
                        arg.put("assembly_no", item.assembly_no);
                        arg.put("part_no", item.part_no);
                        arg.put("l_village", item.l_village == null ? "" : item.l_village);
                        arg.put("e_village", item.e_village == null ? "" : item.e_village);
                        arg.put("l_assembly_name", item.l_assembly_name == null ? "" : item.l_assembly_name);
                        arg.put("e_assembly_name", item.e_assembly_name == null ? "" : item.e_assembly_name);
                        arg.put("l_list_description", item.l_list_description);
                        arg.put("e_list_description", item.e_list_description);
                        arg.put("date_published", item.date_published);
                        arg.put("idversion", item.idversion);
                        arg.put("dataversion", item.dataversion);
                        arg.put("photoversion", item.photoversion);
                        arg.put("selected", true);

                        db.insert("assembly_parts", "", arg);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

            }

            // Marks the transaction to commit. The endTransaction call in finally then writes all
            // the selection changes together.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Ends the transaction only if one is open, so the finally block does not fail when
            // beginTransaction itself threw.
            if (db.inTransaction())
                db.endTransaction();
        }
    }

    /**
     * Returns the dataversion of a selected catalogue part, but only if voters for that part are
     * present locally, because the join needs at least one matching voter row. Otherwise it
     * returns -1, which lets callers tell a part that is not downloaded from one that is.
     */
    public int getDatavesrionForAssemblyPart(int assembly_no, int part_no) {
        int datavesrioForAssemblyPart = -1;
        String query = "select distinct dataversion from assembly_parts ap,voters v where v.assembly_no=ap.assembly_no and v.part_no=ap.part_no and ap.assembly_no=" + assembly_no + " and ap.part_no=" + part_no + " and selected=1";
        Cursor cur = db.rawQuery(query, null);
        try {
            if (cur != null) {
                if (cur.moveToFirst()) {
                    datavesrioForAssemblyPart = cur.getInt(cur.getColumnIndex("dataversion"));
                } else {
                    Log.w("data", "data does not available");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return datavesrioForAssemblyPart;
    }

    /**
     * Returns the catalogue idversion for an assembly and part, or -1 when no catalogue row
     * exists. Unlike the dataversion lookup, it does not require downloaded voters or a selected
     * part.
     */
    public int getIdvesrionForAssemblyPart(int assembly_no, int part_no) {
        int idvesrioForAssemblyPart = -1;
        String query = "select idversion from assembly_parts where assembly_no=" + assembly_no + " and part_no=" + part_no;
        Cursor cur = db.rawQuery(query, null);
        try {
            if (cur != null) {
                if (cur.moveToFirst()) {
                    idvesrioForAssemblyPart = cur.getInt(cur.getColumnIndex("idversion"));
                } else {
                    Log.w("data", "data does not available");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return idvesrioForAssemblyPart;
    }

    /**
     * Stores the server's descriptions, publish date and the three version numbers on the matching
     * catalogue row. If no row matches, nothing is written.
     */
    public void updateAssemblyPart(AssemblyPartFromServer assemblyPartFromServer) {
        ContentValues args;

        try {
            args = new ContentValues();
            args.put("l_list_description", assemblyPartFromServer.l_list_description);
            args.put("e_list_description", assemblyPartFromServer.e_list_description);
            args.put("date_published", assemblyPartFromServer.date_published);
            args.put("idversion", assemblyPartFromServer.idversion);
            args.put("dataversion", assemblyPartFromServer.dataversion);
            args.put("photoversion", assemblyPartFromServer.photoversion);
            db.update("assembly_parts", args, "assembly_no=" + assemblyPartFromServer.assembly_no + " and part_no=" + assemblyPartFromServer.part_no, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does the same update as the overload above, but takes the values from an
     * AssemblyPartBeanForUpdate. The photo version comes from getPhotoVersion, not from a
     * server-prefixed getter.
     */
    public void updateAssemblyPart(AssemblyPartBeanForUpdate assemblyPartBeanForUpdate) {
        ContentValues args;

        try {
            args = new ContentValues();
            args.put("l_list_description", assemblyPartBeanForUpdate.getServerLListDesc());
            args.put("e_list_description", assemblyPartBeanForUpdate.getServerEListDesc());
            args.put("date_published", assemblyPartBeanForUpdate.getServerDatePublished());
            args.put("dataversion", assemblyPartBeanForUpdate.getServerDataversion());
            args.put("idversion", assemblyPartBeanForUpdate.getServerIdversion());
            args.put("photoversion", assemblyPartBeanForUpdate.getPhotoVersion());
            db.update("assembly_parts", args, "assembly_no=" + assemblyPartBeanForUpdate.getAssemblyno() + " and part_no=" + assemblyPartBeanForUpdate.getPartno(), null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists each distinct part and localized village found in voters as "part-village" text. Any
     * error is ignored, and whatever was collected is returned.
     */
    public ArrayList<String> getDownloadedAssemblyPartsList() {

        ArrayList<String> downloaded = new ArrayList<>();
        Cursor cur;
        try {
            cur = db.rawQuery("select distinct part_no," + langPref + "_village as village from voters", null);
            if (cur != null && cur.moveToFirst()) {
                do {
                    downloaded.add(cur.getString(cur.getColumnIndex("part_no")) + "-" + cur.getString(cur.getColumnIndex("village")));
                } while (cur.moveToNext());

            }
        } catch (Exception ex) {
        }
        return downloaded;
    }

    /**
     * Returns catalogue entries for selected parts that also have voters stored locally. It first
     * collects "assembly_part" keys such as "45_12" from voters. It then keeps only the catalogue
     * rows whose key appears in that set.
     */
    public ArrayList<AssemblyPartBean> getDownloadedAssemblyParts() {
        ArrayList<String> downloaded = new ArrayList<>();
        Cursor cur;
        try {
            cur = db.rawQuery("select distinct assembly_no,part_no from voters", null);
            if (cur != null && cur.moveToFirst()) {
                do {
                    downloaded.add(cur.getString(cur.getColumnIndex("assembly_no")) + "_" + cur.getString(cur.getColumnIndex("part_no")));
                } while (cur.moveToNext());

            }
        } catch (Exception ex) {
        }

        ArrayList<AssemblyPartBean> assemblyParts = new ArrayList<AssemblyPartBean>();
        String query;
        AssemblyPartBean b;

        query = "select distinct " + langPref + "_village village,part_no,assembly_no," + langPref + "_assembly_name assembly_name,dataversion,idversion from assembly_parts where selected=1";

        query = query + " order by assembly_no,part_no";
        cur = db.rawQuery(query, null);
        try {
            if (cur != null) {
                if (cur.moveToFirst()) {
                    do {
                        // The key is built exactly as in the first query, with an underscore, so
                        // both strings must be formatted the same way for contains to match.
                        if (downloaded.contains(cur.getString(cur.getColumnIndex("assembly_no")) + "_" + cur.getString(cur.getColumnIndex("part_no")))) {
                            b = new AssemblyPartBean();
                            b.setVillage(cur.getString(cur.getColumnIndex("village")));
                            b.setPartno(cur.getInt(cur.getColumnIndex("part_no")));
                            b.setAssemblyno(cur.getInt(cur.getColumnIndex("assembly_no")));
                            b.setDataversion(cur.getInt(cur.getColumnIndex("dataversion")));
                            b.setIdversion(cur.getInt(cur.getColumnIndex("idversion")));
                            b.setAssemblyName(cur.getString(cur.getColumnIndex("assembly_name")));
                            assemblyParts.add(b);
                        }
                    } while (cur.moveToNext());
                } else {
                    Log.w("data", "data does not available");
                }
            }
        } finally {
            cur.close();
        }
        return assemblyParts;
    }

    /**
     * Counts every voter row with no filter. The overload with arguments counts only search
     * matches.
     */
    public int getTotalVoters() {
        int count = 0;

        String query;

        query = "select count(*) from voters";

        Cursor cur = db.rawQuery(query, null);

        if (cur != null) {
            if (cur.moveToFirst()) {
                count = cur.getInt(0);
                cur.close();
            } else {
                Log.w("data", "data does not available");
                cur.close();
            }
        }

        return count;
    }

    /**
     * Lists the photo download details for every voter in one selected part. Each entry carries
     * the booth, serial number, vcardid, mapping and the part's current photoversion. Assembly and
     * part numbers come from the bean and are pasted in as integers.
     */
    public ArrayList<PhotoDownloadBean> getPhotosToDownload(AssemblyPartBean assemblyPartFromDb) {
        ArrayList<PhotoDownloadBean> photoDownloadBean = new ArrayList<PhotoDownloadBean>();
        String query;
        PhotoDownloadBean b;
        query = "select distinct v.part_no,booth_no,v.assembly_no,v.srno,vcardid,assembly_mapping,ap.photoversion from assembly_parts ap,voters v where v.assembly_no=ap.assembly_no and v.part_no=ap.part_no and selected=1 and v.assembly_no=" + assemblyPartFromDb.getAssemblyno() + " and v.part_no=" + assemblyPartFromDb.getPartno();
        query = query + " order by v.assembly_no,v.part_no";
        Cursor cur = db.rawQuery(query, null);
        try {
            if (cur != null) {
                if (cur.moveToFirst()) {
                    do {
                        b = new PhotoDownloadBean();
                        b.setAssemblyNo(cur.getInt(cur.getColumnIndex("assembly_no")));
                        b.setPartNo(cur.getInt(cur.getColumnIndex("part_no")));
                        b.setBoothno(cur.getInt(cur.getColumnIndex("booth_no")));
                        b.setSrno(cur.getInt(cur.getColumnIndex("srno")));
                        b.setPhotoversion(cur.getInt(cur.getColumnIndex("photoversion")));
                        b.setVcardid(cur.getString(cur.getColumnIndex("vcardid")));
                        b.setAssemblyMapping(cur.getString(cur.getColumnIndex("assembly_mapping")));
                        photoDownloadBean.add(b);
                    } while (cur.moveToNext());
                } else {
                    Log.w("data", "data does not available");
                }
            }
        } finally {
            cur.close();
        }
        return photoDownloadBean;
    }


    /**
     * Reads the single stored activation-details row, including whether it has been sent. The
     * updated flag is true only when it equals 1. An empty table or a read error leaves the bean
     * at its defaults.
     */
    public ActivationDetails getActivationDetails() {
        ActivationDetails actd = new ActivationDetails();
        String query = "SELECT *  FROM activation_details";

        Cursor cur = db.rawQuery(query, null);
        if (cur != null) {
            try {
                if (cur.moveToFirst()) {
                    actd.setDeviceType(cur.getString(cur.getColumnIndex("device_type")));
                    actd.setDeviceid(cur.getString(cur.getColumnIndex("deviceid")));
                    actd.setCandidateName(cur.getString(cur.getColumnIndex("candidate_name")));
                    actd.setUsername(cur.getString(cur.getColumnIndex("username")));
                    actd.setEmailId(cur.getString(cur.getColumnIndex("email_id")));
                    actd.setContactno(cur.getString(cur.getColumnIndex("contactno")));
                    actd.setUpdated(cur.getInt(cur.getColumnIndex("updated")) == 1);
                }
            } catch (Exception e) {

            }
        }
        return actd;

    }

    /**
     * Marks every activation-details row as sent, which is what getActivationDetails reports as
     * updated.
     */
    public void activationDetailsSent() {
        String query = "UPDATE activation_details SET updated = 1";
        db.execSQL(query);

    }

    /**
     * Clears activated on every activation row, so getActivationInfo reports the app as not
     * activated.
     */
    public void reactivate() {
        String query = "UPDATE activation SET activated = 0";
        db.execSQL(query);

    }

    /**
     * Lists new-voter records ordered by village. A non-empty search text matches anywhere in the
     * name or village. An empty string lists all records. A null argument throws inside the try,
     * and the method then returns an empty list.
     */
    public ArrayList<NewVoter> getNewVoters(String searchString) {
        ArrayList<NewVoter> newVoters = new ArrayList<NewVoter>();
        NewVoter b;

        try {
            String query = "select * from new_voters";
            String[] queryArgs = null;
            if (!searchString.equals("")) {
                query = query + " where name like ? or village like ?";
                queryArgs = new String[]{"%" + searchString + "%", "%" + searchString + "%"};
            }

            query = query + " order by village";

            Cursor cur = db.rawQuery(query, queryArgs);
            try {
                if (cur != null) {
                    if (cur.moveToFirst()) {
                        do {
                            b = new NewVoter();
                            b.setId(cur.getString(cur.getColumnIndex("id")));
                            b.setName(cur.getString(cur.getColumnIndex("name")));
                            b.setVillage(cur.getString(cur.getColumnIndex("village")));
                            b.setMobile_no(cur.getString(cur.getColumnIndex("mobile_no")));
                            newVoters.add(b);
                        } while (cur.moveToNext());
                    } else {
                        Log.w("data", "data does not available");
                    }

                }
            } finally {
                cur.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();

        }

        return newVoters;
    }

    /**
     * Adds a new-voter record and returns whether the insert succeeded. The id is the current time
     * in milliseconds, stored as text. The values are positional, so the table's columns must be
     * in the order id, name, village, address, mobile_no, dob, remark, with dob placed before
     * remark.
     */
    public boolean registerNewVoter(String name, String village, String address, String mobile_no, String remark,String dob) {
        boolean success = false;


        try {
            String query = "INSERT INTO [new_voters] values(?,?,?,?,?,?,?)";
            db.execSQL(query, new Object[]{String.valueOf(System.currentTimeMillis()), name, village, address, mobile_no, dob, remark});
            success = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return success;

    }

    /**
     * Updates a new-voter record by id and returns true if the statement ran without an exception.
     * It still returns true when no row matches the id.
     */
    public boolean updateNewVoter(String id, String name, String village, String address, String mobile_no, String remark,String dob) {

        boolean success = false;

        try {
            String query = "update [new_voters] set name=?,village=?,address=?,mobile_no=?,remark=?,dob=? where id=?";
            db.execSQL(query, new Object[]{name, village, address, mobile_no, remark, dob, id});
            success = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return success;

    }


    /**
     * Loads one new-voter record by id. If none matches, it returns an empty NewVoter.
     */
    public NewVoter getNewVoterInfo(String id) {
        NewVoter newVoter = new NewVoter();

        String query = "select * from new_voters where id=?";
        Cursor cur = db.rawQuery(query, new String[]{String.valueOf(id)});
        try {
            if (cur != null) {
                if (cur.moveToFirst()) {

                    newVoter.setId(cur.getString(cur.getColumnIndex("id")));
                    newVoter.setName(cur.getString(cur.getColumnIndex("name")));
                    newVoter.setVillage(cur.getString(cur.getColumnIndex("village")));
                    newVoter.setAddress(cur.getString(cur.getColumnIndex("address")));
                    newVoter.setMobile_no(cur.getString(cur.getColumnIndex("mobile_no")));
                    newVoter.setRemark(cur.getString(cur.getColumnIndex("remark")));
                    newVoter.setDob(cur.getString(cur.getColumnIndex("dob")));

                } else {
                    Log.w("data", "data does not available");
                }

            }
        } finally {
            cur.close();
        }
        return newVoter;
    }


    /**
     * Deletes the new-voter record with the given id. Errors are only printed.
     */
    public void deleteNewVoter(String id) {
        try {
            String query = "delete from [new_voters] where id=?";
            db.execSQL(query, new Object[]{String.valueOf(id)});
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Deletes the voters of one part whose serial numbers fall between from and to, with both ends
     * included. For example, from "10" and to "20" removes serial numbers 10 through 20. All three
     * values are pasted into the SQL, and any error is passed to the caller.
     */
    public void deleteVoters(String part_no,String from, String to) {

        String query = "delete from [voters] where part_no="+part_no+" and srno>=" + from + " and srno<=" + to ;
        db.execSQL(query);

    }

}
