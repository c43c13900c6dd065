/*
 * Hosts one full-screen map feature, chosen by the "fragment" extra of the starting intent, inside
 * a toolbar and navigation-drawer shell. onCreate wires the toolbar, the drawer toggle, back
 * handling and a header image that restarts MainActivity in a fresh task. It then adds one
 * fragment to fragment_container, unless the activity is being recreated. The hosted fragments
 * call back through the implemented listener interfaces to set the toolbar title and the refresh
 * spinner. The options menu shows a refresh action only in the route and tracking modes and
 * forwards it to the fragment tagged busTrack.
 */
package gov.talteren.dabus2;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;

public class MapActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        DownloadDataTask.GetDataListener, NearByStopsFragment.NearByStopsListener,
        SearchByTappingMapFragment.SearchByTappingListener, ArrivalScheduledTrackFragment.SetDataListener,
        BusRouteFragment.SetDataListener, BusTrackFragment.SetDataListener {
    /**
     * Intent extras, read once in onCreate; passed on as arguments to the route, tracking and
     * arrival fragments.
     */
    private Bundle bundle;
    private FragmentManager fragmentManager;
    /**
     * Null until onCreateOptionsMenu runs, so setRefreshActionButtonState ignores any call made
     * before the menu exists.
     */
    private Menu optionsMenu;
    /**
     * Also read by onCreateOptionsMenu, so the menu relies on onCreate having set it from the
     * intent first.
     */
    private String fragName; //fragment Name
    private TextView titleView;
    private MenuItem refreshMenuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        fragmentManager = getSupportFragmentManager();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        View headerView = navigationView.inflateHeaderView(R.layout.nav_header_map);
        ImageView imageView = headerView.findViewById(R.id.imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), MainActivity.class);
                // NEW_TASK together with CLEAR_TASK drops every activity in the current task, so
                // MainActivity becomes the only screen and back cannot return here.
                int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
                intent.setFlags(flags);
                MapActivity.this.startActivity(intent);
            }
        });

        // Handle when user presses native back button
        OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() { // Handle the back button event
                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                if(drawer.isDrawerOpen(GravityCompat.START)) { // Check if nav drawer is open
                    drawer.closeDrawer(GravityCompat.START); // Close the nav drawer
                } else {
                    finish(); // Close activity
                }
            }
        };
        // Registered with this activity as lifecycle owner, so the callback is active only while
        // the activity is started and is removed when it is destroyed.
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        titleView = toolbar.findViewById(R.id.title);
        bundle = getIntent().getExtras();
        fragName = bundle.getString("fragment");
        // After a configuration change the fragment manager brings back the fragment shown before.
        if (savedInstanceState != null) {
            return;
        }

        // Any value other than the four names listed falls to the nearby-stops default, e.g.
        // "arrivalOption" opens the nearby-stops map.
        switch (fragName) {
            case "busroute":
                Log.d("MapActivity", "Route Show Bus Stop Fragment Started");
                busRouteFragment(bundle);
                break;
            case "bustrack":
                Log.d("MapActivity", "Bus Tracking Fragment Started");
                busTrackFragment(bundle);
                break;
            case "searchByTapping":
                Log.d("MapActivity", "Search by Tapping Fragment Started");
                searchByTappingMapFragment();
                break;
            case "arrivalScheduledTrack":
                Log.d("MapActivity", "Arrival Scheduled Track Fragment Started");
                arrivalScheduledTrackFragment();
                break;
            default:
                //Default nearby stop fragment
                nearByStopsFragment();
        }
    }

    /**
     * Called by the hosted fragments through their listener interfaces; NearByStopsFragment passes
     * its title when its view is created.
     */
    @Override
    public void onSetTitle(String title) {
        Log.d("Title", title);
        titleView.setText(title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.map, menu);

        refreshMenuItem= menu.findItem(R.id.action_refresh); //find refresh item from menu.xml
        // Only the route and tracking modes show the refresh action; in every other mode it stays
        // hidden.
        switch (fragName) {
            case "busroute":
            case "bustrack":
                refreshMenuItem.setVisible(true);
                break;
            default:
                refreshMenuItem.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The tracking screen is found by the tag it was added with.
        Fragment fragment = this.getSupportFragmentManager().findFragmentByTag("busTrack");

        // Only a fragment added under the busTrack tag is refreshed; the press is consumed by
        // returning true either way, so it never reaches the superclass.
        if (item.getItemId() == R.id.action_refresh) {
            if (fragment instanceof BusTrackFragment) {
                ((BusTrackFragment) fragment).refreshView();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.nav_camara:
                break;
            case R.id.nav_gallery:
                break;
            case R.id.nav_slideshow:
                break;
            case R.id.nav_manage:
                break;
            case R.id.nav_share:
                break;
            case R.id.nav_send:
        }
        // Whichever item was chosen, the drawer is closed, and returning true marks the item as
        // selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Forwards a fragment's loading state to the toolbar refresh spinner.
     */
    @Override
    public void onSearchLoad(boolean loading) {
        setRefreshActionButtonState(loading);
    }

    @Override
    public void showRefreshButton(boolean loading) {

    }

    /**
     * While refreshing is true, the refresh item's icon is replaced by an indeterminate progress
     * view; passing null restores the plain icon. A call made before the menu is created, or with
     * no refresh item in the menu, changes nothing.
     */
    public void setRefreshActionButtonState(final boolean refreshing) {

        if (optionsMenu != null) {
            final MenuItem refreshItem = optionsMenu.findItem(R.id.action_refresh);
            if (refreshItem != null) {
                if (refreshing) {
                    refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
                } else {
                    refreshItem.setActionView(null);
                }
            }
        }

    }

    /*
    This Section of the code handles the switching in and out of Fragments for different functions.
     */
    private void nearByStopsFragment() {
        // Each helper below adds its fragment to fragment_container under a fixed tag, commits,
        // then runs executePendingTransactions so the fragment is attached before onCreate
        // returns. Because the fragment is added rather than replaced, onCreate skips this step
        // after recreation, when the restored fragment is already present.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        NearByStopsFragment fragment = new NearByStopsFragment();
        transaction.add(R.id.fragment_container, fragment, "nearByStops");
        transaction.commit();
        fragmentManager.executePendingTransactions();
    }

    private void busTrackFragment(Bundle bundle) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        BusTrackFragment fragment = new BusTrackFragment();
        // The full intent extras, including the "fragment" entry itself, become this fragment's
        // arguments.
        fragment.setArguments(bundle);
        // onOptionsItemSelected looks up this tag to reach refreshView.
        transaction.add(R.id.fragment_container, fragment, "busTrack");
        transaction.commit();
        fragmentManager.executePendingTransactions();
    }

    private void busRouteFragment(Bundle bundle) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        BusRouteFragment fragment = new BusRouteFragment();
        fragment.setArguments(bundle);
        transaction.add(R.id.fragment_container, fragment, "busRoute");
        transaction.commit();
        fragmentManager.executePendingTransactions();
    }

    private void searchByTappingMapFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Starts with no arguments, unlike the route, tracking and arrival fragments.
        SearchByTappingMapFragment fragment = new SearchByTappingMapFragment();
        transaction.add(R.id.fragment_container, fragment, "searchByTappingMap");
        transaction.commit();
        fragmentManager.executePendingTransactions();
    }

    private void arrivalScheduledTrackFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        ArrivalScheduledTrackFragment fragment = new ArrivalScheduledTrackFragment();
        // Uses the bundle field set in onCreate rather than a parameter, so it must run after that
        // field is assigned.
        fragment.setArguments(bundle);
        transaction.add(R.id.fragment_container, fragment, "arrivalScheduledTrack");
        transaction.commit();
        fragmentManager.executePendingTransactions();
    }


}
