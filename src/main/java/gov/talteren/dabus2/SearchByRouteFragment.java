/*
 * Lists the routes that match a typed number or headsign. A search starts from the keyboard's
 * search or go action, or on resume when the field still holds text. loadRoute builds the query
 * and hands it to DownloadDataTask, with this fragment as listener: loadingData reports progress
 * and parseData delivers the XML. showRouteList turns each "route" element into a
 * SearchByRouteList row in the list shared with the adapter. The host activity must implement
 * SearchByRouteNumberListener for the title and refresh button.
 */
package gov.talteren.dabus2;

import android.content.Context;
import android.content.Intent;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Searches routes by number or by headsign, as set by the "routeSearch" argument, and opens the
 * chosen route in MapActivity.
 */
public class SearchByRouteFragment extends Fragment
		implements AdapterView.OnItemClickListener
		, DownloadDataTask.ParseDataListener
{
	/**
	 * Records whether the soft keyboard is believed open, so it is hidden only after this fragment
	 * showed it or the user touched the field.
	 */
	private boolean isSoftKeyboardDisplayed = false;
	/**
	 * Updated through the loadingData callback; while true, new searches are dropped so only one
	 * request runs at a time.
	 */
	private boolean isLoading = false;
	private String routeSearch;

	private String xmlTitle;

	/**
	 * The same list backs mAdapter, so it is cleared and refilled in place rather than replaced.
	 */
	private ArrayList<SearchByRouteList> mArrayList;

	private EditText editText;

	private SearchByRouteAdapter mAdapter;

	private View v;

	private InputMethodManager imgr;

	private CodeLib codeLib;

	private SearchByRouteNumberListener listener;

	private void startTextEdit()
	{
		editText = v.findViewById(R.id.editSearchRouteNum);
		editText.requestFocus();
		// Both modes use plain text input and differ only in the hint; any other value leaves the
		// hint as the layout set it.
		switch (routeSearch)
		{
			case "name" :
				editText.setHint(R.string.enter_route_headsign_in_english);
				editText.setInputType(InputType.TYPE_CLASS_TEXT);
				break;
			case "number" :
				editText.setHint(R.string.route_number);
				editText.setInputType(InputType.TYPE_CLASS_TEXT);
				break;
		}
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Only search and go start a query; returning false for other actions leaves them
				// to default handling.
				if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (actionId == EditorInfo.IME_ACTION_GO))
				{
					String searchText = v.getText().toString();

					loadRoute(searchText);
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
				// Returns false so the field still handles the touch and raises the keyboard; the
				// flag only records that it is up.
				isSoftKeyboardDisplayed = true;
				return false;
			}
		});
	}

	private void showKeyboard()
	{
		String text = editText.getText().toString().trim();
		// Whitespace-only text counts as empty here, but non-empty text is passed untrimmed to
		// loadRoute.
		if (text.isEmpty())
		{
			isSoftKeyboardDisplayed = true;
			imgr.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		}
		else
		{
			loadRoute(editText.getText().toString());
		}
	}

	private void loadRoute(String searchText)
	{
		// check if is loading
		if (isLoading)
		{
			Log.d("LoadRoute", "isLoading = true");
			return;
		}

		// Both early returns happen before any query is built and leave the current list
		// untouched.
		if (!codeLib.isOnline())
		{
			codeLib.noNetworkConnection(xmlTitle);
			return;
		}

		String encodedText = "";

		switch (routeSearch)
		{
			case "number" :
				// Spaces are stripped but nothing else is encoded, so "4 2" becomes route "42".
				searchText = searchText.replace(" ", "");
				encodedText = "http://api.thebus.org/route/?key=YOUR_API_KEY&route=" + searchText;

				break;
			case "name" :
				try {
					// Encodes the headsign as UTF-8 form data, so "A B" becomes "A+B".
					encodedText = URLEncoder.encode(searchText, "UTF-8");
				}catch (UnsupportedEncodingException e) {
					Log.e("Error: ", e.getMessage());
				}
				encodedText = "http://api.thebus.org/route/?key=YOUR_API_KEY&headsign=" + encodedText;
				break;
		}

		// This fragment is passed as the task's ParseDataListener, so the reply arrives in
		// parseData and progress in loadingData.
		DownloadDataTask downloadDataTask = new DownloadDataTask(this, getActivity());
		downloadDataTask.getData(encodedText);
	}

	@Override
	public void parseData(String xmlData)
	{
		showRouteList(xmlData);
	}

	@Override
	public void loadingData(boolean loading)
	{
		isLoading = loading;
	}

	private void showRouteList(String xmlData)
	{
		// getting DOM element
		NodeList nl = codeLib.getDomElement(xmlData).getElementsByTagName("route");

		// A reply with no "route" elements shows the no-data message and keeps the previous rows
		// and keyboard state.
		if (nl.getLength() == 0)
		{
			codeLib.dataNotAvailable(xmlTitle);
			return;
		}

		// Focus and keyboard are dropped only once there are results to show.
		editText.clearFocus(); // removes cursor when editText looses focus

		if (isSoftKeyboardDisplayed)
		{
			imgr.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			isSoftKeyboardDisplayed = false;
		}

		// Cleared in place because mAdapter holds this same list; notifyDataSetChanged below
		// redraws it.
		mArrayList.clear();

		String r_title = getString(R.string.route);
		String s_title = getString(R.string.starting_at);

		SearchByRouteList searchByRouteList;
		for (int i = 0; i < nl.getLength(); i++)
		{
			Element e = (Element) nl.item(i);

			searchByRouteList = new SearchByRouteList();
			searchByRouteList.setRouteNum(codeLib.getXmlParseValue(e, "routeNum"));
			searchByRouteList.setShapeId(codeLib.getXmlParseValue(e, "shapeID"));
			searchByRouteList.setFirstStop(codeLib.getXmlParseValue(e, "firstStop"));
			searchByRouteList.setHeadsign(codeLib.getXmlParseValue(e, "headsign"));
			// For routeNum "2" the title is the route label, a space, "2", a line break and the
			// headsign; the subtitle is the starting-at label, a space and firstStop.
			searchByRouteList.setTitle(r_title + " " + searchByRouteList.getRouteNum() + "\n" + searchByRouteList.getHeadsign());
			searchByRouteList.setSubtitle(s_title + " " + searchByRouteList.getFirstStop());

			mArrayList.add(searchByRouteList);
		}
		mAdapter.notifyDataSetChanged();
	}

	private void onItemClickTask(int pos)
	{
		Bundle bundle = new Bundle();

		// Offline taps show the no-network message and do not open the map.
		if (!codeLib.isOnline())
		{
			codeLib.noNetworkConnection(xmlTitle);
			return;
		}

		// Indexing mArrayList matches the clicked position because the adapter displays this same
		// list.
		SearchByRouteList mapValues = mArrayList.get(pos);

		bundle.putString("routeNum", mapValues.getRouteNum());
		bundle.putString("shapeID", mapValues.getShapeId());
		bundle.putString("firstStop", mapValues.getFirstStop());
		bundle.putString("headsign", mapValues.getHeadsign());
		// Sets the "fragment" extra to "busroute" alongside the four route fields passed on to
		// MapActivity.
		bundle.putString("fragment", "busroute");

		Intent intent = new Intent(getActivity(), MapActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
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

		// routeSearch must be read before startTextEdit and any search, since both switch on it.
		routeSearch = getArguments().getString("routeSearch");

		try
		{
			listener = (SearchByRouteNumberListener) getActivity();
		}
		catch (ClassCastException e)
		{
			Log.e("Error listener: ", e.getMessage());
		}

		// The host hides refresh and receives this screen's title as soon as the view is built.
		listener.showRefreshButton(false);
		mArrayList = new ArrayList<>();

		switch (routeSearch)
		{
			case "number":
				xmlTitle = getString(R.string.title_search_by_route_number);
				break;
			case "name":
				xmlTitle = getString(R.string.title_search_by_route_headsign);
				break;
		}
		// Only "number" and "name" set xmlTitle; the same string is passed to the no-network and
		// no-data messages.
		listener.onSetTitle(xmlTitle);

		v = inflater.inflate(R.layout.fragment_search_by_route, container, false);

		// needs to set or show soft keyboard
		imgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

		ListView listView = v.findViewById(R.id.listSearchRoute);

		mAdapter = new SearchByRouteAdapter(getActivity(), mArrayList);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);

		// Runs last because it needs v inflated and routeSearch already read.
		startTextEdit();

		return v;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Runs on every resume, including return from MapActivity. If the field still has text,
		// the search repeats.
		showKeyboard();
	}

	public interface SearchByRouteNumberListener
	{
		void onSetTitle(String xmlTitle);
		void showRefreshButton(boolean show);
	}
}
