/*
 * onCreateView creates both adapters first, then builds the three header rows and requests the
 * times. onResume repeats both steps, so the header is rebuilt and a fresh download is requested
 * whenever the fragment returns to the foreground. Results arrive through parseData, which turns
 * the JSON "trips" array into time rows, while loadingData toggles the isLoading guard. The
 * arguments Bundle from the route screen supplies every query and header value. On a header tap it
 * is extended with track and shape ids and sent whole to MapActivity.
 */
package gov.talteren.dabus2;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows header rows for stop, date and route, then the scheduled times at the stop for that route
 * and headsign. Tapping a header row opens MapActivity for that row's track.
 */
public class ArrivalScheduledTimeFragment extends Fragment implements AdapterView.OnItemClickListener, DownloadDataTask.ParseDataListener {
    private SetDataListener setDataListener;
    private ArrayList<DaBusMenuItem> mHeaderArrayList;
    private ArrayList<DaBusMenuItem> mMenuArrayList;
    private ArrivalScheduledHeaderAdapter arrivalScheduledHeaderAdapter;
    private ArrivalScheduledTimeAdapter arrivalScheduledTimeAdapter;
    private ListView listView;
    private ListView listHeader;
    /**
     * The arguments from the route screen: stop_code, stop_name, date, date_title, date_subtitle,
     * date_icon, route_title, route_subtitle and route_id.
     */
    private Bundle args;
    private CodeLib codeLib;
    private String xmlTitle;
    /**
     * Set through loadingData by the download task. While it is true, loadTimeArray returns
     * without a new request, which matters because onCreateView and onResume both call it on first
     * display.
     */
    private boolean isLoading = false;

    public interface SetDataListener {
        void onSetTitle(String title);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        try {
            setDataListener = (SetDataListener) getActivity();
        } catch (ClassCastException e) {
            Log.e("Error Listener: ", e.getMessage());
        }
        xmlTitle = getString(R.string.title_arrival_time_scheduled);
        setDataListener.onSetTitle(xmlTitle);
        codeLib = new CodeLib(getActivity());
        View rootView = inflater.inflate(R.layout.fragment_arrival_scheduled_time, container, false);
        args = getArguments();
        mMenuArrayList = new ArrayList<>();
        mHeaderArrayList = new ArrayList<>();
        listView = rootView.findViewById(R.id.listRoute);
        listHeader = rootView.findViewById(R.id.listHeader);
        // The adapters are created before loadHeaderArray runs, since it refills the header
        // through arrivalScheduledHeaderAdapter.
        arrivalScheduledHeaderAdapter = new ArrivalScheduledHeaderAdapter(getActivity(), mHeaderArrayList);
        listHeader.setAdapter(arrivalScheduledHeaderAdapter);
        arrivalScheduledTimeAdapter = new ArrivalScheduledTimeAdapter(getActivity(), mMenuArrayList);
        listView.setAdapter(arrivalScheduledTimeAdapter);
        // Only header rows get a click listener; time rows do nothing when tapped.
        listHeader.setOnItemClickListener(this);
        loadHeaderArray();
        loadTimeArray();
        return rootView;
    }

