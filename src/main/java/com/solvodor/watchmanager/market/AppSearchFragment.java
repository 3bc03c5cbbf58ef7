/*
 * Runs an app search screen built on a list fragment. Typing in the auto-complete field can fetch
 * suggestions for its first character. The search button or the keyboard search action loads the
 * first page of results into appAdapter, and tapping a result opens AppActivity. A grid of
 * recommended terms, loaded once per view creation, fills the field and fires the same search when
 * tapped. onAttach builds both adapters before onCreateView wires the views, and onActivityCreated
 * attaches appAdapter to the list.
 */
package com.solvodor.watchmanager.market;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.solvodor.watchmanager.R;
import com.solvodor.watchmanager.util.Request;
import com.solvodor.watchmanager.util.StringRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppSearchFragment extends ListFragment {

	/**
	 * Created in onAttach, so it exists before onActivityCreated attaches it and before any search
	 * response fills it.
	 */
	AppAdapter appAdapter;
	Button searchButton;
	EditText searchEditText;
	AutoCompleteTextView autoCompleteText;

	/**
	 * Paging window for the result list; it is replaced by a fresh Range on each search press and
	 * marked successful once that response has filled the adapter.
	 */
	StringRequest.Range range;
	
	/**
	 * Drop-down adapter with no items, swapped into the field while a grid tap sets the text in
	 * code, so no suggestion list opens.
	 */
	protected ArrayAdapter<String> mEmptyAadapter;
	
	/**
	 * First trimmed character of the text the latest suggestion request was sent for; a failed
	 * request clears it back to "".
	 */
	protected String mCurrentChar = "";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		appAdapter = new AppAdapter(activity, R.layout.app_list_item);
		mEmptyAadapter = new ArrayAdapter<String>(
				this.getActivity(),
				android.R.layout.simple_dropdown_item_1line, new ArrayList());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so the list view exists when the adapter that onAttach built is
		// set on it.
		setListAdapter(appAdapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_app_search, container,
				false);
		searchButton = (Button) v.findViewById(R.id.button1);
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CharSequence cs = searchEditText.getText();
				// With empty text the button acts as cancel, matching the cancel label the text
				// watcher gives it, and leaves the screen by back press instead of searching.
				if (null == cs || cs.length() == 0 || cs == "") {
					getActivity().onBackPressed();
					return;
				}

				// Every search press asks for the first page.
				range = new StringRequest.Range();
				// The query and the start and end of the new range travel in the URL, so each
				// press requests the first window again.
				String url = AppGetter.getSearchAppUrl("YOUR_APP_KEY", cs.toString(), range.getStart(), range.getEnd());
				StringRequest req = new StringRequest(getActivity(), url,
						new Request.Listener() {

							@Override
							public void onResponse(Object response) {
								List<AppInfo> result = AppGetter
										.getSearchApp((String) response);
								// Cleared before adding so new results replace the old list; a
								// null parse result leaves the list empty.
								appAdapter.clear();
								if (null != result) {
									appAdapter.addAll(result);
								}
								appAdapter.notifyDataSetChanged();
								// Marks the range only after the list shows the new page.
								range.success();
							}

						}, new Request.ErrorListener() {

							@Override
							public void onErrorResponse(Exception e) {

							}
						});

				req.start();
			}
		});

		searchEditText = (EditText) v.findViewById(R.id.autoCompleteTextView1);
		addTextWatcher();
		// The keyboard search action is routed through the button click, so the empty-text cancel
		// rule applies to it as well; returning true consumes the action.
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchButton.performClick();
					return true;
				}
				return false;
			}
		});
		
		// The view with id autoCompleteTextView1 must be an AutoCompleteTextView, or this cast
		// throws; threshold 1 lets suggestions show after a single character.
		autoCompleteText = (AutoCompleteTextView)searchEditText;
		autoCompleteText.setThreshold(1);
		addTextWatcher();
		
		final GridView gv = (GridView)v.findViewById(R.id.recommendGV);
		String url = AppGetter.getRecommendSearchUrl();
		StringRequest req = new StringRequest(getActivity(), url, new Request.Listener() {

			@Override
			public void onResponse(Object response) {
				String result = (String) response;
				// A blank response leaves the grid without an adapter.
				if (result.trim().length() > 0) {
				    List<String> data = null;
				    // Terms are comma separated and trimmed, e.g. "maps, clock" becomes the two
				    // cells "maps" and "clock".
				    String[] strs = result.split(",");
				    for (int i = 0, l = strs.length; i < l; i++) {
				    	strs[i] = strs[i].trim();
				    }
				    data = Arrays.asList(strs);
					List<Map<String, String>> datas = new ArrayList<Map<String, String>>();
					if (null != data) {
						for (int i = 0, l = data.size(); i < l; i++) {
							Map<String, String> d = new HashMap<String, String>();
							// Each term sits under key "Text", which the from/to arrays map onto
							// text1 of simple_list_item_1.
							d.put("Text", data.get(i));
							datas.add(d);
						}
					}
					String[] from = { "Text" };
					int[] to = { android.R.id.text1 };
					SimpleAdapter adapter = new SimpleAdapter(getActivity(),
							datas, android.R.layout.simple_list_item_1, from,
							to) {
						// Overridden only to center the term in its grid cell.
						@Override
						public View getView(int position, View convertView,
								ViewGroup parent) {
							View view = super.getView(position, convertView,
									parent);
							TextView tv = (TextView) view
									.findViewById(android.R.id.text1);
							tv.setGravity(Gravity.CENTER);
							return view;
						}
					};
					gv.setAdapter(adapter);
				}
				
			}
			
		}, new Request.ErrorListener() {

			@Override
			public void onErrorResponse(Exception e) {
				e.printStackTrace();
				// On failure data stays null, so the grid gets an adapter with no cells.
				List<String> data = null;
				List<Map<String, String>> datas = new ArrayList<Map<String, String>>();
				if (null != data) {
					for (int i = 0, l = data.size(); i < l; i++) {
						Map<String, String> d = new HashMap<String, String>();
						d.put("Text", data.get(i));
						datas.add(d);
					}
				}
				String[] from = { "Text" };
				int[] to = { android.R.id.text1 };
				SimpleAdapter adapter = new SimpleAdapter(getActivity(),
						datas, android.R.layout.simple_list_item_1, from,
						to) {
					@Override
					public View getView(int position, View convertView,
							ViewGroup parent) {
						View view = super.getView(position, convertView,
								parent);
						TextView tv = (TextView) view
								.findViewById(android.R.id.text1);
						tv.setGravity(Gravity.CENTER);
						return view;
					}
				};
				gv.setAdapter(adapter);
			}
			
		});
		req.start();

		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The cell root is cast straight to TextView, which relies on simple_list_item_1
				// being a single TextView.
				TextView textView = (TextView)view;
				String key = textView.getText().toString().trim();
				
				// Swap in an empty adapter so setting the text shows no suggestion drop-down
				ArrayAdapter<String> adapter = (ArrayAdapter<String>
				      ) autoCompleteText.getAdapter();
				autoCompleteText.setAdapter(mEmptyAadapter);
				autoCompleteText.setText(key);
				autoCompleteText.setSelection(key.length());
				// Puts back the real suggestion adapter after the text is set; performClick then
				// searches the term through the button path.
				autoCompleteText.setAdapter(adapter);
				searchButton.performClick();
				return;
			}
		});

		// Gives range a value before the first search; each search press replaces it.
		range = new StringRequest.Range();

		return v;
	}

	
	/**
	 * Attaches a watcher that keeps the button label in step with the text and sends a suggestion
	 * request keyed on the first character.
	 */
	private void addTextWatcher() {
		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Empty text gets the cancel label and any other text the search label, the same
				// split onClick uses.
				if (null == s || s.length() == 0 || s == "") {
					searchButton.setText(android.R.string.cancel);
				} else {
					searchButton.setText(android.R.string.search_go);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable ses) {
				// Trimmed, so text of only spaces sends no suggestion request.
				String t = ses.toString().trim();
				if (t.length() > 0 && t.substring(0, 1) != mCurrentChar) {
					mCurrentChar = ses.toString().trim().substring(0, 1);
					searchEditText.getText().toString().trim();
					
					// Final copy captured by the callbacks, so a response is checked against the
					// character it was requested for, not a later field value.
					final String mCurrentChar = AppSearchFragment.this.mCurrentChar;
					if(mCurrentChar.length() > 0){
						String url = AppGetter.getSearchSuggestUrl(mCurrentChar);
						StringRequest req = 
									new StringRequest(getActivity(),
											  url,
											  new Request.Listener() {
												  
												  @Override
												  public void onResponse(Object response) {
													  String result = (String) response;
												      String now = searchEditText.getText().toString().trim();
												      // Applied only while the field still holds just that
												      // character: a response for "w" shows while the text
												      // is "w" and is dropped once it reads "wa".
												      if(mCurrentChar.equals(now)){
													      List<String> data = 
													    		  Arrays.asList(result.split(","));
													      
													      ArrayAdapter<String> adapter = 
													    		  new ArrayAdapter<String>(getActivity(),
													    		  android.R.layout.simple_dropdown_item_1line,data);
													      
													      // An empty response, or one that only repeats the
													      // typed character, keeps the current adapter;
													      // onFilterComplete(1) asks the field to treat
													      // filtering as done with one match so the drop-down
													      // opens.
													      if(result.length() > 0 
													         && !mCurrentChar.equals(result.trim())){
														      autoCompleteText.setAdapter(adapter);
														      autoCompleteText.onFilterComplete(1);
													      }
											          }
												  }
								            }, 
							                new Request.ErrorListener() {

												@Override
												public void onErrorResponse(Exception e) {
													AppSearchFragment.this.mCurrentChar = "";
												}
											});
						req.start();
					}
				}
			}
		});

	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(getActivity(), AppActivity.class);
		AppInfo app = appAdapter.getItem(position);
		// The AppInfo travels as the "app" extra, so AppInfo must be Parcelable or Serializable
		// for putExtra to accept it.
		intent.putExtra("app", app);
		getActivity().startActivity(intent);
	}
}
