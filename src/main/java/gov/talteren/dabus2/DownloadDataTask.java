/*
 * Downloads a URL's text on a background thread and hands it back on the main thread. The context
 * must implement GetDataListener and the fragment ParseDataListener. getData reports loading true
 * to both, fetches with fetchJSONFromUrl on this instance's executor, then posts back to the main
 * looper, reports loading false and passes the text to parseData.
 */
package gov.talteren.dabus2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadDataTask {
    private GetDataListener getDataListener;
    private ParseDataListener parseDataListener;

    private Fragment fragment;
    private final ExecutorService executorService;
    private final Handler mainHandler;

    public DownloadDataTask(Fragment f, Context c) {
        fragment = f;
        // Each instance creates its own single-thread executor, and callers create one instance
        // per request, so getData shuts it down once the request is handed to it.
        executorService = Executors.newSingleThreadExecutor();
        // Replies are posted here so the listener callbacks run on the main thread, where views
        // and the map may be touched.
        mainHandler = new Handler(Looper.getMainLooper());

        try {
            getDataListener = (GetDataListener) c;
            parseDataListener = (ParseDataListener) f;
        } catch (ClassCastException ex) {
            Log.e("Error Listener: ", ex.getMessage());
        }


    }

    public void getData(final String urlString) {
        parseDataListener.loadingData(true);
        getDataListener.onSearchLoad(true);

        // The fetch runs on the executor because Android refuses network I/O on the main thread.
        executorService.execute(() -> {
            // Background work here
            final String result = fetchJSONFromUrl(urlString);

            mainHandler.post(() -> {
                // UI Thread work here
                parseDataListener.loadingData(false);
                // Loading flags are cleared even when the result is dropped, so the fragment's
                // loading state does not stay set.
                getDataListener.onSearchLoad(false);

                // A fragment that is no longer visible does not receive the text.
                if (fragment.isVisible()) {
                    parseDataListener.parseData(result);
                }
            });
        });
        // shutdown lets the already submitted fetch finish; a second getData on this instance
        // would be rejected by the executor.
        executorService.shutdown();
    }

    private String fetchJSONFromUrl(String urlString) {
        HttpURLConnection conn = null;
        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();
        try {
            URL url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            conn.connect();
            InputStream in = conn.getInputStream();
            br = new BufferedReader(new InputStreamReader(in));
            String line;
            // Lines are joined with their line breaks removed.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException ex) {
            Log.e("Error: ", ex.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException ex) {
                Log.e("Error: ", ex.getMessage());
            }
        }
        // After a failure this returns whatever was read before it, possibly an empty string, and
        // parseData still receives it.
        return sb.toString();
    }

    public interface GetDataListener {
        void onSearchLoad(boolean loading);
    }

    public interface ParseDataListener {
        void parseData(String result);

        void loadingData(boolean loading);
    }


}
