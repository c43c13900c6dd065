/*
 * Stores the favorite stops as one serialized ArrayList of Favorite in the app-private file
 * "favorites". Each public call first reads the whole list through loadFavorites. addStop then
 * appends to it and writes it back, and getIndexOfStopCode scans it. Nothing is cached between
 * calls, so the file is the only copy.
 */
package gov.talteren.dabus2;

import android.content.Context;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * Keeps the favorite stops for good, as a serialized list in the app's private files.
 */
public class FavoriteManager {
    private static final String FILE_NAME = "favorites";
    private final Context context;

    public FavoriteManager(Context context) {
        this.context = context;
    }

    /**
     * No duplicate check happens here; getIndexOfStopCode is how a caller finds an existing entry.
     */
    public void addStop(Favorite favorite) {
        ArrayList<Favorite> favorites = loadFavorites();
        favorites.add(favorite);
        // MODE_PRIVATE replaces the file, so the list written must be the full list loaded above.
        try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE))) {
            out.writeObject(favorites);
        } catch (IOException e) {
            Log.e("Error: ", e.getMessage());
        }
    }

    /**
     * Position of the stop among the saved favorites, or -1 when it is not one of them.
     */
    public int getIndexOfStopCode(String stopCode) {
        ArrayList<Favorite> favorites = loadFavorites();
        for (int i = 0; i < favorites.size(); i++) {
            // Linear scan; the first matching entry wins.
            if (favorites.get(i).stopCode.equals(stopCode)) {
                return i;
            }
        }
        return -1;
    }

    @SuppressWarnings("unchecked")
    private ArrayList<Favorite> loadFavorites() {
        try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(FILE_NAME))) {
            return (ArrayList<Favorite>) in.readObject();
        } catch (FileNotFoundException e) {
            return new ArrayList<>();
        } catch (IOException | ClassNotFoundException e) {
            // Any other read failure is logged and also treated as an empty list.
            Log.e("Error: ", e.getMessage());
            return new ArrayList<>();
        }
    }
}
