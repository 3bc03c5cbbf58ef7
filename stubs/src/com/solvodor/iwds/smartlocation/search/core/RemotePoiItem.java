/*
 * Stand-in for the watch SDK's RemotePoiItem: a point of interest as it crosses Binder.
 */
package com.solvodor.iwds.smartlocation.search.core;

import android.os.Parcel;
import android.os.Parcelable;

public class RemotePoiItem implements Parcelable {
    private String adCode;
    private String adName;
    private String cityCode;
    private String cityName;
    private String direction;
    private boolean discountInfo;
    private int distance;
    private String email;
    private RemoteLatLonPoint enter;
    private RemoteLatLonPoint exit;
    private boolean groupBuyInfo;
    private boolean indoormap;
    private String postCode;
    private String provinceCode;
    private String provinceName;
    private String tel;
    private String typeDesc;
    private String webSite;
    private String poiId;
    private String title;
    private String snippet;
    private RemoteLatLonPoint latLonPoint;

    public String getAdCode() {
        return adCode;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    public String getAdName() {
        return adName;
    }

    public void setAdName(String adName) {
        this.adName = adName;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public boolean isDiscountInfo() {
        return discountInfo;
    }

    public void setDiscountInfo(boolean discountInfo) {
        this.discountInfo = discountInfo;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public RemoteLatLonPoint getEnter() {
        return enter;
    }

    public void setEnter(RemoteLatLonPoint enter) {
        this.enter = enter;
    }

    public RemoteLatLonPoint getExit() {
        return exit;
    }

    public void setExit(RemoteLatLonPoint exit) {
        this.exit = exit;
    }

    public boolean isGroupBuyInfo() {
        return groupBuyInfo;
    }

    public void setGroupBuyInfo(boolean groupBuyInfo) {
        this.groupBuyInfo = groupBuyInfo;
    }

    public boolean isIndoormap() {
        return indoormap;
    }

    public void setIndoormap(boolean indoormap) {
        this.indoormap = indoormap;
    }

    public String getPostCode() {
        return postCode;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getTypeDesc() {
        return typeDesc;
    }

    public void setTypeDesc(String typeDesc) {
        this.typeDesc = typeDesc;
    }

    public String getWebSite() {
        return webSite;
    }

    public void setWebSite(String webSite) {
        this.webSite = webSite;
    }

    public String getPoiId() {
        return poiId;
    }

    public void setPoiId(String poiId) {
        this.poiId = poiId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public RemoteLatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public void setLatLonPoint(RemoteLatLonPoint latLonPoint) {
        this.latLonPoint = latLonPoint;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(adCode);
        dest.writeString(adName);
        dest.writeString(cityCode);
        dest.writeString(cityName);
        dest.writeString(direction);
        dest.writeByte((byte) (discountInfo ? 1 : 0));
        dest.writeInt(distance);
        dest.writeString(email);
        if (enter != null) {
            dest.writeInt(1);
            dest.writeParcelable(enter, flags);
        } else {
            dest.writeInt(0);
        }
        if (exit != null) {
            dest.writeInt(1);
            dest.writeParcelable(exit, flags);
        } else {
            dest.writeInt(0);
        }
        dest.writeByte((byte) (groupBuyInfo ? 1 : 0));
        dest.writeByte((byte) (indoormap ? 1 : 0));
        dest.writeString(postCode);
        dest.writeString(provinceCode);
        dest.writeString(provinceName);
        dest.writeString(tel);
        dest.writeString(typeDesc);
        dest.writeString(webSite);
        dest.writeString(poiId);
        dest.writeString(title);
        dest.writeString(snippet);
        if (latLonPoint != null) {
            dest.writeInt(1);
            dest.writeParcelable(latLonPoint, flags);
        } else {
            dest.writeInt(0);
        }
    }

    public static final Parcelable.Creator<RemotePoiItem> CREATOR = new Parcelable.Creator<RemotePoiItem>() {
        @Override
        public RemotePoiItem createFromParcel(Parcel source) {
            RemotePoiItem result = new RemotePoiItem();
            result.adCode = source.readString();
            result.adName = source.readString();
            result.cityCode = source.readString();
            result.cityName = source.readString();
            result.direction = source.readString();
            result.discountInfo = source.readByte() == 1;
            result.distance = source.readInt();
            result.email = source.readString();
            if (source.readInt() != 0) {
                result.enter = source.readParcelable(RemoteLatLonPoint.class.getClassLoader());
            }
            if (source.readInt() != 0) {
                result.exit = source.readParcelable(RemoteLatLonPoint.class.getClassLoader());
            }
            result.groupBuyInfo = source.readByte() == 1;
            result.indoormap = source.readByte() == 1;
            result.postCode = source.readString();
            result.provinceCode = source.readString();
            result.provinceName = source.readString();
            result.tel = source.readString();
            result.typeDesc = source.readString();
            result.webSite = source.readString();
            result.poiId = source.readString();
            result.title = source.readString();
            result.snippet = source.readString();
            if (source.readInt() != 0) {
                result.latLonPoint = source.readParcelable(RemoteLatLonPoint.class.getClassLoader());
            }
            return result;
        }

        @Override
        public RemotePoiItem[] newArray(int size) {
            return new RemotePoiItem[size];
        }
    };
}
