package com.solvodor.iwds.smartlocation.search.busline;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvodor.iwds.smartlocation.search.core.RemoteLatLonPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * A serializable data object represents <strong>BusLineItem</strong> for bus line search result.
 * Like {@link com.amap.api.services.busline.BusLineItem}, this class also exposes following
 * methods to fetch basic bus line information.
 * <ol>
 *     <li>Fetch distance of current travel by asking {@link #getDistance()}.</li>
 *     <li>Obtain name of bus line by {@link #getBusLineName()}</li>
 *     <li>Fetch bus line type by {@link #getBusLineType()}</li>
 *     <li>Fetch bounding points of bus line by {@link #getBounds()}</li>
 *     <li>Obtain bus line id by {@link #getBusLineId()}</li>
 *     <li>Fetch overall bus line on road coordinate points by
 *     {@link #getDirectionsCoordinates()}</li>
 *     <li>Fetch origin bus station name of bus line by {@link #getOriginatingStation()}</li>
 *     <li>Fetch termination bus station name of bus line by {@link #getTerminalStation()}</li>
 *     <li>Fetch operating company name of bus line by {@link #getBusCompany()}</li>
 *     <li>Fetch basic price of bus line by {@link #getBasicPrice()}</li>
 *     <li>Fetch whole prices of whole distance from
 *     {@link #getOriginatingStation()} to {@link #getTerminalStation()} by
 *     {@link #getTotalPrice()}</li>
 *     <li>Fetch stations owned by this bus line by {@link #getBusStations()}</li>
 *     <li>Fetch city code by {@link #getCityCode()}</li>
 * </ol>
 */
public class RemoteBusLineItem implements Parcelable {
    /**
     * The lists start out empty and not null. They can still become null through a setter or the
     * copy constructor, which is why writeToParcel checks them.
     */
    private List<RemoteLatLonPoint> bounds = new ArrayList<RemoteLatLonPoint>();
    private float basicPrice;
    private String busCompany;
    private String busLineId;
    private String busLineName;
    private String busLineType;
    private List<RemoteBusStationItem> busStations = new ArrayList<RemoteBusStationItem>();
    private String cityCode;
    private float distance;
    private String originatingStation;
    private String terminalStation;
    private float totalPrice;
    private List<RemoteLatLonPoint> directionsCoordinates = new ArrayList<RemoteLatLonPoint>();

    public static final Parcelable.Creator<RemoteBusLineItem> CREATOR =
            new Creator<RemoteBusLineItem>() {
        @Override
        public RemoteBusLineItem createFromParcel(Parcel source) {
            // Fields must be read in exactly the order writeToParcel writes them: basic price,
            // total price, five strings, distance, two station names, then three flag-prefixed
            // lists. Any change to one side must be mirrored on the other.
            RemoteBusLineItem result = new RemoteBusLineItem();

            result.setBasicPrice(source.readFloat());
            result.setTotalPrice(source.readFloat());
            result.setBusCompany(source.readString());
            result.setBusLineId(source.readString());
            result.setBusLineName(source.readString());
            result.setBusLineType(source.readString());
            result.setCityCode(source.readString());
            result.setDistance(source.readFloat());
            result.setOriginatingStation(source.readString());
            result.setTerminalStation(source.readString());

            // A 0 flag means the sender's list was null. The field then keeps its empty default,
            // so a null list arrives as an empty one.
            if (0 != source.readInt()) {
                // readArrayList returns an untyped list. The class loader lets the stored
                // Parcelable elements be rebuilt.
                result.setBounds(source.readArrayList(
                        RemoteLatLonPoint.class.getClassLoader()));
            }

            if (0 != source.readInt()) {
                result.setBusStations(source.readArrayList(
                        RemoteBusStationItem.class.getClassLoader()));
            }

            if (0 != source.readInt()) {
                result.setDirectionsCoordinates(source.readArrayList(
                        RemoteLatLonPoint.class.getClassLoader()));
            }

            return result;
        }

        @Override
        public RemoteBusLineItem[] newArray(int size) {
            return new RemoteBusLineItem[size];
        }
    };

    /**
     * Creates an empty bus line item.
     */
    public RemoteBusLineItem() {
    }

    /**
     * Creates a new object from given one.
     * @param item source object to be copied from.
     */
    public RemoteBusLineItem(RemoteBusLineItem item) {
        // This is a shallow copy: the three lists are shared with the source item, so adding to
        // one item's list changes the other's.
        this.basicPrice = item.basicPrice;
        this.bounds = item.bounds;
        this.busCompany = item.busCompany;
        this.busLineId = item.busLineId;
        this.busLineName = item.busLineName;
        this.busLineType = item.busLineType;
        this.busStations = item.busStations;
        this.cityCode = item.cityCode;
        this.directionsCoordinates = item.directionsCoordinates;
        this.distance = item.distance;
        this.originatingStation = item.originatingStation;
        this.terminalStation = item.terminalStation;
        this.totalPrice = item.totalPrice;
    }

    /**
     * Returns how long the start name point from the end name point
     * @return distance of travel
     * @see RemoteBusLineItem#setDistance(float)
     */
    public float getDistance() {
        return distance;
    }

    /**
     * Sets distance of travel.<strong>Note:</strong> This method is only used by program internal.
     * @param distance distance of travel
     * @see RemoteBusLineItem#getDistance()
     */
    public void setDistance(float distance) {
        this.distance = distance;
    }

    /**
     * Returns bus line name
     * @return bus line name
     * @see RemoteBusLineItem#setBusLineName(String)
     */
    public String getBusLineName() {
        return busLineName;
    }

    /**
     * Sets name of bus line.<strong>Note:</strong> This method is only used by program internal.
     * @param busLineName bus line name
     * @see RemoteBusLineItem#getBusLineName()
     */
    public void setBusLineName(String busLineName) {
        this.busLineName = busLineName;
    }

    /**
     * Returns bus line type
     * @return bus line type
     * @see RemoteBusLineItem#setBusLineType(String)
     */
    public String getBusLineType() {
        return busLineType;
    }

    /**
     * Sets name of bus line type.<strong>Note:</strong> This method is only used by program
     * internal.
     * @param busLineType bus line type
     * @see RemoteBusLineItem#getBusLineType()
     */
    public void setBusLineType(String busLineType) {
        this.busLineType = busLineType;
    }

    /**
     * Returns the area code name
     * @return the area code name
     * @see RemoteBusLineItem#setCityCode(String)
     */
    public String getCityCode() {
        return cityCode;
    }

    /**
     * Sets name of area code name.<strong>Note:</strong> This method is only used by program
     * internal.
     * @param cityCode the area code name
     * @see RemoteBusLineItem#getCityCode()
     */
    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    /**
     * Returns bus line bounding point list
     * @return bus line bounding point list
     * @see RemoteBusLineItem#setBounds(List)
     */
    public List<RemoteLatLonPoint> getBounds() {
        return bounds;
    }

    /**
     * Sets bus line bounding point.<strong>Note:</strong> This method is only used by program
     * internal.
     * @param bounds list of bounding points
     * @see RemoteBusLineItem#getBounds()
     */
    public void setBounds(List<RemoteLatLonPoint> bounds) {
        this.bounds = bounds;
    }

    /**
     * Sets bus line coordinate point list.<strong>Note:</strong> This method is only used by
     * program internal.
     * @param directionCoordinate Coordinate point list
     * @see RemoteBusLineItem#getDirectionsCoordinates()
     */
    public void setDirectionsCoordinates(List<RemoteLatLonPoint> directionCoordinate) {
        this.directionsCoordinates = directionCoordinate;
    }

    /**
     * Returns bus line coordinate point list
     * @return bus line coordinate point list
     * @see RemoteBusLineItem#setDirectionsCoordinates(List)
     */
    public List<RemoteLatLonPoint> getDirectionsCoordinates() {
        return directionsCoordinates;
    }

    /**
     * Returns bus line id
     * @return bus line id
     * @see RemoteBusLineItem#setBusLineId(String)
     */
    public String getBusLineId() {
        return busLineId;
    }

    /**
     * Sets bus id.<strong>Note:</strong> This method is only used by program internal.
     * @param busLineId bus line id
     * @see RemoteBusLineItem#getBusLineId()
     */
    public void setBusLineId(String busLineId) {
        this.busLineId = busLineId;
    }

    /**
     * Returns name of starting station
     * @return name of starting station
     * @see RemoteBusLineItem#setOriginatingStation(String)
     */
    public String getOriginatingStation() {
        return originatingStation;
    }

    /**
     * Sets name of starting station.<strong>Note:</strong> This method is only used by program
     * internal.
     * @param originatingStation name of starting station
     * @see RemoteBusLineItem#getOriginatingStation()
     */
    public void setOriginatingStation(String originatingStation) {
        this.originatingStation = originatingStation;
    }

    /**
     * Returns name of terminate station
     * @return name of terminate station
     * @see RemoteBusLineItem#setTerminalStation(String)
     */
    public String getTerminalStation() {
        return terminalStation;
    }

    /**
     * Sets name of terminate station.<strong>Note:</strong> This method is only used by program
     * internal.
     * @param terminalStation name of terminate station
     * @see RemoteBusLineItem#getTerminalStation()
     */
    public void setTerminalStation(String terminalStation) {
        this.terminalStation = terminalStation;
    }

    /**
     * Returns name of bus operating company
     * @return name of bus operating company
     * @see RemoteBusLineItem#setBusCompany(String)
     */
    public String getBusCompany() {
        return busCompany;
    }

    /**
     * Sets bus operating company name.<strong>Note:</strong> This method is only used by program
     * internal.
     * @param busCompany company name
     * @see RemoteBusLineItem#getBusCompany()
     */
    public void setBusCompany(String busCompany) {
        this.busCompany = busCompany;
    }

    /**
     * Returns the basic price of this bus line
     * @return price of this bus line
     * @see RemoteBusLineItem#setBasicPrice(float)
     */
    public float getBasicPrice() {
        return basicPrice;
    }

    /**
     * Sets basic price of this bus line.<strong>Note:</strong> This method is only used by program
     * internal.
     * @param basicPrice basic price
     * @see RemoteBusLineItem#getBasicPrice()
     */
    public void setBasicPrice(float basicPrice) {
        this.basicPrice = basicPrice;
    }

    /**
     * Returns total price of this bus line
     * @return total price of this bus line
     * @see RemoteBusLineItem#setTotalPrice(float)
     */
    public float getTotalPrice() {
        return totalPrice;
    }

    /**
     * Sets total price of this bus line.<strong>Note:</strong> This method is only used by program
     * internal.
     * @param totalPrice total price
     * @see RemoteBusLineItem#getTotalPrice()
     */
    public void setTotalPrice(float totalPrice) {
        this.totalPrice = totalPrice;
    }

    /**
     * Return bus stop list of this bus line
     * @return bus stop list of this bus line
     * @see RemoteBusLineItem#setBusStations(List)
     */
    public List<RemoteBusStationItem> getBusStations() {
        return busStations;
    }

    /**
     * Sets bus stop list of this bus line.<strong>Note:</strong> This method is only used by program
     * internal.
     * @param busStations bus stop list
     * @see RemoteBusLineItem#getBusStations()
     */
    public void setBusStations(List<RemoteBusStationItem> busStations) {
        this.busStations = busStations;
    }

    /**
     * Two items are equal only by bus line id; all other fields are ignored. Two items whose ids
     * are both null count as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (null == obj) {
            return false;
        }

        if (!(obj instanceof RemoteBusLineItem)) {
            return false;
        }

        RemoteBusLineItem other = (RemoteBusLineItem) obj;

        if (busLineId == null) {
            if (other.busLineId != null) {
                return false;
            }
        } else if (!busLineId.equals(other.busLineId)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // This must agree with equals, so it hashes only the bus line id. A null id gives 31 + 0 =
        // 31.
        final int primeFactor = 31;
        int result = primeFactor + ((null == busLineId) ? 0 : busLineId.hashCode());
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of writes here is the wire format that createFromParcel reads back; keep the
        // two in step.
        dest.writeFloat(basicPrice);
        dest.writeFloat(totalPrice);
        dest.writeString(busCompany);
        dest.writeString(busLineId);
        dest.writeString(busLineName);
        dest.writeString(busLineType);
        dest.writeString(cityCode);
        dest.writeFloat(distance);
        dest.writeString(originatingStation);
        dest.writeString(terminalStation);

        // Each list is written after a 1/0 presence flag, so a null list survives transfer as the
        // flag 0 rather than being written with writeList.
        if (null != bounds) {
            dest.writeInt(1);
            dest.writeList(bounds);
        } else {
            dest.writeInt(0);
        }

        if (null != busStations) {
            dest.writeInt(1);
            // The bus stations are written as Parcelables, so each station's own writeToParcel
            // runs here; a station that lists this line back would recurse.
            dest.writeList(busStations);
        } else {
            dest.writeInt(0);
        }

        if (null != directionsCoordinates) {
            dest.writeInt(1);
            dest.writeList(directionsCoordinates);
        } else {
            dest.writeInt(0);
        }
    }
}
