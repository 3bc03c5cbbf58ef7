/*
 * Stand-in for the watch SDK's RemoteSuggestionCity: a city the search suggests, with its hit count.
 */
package com.solvodor.iwds.smartlocation.search.core;

import android.os.Parcel;
import android.os.Parcelable;

public class RemoteSuggestionCity implements Parcelable {
    private String cityName;
    private String cityCode;
    private String adCode;
    private int suggestionNum;

    public RemoteSuggestionCity(String cityName, String cityCode, String adCode, int suggestionNum) {
        this.cityName = cityName;
        this.cityCode = cityCode;
        this.adCode = adCode;
        this.suggestionNum = suggestionNum;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getAdCode() {
        return adCode;
    }

    public int getSuggestionNum() {
        return suggestionNum;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cityName);
        dest.writeString(cityCode);
        dest.writeString(adCode);
        dest.writeInt(suggestionNum);
    }

    public static final Parcelable.Creator<RemoteSuggestionCity> CREATOR = new Parcelable.Creator<RemoteSuggestionCity>() {
        @Override
        public RemoteSuggestionCity createFromParcel(Parcel source) {
            return new RemoteSuggestionCity(source.readString(), source.readString(),
                    source.readString(), source.readInt());
        }

        @Override
        public RemoteSuggestionCity[] newArray(int size) {
            return new RemoteSuggestionCity[size];
        }
    };
}
