/*
 * Stand-in for the watch SDK's RemotePhoto: a titled picture of a POI.
 */
package com.solvodor.iwds.smartlocation.search.poisearch;

import android.os.Parcel;
import android.os.Parcelable;

public class RemotePhoto implements Parcelable {
    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(url);
    }

    public static final Parcelable.Creator<RemotePhoto> CREATOR = new Parcelable.Creator<RemotePhoto>() {
        @Override
        public RemotePhoto createFromParcel(Parcel source) {
            RemotePhoto result = new RemotePhoto();
            result.title = source.readString();
            result.url = source.readString();
            return result;
        }

        @Override
        public RemotePhoto[] newArray(int size) {
            return new RemotePhoto[size];
        }
    };
}
