/*
 * Looks up stops by a numeric code and lists every stop the server returns. A query starts from
 * the keyboard's search or go action, or on resume when text remains in the field. loadStopArray
 * sends it through DownloadDataTask, and the JSON reply reaches showListStop via parseData. Each
 * stop becomes a string map of code, name and coordinates held by the adapter. Tapping a row
 * replaces this fragment with ArrivalOptionFragment on the back stack, so back returns to the
 * results.
 */
package gov.talteren.dabus2;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchByStopIdFragment extends Fragment
		implements AdapterView.OnItemClickListener
		, DownloadDataTask.ParseDataListener
{
	/**
	 * Records whether the soft keyboard is believed open, so it is hidden only after this fragment
	 * showed it or the user touched the field.
	 */
	private boolean isSoftKeyboardDisplayed = false;
	/**
	 * Updated through the loadingData callback; while true, further searches are ignored.
	 */
	private boolean isLoading = false;

	private ArrayList<HashMap<String, String>> mArrayList;

	private ListView listView;

	EditText editText;

	private SearchByStopAdapter mAdapter;

	private View v;

	String xmlTitle;

	InputMethodManager imgr;

	private CodeLib codeLib;

	private SearchByStopIdListener listener;

	private void startTextEdit()
	{
		editText = v.findViewById(R.id.editSearchStopId);
		// Restricts the keyboard to digits, matching the numeric code sent as the c parameter.
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText.requestFocus();
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Only search and go start a query; returning false leaves other actions to
				// default handling.
				if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (actionId == EditorInfo.IME_ACTION_GO))
				{
					String searchText = v.getText().toString();

					loadStopArray(searchText);
					return true;
				}
				return false;
			}
		});

		editText.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Returns false so the field still handles the touch; the flag only records that
				// the keyboard is up.
				isSoftKeyboardDisplayed = true;
				return false;
			}
		});
	}

	private void showKeyboard()
	{
		String text = editText.getText().toString().trim();
		if (text.isEmpty())
		{
			isSoftKeyboardDisplayed = true;
			imgr.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		}
		else
		{
			loadStopArray(editText.getText().toString());
		}
	}

	private void loadStopArray(String searchText)
	{
		// check if is loading
		if (isLoading)
		{
			Log.d("LoadStopArray", "isLoading = true");
			return;
		}

		if (!codeLib.isOnline())
		{
			codeLib.noNetworkConnection(xmlTitle);
			return;
		}

		// The code is appended unencoded to a query on the host returned by codeLib.getIp.
		String url = "https://" + codeLib.getIp() + "/tb2s/query/gsdsbsc?c=" + searchText;

		DownloadDataTask downloadDataTask = new DownloadDataTask(this, getActivity());
		downloadDataTask.getData(url);
	}

	@Override
	public void parseData(String jsonData)
	{
		showListStop(jsonData);
	}

	@Override
	public void loadingData(boolean loading)
	{
		isLoading = loading;
	}

	private void showListStop(String jsonString)
	{
		// Replaces the field with a fresh list while the adapter keeps the list it was built with,
		// which is why results are copied in with clear and addAll below and rows are read back
		// through mAdapter.
		mArrayList = new ArrayList<>();
		try
		{
			JSONObject jObject      = new JSONObject(jsonString);
			// A reply without a "stops" array, or one that is not a JSON object, throws
			// JSONException and ends in the no-data message.
			JSONArray jsonArray  = jObject.getJSONArray("stops");

			// Check for empty data in the response
			if ((jsonArray.length() == 0) || (jsonString.length() == 0))
			{
				// An empty array shows the no-data message and leaves the previous rows on screen.
				codeLib.dataNotAvailable(xmlTitle);
				return;
			}

			editText.clearFocus();

			if (isSoftKeyboardDisplayed)
			{
				imgr.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				isSoftKeyboardDisplayed = false;
			}

			HashMap<String, String> map;
			for (int i = 0; i < jsonArray.length(); i++)
			{
				JSONObject obj = jsonArray.getJSONObject(i);
				map = new HashMap<>();

				// getString throws if a stop lacks any of these four keys, so one incomplete entry
				// discards the whole reply.
				String stop_lat = obj.getString("stop_lat");
				String stop_lon = obj.getString("stop_lon");
				String stop_code = obj.getString("stop_code");
				String stop_name = obj.getString("stop_name");
				map.put("stop_lat", stop_lat);
				map.put("stop_lon", stop_lon);
				map.put("stop_code", stop_code);
				map.put("stop_name", stop_name);

				mArrayList.add(map);
			}

			mAdapter.clear();
			mAdapter.addAll(mArrayList);
			mAdapter.notifyDataSetChanged();
		}
		catch (JSONException e)
		{
			Log.e("Error: ", e.getMessage());
			codeLib.dataNotAvailable(xmlTitle);
			return;
		}
	}

	private void onItemClickTask(int pos)
	{
		// take the row from the list the adapter displays
		HashMap<String, String> mapValues = mAdapter.getItem(pos);

		String stop_code = mapValues.get("stop_code");
		String stop_name = mapValues.get("stop_name");
		String stop_lat  = mapValues.get("stop_lat");
		String stop_lon  = mapValues.get("stop_lon");

		// The stop's four fields become ArrivalOptionFragment's arguments.
		Fragment fragment = new ArrivalOptionFragment();
		Bundle b = new Bundle();
		b.putString("stop_code", stop_code);
		b.putString("stop_name", stop_name);
		b.putString("stop_lat", stop_lat);
		b.putString("stop_lon", stop_lon);
		fragment.setArguments(b);

		FragmentManager fm = getParentFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Replaces this fragment in the activity's container and records the change on the back
		// stack, so back pops to these results.
		ft.replace(R.id.fragment_container, fragment);
		ft.addToBackStack(null);
		ft.commit();
		// Runs the transaction immediately rather than later on the main thread.
		fm.executePendingTransactions();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		if (isSoftKeyboardDisplayed)
		{
			imgr.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			isSoftKeyboardDisplayed = false;
		}
		onItemClickTask(position);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState)
	{
		codeLib = new CodeLib(getActivity());

		try
		{
			listener = (SearchByStopIdListener) getActivity();
		}
		catch (ClassCastException e)
		{
			Log.e("Error listener: ", e.getMessage());
		}

		// The host hides refresh and receives this screen's title as soon as the view is built.
		listener.showRefreshButton(false);
		mArrayList = new ArrayList<>();
		xmlTitle = getString(R.string.title_search_by_stop_id);
		listener.onSetTitle(xmlTitle);

		v = inflater.inflate(R.layout.fragment_search_by_stop_id, container, false);

		// needs to set or show soft keyboard
		imgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

		listView = v.findViewById(R.id.listSearchStopId);

		mAdapter = new SearchByStopAdapter(getActivity(), mArrayList);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);

		// Runs after inflation because it looks the field up in v.
		startTextEdit();

		return v;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Runs on every resume, including the return from ArrivalOptionFragment; text left in the
		// field repeats the search.
		showKeyboard();
	}

	public interface SearchByStopIdListener
	{
		void onSetTitle(String title);
		void showRefreshButton(boolean show);
	}
}
