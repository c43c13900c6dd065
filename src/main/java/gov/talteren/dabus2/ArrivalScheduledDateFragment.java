/*
 * Lets the user pick a service date for one stop's scheduled arrivals. onCreateView fills a
 * one-row header with the stop code and name from the arguments and starts the download of the
 * dates list. The reply comes back through parseData to showDate, which turns each date into a
 * titled row with a weekday icon and loads the rows into the adapter. Picking a row adds that date
 * to the shared arguments Bundle and replaces this fragment with ArrivalScheduledRouteFragment on
 * the back stack.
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArrivalScheduledDateFragment extends Fragment implements AdapterView.OnItemClickListener, DownloadDataTask.ParseDataListener {
    private SetDataListener setDataListener;
    private CodeLib codeLib;
    /**
     * Set through loadingData; loadDateArray skips a new request while it is true.
     */
    private boolean isLoading = false;
    private String xmlTitle;
    /**
     * Arguments shared with the next screen: onItemClickTask adds the picked date's keys to this
     * same Bundle.
     */
    private Bundle args;
    private ArrayList<DaBusMenuItem> mHeaderArrayList;
    /**
     * Rows built by showDate; onItemClickTask reads the picked row from it by list position.
     */
    private ArrayList<DaBusMenuItem> mMenuArrayList;
    private ListView listView;
    private ListView listHeader;
    private ArrivalScheduledDateAdapter arrivalScheduledDateAdapter;
    private ArrivalScheduledHeaderAdapter arrivalScheduledHeaderAdapter;

    public interface SetDataListener {
        void onSetTitle(String text);
    }
    //--------------------------------------------------
    // onCreateView
    //--------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            // The host must implement SetDataListener, because onSetTitle is called on this
            // reference right after.
            setDataListener  = (SetDataListener) getActivity();
        }
        catch (ClassCastException e) {
            Log.e("Error Listener: ", e.getMessage());
        }
        xmlTitle = getString(R.string.title_arrival_date_scheduled);
        setDataListener.onSetTitle(xmlTitle);

        codeLib = new CodeLib(getActivity());
        View view = inflater.inflate(R.layout.fragment_arrival_scheduled_date, container, false);
        args      = getArguments();

        mMenuArrayList = new ArrayList<DaBusMenuItem>();
        // args must already be set here, because loadHeaderArray reads stop_code and stop_name
        // from it.
        loadHeaderArray();
        loadDateArray();
        //
        listView            = view.findViewById(R.id.listDate);
        listHeader          = view.findViewById(R.id.listHeader);
        //
        arrivalScheduledHeaderAdapter   = new ArrivalScheduledHeaderAdapter(getActivity(), mHeaderArrayList);
        listHeader.setAdapter(arrivalScheduledHeaderAdapter);
        //
        arrivalScheduledDateAdapter   = new ArrivalScheduledDateAdapter(getActivity(), mMenuArrayList);
        listView.setAdapter(arrivalScheduledDateAdapter);
        listView.setOnItemClickListener(this);

        return view;
    }

    //--------------------------------------------------
    // loadDateArray
    //--------------------------------------------------
    private void loadDateArray() {
        if (isLoading) {
            Log.d("LoadDateArray", "isLoading = true");
            return;
        }
        if (!codeLib.isOnline()) {
            codeLib.noNetworkConnection(xmlTitle);
            return;
        }
        // Requests the scheduled dates from the host that CodeLib.getIp returns; no stop is sent
        // with this query.
        String url = "https://" + codeLib.getIp() + "/tb2s/query/gsdids";
        new DownloadDataTask(this, getActivity()).getData(url);
    }

    //--------------------------------------------------
    // parseData
    //--------------------------------------------------
    public void parseData(String inputData) {
        // This fragment sends only the dates request, so every reply goes straight to showDate.
        showDate(inputData);
    }

    //--------------------------------------------------
    // loadingData
    //--------------------------------------------------
    public void loadingData(boolean isload) {
        isLoading = isload;
    }

    //--------------------------------------------------
    // loadHeaderArray
    //--------------------------------------------------
    private void loadHeaderArray() {
        // Single header row: stop icon, the stop label and code as title, the stop name as
        // subtitle, and no arrow.
        mHeaderArrayList = new ArrayList<DaBusMenuItem>();
        String stopCode  = args.getString("stop_code", "");
        String stopName  = args.getString("stop_name", "");
        String stopLabel = getString(R.string.stop);
        String title     = stopLabel + " " + stopCode;
        //
        DaBusMenuItem item = new DaBusMenuItem();
        item.setIcon(R.drawable.ic_icon_stop);
        item.setTitle(title);
        item.setSubtitle(stopName);
        item.setShowArrow(false);
        mHeaderArrayList.add(item);
    }

    //--------------------------------------------------
    // showDate
    //--------------------------------------------------
    private void showDate(String inputData) {
        // A fresh list on each reply; the adapter's own list is refilled from it further down.
        mMenuArrayList = new ArrayList<DaBusMenuItem>();
        Date date            = new Date();
        // txt parses the feed's dates, df1 gives the long date used both for display and for the
        // today check, df2 the full weekday name, and df3 the short weekday name that picks the
        // icon; all use the default locale.
        SimpleDateFormat txt = new SimpleDateFormat("M/d/yyyy");
        SimpleDateFormat df1 = new SimpleDateFormat("MMMM dd, yyyy");
        SimpleDateFormat df2 = new SimpleDateFormat("EEEE");
        SimpleDateFormat df3 = new SimpleDateFormat("E");

        String currDate      = df1.format(date);

        try {
            JSONObject json            = new JSONObject(inputData);
            JSONArray  jsonDateArray   = json.getJSONArray("mainList");
            // An empty mainList shows the not-available message and leaves the list as it was.
            if( jsonDateArray.length() == 0 ) {
                codeLib.dataNotAvailable(xmlTitle);
            }
            else {
                Date scheduledDate = null;
                for (int ii = 0; ii < jsonDateArray.length(); ii++) {
                    JSONObject jsonObj = jsonDateArray.getJSONObject(ii);
                    DaBusMenuItem item = new DaBusMenuItem();

                    // Each entry needs both keys; a missing one throws JSONException, which
                    // abandons the whole loop.
                    String resultDate = jsonObj.getString("scheduled_date");
                    String is_special = jsonObj.getString("is_special");
                    try {
                        scheduledDate = txt.parse(resultDate);
                    } catch (ParseException e) {
                        Log.e("Error: ", e.getMessage());
                        // A date that cannot be read gets no row.
                        continue;
                    }
                    // The raw feed text is stored for the next fragment, not the reformatted
                    // title.
                    item.setDate(resultDate);
                    // check the date and see if it is today
                    if (currDate.equalsIgnoreCase(df1.format(scheduledDate))) {
                        String strArg = getString(R.string.today);
                        item.setTitle(strArg);
                    }
                    else {
                        item.setTitle(df1.format(scheduledDate));
                    }
                    // Only the exact text "yes" marks a modified schedule; otherwise the subtitle
                    // is the full weekday name followed by the schedule label.
                    if (is_special.equals("yes")) {
                        String strArg     = getString(R.string.modified_schedule);
                        item.setSubtitle(strArg);
                    }
                    else {
                        String dayOfWeek  = df2.format(scheduledDate);
                        String strArg     = getString(R.string.schedule);
                        String strFull    = dayOfWeek + " " + strArg;
                        item.setSubtitle(strFull);
                    }

                    // The cases are English short day names, so they match only where the default
                    // locale formats "E" that way; with no match the item keeps the icon it was
                    // created with.
                    switch(df3.format(scheduledDate))
                    {
                        case "Mon":
                            item.setIcon(R.drawable.ic_icon_mon);
                            break;
                        case "Tue":
                            item.setIcon(R.drawable.ic_icon_tue);
                            break;
                        case "Wed":
                            item.setIcon(R.drawable.ic_icon_wed);
                            break;
                        case "Thu":
                            item.setIcon(R.drawable.ic_icon_thu);
                            break;
                        case "Fri":
                            item.setIcon(R.drawable.ic_icon_fri);
                            break;
                        case "Sat":
                            item.setIcon(R.drawable.ic_icon_sat);
                            break;
                        case "Sun":
                            item.setIcon(R.drawable.ic_icon_sun);
                            break;
                    }
                    mMenuArrayList.add(item);
                }
                // The adapter's list is refilled in the same order, so a clicked position points
                // to the same index in mMenuArrayList.
                arrivalScheduledDateAdapter.clear();
                arrivalScheduledDateAdapter.addAll(mMenuArrayList);
                arrivalScheduledDateAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            Log.e("Error: ", e.getMessage());
            // Malformed JSON or a missing key also shows the not-available message, and any rows
            // built so far are dropped.
            codeLib.dataNotAvailable(xmlTitle);
        }
    }

    //--------------------------------------------------
    // onItemClickTask
    // call the Fragment to show route info
    //--------------------------------------------------
    private void onItemClickTask(int index) {
        // When offline, only the no-network message is shown and the screen stays as it is.
        if (!codeLib.isOnline()) {
            codeLib.noNetworkConnection(xmlTitle);
            return;
        }

        DaBusMenuItem item = mMenuArrayList.get(index);
        Fragment fragment = new ArrivalScheduledRouteFragment();
        // These four keys join stop_code and stop_name already in the Bundle, and the same Bundle
        // becomes the next fragment's arguments.
        args.putString("date",          item.getDate());
        args.putString("date_title",    item.getTitle());
        args.putString("date_subtitle", item.getSubtitle());
        args.putInt(   "date_icon",     item.getIcon());
        fragment.setArguments(args);
        // This is the FragmentManager class that is responsible for making changes to the fragments
        FragmentManager fragmentManager = getParentFragmentManager();      // parent
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        // The back-stack entry lets Back return to this date list.
        transaction.addToBackStack(null);
        transaction.commit();
        // Applies the replacement at once rather than on a later main-thread pass.
        fragmentManager.executePendingTransactions();
    }

    //--------------------------------------------------
    // onItemClick
    //--------------------------------------------------
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        onItemClickTask(index);
    }
}
