/*
 * Shows a static development team layout and, when its view is created, reports its title to the
 * hosting activity through SetDataListener.
 */
package gov.talteren.dabus2;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class DevelopmentTeamFragment extends Fragment {
    //Link to activity method
    public interface SetDataListener {
        void onSetTitle(String title);
    }

    private SetDataListener setDataListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_development_team, container,
                false);

        //Attach to activity
        try {
            // The activity must implement this interface; the title call below relies on it.
            setDataListener = (SetDataListener) getActivity();
        } catch (ClassCastException ex) {
            Log.e("Error Listener: ", ex.getMessage());
        }

        //Set title
        String xmlTitle = getString(R.string.title_development_team);

        setDataListener.onSetTitle(xmlTitle);

        return view;
    }
}
