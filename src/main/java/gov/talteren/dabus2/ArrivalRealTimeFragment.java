/*
 * Shows live arrivals for one stop in a two-group expandable list: group 0 holds a single row
 * summarising the routes that run at the stop today, and group 1 holds the arrivals. onCreateView
 * builds both groups and calls getRouteList. While routeFlag is true, its JSON reply comes back
 * through parseData to showRouteList, which clears the flag and calls refreshListView, so the next
 * reply, an XML arrivals feed, goes to showArrivalList. A main-thread Runnable repeats
 * refreshListView every 45 seconds between onResume and onPause, and refreshView lets the host
 * activity trigger the same reload. Tapping an arrival opens MapActivity with that trip's details.
 */
package gov.talteren.dabus2;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Real Time Arrivals
 *
 */

public class ArrivalRealTimeFragment extends Fragment implements DownloadDataTask.ParseDataListener {
    /**
     * Host activity, cast in onCreateView; it is told the screen title and whether to show the
     * refresh button.
     */
    private ArrivalRealTimeListener listener;
    private CodeLib codeLib;
    /**
     * Set through loadingData; while true, both fetch methods return without starting another
     * download.
     */
    private boolean isLoading = false;
    private String xmlTitle;
    private ExpandableListView expandableListView;
    private ArrivalRealTimeAdapter arrivalRealTimeAdapter;
    /**
     * listChild is keyed by the texts in listHeader, so each time those texts change the map is
     * rebuilt with the new texts as keys.
     */
    private ArrayList<String> listHeader   = new ArrayList<>();
    private HashMap<String, ArrayList<ArrivalRealTimeList>> listChild = new HashMap<>();
    private String stopCode, stopName;
    /**
     * The fragment's own arguments; onChildClickTask writes the chosen arrival into this same
     * Bundle before handing it to MapActivity.
     */
    private Bundle args;
    Handler handler;
    private Runnable runnable;
    private ArrayList<ArrivalRealTimeList> arrivalList    = new ArrayList<ArrivalRealTimeList>();
    /**
     * Children of group 0, and never more than one row, because showRouteList clears it before
     * each add.
     */
    private ArrayList<ArrivalRealTimeList> routeList      = new ArrayList<ArrivalRealTimeList>();
    /**
     * True only from getRouteList until its reply is handled; parseData reads it to pick the
     * parser for the downloaded text.
     */
    private boolean routeFlag = false;
    private View v;
    /**
     * 45000 ms between automatic refreshes.
     */
    private int REFRESH_RATE = 1000*45;

    public interface ArrivalRealTimeListener {
        void onSetTitle(String text);
        void showRefreshButton(boolean isVisible);
    }

    //--------------------------------------------------
    // onCreateView
    //--------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        codeLib = new CodeLib(getActivity());
        v = inflater.inflate(R.layout.fragment_arrival_real_time, container, false);
        try {
            // The host must implement ArrivalRealTimeListener, because the listener calls just
            // below use this reference.
            listener  = (ArrivalRealTimeListener) getActivity();
        }
        catch (ClassCastException e) {
            Log.e("Error: ", e.getMessage());
        }

        xmlTitle = getString(R.string.title_arrivals);
        listener.onSetTitle(xmlTitle);
        listener.showRefreshButton(true);

        args   = getArguments();
        // Missing arguments default to empty strings, which then appear in the header and in both
        // request URLs.
        stopCode  = args.getString("stop_code", "");
        stopName  = args.getString("stop_name", "");
        TextView txtHeader = v.findViewById(R.id.arrival_real_time_header);
        txtHeader.setTextColor(Color.BLACK);
        txtHeader.setText(getString(R.string.stop) + " " + stopCode + "\n" + stopName);

