package gov.talteren.dabus2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Helpers shared by the screens: the server address, the network check, the standard alerts,
 * the app version and the parsing of the XML feeds.
 */
public class CodeLib {
    private final Activity activity;

    public CodeLib(Activity activity) {
        this.activity = activity;
    }

    /**
     * Host of the query server, a setting in the string resources.
     */
    public String getIp() {
        return activity.getString(R.string.dabus_ip);
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public void noNetworkConnection(String title) {
        showAlert(title, activity.getString(R.string.network_is_not_online));
    }

    public void dataNotAvailable(String title) {
        showAlert(title, activity.getString(R.string.data_not_available));
    }

    public void favoriteBeenAdded() {
        showAlert(activity.getString(R.string.favorites), activity.getString(R.string.favorites_txt_been_added));
    }

    private void showAlert(String title, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .create()
                .show();
    }

    public String getVersionName() {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Error: ", e.getMessage());
            return "";
        }
    }

    /**
     * Parses an XML feed, or gives null when the text is not XML (an empty answer, for example).
     */
    public Document getDomElement(String xml) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            Log.e("Error: ", String.valueOf(e.getMessage()));
            return null;
        }
    }

    /**
     * Text of the first element named tag inside item, or "" when there is none.
     */
    public String getXmlParseValue(Element item, String tag) {
        NodeList nodes = item.getElementsByTagName(tag);
        if (nodes.getLength() == 0) {
            return "";
        }
        return nodes.item(0).getTextContent();
    }
}
