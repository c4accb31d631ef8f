/*
 * Shows a paged, filterable voter list for a SQL constraint taken from the launching intent, and
 * updates rows after a detail screen returns. Each query runs in a SearchVoterTask, which appends
 * its page to the shared voters list behind the adapter and then starts a TotalVoterTask that puts
 * the match count in the action bar title. Typing in the search box clears the list and restarts
 * from page 1, cancelling the previous task. EndlessScrollListener requests further pages as the
 * user nears the end of the list.
 */
package braralor.member43020.all_data.searchvoter;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.ArrayList;

import braralor.member43020.all_data.BaseActivity;
import braralor.member43020.all_data.R;
import braralor.member43020.all_data.adapters.VoterArrayAdapter;
import braralor.member43020.all_data.crashreport.ExceptionHandler;
import braralor.member43020.all_data.db.VoterDao;
import braralor.member43020.all_data.model.BaseVoterBean;
import braralor.member43020.all_data.survey.VoterDetailActivityForSurvey;
import braralor.member43020.all_data.views.KTBTextView;
import braralor.member43020.all_data.views.MButton;

public class SearchVoterActivity extends BaseActivity implements ActionBar.OnNavigationListener{

	ProgressBar searchProgress;
	/**
	 * Comes from the constraint extra and is null when the launching intent has none, as in the
	 * refresh restart in onActivityResult.
	 */
	private String constraint;
	private boolean isAphabetically;
	public static final int PICK_COLOR = 1;
	/**
	 * selectedPosition and selectedView are set by the item click handler and read in
	 * onActivityResult to update that row.
	 */
	protected int selectedPosition;
	private View selectedView;

    private EditText searchString;
    public VoterDao voterDao;
    private ListView voterListView;
    public ArrayList<BaseVoterBean> voters;
    private VoterArrayAdapter adapter;
    private SearchVoterTask searchvoterTask;
    private TotalVoterTask totalvoterTask;
	private EndlessScrollListener scrl;
	
	private String surveyFlag;
	
	private MButton btnPrintFamily;
		
