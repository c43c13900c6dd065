/*
 * Shows the choices for one bus stop: a header with the stop code and name, a two-row menu for
 * real-time or scheduled arrivals, and a button that saves the stop as a favorite. The stop's
 * details arrive in the arguments Bundle under stop_code, stop_name, stop_lat and stop_lon.
 * onCreateView reads them, and the same Bundle is later passed on as is to whichever arrivals
 * fragment is picked. Title and refresh-button state reach the host activity through
 * ArrivalOptionListener. Navigation happens only when CodeLib reports the device online; it
 * replaces fragment_container and adds to the back stack.
 */
package gov.talteren.dabus2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

@SuppressWarnings("ConstantConditions")
public class ArrivalOptionFragment extends Fragment implements AdapterView.OnItemClickListener {

    // Interface for passing data to Activity
    private ArrivalOptionListener listener;

    /**
     * The host activity must implement this: onCreateView sets the title through it and onResume
     * hides the refresh button.
     */
    public interface ArrivalOptionListener {
        void showRefreshButton(boolean show);
        void onSetTitle(String title);
    }

    // Declare class variables
    private Bundle bundle;
    private CodeLib codeLib;
    private View rootView;
    private ArrayList<DaBusMenuItem> mArrayList;
    private String xmlTitle;
    private ArrivalOptionAdapter arrivalOptionAdapter;
    private ListView listView;
    /**
     * These are read from the arguments when the view is created; stopCode is what the favorites
     * button checks for an existing entry.
     */
    String stopCode, stopName;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Initialize Class
        codeLib = new CodeLib(getActivity());
        
        // Define view for this fragment from XML
        rootView = inflater.inflate(R.layout.fragment_arrival_option, container, false);

        // Implementing Interface
        try {
            listener = (ArrivalOptionListener) getActivity();
        } catch (ClassCastException e) {
            Log.e("Error: ", e.getMessage());
        }

        xmlTitle = getString(R.string.title_arrival_option);

        // Tell the Activity what label to show
        listener.onSetTitle(xmlTitle);
        
        // Retrieve the bundle
        bundle = getArguments();
        // Arguments must be set before the fragment is shown. Missing keys fall back to an empty
        // string rather than null.
        stopCode = bundle.getString("stop_code", "");
        stopName = bundle.getString("stop_name", "");

        // Build Action bar buttons
        Button button_favorite  = rootView.findViewById(R.id.btn_favorites);

        // Control the Favorites button
        button_favorite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Create favorites manager
                FavoriteManager manager = new FavoriteManager(getActivity());

                // If this stop has been added to favorites, having an index of 0 or more
                if (manager.getIndexOfStopCode(stopCode) != -1) {
                    // An index of -1 means the stop code is not saved yet. Any other index means
                    // it is already a favorite, so CodeLib is told that instead of the dialog
                    // opening.
                    codeLib.favoriteBeenAdded();
                } else {
                    // Create interactive dialog
                    LayoutInflater li = LayoutInflater.from(getActivity());
                    // This local rootView is the dialog's own layout and shadows the fragment's
                    // field of the same name.
                    View rootView = li.inflate(R.layout.fragment_favorite_dialog, null);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setView(rootView);
                    // It is final so the Add button's listener can read the typed label at the
                    // moment it is pressed.
                    final EditText editText = rootView.findViewById(R.id.editTextDialog);

                    // Confirm Add to Favorite Dialog
                    builder.setTitle(R.string.arrival_txt_add_to_favorites).setCancelable(false)
                            .setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
                                // Whatever text is in the box when Add is pressed becomes the
                                // label; an empty box is dealt with in addToFavorites.
                                public void onClick(DialogInterface dialog, int id) {
                                    // Add Favorite
                                    addToFavorites(editText.getText().toString());
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    // The builder is not cancelable, so the dialog closes only through Add or
                    // Cancel, not by Back or an outside tap.
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        });

        // Build the stop header
        TextView arrivalOptionTextView = rootView.findViewById(R.id.arrival_option_header);
        arrivalOptionTextView.setTextColor(Color.BLACK);
        // With stop_code "1234" and stop_name "Main St", the text is the stop string, a space and
        // 1234 on one line, then Main St on the next.
        arrivalOptionTextView.setText(
                getString(R.string.stop)+" "+stopCode+"\n"+stopName
        );

        // Load Arrival Options Menu List into array
        loadArrivalOptionsArray();

        listView = rootView.findViewById(R.id.listArrivalOption);
        // The adapter holds mArrayList itself, so loadArrivalOptionsArray has to run first or the
        // list would be null.
        arrivalOptionAdapter = new ArrivalOptionAdapter( getActivity(), mArrayList);
        listView.setAdapter(arrivalOptionAdapter);