    private void loadTimeArray() {
        String stopCode = args.getString("stop_code", "");
        String selectedDate = args.getString("date", "");
        String routeId = args.getString("route_id", "");
        // route_subtitle holds the trip headsign set on the route screen, and it goes back to the
        // server as trip_headsign.
        String routeSubtitle = args.getString("route_subtitle", "");
        String headSign = "";
        try {
            // Headsigns can contain spaces and other characters not allowed raw in a query, so
            // they are encoded; for example, "Downtown Center" becomes "Downtown+Center". If
            // encoding fails, the parameter is sent empty.
            headSign = URLEncoder.encode(routeSubtitle, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e("Error: ", e.getMessage());
        }
        if (isLoading) {
            Log.d("LoadTimeArray", "isLoading = true");
            return;
        }
        if (!codeLib.isOnline()) {
            codeLib.noNetworkConnection(xmlTitle);
            return;
        }
        String strurl = "https://" + codeLib.getIp() + "/tb2s/query/gsatds?stop_id=" + stopCode + "&route_id=" + routeId + "&trip_headsign=" + headSign + "&selected_date=" + selectedDate;
        new DownloadDataTask(this, getActivity()).getData(strurl);
    }

    @Override
    public void parseData(String jsonResult) {
        showTime(jsonResult);
    }

    @Override
    public void loadingData(boolean loading) {
        isLoading = loading;
    }

    private void loadHeaderArray() {
        // A new list on each call. The displayed rows live in the list the adapter was built with
        // and are replaced through clear and addAll at the end, so repeated calls from onResume
        // don't stack up rows.
        mHeaderArrayList = new ArrayList<>();
        String stopText;
        String stop = getResources().getString(R.string.stop);
        String stopCode = args.getString("stop_code", "");
        String stopName = args.getString("stop_name", "");
        String dateTitle = args.getString("date_title", "");
        String dateSubtitle = args.getString("date_subtitle", "");
        String routeTitle = args.getString("route_title", "");
        String routeSubtitle = args.getString("route_subtitle", "");
        int dateIcon = args.getInt("date_icon");
        // For example, with a stop string of "Stop" and stop_code "1234", the first row reads
        // "Stop 1234" above the stop name.
        stopText = stop + " " + stopCode;
        DaBusMenuItem stopItem = new DaBusMenuItem();
        // Each track id is sent to MapActivity as "track_id". The row order (stop, date, route)
        // fixes which id each tapped position sends.
        stopItem.setTrackId("stop");
        stopItem.setIcon(R.drawable.ic_icon_stop);
        stopItem.setTitle(stopText);
        stopItem.setSubtitle(stopName);
        // The stop and route rows show an arrow and the date row does not, though tapping the date
        // row still sends its track id.
        stopItem.setShowArrow(true);
        mHeaderArrayList.add(stopItem);
        DaBusMenuItem dateItem = new DaBusMenuItem();
        dateItem.setTrackId("date");
        dateItem.setIcon(dateIcon);
        dateItem.setTitle(dateTitle);
        dateItem.setSubtitle(dateSubtitle);
        dateItem.setShowArrow(false);
        mHeaderArrayList.add(dateItem);
        DaBusMenuItem routeItem = new DaBusMenuItem();
        routeItem.setTrackId("route");
        routeItem.setIcon(R.drawable.ic_icon_route);
        routeItem.setTitle(routeTitle);
        routeItem.setSubtitle(routeSubtitle);
        routeItem.setShowArrow(true);
        mHeaderArrayList.add(routeItem);
        arrivalScheduledHeaderAdapter.clear();
        arrivalScheduledHeaderAdapter.addAll(mHeaderArrayList);
        arrivalScheduledHeaderAdapter.notifyDataSetChanged();
    }

    private void showTime(String jsonResult) {
        // Rows are collected here, then copied into the adapter's own list below, so a failed
        // parse leaves the previous rows on screen.
        mMenuArrayList = new ArrayList<>();
        try {
            JSONObject jsonResponse = new JSONObject(jsonResult);
            JSONArray jsonArray = jsonResponse.getJSONArray("trips");
            // An empty trips array shows the no-data message. A missing key in any element throws
            // JSONException, which shows the same message and drops every row parsed from this
            // response.
            if (jsonArray.length() == 0) {
                codeLib.dataNotAvailable(xmlTitle);
                return;
            }
            for (int x=0; x < jsonArray.length(); x++) {
                JSONObject jsonData = jsonArray.getJSONObject(x);
                DaBusMenuItem daBusMenuItem = new DaBusMenuItem();
                String arrivalTime12 = jsonData.getString("arrival_time_12");
                String arrivalTimeBar = jsonData.getString("arrival_time_bar");
                String shapeId = jsonData.getString("shape_id");
                daBusMenuItem.setArrivalTime(arrivalTime12);
                daBusMenuItem.setArrivalTimeBar(arrivalTimeBar);
                // Every trip keeps its shape_id, but onItemClickTask reads only the one in the
                // adapter's first row.
                daBusMenuItem.setShapeId(shapeId);
                mMenuArrayList.add(daBusMenuItem);
            }
            arrivalScheduledTimeAdapter.clear();
            arrivalScheduledTimeAdapter.addAll(mMenuArrayList);
            arrivalScheduledTimeAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            Log.e("Error: ", e.getMessage());
            codeLib.dataNotAvailable(xmlTitle);
        }
    }

    private void onItemClickTask(int pos) {
        if (!codeLib.isOnline()) {
            codeLib.noNetworkConnection(xmlTitle);
            return;
        }
        // pos matches an index in mHeaderArrayList because loadHeaderArray fills it and the
        // adapter with the same three items.
        DaBusMenuItem trackDaBusMenuItem = mHeaderArrayList.get(pos);
        // The first trip shown gives the shape_id, whichever header row is tapped. With no trips
        // shown there is no shape to track.
        if (arrivalScheduledTimeAdapter.isEmpty()) {
            codeLib.dataNotAvailable(xmlTitle);
            return;
        }
        DaBusMenuItem shapeDaBusMenuItem = arrivalScheduledTimeAdapter.getItem(0);
        String trackId = trackDaBusMenuItem.getTrackId();
        String shapeId = shapeDaBusMenuItem.getShapeId();
        args.putString("track_id", trackId);
        args.putString("shape_id", shapeId);
        // The extras carry this marker plus every stop, date and route key already in args, not
        // only the track and shape ids.
        args.putString("fragment", "arrivalScheduledTrack");
        Intent mapIntent = new Intent(getActivity(), MapActivity.class);
        mapIntent.putExtras(args);
        startActivity(mapIntent);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int pos, final long id) {
        onItemClickTask(pos);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding here refreshes the header and times each time the fragment comes back, for
        // example after returning from MapActivity.
        loadHeaderArray();
        loadTimeArray();
    }
}
