/*
 * Builds a menu of voter list categories and sends each tapped row to a search screen or a
 * grouped-list screen. onCreate loads the application information through VoterDao into the shared
 * appInfo. It then builds the row labels from braralorLabels, adding or leaving out rows according
 * to the election id, the surname flag and the survey flag. The click listener matches the tapped
 * label against braralorLabels again and takes one of three routes: it calls startListByActivity
 * for lists grouped by a column, calls startSearchVoterActivity for a voter search with an extra
 * query constraint, or opens AdvanceSearchVoterActivity directly. Both helpers pass their choices
 * as intent extras and use the same slide transition.
 */
package braralor.member43020.all_data.lists;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import braralor.member43020.all_data.BaseActivity;
import braralor.member43020.all_data.R;
import braralor.member43020.all_data.adapters.ListsArrayAdapter;
import braralor.member43020.all_data.db.VoterDao;
import braralor.member43020.all_data.searchvoter.AdvanceSearchVoterActivity;
import braralor.member43020.all_data.searchvoter.SearchVoterActivity;

public class ListsTypesActivity extends BaseActivity {

    private ListView listsListView;
    /**
     * Created in onCreate from the application context, and used there only to load the
     * application information.
     */
    public VoterDao voterDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lists);
        setActionBarTitle(braralorLabels.get("lists"), R.layout.titleview);
        voterDao = new VoterDao(getApplicationContext());
        // Must run before the rows are built, because the rows that appear depend on the election
        // id, surname flag and survey flag read from this object.
        appInfo = voterDao.getApplicationInformation();

        listsListView = (ListView) findViewById(R.id.listsListView);

        // Final so the click listener can read it. The order of the adds is both the display order
        // and the position index that onItemClick looks up.
        final ArrayList<String> list = new ArrayList<String>();
        list.add(braralorLabels.get("advance_search"));
        list.add(braralorLabels.get("by_village"));

        // Election id 1011 gets a by_gan row in the slot where every other id gets by_part_no.
        if (appInfo.getElectionid() == 1011) {
            list.add(braralorLabels.get("by_gan"));
        } else {
            list.add(braralorLabels.get("by_part_no"));
        }

        // For id 1021 the else branch above has already added by_part_no, so this id shows both
        // rows, part number first.
        if (appInfo.getElectionid() == 1021) {
            list.add(braralorLabels.get("by_gan"));
        }

        list.add(braralorLabels.get("by_address"));
        if (appInfo.isSurnameAvailable()) {

            list.add(braralorLabels.get("by_last_name"));
        }
        list.add(braralorLabels.get("by_boothaddress"));
        list.add(braralorLabels.get("by_color"));
        list.add(braralorLabels.get("by_age"));
        // The cast and profession rows appear only when the survey flag is set.
        if( BaseActivity.appInfo!=null && BaseActivity.appInfo.isSurvey()) {
            list.add(braralorLabels.get("by_cast_name"));
            list.add(braralorLabels.get("by_profession_name"));
        }
        list.add(braralorLabels.get("dead"));
        list.add(braralorLabels.get("repeated"));
        list.add(braralorLabels.get("important"));
        list.add(braralorLabels.get("mobile_no_list"));
        list.add(braralorLabels.get("voted"));
        list.add(braralorLabels.get("by_newaddress"));
        list.add(braralorLabels.get("by_society"));

        // Ids 1003 and 1 never match the 1011 or 1021 checks, so by_gan is added at most once for
        // any election id.
        if(BaseActivity.appInfo!=null && ( BaseActivity.appInfo.getElectionid() == 1003 ||  BaseActivity.appInfo.getElectionid() == 1)) {
            list.add(braralorLabels.get("by_gat"));
            list.add(braralorLabels.get("by_gan"));
        }

        // Each label is drawn with the lists_view row layout.
        ListsArrayAdapter adapter = new ListsArrayAdapter(getApplicationContext(), R.layout.lists_view, list);
        listsListView.setAdapter(adapter);
        listsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

                // Each click compares the row label with the labels in braralorLabels, so two keys
                // that translate to the same text would both fire the first matching branch.
                if (list.get(position).equals(braralorLabels.get("advance_search"))) {
                    // Advanced search opens with no extras here; the by_age row opens the same
                    // screen with by_age set to true.
                    Intent i = new Intent();
                    i.setClass(getApplicationContext(), AdvanceSearchVoterActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_out, R.anim.slide_in);
                } else if (list.get(position).equals(braralorLabels.get("by_village"))) {
                    // The two booleans after the row label are ignoreLanguage and then orderBy, so
                    // village is sent with ignoreLanguage false and orderBy true.
                    startListByActivity("village", list.get(position), false, true);
                } else if (list.get(position).equals(braralorLabels.get("by_alphabets"))) {
                    // Sends a null constraint and asks for alphabetical order.
                    startSearchVoterActivity(list.get(position), null, true);
                } else if (list.get(position).equals(braralorLabels.get("by_part_no"))) {
                    startListByActivity("part_no", list.get(position), true, false);
                } else if (list.get(position).equals(braralorLabels.get("by_gat"))) {
                    startListByActivity("gat", list.get(position), false, true);
                }else if (list.get(position).equals(braralorLabels.get("by_gan"))) {
                    startListByActivity("gan", list.get(position), false, false);
                } else if (list.get(position).equals(braralorLabels.get("by_address"))) {
                    startListByActivity("address", list.get(position), false, true);
                } else if (list.get(position).equals(braralorLabels.get("by_last_name"))) {
                    startListByActivity("last_name", list.get(position), false, true);
                } else if (list.get(position).equals(braralorLabels.get("by_boothaddress"))) {
                    startListByActivity("boothaddress", list.get(position), false, false);
                } else if (list.get(position).equals(braralorLabels.get("by_color"))) {
                    startListByActivity("color", list.get(position), true, true);
                }  else if (list.get(position).equals(braralorLabels.get("by_age"))) {
                    Intent i = new Intent();
                    i.setClass(getApplicationContext(), AdvanceSearchVoterActivity.class);
                    i.putExtra("by_age", true);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_out, R.anim.slide_in);
                } else if (list.get(position).equals(braralorLabels.get("dead"))) {
                    // SQL fragment appended to the voter search query
                    String constraint = "and dead!=''";
                    startSearchVoterActivity(list.get(position), constraint, false);
                }
                // Starts a new if chain, so it is tested even after an earlier branch has launched
                // a screen. It fires only when the label equals the repeated text.
                if (list.get(position).equals(braralorLabels.get("repeated"))) {
                    // Besides needing a non-empty repeated value, this leaves out rows whose
                    // l_last_name is 'deleted'.
                    String constraint = "and repeated!='' and l_last_name!='deleted'";
                    startSearchVoterActivity(list.get(position), constraint, false);
                }

                if (list.get(position).equals(braralorLabels.get("important"))) {
                    String constraint = "and important='*'";
                    startSearchVoterActivity(list.get(position), constraint, false);
                } else if (list.get(position).equals(braralorLabels.get("mobile_no_list"))) {
                    // The parentheses keep the or inside this fragment, so the outer query is
                    // narrowed to voters with at least one non-empty mobile number.
                    String constraint = "and (mobile_no1!='' or mobile_no2!='') ";
                    startSearchVoterActivity(list.get(position), constraint, false);
                } else if (list.get(position).equals(braralorLabels.get("by_cast_name"))) {
                    startListByActivity("cast_name", list.get(position), false, true);
                } else if (list.get(position).equals(braralorLabels.get("by_profession_name"))) {
                    startListByActivity("profession_name", list.get(position), false, true);
                } else if (list.get(position).equals(braralorLabels.get("voted"))) {
                    startListByActivity("voted", list.get(position), true, true);
                } else if (list.get(position).equals(braralorLabels.get("by_newaddress"))) {
                    startListByActivity("newaddress", list.get(position), false, true);
                } else if(list.get(position).equals(braralorLabels.get("by_society")))
                    startListByActivity("society", list.get(position), true, false);


            }
        });

    }

    /**
     * listType carries the row label shown to the user, and constraint is the SQL fragment, which
     * is null on the alphabetical path. surveyFlag is sent as the string "false", so the receiver
     * must read it as a String extra, not a boolean.
     */
    protected void startSearchVoterActivity(String listType, String constraint, boolean isAphabetically) {
        Intent i = new Intent(getApplicationContext(), SearchVoterActivity.class);
        i.putExtra("listType", listType);
        i.putExtra("constraint", constraint);
        i.putExtra("surveyFlag", "false");
        i.putExtra("isAphabetically", isAphabetically);
        startActivity(i);
        overridePendingTransition(R.anim.slide_out, R.anim.slide_in);
    }

    /**
     * listByColumn is the column key the next screen groups by, and listType is the row label.
     * Each boolean is sent under its own extra name, so the argument order here does not need to
     * match anything in the receiver.
     */
    protected void startListByActivity(String listByColumn, String listType, boolean ignoreLanguage, boolean orderBy) {
        Intent i = new Intent(getApplicationContext(), ListByActivity.class);
        i.putExtra("listByColumn", listByColumn);
        i.putExtra("listType", listType);
        i.putExtra("orderBy", orderBy);
        i.putExtra("ignoreLanguage", ignoreLanguage);
        startActivity(i);
        overridePendingTransition(R.anim.slide_out, R.anim.slide_in);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}