        // Click Event for ListView Menu
        listView.setOnItemClickListener(this);

        return rootView;
    }

    /**
     * Add to favorites
     */
    private void addToFavorites(String label) {
        // Every value is re-read from the arguments Bundle instead of the stopCode and stopName
        // fields, and the coordinates stay strings exactly as passed in.
        String latitude = bundle.getString("stop_lat", "");
        String longitude = bundle.getString("stop_lon", "");
        String stop_code = bundle.getString("stop_code", "");
        String stop_name = bundle.getString("stop_name", "");
        String stop_label = label;
        // Only a zero-length label is replaced. Pressing Add with an empty box saves the stop as
        // "unknown name", while a label of spaces is kept as typed.
        if (stop_label.isEmpty()) {
            stop_label = "unknown name";
        }

        // Build a Stop object
        Favorite mFavoriteObj = new Favorite(latitude, longitude, stop_code, stop_name, stop_label);

        // Save favorite
        FavoriteManager manager = new FavoriteManager(getActivity());
        manager.addStop(mFavoriteObj);
    }


    /**
     * Load Array with Menu Values
     */
    private void loadArrivalOptionsArray() {
        // Instantiate Array
        mArrayList = new ArrayList<>();

        // Add Real Time Arrivals Menu Item
        DaBusMenuItem menuItem1 = new DaBusMenuItem();
        // Row order here sets the list positions: 0 is real time and 1 is scheduled.
        menuItem1.setTitle(getString(R.string.arrival_list_real_time_arrivals));
        menuItem1.setSubtitle(getString(R.string.arrival_list_gps_estimated_real_time_arrivals));
        // These names are the keys onItemClickTask switches on; a name with no matching case makes
        // its row do nothing.
        menuItem1.setFragment("RealTimeArrivals");
        menuItem1.setIcon(R.drawable.ic_icon_clock);
        mArrayList.add(menuItem1);

        // Add Scheduled Arrivals Menu Item
        DaBusMenuItem menuItem2 = new DaBusMenuItem();
        menuItem2.setTitle(getString(R.string.arrival_list_scheduled_arrivals));
        menuItem2.setSubtitle(getString(R.string.arrival_list_published_bus_schedule));
        menuItem2.setFragment("ListScheduledArrivals");
        menuItem2.setIcon(R.drawable.ic_icon_calendar);
        mArrayList.add(menuItem2);
    }

    /**
     * Perform Click Action on Menu Row
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        onItemClickTask(position);
    }

    /**
     * Define On Item Click Task
     */
    private void onItemClickTask(int position) {

        // Get the Fragment Manager
        FragmentManager fragmentManager = getParentFragmentManager();
        // Get the fragment name
        String fragment = mArrayList.get(position).getFragment();
        Log.d("Fragment", fragment);

        // The network is checked before any transaction. While offline, neither arrivals screen
        // opens, and the no-network case goes to CodeLib with this screen's title.
        if(!codeLib.isOnline()) {
            codeLib.noNetworkConnection(xmlTitle);
        } else {
            // Check what to do based on the fragment
            switch (fragment) {

                // Real Time Arrivals Fragment
                case "RealTimeArrivals":
                    Fragment realTimeFragment = new ArrivalRealTimeFragment();
                    // The Bundle this fragment received is handed on, so the next screen gets the
                    // stop code, name and coordinates from the same keys.
                    realTimeFragment.setArguments(bundle);
                    FragmentTransaction realTimeTransaction = fragmentManager.beginTransaction();
                    // The tag "arrivalRealTime" lets this fragment be found with
                    // findFragmentByTag; the scheduled branch sets no tag.
                    realTimeTransaction.replace(R.id.fragment_container, realTimeFragment, "arrivalRealTime");
                    // With the back stack entry, Back pops the arrivals screen and shows this
                    // option list again.
                    realTimeTransaction.addToBackStack(null);
                    realTimeTransaction.commit();
                    break;

                // Scheduled Arrivals Fragment
                case "ListScheduledArrivals":
                    Fragment listScheduledFragment = new ArrivalScheduledDateFragment();
                    listScheduledFragment.setArguments(bundle);
                    FragmentTransaction scheduledTransaction = fragmentManager.beginTransaction();
                    scheduledTransaction.replace(R.id.fragment_container, listScheduledFragment);
                    scheduledTransaction.addToBackStack(null);
                    scheduledTransaction.commit();
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        // This runs on each resume, including return from the back stack, so the refresh button is
        // hidden whenever this list comes back into view.
        super.onResume();
        // Hide the refresh button on loading title bar
        listener.showRefreshButton(false);
    }
}
