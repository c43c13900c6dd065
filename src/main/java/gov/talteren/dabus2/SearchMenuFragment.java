/*
 * Builds the search menu as a list of five rows, each with a title and a subtitle, and acts on a
 * tap by its position. Positions 0 to 3 replace the parent's fragment_container with a search
 * fragment and put the step on the back stack. Position 4 starts MapActivity with the "fragment"
 * extra "searchByTapping". Each time the view is created, the host activity, cast to
 * SetDataListener, gets the menu title and is told to hide its refresh button.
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
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The search menu: the five ways to find a stop. Each row opens its search screen on the back
 * stack, except search by tapping, which opens the map.
 */
public class SearchMenuFragment extends Fragment implements AdapterView.OnItemClickListener {

    private SetDataListener listener;
    private ArrayList<HashMap<String, String>> mArrayList;

    /**
     * Implemented by the host activity; onCreateView casts getActivity() to it.
     */
    public interface SetDataListener {
        void onSetTitle(String title);
        void showRefreshButton(boolean show);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            listener = (SetDataListener) getActivity();
        } catch (ClassCastException e) {
            Log.e("Error Listener: ", e.getMessage());
        }
        // This runs on every onCreateView, so coming back to the menu from the back stack sets the
        // title and hides refresh again.
        listener.showRefreshButton(false);
        listener.onSetTitle(getString(R.string.title_search_menu));

        View view = inflater.inflate(R.layout.fragment_search_menu, container, false);

        // The row order is the order of the cases in onItemClick.
        mArrayList = new ArrayList<>();
        addMenuItem(R.string.search_list_by_route_number, R.string.search_list_enter_route_number_to_find_stops);
        addMenuItem(R.string.search_list_by_route_headsign, R.string.search_list_enter_headsign_to_find_stops);
        addMenuItem(R.string.search_list_by_stop_id, R.string.search_list_enter_stop_id_to_find_stop);
        addMenuItem(R.string.search_list_by_street_name, R.string.search_list_enter_partial_street_name_to_find_stops);
        addMenuItem(R.string.search_list_by_tapping, R.string.search_list_tap_on_map_to_find_stops);

        ListView listView = view.findViewById(R.id.listSearchMenu);
        listView.setAdapter(new SearchMenuAdapter(getActivity(), mArrayList));
        listView.setOnItemClickListener(this);

        return view;
    }

    /**
     * Each row is a map with the keys "title" and "subtitle" holding the resolved strings, which
     * is the form handed to SearchMenuAdapter.
     */
    private void addMenuItem(int title, int subtitle) {
        HashMap<String, String> map = new HashMap<>();
        map.put("title", getString(title));
        map.put("subtitle", getString(subtitle));
        mArrayList.add(map);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions beyond 4 match no case and do nothing.
        switch (position) {
            case 0:
                searchByRouteFragment("number");
                break;
            case 1:
                searchByRouteFragment("name");
                break;
            case 2:
                showFragment(new SearchByStopIdFragment());
                break;
            case 3:
                showFragment(new SearchByStreetNameFragment());
                break;
            case 4:
                // This opens a new activity rather than a fragment, so this step is not on this
                // fragment manager's back stack.
                Intent intent = new Intent(getActivity(), MapActivity.class);
                intent.putExtra("fragment", "searchByTapping");
                startActivity(intent);
                break;
        }
    }

    /**
     * "routeSearch" tells SearchByRouteFragment to search by route "number" or headsign "name".
     */
    private void searchByRouteFragment(String routeSearch) {
        // For row 0 the argument is routeSearch = "number"; for row 1 it is "name".
        Fragment fragment = new SearchByRouteFragment();
        Bundle args = new Bundle();
        args.putString("routeSearch", routeSearch);
        fragment.setArguments(args);
        showFragment(fragment);
    }

    private void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        // replace removes the menu view, and addToBackStack(null) lets a pop of the back stack
        // bring it back.
        transaction.replace(R.id.fragment_container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