        //////////////////////////////////////////////////
        // set up the parent/child arrays
        //////////////////////////////////////////////////
        //
        listHeader.add(getString(R.string.real_bus_traveling));
        // Group 0 holds the route summary row and group 1 holds the arrivals. Both groups must
        // exist before any data comes so they can be expanded now, and their children are keyed
        // by these texts, so the two differ. showArrivalList replaces the texts.
        listHeader.add(getString(R.string.real_last_refresh));
        listChild.put(listHeader.get(0), routeList);
        listChild.put(listHeader.get(1), arrivalList);
        //
        expandableListView       = v.findViewById(R.id.list_arrivals);
        // The adapter gets the same list and map objects that showArrivalList later edits before
        // calling notifyDataSetChanged, so no new adapter is created on refresh.
        arrivalRealTimeAdapter   = new ArrivalRealTimeAdapter(getActivity(), listHeader, listChild);
        expandableListView.setAdapter(arrivalRealTimeAdapter);
        // Both groups are expanded once here; the group-click handler below swallows clicks, so
        // they stay expanded.
        expandAllGroups(arrivalRealTimeAdapter);

        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            public boolean onGroupClick(ExpandableListView parent,
                                        View v,
                                        int groupPosition,
                                        long id) {
                return true; // This way the expander cannot be collapsed
            }
        });

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                onChildClickTask(groupPosition, childPosition);
                // Returning false leaves the list's default child-click handling in place.
                return false;
            }
        });

        ////////////////////////////////////
        // handle auto refresh the main view
        ////////////////////////////////////
        handler = new Handler(Looper.getMainLooper());
        // Each run refreshes and then reposts itself, so the single post in onResume starts a loop
        // that lasts until onPause removes the pending post.
        runnable = new Runnable() {
            @Override
            public void run() {
                refreshListView();
                handler.postDelayed(runnable, REFRESH_RATE);
            }
        };

        // load Route Array list
        getRouteList();

        return v;
    }

    //--------------------------------------------------
    // onChildClickTask
    //--------------------------------------------------
    private void onChildClickTask(int groupPosition, int childPosition) {
        // Group 0 holds only the route summary row, which has no trip to show on the map.
        if (groupPosition == 0) {
            return;
        }
        if (!codeLib.isOnline()) {
            codeLib.noNetworkConnection("Network Connection Error");
            return;
        }

        // childPosition indexes arrivalList directly, since group 1's children are that list.
        ArrivalRealTimeList list = arrivalList.get(childPosition);
        //
        args.putString("id",        list.getId());
        args.putString("route",     list.getRoute());
        args.putString("headsign",  list.getHeadsign());
        args.putString("vehicle",   list.getVehicle());
        args.putString("stoptime",  list.getStopTime());
        args.putString("date",      list.getDate());
        args.putString("shape",     list.getShape());
        // Along with these trip fields, the extras still carry the stop_code and stop_name the
        // fragment was started with.
        args.putString("fragment", "bustrack");
        Intent intent = new Intent(getActivity(), MapActivity.class);
        intent.putExtras(args);
        startActivity(intent);
    }

    /**
     * Public entry for the host activity to reload arrivals outside the timer; it goes through the
     * same isLoading and network checks.
     */
    public void refreshView() {
        refreshListView();
    }

    //--------------------------------------------------
    // getRouteList
    //--------------------------------------------------
    private void getRouteList() {
        if (isLoading) {
            return;
        }
        if (!codeLib.isOnline()) {
            codeLib.noNetworkConnection("Network Connection Error");
            return;
        }

        // Set only after both checks pass, so a request that was never sent cannot leave the next
        // reply routed to showRouteList.
        routeFlag = true;

        Date currDate  = new Date();
        // Today's date in the default time zone, with month and day not zero-padded, as the route
        // query expects.
        SimpleDateFormat simpleDateFormat  = new SimpleDateFormat("M/d/yyyy");
        String date = simpleDateFormat.format(currDate);
        String url = "https://" + codeLib.getIp() + "/tb2s/query/gsabdsb?stop_id=" + stopCode + "&selected_date=" + date;
        // The reply arrives through parseData while routeFlag is still true.
        new DownloadDataTask(this, getActivity()).getData(url);
    }

    /**
     * Reloads the arrivals feed; the reply reaches showArrivalList only while routeFlag is false.
     */
    private void refreshListView() {
        if (isLoading) {
            return;
        }
        if (!codeLib.isOnline()) {
            codeLib.noNetworkConnection("Network Connection Error");
            return;
        }
        Log.d("ArrivalRealTime", "I am refreshing page");
        String url  = "https://api.thebus.org/arrivals/?key=YOUR_API_KEY&stop=" + stopCode;
        new DownloadDataTask(this, getActivity()).getData(url);
    }

    //--------------------------------------------------
    // parseData
    //--------------------------------------------------
    public void parseData(String inputData) {

        // ParseDataListener callback with the downloaded text; the same method receives both
        // replies, so routeFlag is what tells them apart.
        if (routeFlag) {
            showRouteList(inputData);
        }
        else {
            showArrivalList(inputData);
        }
    }

    //--------------------------------------------------
    // expandAllGroups
    //--------------------------------------------------
    public void expandAllGroups(ArrivalRealTimeAdapter arrivalRealTimeAdapter) {
        // Expands every group the adapter reports, which here are the two built in onCreateView.
        for(int i=0; i<arrivalRealTimeAdapter.getGroupCount(); i++) {
            expandableListView.expandGroup(i);
        }
    }
    //--------------------------------------------------
    // loadingData
    //--------------------------------------------------
    public void loadingData(boolean isload) {
        // Listener callback recording whether a download is running; getRouteList and
        // refreshListView read it.
        isLoading = isload;
    }

    //--------------------------------------------------
    // showRouteList
    //--------------------------------------------------
    private void showRouteList(String inputData) {

        // Builds one summary row whose routeTitle is a bracketed, sorted list of the distinct
        // route names; for example, trips on routes 13, 2 and 2 give "[2, 13]".
        ArrivalRealTimeList list  = new ArrivalRealTimeList();
        ArrayList<String> alstr   = new ArrayList<String>();
        String routeTitle;
        try {
            JSONObject object = new JSONObject(inputData);
            JSONArray array   = object.getJSONArray("trips");
            // With no trips the row still reads "[]", and the arrivals are still loaded.
            if (array.length() == 0) {
                list.setRouteTitle("[]");
                routeList.clear();
                routeList.add(list);

                routeFlag = false;
                // refresh the main view
                refreshListView();
                return;
            }

            for (int index = 0; index < array.length(); index++) {
                // get the gsabdsb data
                JSONObject obj = array.getJSONObject(index);
                String rhs     = obj.getString("route_short_name");
                int len        = rhs.length();
                // Left-pads to four characters so that string order follows numeric order: "2"
                // becomes "00002" cut at 1, giving "0002", and "13" gives "0013"; a name of four
                // or more characters comes back unchanged, because the cut removes exactly the
                // four added zeros.
                rhs            = ("0000" + rhs).substring(Math.min(len, 4));    //make sure route has 4 digits
                // Many trips share a route, so each padded name is kept once.
                if (!alstr.contains(rhs)) {
                    alstr.add(rhs);
                }
            }
            // Lexicographic sort of the padded names puts "0002" before "0013", which unpadded
            // "13" and "2" would not.
            Collections.sort(alstr);
            routeTitle  = "[";
            for (int index2 = 0; index2 < alstr.size(); index2++) {
                if (index2 > 0) {
                    routeTitle = routeTitle + ", ";
                }
                // Strips the padding for display, turning "0013" back into "13".
                String strRet = alstr.get(index2).replaceFirst ("^0*", "");
                routeTitle += strRet;
            }
            routeTitle = routeTitle + "]";
        } catch (JSONException e) {
            Log.e("Error: ", e.getMessage());
            // The arrivals are still fetched, and their reply must reach showArrivalList.
            routeFlag = false;
            refreshListView();
            return;
        }
        list.setRouteTitle(routeTitle);
        routeList.clear();
        // The adapter is not notified here; the redraw happens at the end of showArrivalList.
        routeList.add(list);

        // Cleared before refreshListView so that the arrivals reply is sent to showArrivalList
        // rather than back here.
        routeFlag = false;
        // refresh the main view
        refreshListView();
    }
    //--------------------------------------------------
    // showArrivalList
    //--------------------------------------------------
    private void showArrivalList(String inputData) {
        // CodeLib parses the reply as XML; null means the text could not be read as a document.
        Document doc     = codeLib.getDomElement(inputData);
        System.out.println(doc);
        if (doc == null) {
            codeLib.dataNotAvailable(xmlTitle);
            return;
        }
        NodeList nl      = doc.getElementsByTagName("stopTimes");
        Element e        = (Element) nl.item(0);
        // The feed time comes from the first stopTimes element and is read before the check for
        // arrivals.
        String timestamp = codeLib.getXmlParseValue(e, "timestamp");
        nl               = doc.getElementsByTagName("arrival");
        // With no arrival elements, the previous lists and headers stay on screen unchanged.
        if (nl.getLength() == 0) {
            codeLib.dataNotAvailable(xmlTitle);
            return;
        }
        else {
            // Both lists are emptied only once at least one arrival is known to exist; listHeader
            // is refilled below with the new texts.
            listHeader.clear();
            arrivalList.clear();
            for (int i = 0; i < nl.getLength(); i++) {
                Element n = (Element) nl.item(i);
                ArrivalRealTimeList list = new ArrivalRealTimeList();

                // Each field is read by tag name from this arrival element through
                // CodeLib.getXmlParseValue.
                list.setId(codeLib.getXmlParseValue(n, "id"));
                list.setRoute(codeLib.getXmlParseValue(n, "route"));
                list.setHeadsign(codeLib.getXmlParseValue(n, "headsign"));
                list.setVehicle(codeLib.getXmlParseValue(n, "vehicle"));
                list.setDirection(codeLib.getXmlParseValue(n, "direction"));
                list.setStopTime(codeLib.getXmlParseValue(n, "stopTime"));
                list.setDate(codeLib.getXmlParseValue(n, "date"));
                list.setShape(codeLib.getXmlParseValue(n, "shape"));
                list.setCanceled(codeLib.getXmlParseValue(n, "canceled"));

                arrivalList.add(list);
            }
        }
        ///////////////////////////////////////////////////////////////////////
        // get the header for the Real Time screen
        // 01- arrivalList.direction, 02- last updated date/time
        ///////////////////////////////////////////////////////////////////////
        String direction = arrivalList.get(0).getDirection();
        // The group 0 text uses only the first arrival's direction: westbound and eastbound in any
        // case, and the literal text "null", map to localized strings, and any other value is
        // shown as sent, after the traveling label.
        String strDir = direction;
        if (direction.equalsIgnoreCase("westbound")) {
            strDir =  getString(R.string.real_westbound);

        }
        if (direction.equalsIgnoreCase("eastbound")) {
            strDir =  getString(R.string.real_eastbound);

        }
        if (direction.equalsIgnoreCase("null")) {
            strDir =  getString(R.string.null_value);
        }
        String strArg  = getString(R.string.real_bus_traveling);
        strDir = strArg + " " + strDir;
        listHeader.add(strDir);

        // Keeps only the time, so a feed value ending in "1:07:09 PM" is shown as "01:07:09 PM";
        // Locale.US lets the AM/PM marker be read in English.
        SimpleDateFormat dateFormat   = new SimpleDateFormat("M/dd/yyyy h:mm:ss aa", Locale.US);
        SimpleDateFormat timeFormat   = new SimpleDateFormat("hh:mm:ss aa", Locale.US);
        try {
            Date d = dateFormat.parse(timestamp);
            timestamp              = timeFormat.format(d);
        } catch (ParseException ex) {
            Log.e("Error: ", ex.getMessage());
        }
        // A time that could not be read is shown as the feed's own text.
        strArg                 = getString(R.string.real_last_refresh);
        timestamp = strArg + ": " + timestamp;
        listHeader.add(timestamp);
        // The old keys no longer match listHeader, so the map is rebuilt with the two new texts,
        // in the same group order.
        listChild.clear();
        listChild.put(listHeader.get(0), routeList);
        listChild.put(listHeader.get(1), arrivalList);
        // Redraws both groups from the shared list and map.
        arrivalRealTimeAdapter.notifyDataSetChanged();
    }


    @Override
    public void onResume()
    {
        super.onResume();
        // The loop starts one interval after resuming, not at once; the first arrivals come from
        // the getRouteList call in onCreateView.
        handler.postDelayed(runnable, REFRESH_RATE);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Drops the pending run so no refresh fires while the fragment is paused; onResume posts
        // it again.
        handler.removeCallbacks(runnable);
    }
}
