/*
 * Stand-in for the watch SDK's MusicControlInfo: a music command or state (cmd -1 play, -2 pause,
 * -3 next, -4 previous, -5 volume, -13/-14 volume up/down) with the volume and the track.
 */
package com.solvodor.iwds.datatransactor.elf;

import android.os.Parcel;
import android.os.Parcelable;

public class MusicControlInfo implements Parcelable {

    public int cmd;
    public int volumeCurrent;
    public int volumeMax;
    public String musicAlbum;
    public String musicArtist;
    public String songName;

    public MusicControlInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(cmd);
        out.writeInt(volumeCurrent);
        out.writeInt(volumeMax);
        out.writeString(musicAlbum);
        out.writeString(musicArtist);
        out.writeString(songName);
    }

    public static final Creator<MusicControlInfo> CREATOR = new Creator<MusicControlInfo>() {
        @Override
        public MusicControlInfo createFromParcel(Parcel in) {
            MusicControlInfo info = new MusicControlInfo();
            info.cmd = in.readInt();
            info.volumeCurrent = in.readInt();
            info.volumeMax = in.readInt();
            info.musicAlbum = in.readString();
            info.musicArtist = in.readString();
            info.songName = in.readString();
            return info;
        }

        @Override
        public MusicControlInfo[] newArray(int size) {
            return new MusicControlInfo[size];
        }
    };

    @Override
    public String toString() {
        return "MusicControlInfo[cmd=" + cmd + ", volume=" + volumeCurrent + "/" + volumeMax + ", "
                + songName + ", " + musicArtist + ", " + musicAlbum + "]";
    }
}
