/*
 * Hosts the search and arrival screens as fragments in one container and implements the callback
 * interfaces of the fragments it shows. onCreate chooses the first fragment from the "fragment"
 * extra. Fragments then set the toolbar title through onSetTitle and control the refresh item
 * through showRefreshButton and onSearchLoad. Back presses pop the fragment back stack until it is
 * empty and then close the activity. The toolbar logo jumps straight to MainActivity.
 */
package gov.talteren.dabus2;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class SearchActivity extends AppCompatActivity implements SearchByStreetNameFragment.SearchByStreetNameListener
		, DownloadDataTask.GetDataListener
		, SearchMenuFragment.SetDataListener
		, SearchByStopIdFragment.SearchByStopIdListener
		, SearchByRouteFragment.SearchByRouteNumberListener
		, ArrivalOptionFragment.ArrivalOptionListener
		, ArrivalRealTimeFragment.ArrivalRealTimeListener
		, ArrivalScheduledDateFragment.SetDataListener
		, ArrivalScheduledRouteFragment.SetDataListener
		, ArrivalScheduledTimeFragment.SetDataListener
{

	private TextView titleView;
	private MenuItem refreshMenuItem;
	private Menu optionsMenu;
	private FragmentManager fragmentManager;
	private String fragName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		fragmentManager = getSupportFragmentManager();

		Toolbar myToolbar = findViewById(R.id.toolbar);
		setSupportActionBar(myToolbar);

		// set home logo click action
		ImageView homeImageView = findViewById(R.id.logo_image);
		// Clears the current task before starting MainActivity, so this activity and its fragments
		// are dropped and back cannot return to them.
		homeImageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent theIntent = new Intent(v.getContext(), MainActivity.class);
				theIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(theIntent) ;
			}
		});

		// Handle the back button
		OnBackPressedCallback callback = new OnBackPressedCallback(true)
		{
			@Override
			public void handleOnBackPressed()
			{
				// The first fragment is added without a back-stack entry, so once the entries
				// pushed by later fragment replacements are popped, the next back press finishes
				// the activity.
				if (fragmentManager.getBackStackEntryCount() != 0)
				{
					fragmentManager.popBackStack();
				}
				else
				{
					finish();
				}
			}
		};

		getOnBackPressedDispatcher().addCallback(this, callback);

		titleView = findViewById(R.id.title);
		Bundle bundle = getIntent().getExtras();

		// "arrivalOption" forwards the whole extras bundle as that fragment's arguments; any other
		// value opens the search menu.
		fragName = bundle.getString("fragment");
		switch (fragName)
		{
			case "arrivalOption":
				arrivalOptionFragment(bundle);
				break;
			default:
				searchMenuFragment();
				break;
		}
	}

	/*
	Arrival/Scheduled Arrival Search Menu
	 */
	private void searchMenuFragment() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		SearchMenuFragment newFragment = new SearchMenuFragment();
		// Added under a tag and without a back-stack entry; executePendingTransactions runs the
		// add at once instead of waiting for the next pass of the main thread.
		ft.add(R.id.fragment_container, newFragment, "searchMenu");
		ft.commit();
		fm.executePendingTransactions();
	}

	private void arrivalOptionFragment(Bundle bundle) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ArrivalOptionFragment newFragment = new ArrivalOptionFragment();
		// The arguments are the activity's own extras, so they also carry the "fragment" key
		// alongside the caller's other values.
		newFragment.setArguments(bundle);
		ft.add(R.id.fragment_container, newFragment, "arrivalOption");
		ft.commit();
		fm.executePendingTransactions();
	}

	@Override
	public void onSetTitle(String xmlTitle) {
		titleView.setText(xmlTitle);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Kept for setRefreshActionButtonState, which looks the refresh item up again on each
		// call.
		optionsMenu = menu;
		getMenuInflater().inflate(R.menu.menu_search, menu);
		refreshMenuItem = menu.findItem(R.id.action_refresh);
		// Hidden until a fragment asks for it through showRefreshButton.
		refreshMenuItem.setVisible(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Found by tag, so refresh only reaches a real-time fragment added under
		// "arrivalRealTime"; with none present the click is still consumed.
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("arrivalRealTime");

		// Handle item selection
		int id = item.getItemId();

		if (id == R.id.action_refresh)
		{
			if (fragment instanceof ArrivalRealTimeFragment)
			{
				((ArrivalRealTimeFragment) fragment).refreshView();
			}
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onSearchLoad(boolean loading) {
		setRefreshActionButtonState(loading);
	}

	@Override
	public void showRefreshButton(boolean show) {
		// This can be called before the menu exists, since the route and stop fragments call it
		// from onCreateView; a null item means the request is ignored.
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setVisible(show);
		}
	}

	/**
	 * While loading, the refresh item's action view becomes an indeterminate progress layout;
	 * passing false removes the action view so the normal item shows again. Nothing happens before
	 * the menu is created.
	 */
	public void setRefreshActionButtonState(final boolean refreshing) {
		if (optionsMenu != null) {
			final MenuItem refreshItem = optionsMenu
					.findItem(R.id.action_refresh);
			if (refreshItem != null) {
				if (refreshing) {
					refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
				} else {
					refreshItem.setActionView(null);
				}
			}
		}
	}
}
