/*
 * Shows the scheduled-route screen for one stop and date: a two-row header (stop, date) and a list
 * of routes serving that stop, fetched as JSON from the server. onCreateView reads the arguments
 * Bundle, builds the header from it, starts the download and wires both lists to their adapters.
 * The download task reports back through loadingData and parseData, and parseData turns the
 * "trips" array into route rows. Tapping a route adds its title, headsign and id to the same
 * Bundle and replaces this fragment with ArrivalScheduledTimeFragment on the back stack.
 */
package gov.talteren.dabus2;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArrivalScheduledRouteFragment extends Fragment implements AdapterView.OnItemClickListener, DownloadDataTask.ParseDataListener {
    private SetDataListener setDataListener;
    private ArrayList<DaBusMenuItem> mHeaderArrayList;
    private ArrayList<DaBusMenuItem> mMenuArrayList;
    private ArrivalScheduledHeaderAdapter arrivalScheduledHeaderAdapter;
    private ArrivalScheduledRouteAdapter arrivalScheduledRouteAdapter;
    private ListView listView;
    private ListView listHeader;
    /**
     * The fragment's arguments, read for stop_code, stop_name, date, date_title, date_subtitle and
     * date_icon, and later extended with route keys and passed to the next fragment.
     */
    private Bundle args;
    private CodeLib codeLib;
    private String xmlTitle;
    /**
     * Set by the download task through loadingData. While it is true, loadRouteArray returns
     * without starting another request; a skipped call only logs and is not retried.
     */
    private boolean isLoading = false;

    public interface SetDataListener {
        void onSetTitle(String title);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        try {
            setDataListener = (SetDataListener) getActivity();
        } catch (ClassCastException e) {
            Log.e("Error Listener: ", e.getMessage());
        }
        xmlTitle = getString(R.string.title_arrival_route_scheduled);
        setDataListener.onSetTitle(xmlTitle);
        codeLib = new CodeLib(getActivity());
        View rootView = inflater.inflate(R.layout.fragment_arrival_scheduled_route, container, false);
        args = getArguments();
        mMenuArrayList = new ArrayList<>();
        // The header list must be built before its adapter is created below, because that adapter
        // is constructed around mHeaderArrayList.
        loadHeaderArray();
        loadRouteArray();
        listView = rootView.findViewById(R.id.listRoute);
        listHeader = rootView.findViewById(R.id.listHeader);

        arrivalScheduledHeaderAdapter = new ArrivalScheduledHeaderAdapter(getActivity(), mHeaderArrayList);
        listHeader.setAdapter(arrivalScheduledHeaderAdapter);

        arrivalScheduledRouteAdapter = new ArrivalScheduledRouteAdapter(getActivity(), mMenuArrayList);
        listView.setAdapter(arrivalScheduledRouteAdapter);
        listView.setOnItemClickListener(this);
        return rootView;
    }

    private void loadRouteArray() {
        String stopCode = args.getString("stop_code", "");
        String selectedDate = args.getString("date", "");
        if (isLoading) {
            Log.d("LoadRouteArray","isLoading = true");
            return;
        }
        if (!codeLib.isOnline()) {
            codeLib.noNetworkConnection(xmlTitle);
            return;
        }
        // The query URL is built from the server address and the raw stop_code and date arguments;
        // a missing argument gives an empty parameter value.
        String strurl = "https://" + codeLib.getIp() + "/tb2s/query/gsabdsb?stop_id=" + stopCode + "&selected_date=" + selectedDate;
        new DownloadDataTask(this, getActivity()).getData(strurl);
    }

    @Override
    public void parseData(String jsonResult) {
        showRoute(jsonResult);
    }

    @Override
    public void loadingData(boolean loading) {
        isLoading = loading;
    }

    private void loadHeaderArray() {
        mHeaderArrayList = new ArrayList<>();
        String stopText;
        String stop = getResources().getString(R.string.stop);
        String stopCode = args.getString("stop_code", "");
        String stopName = args.getString("stop_name", "");
        String dateTitle = args.getString("date_title", "");
        String dateSubtitle = args.getString("date_subtitle", "");
        int dateIcon = args.getInt("date_icon");
        // For example, with a stop string of "Stop" and stop_code "1234", the first row's title is
        // "Stop 1234". Neither header row shows an arrow.
        stopText = stop + " " + stopCode;
        DaBusMenuItem stopItem = new DaBusMenuItem();
        stopItem.setIcon(R.drawable.ic_icon_stop);
        stopItem.setTitle(stopText);
        stopItem.setSubtitle(stopName);
        stopItem.setShowArrow(false);
        mHeaderArrayList.add(stopItem);
        DaBusMenuItem dateItem = new DaBusMenuItem();
        dateItem.setIcon(dateIcon);
        dateItem.setTitle(dateTitle);
        dateItem.setSubtitle(dateSubtitle);
        dateItem.setShowArrow(false);
        mHeaderArrayList.add(dateItem);
    }

    private void showRoute(String jsonResult) {
        // A fresh list on each call. The rows on screen live in the list the adapter was built
        // with, refilled through clear and addAll below, while mMenuArrayList keeps the same items
        // in the same order for onItemClickTask to index.
        mMenuArrayList = new ArrayList<>();
        String routeText;
        String route = getResources().getString(R.string.route);
        try {
            JSONObject jsonResponse = new JSONObject(jsonResult);
            JSONArray jsonArray = jsonResponse.getJSONArray("trips");
            // An empty trips array shows the no-data message and leaves the current rows as they
            // were.
            if (jsonArray.length() == 0) {
                codeLib.dataNotAvailable(xmlTitle);
                return;
            }
            for (int x=0; x < jsonArray.length(); x++) {
                JSONObject jsonData = jsonArray.getJSONObject(x);
                DaBusMenuItem item = new DaBusMenuItem();
                // getString throws JSONException when a key is missing, which ends the loop and
                // shows the no-data message. Rows already parsed from this response are dropped
                // because the adapter is never updated.
                String routeShortName = jsonData.getString("route_short_name");
                String tripHeadSign = jsonData.getString("trip_headsign");
                String routeId = jsonData.getString("route_id");
                // For example, route_short_name "40" with a route string of "Route" gives the
                // title "Route 40".
                routeText = route + " " + routeShortName;
                item.setTitle(routeText);
                item.setSubtitle(tripHeadSign);
                item.setRouteId(routeId);
                mMenuArrayList.add(item);
            }
            arrivalScheduledRouteAdapter.clear();
            arrivalScheduledRouteAdapter.addAll(mMenuArrayList);
            arrivalScheduledRouteAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            Log.e("Error: ", e.getMessage());
            codeLib.dataNotAvailable(xmlTitle);
        }
    }

    private void onItemClickTask(int pos) {
        Fragment fragment;
        FragmentManager fragmentManager;
        if (!codeLib.isOnline()) {
            codeLib.noNetworkConnection(xmlTitle);
            return;
        }
        // pos matches an index in mMenuArrayList because showRoute fills it and the adapter with
        // the same items in one pass.
        DaBusMenuItem daBusMenuItem = mMenuArrayList.get(pos);
        fragment = new ArrivalScheduledTimeFragment();
        // These keys go into the same Bundle this fragment received, so the next fragment also
        // gets the stop and date keys it needs for its header and query.
        args.putString("route_title", daBusMenuItem.getTitle());
        args.putString("route_subtitle", daBusMenuItem.getSubtitle());
        args.putString("route_id", daBusMenuItem.getRouteId());
        fragment.setArguments(args);
        fragmentManager = getParentFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, fragment)
                .addToBackStack(null)
                .commit();
        // Runs the replace at once rather than on a later main-loop pass.
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        onItemClickTask(pos);
    }
}
