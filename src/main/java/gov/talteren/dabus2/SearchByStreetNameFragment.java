/*
 * Runs a stop search by street name. The text typed into the search field is URL-encoded and sent
 * as a query to the server named by CodeLib, and the JSON reply is turned into list rows. The
 * download task gets this fragment as its listener: loadingData blocks a second request while one
 * is in flight, and parseData fills the adapter. Tapping a row hides the keyboard and swaps this
 * fragment for ArrivalOptionFragment, which gets the stop's code, name and coordinates. The host
 * activity must implement SearchByStreetNameListener, which sets the title and hides the refresh
 * button.
 */
package gov.talteren.dabus2;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchByStreetNameFragment extends Fragment
        implements
        AdapterView.OnItemClickListener,
        DownloadDataTask.ParseDataListener {
    private CodeLib codeLib;
    private ListView listView;
    private SearchByStopAdapter mAdapter;
    private ArrayList<HashMap<String, String>> mArrayList;
    EditText editText;
    String xmlTitle;
    private View v;
    InputMethodManager imgr;
    /**
     * Set only by loadingData. While it is true, new searches are dropped, so two replies cannot
     * both fill the list.
     */
    private boolean isLoading = false;
    /**
     * Records whether the keyboard was shown by this code or the field was touched. The keyboard
     * is then hidden only when needed, and the flag is cleared afterwards.
     */
    private boolean isSoftKeyboardDisplayed = false;
    private SearchByStreetNameListener listener;

    private void startTextEdit() {
        editText = v.findViewById(R.id.editSearchStreetName);
        editText.requestFocus();
        // Returning true consumes the Search or Go action. Any other action returns false and gets
        // the default handling.
        editText.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            // The Search and Go keyboard actions start the search
            String keywords;
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO) {
                keywords = textView.getText().toString();
                loadStopArray(keywords);
                return true;
            }
            return false;
        });
        // Detect if the soft keyboard is being displayed
        editText.setOnTouchListener((view, event) -> {
            // Returning false below lets the field still handle the touch, so focus and the cursor
            // behave as usual.
            isSoftKeyboardDisplayed = true;
            return false;
        });
    }

    private void showKeyboard() {
        // Called on every resume. Blank text opens the keyboard, while text already in the field
        // reruns the search straight away.
        String keywords = editText.getText().toString().trim();
        if (keywords.isEmpty()) {
            isSoftKeyboardDisplayed = true;
            imgr.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        } else {
            loadStopArray(keywords);
        }
    }

    private void loadStopArray(String keywords) {
        if (isLoading) {
            Log.d("LoadStreetNameArray", "isLoading = true");
            return;
        }
        // Internet network connection detect
        if (codeLib.isOnline()) {
            String encodedText = "";
            try {
                // Percent-encoding keeps spaces and non-ASCII characters valid in the query
                // string; for example "King St" becomes "King+St".
                encodedText = URLEncoder.encode(keywords, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Log.e("Error: ", e.getMessage());
            }

            String url = "https://" + codeLib.getIp() + "/tb2s/query/gsdsbsn?sn=" + encodedText;
            // The request returns at once. Results arrive later through parseData, not here.
            new DownloadDataTask(this, getActivity()).getData(url);
        } else {
            // With no network no request is made, so the list keeps whatever rows it had.
            codeLib.noNetworkConnection(xmlTitle);
        }
    }

    @Override
    public void parseData(String JSONdata) {
        showListStop(JSONdata);
    }

    @Override
    public void loadingData(boolean isLoading) {
        this.isLoading = isLoading;
    }

    private void showListStop(String JSONdata) {
        // The adapter keeps the list it was built with. New rows therefore reach the screen
        // through clear and addAll below, not through this reassignment.
        mArrayList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(JSONdata);
            JSONArray jsonArray = jsonObject.getJSONArray("stops");
            // An empty stops array reports no data and leaves the earlier rows on screen. The
            // keyboard also stays up so the user can keep typing.
            if (jsonArray.length() == 0) {
                codeLib.dataNotAvailable(xmlTitle);
            } else {
                editText.clearFocus();
                if (isSoftKeyboardDisplayed) {
                    imgr.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    isSoftKeyboardDisplayed = false;
                }
                // getString throws if any of the four keys is missing. That sends the whole reply
                // to the catch before the adapter is touched.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jStop = jsonArray.getJSONObject(i);
                    HashMap<String, String> stopMap = new HashMap<>();

                    // adding each child node to HashMap key => value
                    String stop_lat = jStop.getString("stop_lat");
                    String stop_lon = jStop.getString("stop_lon");
                    String stop_code = jStop.getString("stop_code");
                    String stop_name = jStop.getString("stop_name");
                    stopMap.put("stop_lat", stop_lat);
                    stopMap.put("stop_lon", stop_lon);
                    stopMap.put("stop_code", stop_code);
                    stopMap.put("stop_name", stop_name);
                    mArrayList.add(stopMap);
                }
                mAdapter.clear();
                mAdapter.addAll(mArrayList);
                mAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            Log.e("Error: ", e.getMessage());
            // A reply that is not a JSON object with a stops array is reported the same way as an
            // empty result.
            codeLib.dataNotAvailable(xmlTitle);
        }
    }

    private void onItemClickTask(int position) {
        // getting values from selected ListItem
        HashMap<String, String> stopMap = mAdapter.getItem(position);
        // The position indexes the adapter's rows, which are the maps built in showListStop. They
        // use the same keys as the bundle passed on.
        String stop_code = stopMap.get("stop_code");
        String stop_name = stopMap.get("stop_name");
        String stop_lat = stopMap.get("stop_lat");
        String stop_lon = stopMap.get("stop_lon");

        Fragment arrivalOptionFragment = new ArrivalOptionFragment();
        // Supply arguments to request bundle.
        Bundle args = new Bundle();
        args.putString("stop_code", stop_code);
        args.putString("stop_name", stop_name);
        args.putString("stop_lat", stop_lat);
        args.putString("stop_lon", stop_lon);
        arrivalOptionFragment.setArguments(args);
        // Switch between fragments using the FragmentManager
        FragmentManager fragmentManager = getParentFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, arrivalOptionFragment);
        // Adding to the back stack lets Back return to this search. executePendingTransactions
        // runs the swap now instead of on a later pass of the main thread.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The keyboard is hidden before the swap so it does not stay open over the next screen.
        if (isSoftKeyboardDisplayed) {
            imgr.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            isSoftKeyboardDisplayed = false;
        }
        onItemClickTask(i);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        codeLib = new CodeLib(getActivity());
        try {
            // The host activity must implement the listener, because it is used straight away to
            // set the title and hide the refresh button.
            listener = (SearchByStreetNameListener) getActivity();
        } catch (ClassCastException e) {
            Log.e("Error Listener: ", e.getMessage());
        }
        listener.showRefreshButton(false);
        mArrayList = new ArrayList<>();
        xmlTitle = getString(R.string.title_search_by_stop_street_name);
        listener.onSetTitle(xmlTitle);

        // The view must be inflated before startTextEdit, which looks up the search field in v.
        v = inflater.inflate(R.layout.fragment_search_by_street_name, container, false);
        imgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        listView = v.findViewById(R.id.listSearchStreetName);
        // The adapter starts out backed by the still-empty mArrayList.
        mAdapter = new SearchByStopAdapter(getActivity(), mArrayList);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        startTextEdit();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreateView, so editText and imgr are already set.
        showKeyboard();
    }

    public interface SearchByStreetNameListener {
        void onSetTitle(String title);

        void showRefreshButton(boolean visibility);
    }
}
