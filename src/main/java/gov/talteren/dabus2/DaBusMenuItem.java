/*
 * Mutable data holder for one menu or list entry: an icon value, an arrow flag, a title and
 * subtitle, and string fields for a URL, fragment, date, route, arrival times, shape and track
 * ids. Each field has a matching getter and setter, and nothing here reads, checks or derives the
 * values.
 */
package gov.talteren.dabus2;

public class DaBusMenuItem {
    private int icon;
    private boolean showArrow;
    private String title;
    private String subtitle;
    private String url;
    private String fragment;
    private String date;
    private String routeId;
    private String arrivalTime;
    private String arrivalTimeBar;
    private String shapeId;
    private String trackId;

    /**
     * Leaves icon at 0, showArrow false and every string null until a setter is called.
     */
    public DaBusMenuItem() {

    }

    public void setIcon(int icon){
        this.icon = icon;
    }

    public int getIcon(){
        return icon;
    }

    public void setShowArrow(boolean showArrow){
        this.showArrow = showArrow;
    }

    public boolean getShowArrow(){
        return showArrow;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setFragment(String fragment) {this.fragment = fragment;}

    public String getFragment() {return fragment;}

    public void setDate(String date) { this.date = date; }

    public String getDate() { return date; }

    public void setRouteId(String routeId) { this.routeId = routeId; }

    public String getRouteId() {return this.routeId; }

    public void setArrivalTime(String arrivalTime) { this.arrivalTime = arrivalTime; }

    public String getArrivalTime() {return this.arrivalTime; }

    public void setArrivalTimeBar(String arrivalTimeBar) { this.arrivalTimeBar = arrivalTimeBar; }

    public String getArrivalTimeBar() { return this.arrivalTimeBar; }

    public void setShapeId(String shapeId) { this.shapeId = shapeId; }

    public String getShapeId() { return this.shapeId; }

    public void setTrackId(String trackId) { this.trackId = trackId; }

    public String getTrackId() { return this.trackId; }
}
