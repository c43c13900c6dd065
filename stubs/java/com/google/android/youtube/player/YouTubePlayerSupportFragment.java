// Plain stand-in for the YouTube player API's YouTubePlayerSupportFragment: state as text.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/** Plays nothing: a line of text tells which video would play and a button toggles full screen. */
public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {
    private final YouTubePlayer player = new Player();
    // The player's state lives here, so it works before the view exists and survives view rebuilds.
    private String videoId;
    private boolean fullscreen;
    private YouTubePlayer.OnFullscreenListener fullscreenListener;
    private TextView stateView;
    private Button fullscreenButton;

    public static YouTubePlayerSupportFragment newInstance() {
        return new YouTubePlayerSupportFragment();
    }

    /** Initializes at once; the developer key is not checked. */
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationSuccess(this, player, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saved) {
        Context context = inflater.getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        stateView = new TextView(context);
        fullscreenButton = new Button(context);
        fullscreenButton.setOnClickListener(v -> player.setFullscreen(!fullscreen));
        layout.addView(stateView);
        layout.addView(fullscreenButton);
        refreshView();
        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stateView = null;
        fullscreenButton = null;
    }

    private void refreshView() {
        if (stateView == null) return;
        stateView.setText(videoId == null ? "No video" : "Playing " + videoId);
        fullscreenButton.setText(fullscreen ? "Exit full screen" : "Full screen");
    }

    private class Player implements YouTubePlayer {
        @Override
        public void loadVideo(String id) {
            videoId = id;
            refreshView();
        }

        @Override
        public void setFullscreen(boolean full) {
            if (full == fullscreen) return;
            fullscreen = full;
            refreshView();
            if (fullscreenListener != null) fullscreenListener.onFullscreen(full);
        }

        @Override
        public void setOnFullscreenListener(OnFullscreenListener listener) {
            fullscreenListener = listener;
        }
    }
}
