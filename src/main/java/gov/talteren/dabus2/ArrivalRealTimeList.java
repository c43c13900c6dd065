/*
 * Holds one row of the live arrivals screen: either the route summary row, which sets only
 * routeTitle, or one arrival whose fields are kept as text from the feed. getSubtitle turns the
 * date and stop time into a countdown or status note. The two image methods choose icons by
 * whether vehicle is "???", which the code treats as a bus with no GPS signal.
 */
package gov.talteren.dabus2;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ArrivalRealTimeList {

    private String id;
    private String routeTitle;
    private String route;
    private String headsign;
    private String vehicle;
    private String direction;
    private String stopTime;
    private String date;
    private String shape;
    /**
     * "1" marks a canceled trip; getSubtitle calls equals on this field, so it must be set before
     * that call.
     */
    private String canceled;

    //--------------------------------------------------
    // Get/Set Methods
    //--------------------------------------------------
    public void setId(String id) {
        this.id = id;
    }
    public String getId() {
        return id;
    }

    public void setRouteTitle(String routeTitle) {
        this.routeTitle = routeTitle;
    }
    public String getRouteTitle() {
        return routeTitle;
    }

    public void setRoute(String route) {
        this.route = route;
    }
    public String getRoute() {
        return route;
    }
    public void setHeadsign(String headsign) {
        this.headsign = headsign;
    }
    public String getHeadsign() {
        return headsign;
    }

    public void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }
    public String getVehicle() {
        return vehicle;
    }
    public void setDirection(String direction) {
        this.direction = direction;
    }
    public String getDirection() {
        return direction;
    }
    public void setStopTime(String stopTime) {
        this.stopTime = stopTime;
    }
    public String getStopTime() {
        return stopTime;
    }
    public void setDate(String date) {
        this.date = date;
    }
    public String getDate() {
        return date;
    }
    public void setShape(String shape) {
        this.shape = shape;
    }
    public String getShape() {
        return shape;
    }
    public void setCanceled(String canceled) {
        this.canceled = canceled;
    }

    /**
     * Route and headsign joined by one space, for example "13 " followed by the headsign.
     */
    public String getTitle() {
        return route + " " + headsign;
    }

    public String getSubtitle(Context context) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("M/d/yyyy hh:mm aa",
                Locale.US);
        // Joined to fit the "M/d/yyyy hh:mm aa" pattern, so stopTime must look like "01:15 PM".
        String dateStr              = String.format("%s %s", date, stopTime);
        Date showTime               = null;
        try {
            showTime = dateFormat.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A date or time that cannot be read leaves the minutes and the status out.
        String strFoot = "";
        if (showTime != null) {
            Date currTime   = new Date();

            // difference in mins
            long difference = ( showTime.getTime() - currTime.getTime());
            // Whole minutes until the stop time, truncated toward zero and negative once it has
            // passed.
            long minutes =    TimeUnit.MILLISECONDS.toMinutes(difference);
            long hours   =    minutes / 60;
            // Whole hours left, taken modulo 24; the notes below are written only when this is 0.
            hours = hours % 24;

            // calculate number of minutes
            if( (hours % 24) == 0) {
                if( (minutes % 60) <= 60 ) {
                    strFoot += " - in " + (minutes % 60) + " mins";
                }
            }

            // special case when the real bus is approaching
            if( ( (hours % 24) == 0) && ( (minutes % 60) <= 2 ) ) {
                strFoot = " - Arriving";
            }

            // special case when the real bus has arrived
            if( ( (hours % 24) == 0) && ( (minutes % 60) <= 0 ) ){
                strFoot = " - Arrived";
            }

            // special case when the real bus has left
            if( ( (hours % 24) == 0) && ( (minutes % 60) <= -2 ) ) {
                strFoot = " - Departed";
            }
        }

        // special case when the bus has been canceled
        String strCanceld = "";
        if (canceled.equals("1")) {
            strCanceld =  context.getString(R.string.service_canceled);
            strCanceld = " - " + strCanceld;
        }

        // Special case when we do not have a Real Bus GPS signal
        if (vehicle.equalsIgnoreCase("???")) {
            dateStr = "NO GPS - " + stopTime + strFoot + strCanceld;
        }
        else {
            String strArg = context.getString(R.string.bus);
            // For vehicle 123 this gives the bus label, then " 123 - 01:15 PM - in 5 mins", plus
            // any canceled note.
            dateStr  = strArg + " " + vehicle + " - " + stopTime + strFoot + strCanceld;
        }
        return dateStr;
    }

    public int getBGImageId() {
        // Base icon: the no-GPS icon for "???", otherwise the plain bus icon.
        if (vehicle.equalsIgnoreCase("???")) {
            return R.drawable.ic_icon_nogps;
        }
        else {
            return R.drawable.ic_icon_bus;
        }
    }
    // when Arriving, Arrived, Departed fire off our custom bus icon
    public int getFGImageId(String status) {
        // Status is matched without regard to case; a status other than Arriving, Arrived,
        // Departed or Normal leaves the result at 0.
        int busIcon = 0;
        if (vehicle.equalsIgnoreCase("???")) {
            // NO GPS signal from TheBus
            if (status.equalsIgnoreCase("Arriving")) {
                busIcon = R.drawable.ic_icon_nogps_arriving;
            }
            if (status.equalsIgnoreCase("Arrived")) {
                busIcon = R.drawable.ic_icon_nogps_arrived;
            }
            if (status.equalsIgnoreCase("Departed")) {
                busIcon = R.drawable.ic_icon_nogps_left;
            }
            if (status.equalsIgnoreCase("Normal")) {
                busIcon = R.drawable.ic_icon_nogps;
            }
        }
        else {
            if (status.equalsIgnoreCase("Arriving")) {
                busIcon = R.drawable.ic_icon_bus_arriving;
            }
            if (status.equalsIgnoreCase("Arrived")) {
                busIcon = R.drawable.ic_icon_bus_arrived;
            }
            if (status.equalsIgnoreCase("Departed")) {
                busIcon = R.drawable.ic_icon_bus_left;
            }
            if (status.equalsIgnoreCase("normal")) {
                busIcon = R.drawable.ic_icon_bus;
            }
        }
        return busIcon;
    }
}
