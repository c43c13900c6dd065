/*
 * Shows one video. onCreateView reads the title, the description and the video id from the
 * arguments, sends the title to the host and adds a YouTube player fragment as a child. Player
 * setup finishes later in onInitializationSuccess. That method keeps the player for the play
 * button and hands the player and its full screen changes to the host through YouTubeListener.
 */
package gov.talteren.dabus2;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

/**
 * Shows one video: its title, its description and the player, whose play button plays it. The
 * arguments carry the video's "title", its description as "subtitle" and its id as "url", as in
 * the video's DaBusMenuItem.
 */
public class VideoInfoFragment extends Fragment implements YouTubePlayer.OnInitializedListener {

    private static final String DEVELOPER_KEY = "YOUR_API_KEY";
    private YouTubeListener listener;
    private YouTubePlayer player;
    private String videoId;

    /**
     * Implemented by the host activity, which onCreateView casts from getActivity().
     */
    public interface YouTubeListener {
        void setYoutube(YouTubePlayer youTubePlayer);
        void setFullscreen(boolean b);
        void onSetTitle(String title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_info, container, false);
        try {
            listener = (YouTubeListener) getActivity();
        } catch (ClassCastException e) {
            Log.e("Error Listener: ", e.getMessage());
        }

        // Expects arguments set by the caller; "url" holds the id that the play button passes to
        // loadVideo.
        Bundle args = getArguments();
        videoId = args.getString("url");
        listener.onSetTitle(args.getString("title"));
        TextView description = view.findViewById(R.id.txt_videoDescr);
        description.setText(args.getString("subtitle"));

        YouTubePlayerSupportFragment playerFragment = YouTubePlayerSupportFragment.newInstance();
        // The child fragment manager places the player inside this fragment's layout at
        // youtube_fragment, and initialize answers later through this listener.
        getChildFragmentManager().beginTransaction().add(R.id.youtube_fragment, playerFragment).commit();
        playerFragment.initialize(DEVELOPER_KEY, this);

        view.findViewById(R.id.btn_playVideo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the player stored in onInitializationSuccess.
                player.loadVideo(videoId);
            }
        });
        return view;
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
        player = youTubePlayer;
        // The activity needs the player and its full screen state to handle back.
        listener.setYoutube(player);
        // Each switch into or out of full screen is forwarded to the host.
        player.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
            @Override
            public void onFullscreen(boolean fullscreen) {
                listener.setFullscreen(fullscreen);
            }
        });
    }
}
