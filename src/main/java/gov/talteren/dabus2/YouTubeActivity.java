/*
 * Hosts a single VideoInfoFragment that plays a YouTube video, handing it the launching intent's
 * extras and getting back its player, fullscreen state and title through the listener callbacks.
 * The fragment passes its player to setYoutube and its fullscreen changes to setFullscreen. The
 * back callback reads both, so back first leaves fullscreen and closes the activity only when not
 * fullscreen. The toolbar logo restarts MainActivity in a fresh task.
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

import com.google.android.youtube.player.YouTubePlayer;

public class YouTubeActivity extends AppCompatActivity implements VideoInfoFragment.YouTubeListener {

    private FragmentManager fragmentManager;
    private Menu optionsMenu;
    private MenuItem refreshMenuItem;
    private YouTubePlayer yPlayer;
    private boolean fullscreen;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The toolbar, logo, title and fragment container are all looked up in this layout, so it
        // must be set before any findViewById or youTubeFragment call.
        setContentView(R.layout.activity_info);

        fragmentManager = getSupportFragmentManager();

        Toolbar toolbar = findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);

        ImageView logoView = findViewById(R.id.logo_image);
        logoView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent( v.getContext(), MainActivity.class);
                // CLEAR_TASK with NEW_TASK empties the current task, so MainActivity becomes its
                // only activity and back cannot return here.
                intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
                startActivity(intent);
            }
        } );

        /* Sets the action for the "back" button. */
        OnBackPressedCallback callback = new OnBackPressedCallback( true ) {
            @Override
            public void handleOnBackPressed() {
                if ( fullscreen ) {
                    yPlayer.setFullscreen( false );
                } else {
                    finish();
                }
            }
        };
        getOnBackPressedDispatcher().addCallback( this, callback );

        // The fragment's onSetTitle callback writes to this view, so it is looked up before the
        // fragment is added below.
        titleView = findViewById( R.id.title );

        youTubeFragment(getIntent().getExtras());

    }

    private void youTubeFragment ( Bundle extras ) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        VideoInfoFragment frag = new VideoInfoFragment();
        frag.setArguments( extras );
        fragmentTransaction.add(R.id.fragment_container, frag);
        fragmentTransaction.commit();
        // Runs the add at once, so the fragment is attached before onCreate returns rather than on
        // a later pass of the main loop.
        fragmentManager.executePendingTransactions();
    }

    /**************************************
     *  Inflates the options menu and hides the refresh item.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.menu_search, menu);
        refreshMenuItem = menu.findItem(R.id.action_refresh);
        // The refresh action comes in with the shared menu but is hidden on this screen.
        refreshMenuItem.setVisible( false );
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        /* Finds the current fragment that's shown. */
        Bundle bundle = new Bundle();
        bundle.putInt("i", fragmentManager.getBackStackEntryCount());
        // getFragment resolves the fragment reference stored under key "i", which here holds the
        // back-stack entry count.
        Fragment frag = fragmentManager.getFragment(bundle, "i");
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if ( id == R.id.action_refresh ) {
            /* Updates the current screen. */
            if ( frag instanceof ArrivalRealTimeFragment ) {
                ((ArrivalRealTimeFragment) frag).refreshView();
            }
            // Returning true consumes the refresh event even when the current fragment is not an
            // ArrivalRealTimeFragment.
            return true;
        }

        return super.onOptionsItemSelected( item );
    }


    @Override
    public void setYoutube(YouTubePlayer youTubePlayer) {
        // Kept so the back callback can turn fullscreen off on this player.
        yPlayer = youTubePlayer;
    }

    @Override
    public void setFullscreen(boolean b) {
        fullscreen = b;
    }

    @Override
    public void onSetTitle(String title ) {
        titleView.setText( title );
    }

}