	  int counter = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this)); 
	    setContentView(R.layout.activity_search_voter);
	    setTypeFace();
	    String listType = getIntent().getStringExtra("listType");
	    setActionBarTitle(listType,R.layout.titleview);
	    voterDao = new VoterDao(getApplicationContext());
	    appInfo = voterDao.getApplicationInformation();
	    constraint = getIntent().getStringExtra("constraint");
	    surveyFlag = getIntent().getStringExtra("surveyFlag");
	    isAphabetically = getIntent().getBooleanExtra("isAphabetically", false);

		voterListView = (ListView) findViewById(R.id.voterListView);
		searchString = (EditText) findViewById(R.id.searchString);
		searchProgress = (ProgressBar) findViewById(R.id.searchProgress);
		btnPrintFamily = (MButton) findViewById(R.id.btnPrintFamily);
		voterListView.setVerticalFadingEdgeEnabled(false);
		
		 scrl = new EndlessScrollListener();
	      
	    // Each keystroke empties the list before searchVoter runs, so rows from the new query are
	    // not mixed with those of the old one.
	    searchString.addTextChangedListener(new TextWatcher() {

  			public void onTextChanged(CharSequence s, int start, int before, int count) {
				voters.clear();
				searchVoter();
  			}
  			
  			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
  			}
  			
  			public void afterTextChanged(Editable s) {
  				
  			}
    	  });
	    
			voters = new ArrayList<BaseVoterBean>();
			// The adapter wraps the voters list itself, so the tasks add rows by changing that
			// list and then calling notifyDataSetChanged. Photos are looked up under external
			// storage at election/.photos/ followed by the election id.
			adapter = new VoterArrayAdapter(getApplicationContext(), R.layout.search_voter_view, voters,Environment.getExternalStorageDirectory() + "/election/.photos/"+appInfo.getElectionid(), appInfo);
			voterListView.setAdapter(adapter);

		    voterListView.setOnScrollListener(scrl);
		    
			voterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapter, View view,int position, long id) {	
					
					Intent i;
					// The survey detail screen opens only when the surveyFlag extra is the string
					// "true" and appInfo reports a survey; a null or any other flag opens
					// VoterDetailActivity.
					if (surveyFlag != null && surveyFlag.equals("true") && BaseActivity.appInfo.isSurvey()) {
						i = new Intent(view.getContext(), VoterDetailActivityForSurvey.class);
					} else {
						i = new Intent(view.getContext(), VoterDetailActivity.class);
					}
					 	i.putExtra("id", "" + voters.get(position).getId());
				        startActivityForResult(i,PICK_COLOR);
				        overridePendingTransition(R.anim.slide_out, R.anim.slide_in);
				        selectedView = view;
				        selectedPosition = position; 
						
				}
			});
			
		searchVoter();
			
	}
	
	  /**
	   * Applies changes reported by the detail screen to the last clicked row, both on screen and
	   * in voters, without re-querying. reqCode is not checked, so any returned intent carrying
	   * these extras is applied to that row.
	   */
	  public void onActivityResult(int reqCode, int resultCode, Intent data) {
		    super.onActivityResult(reqCode, resultCode, data);
		   
		    if(data != null){

			    String color = data.getStringExtra("color");
			    if(color != null) {
				    // The color extra is a resource name matched in lower case, so "Red" resolves
				    // to R.color.red.
				    int id = getResources().getIdentifier(color.toLowerCase(), "color", getPackageName());
				    System.out.println(id);
				    KTBTextView colorView = (KTBTextView) selectedView.findViewById(R.id.color);
				    colorView.setBackgroundColor(getResources().getColor(id));
				    voters.get(selectedPosition).setColor(color);
			    }
			    
			    String dead = data.getStringExtra("dead");
			    if(dead != null) {
				    KTBTextView deadView = (KTBTextView) selectedView.findViewById(R.id.mrut);
				    deadView.setText(dead);
				    voters.get(selectedPosition).setDead(dead);
			    }
			    
			    String prabhavshali = data.getStringExtra("prabhavshali");
			    if(prabhavshali != null) {
				    KTBTextView star = (KTBTextView) selectedView.findViewById(R.id.star);
				    star.setText(prabhavshali);
				    voters.get(selectedPosition).setImportant(prabhavshali);
			    }
			    
			    String refresh = data.getStringExtra("refresh");
			    // A refresh closes this screen and opens a new one with the "total" label as
			    // listType and no constraint or surveyFlag extras.
			    if(refresh != null) {
			    	finish();
					  Intent i = new Intent();
					  i.setClass(getApplicationContext(), SearchVoterActivity.class);
					  i.putExtra("listType", braralorLabels.get("total"));
					  startActivity(i);
					  overridePendingTransition(R.anim.slide_out, R.anim.slide_in);
			    }
		    	
		    }
		  }

	public void printFamily() {
	}
	
	/**
	 * Starts a new query from page 1. A fresh EndlessScrollListener resets page counting for it,
	 * and cancelling the previous SearchVoterTask keeps that task's late result out of the list.
	 */
	protected void searchVoter() {
		adapter.notifyDataSetChanged();
		scrl = new EndlessScrollListener();
	    voterListView.setOnScrollListener(scrl);

		if (searchvoterTask != null) {
		  searchvoterTask.cancelU();
        }
        searchvoterTask = new SearchVoterTask();
        searchvoterTask.execute(new String[]{"1", searchString.getText().toString(), constraint});
	}
	
	/**
	 * Loads the next page when few rows remain below the visible ones. loading starts true, so no
	 * page is requested until the first page has arrived and raised totalItemCount above
	 * previousTotal.
	 */
	public class EndlessScrollListener implements AbsListView.OnScrollListener {

		  // The minimum amount of items to have below your current scroll position
		  // before loading more.
		  private int visibleThreshold = 50;
		  // The current offset index of data you have loaded
		  private int currentPage = 0;
		  // The total number of items in the dataset after the last load
		  private int previousTotal = 0;
		  // True if we are still waiting for the last set of data to load.
		  private boolean loading = true;

		  public EndlessScrollListener() {
		  }
		  public EndlessScrollListener(int visibleThreshold) {
		      this.visibleThreshold = visibleThreshold;
		  }

		  @Override
		  public void onScroll(AbsListView view, int firstVisibleItem,
		          int visibleItemCount, int totalItemCount) {
		      // If it’s still loading, we check to see if the dataset count has
		      // changed, if so we conclude it has finished loading and update the current page
		      // number and total item count.
		        if (loading && totalItemCount > previousTotal) {
		          // Worked example with the default threshold of 50: after the first page
		          // totalItemCount is 100 and currentPage becomes 1. If a page adds no rows,
		          // totalItemCount never grows and loading stays true, so this listener requests
		          // nothing more.
		          loading = false;
		          previousTotal = totalItemCount;
		          currentPage++;
		      }
      
		      // If it isn’t currently loading, we check to see if we have breached
		      // the visibleThreshold and need to reload more data.
		      // If we do need to reload some more data, we start a search for the next page.
		      if (!loading && (totalItemCount - visibleItemCount)<=(visibleThreshold + firstVisibleItem)){
                    // Continuing the example, at firstVisibleItem 45 with 10 rows visible, 100 -
                    // 10 = 90 is at most 50 + 45, so page 2 is requested. The new task replaces
                    // searchvoterTask, so a later searchVoter cancels this page load.
                    searchvoterTask = new SearchVoterTask();
                    searchvoterTask.execute(new String[]{""+(currentPage + 1), searchString.getText().toString(), constraint});
		          loading = true;
		      }
		  }

		  @Override
		  public void onScrollStateChanged(AbsListView view, int scrollState) {

		  }

	}
	
	/**
	 * Fetches one page through voterDao.getVoters using the page number, the search box text and
	 * the constraint as its three arguments. The rows are held in voterst and are added to voters
	 * only on the UI thread in onPostExecute.
	 */
	private class SearchVoterTask extends AsyncTask<String, Void, String> {
		private boolean cancel;
		private ArrayList<BaseVoterBean> voterst = new ArrayList<BaseVoterBean>();
		
		@Override
		protected String doInBackground(String... args) { 
		    String response = "";
		    try {
		          // wait briefly; a newer search may cancel this one meanwhile
		          if (BaseActivity.appInfo.getElectiontype() == 1) {
		        	   // Election type 1 waits 500 ms; any other type waits 10 ms.
		        	   Thread.sleep(500);
		          } else {
		        	   Thread.sleep(10);
		          }
		          if (!cancel) {
		        	  voterst = voterDao.getVoters(args[0],args[1], args[2], BaseActivity.appInfo.isSpecialSearch(),isAphabetically);
		          }
		    } catch (Exception e) {
		      // After an exception voterst keeps its empty initial list, so that page adds no
		      // rows.
		      e.printStackTrace();
		    }
		    return response;
		}
		
		/**
		 * The flag is checked both after the pause and in onPostExecute. It also shows a
		 * placeholder count in the title and cancels the count task, so an older total cannot
		 * overwrite the title.
		 */
		public void cancelU() {
			cancel = true;
			setActionBarTitle(braralorLabels.get("total")+" : ... , "+getIntent().getStringExtra("listType"),R.layout.titleview);
			if (totalvoterTask != null) {
				totalvoterTask.cancelU();
			}
		}
		
		@Override
		protected void onPreExecute() {
			searchProgress.setVisibility(ProgressBar.VISIBLE);
		}
		
		@Override
	    protected void onPostExecute(String result) {
			// A cancelled task leaves the progress bar to the newer task. Every completed page,
			// including pages loaded by scrolling, starts a fresh count with page "1", the current
			// text and the constraint.
			if (!cancel) {
				voters.addAll(voterst);
				adapter.notifyDataSetChanged();
				searchProgress.setVisibility(ProgressBar.INVISIBLE);
				totalvoterTask = new TotalVoterTask();
				totalvoterTask.execute(new String[]{"1", searchString.getText().toString(),constraint});
		    }
		
        }
	}

	
	/**
	 * Counts all matches through voterDao.getTotalVoters for the title, which reads "total : N ,
	 * listType". If counting throws, totalVoters stays 0 and the title shows 0.
	 */
	private class TotalVoterTask extends AsyncTask<String, Void, String> {
		private boolean cancel;
		private int totalVoters;
		
		@Override
		protected String doInBackground(String... args) {
			String response = "";
			try {
				totalVoters = voterDao.getTotalVoters(args[0],args[1],args[2], BaseActivity.appInfo.isSpecialSearch());
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		
			return response;
		 }
		
		 public void cancelU() {
	       cancel = true;
	     }
		
		 @Override
		 protected void onPreExecute() {
			
		 }
		
		@Override
	    protected void onPostExecute(String result) {
			if (!cancel) {
				setActionBarTitle(braralorLabels.get("total")+" : "+totalVoters+" , "+getIntent().getStringExtra("listType"),R.layout.titleview);
		    }
		}
	 }

	@Override
	public boolean onNavigationItemSelected(int arg0, long arg1) {
		return false;
	}
	
	  @Override
	  public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	  }
	 
}
