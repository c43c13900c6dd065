package gov.talteren.dabus2;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

/**
 * Shows the About menu and opens the screen for the row that is tapped.
 */
@SuppressWarnings("ConstantConditions")
public class AboutFragment extends Fragment implements AdapterView.OnItemClickListener {

    // Interface for passing data to Activity
    public interface SetDataListener {
        void onSetTitle(String title);
    }
    
    // Declare Class variables
    private CodeLib codeLib;
    private SetDataListener setDataListener;
    private String xmlTitle;
    private ArrayList<DaBusMenuItem> mMenuArrayList;
    private ListView listView;
    private AboutAdapter aboutAdapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Implementing Interface
        try {
            // The hosting Activity must implement SetDataListener. Otherwise the cast fails, the
            // listener stays null, and the title call below throws.
            setDataListener = (SetDataListener) getActivity();
        } catch (ClassCastException e) {
            Log.e("Error Listener: ", Log.getStackTraceString(e));
        }

        // Getting Title from XML (pull down menu title)
        xmlTitle = getString(R.string.title_about);

        // Pass Title to Activity
        setDataListener.onSetTitle(xmlTitle);

        // Initialize CodeLib class
        codeLib = new CodeLib(getActivity());

        // Define view for this fragment from XML
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        
        // Load About menu list
        loadAboutArray();

        // Build the listView
        listView = view.findViewById(R.id.listInfoMenu);
        // codeLib must be created before loadAboutArray, because the version row's title calls
        // codeLib.getVersionName().
        aboutAdapter = new AboutAdapter(getActivity(), mMenuArrayList);
        listView.setAdapter(aboutAdapter);

        // Click Event for ListView Menu
        listView.setOnItemClickListener(this);

        return view;
    }

    /**
     * Load Array with Menu Values
     */
    private void loadAboutArray() {
        // Instantiate Array
        mMenuArrayList = new ArrayList<>();

        // Add Software Version Menu Item
        DaBusMenuItem menuItem1 = new DaBusMenuItem();
        menuItem1.setIcon(R.drawable.ic_icon_version);
        menuItem1.setTitle(getString(R.string.about_list_dabus_version) + " " + codeLib.getVersionName());
        // These fragment keys must match the strings compared in onItemClickTask exactly.
        menuItem1.setFragment("Version");
        // The version row opens nothing, so it shows no arrow.
        menuItem1.setShowArrow(false);
        mMenuArrayList.add(menuItem1);

        // Add Development Team Menu Item
        DaBusMenuItem menuItem2 = new DaBusMenuItem();
        menuItem2.setIcon(R.drawable.ic_icon_team);
        menuItem2.setTitle(getString(R.string.about_list_development_team));
        menuItem2.setFragment("DevelopmentTeam");
        menuItem2.setShowArrow(true);
        mMenuArrayList.add(menuItem2);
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
        String fragment = mMenuArrayList.get(position).getFragment();
        Log.d("Fragment", fragment);

        // Check what to do based on the fragment
        // Development Team Fragment
        if (fragment.equals("DevelopmentTeam")) {
            Fragment devTeamFragment = new DevelopmentTeamFragment();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container, devTeamFragment);
            // Adding to the back stack lets Back return to this list rather than leave the
            // container empty.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }
}
