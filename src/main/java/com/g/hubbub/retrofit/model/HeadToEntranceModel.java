/*
 * Gson decodes the queue response into this model and its two nested types. Parcelable lets the
 * whole object be passed between Android components in an Intent or Bundle. Each class writes its
 * fields in a fixed order that its parcel constructor reads back in the same order. Each nested
 * type has its own CREATOR, which the outer class relies on when it reads them back.
 */
package com.g.hubbub.retrofit.model;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;

/**
 * A visitor-queue turn: the message to show, where the entrance is and when the user may enter.
 */
public class HeadToEntranceModel implements Parcelable {

    @SerializedName("message")
    private String message;
    @SerializedName("entrance_location")
    private EntranceLocation entranceLocation;
    @SerializedName("entrance_time")
    private EntranceTime entranceTime;

    /**
     * Reads in the order writeToParcel writes: message, then location, then time. Swapping any two
     * would misread the parcel. The class loaders let readParcelable find each nested CREATOR.
     */
    protected HeadToEntranceModel(Parcel in) {
        message = in.readString();
        entranceLocation = in.readParcelable(EntranceLocation.class.getClassLoader());
        entranceTime = in.readParcelable(EntranceTime.class.getClassLoader());
    }

    /**
     * Android looks this field up by the name CREATOR when it unparcels, so it must stay public
     * static final under this name.
     */
    public static final Creator<HeadToEntranceModel> CREATOR = new Creator<HeadToEntranceModel>() {
        @Override
        public HeadToEntranceModel createFromParcel(Parcel in) {
            return new HeadToEntranceModel(in);
        }

        @Override
        public HeadToEntranceModel[] newArray(int size) {
            return new HeadToEntranceModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable writes a null marker for a null field, so a missing location or time
        // comes back as null rather than failing.
        dest.writeString(message);
        dest.writeParcelable(entranceLocation, flags);
        dest.writeParcelable(entranceTime, flags);
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public EntranceLocation getEntranceLocation() {
        return entranceLocation;
    }

    public void setEntranceLocation(EntranceLocation entranceLocation) {
        this.entranceLocation = entranceLocation;
    }

    public EntranceTime getEntranceTime() {
        return entranceTime;
    }


    public static class EntranceLocation implements Parcelable {

        /**
         * lat and lng are primitive doubles, so a missing JSON key leaves 0.0 rather than null.
         */
        @SerializedName("lat")
        private double lat;
        @SerializedName("lng")
        private double lng;

        public EntranceLocation(double lat, double lng) {
            this.lat = lat;
            this.lng = lng;
        }

        /**
         * Reads lat then lng, matching writeToParcel. A swap would go unnoticed, because both
         * values are doubles, and would only exchange the coordinates.
         */
        protected EntranceLocation(Parcel in) {
            lat = in.readDouble();
            lng = in.readDouble();
        }

        public static final Creator<EntranceLocation> CREATOR = new Creator<EntranceLocation>() {
            @Override
            public EntranceLocation createFromParcel(Parcel in) {
                return new EntranceLocation(in);
            }

            @Override
            public EntranceLocation[] newArray(int size) {
                return new EntranceLocation[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeDouble(lat);
            dest.writeDouble(lng);
        }

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }
    }

    // The time window to enter in, as epoch milliseconds
    public static class EntranceTime implements Parcelable {

        /**
         * start and end are primitive longs, so a missing key leaves 0. This type has no public
         * constructor, so it is built only by Gson or from a Parcel.
         */
        @SerializedName("start")
        private long start;
        @SerializedName("end")
        private long end;

        protected EntranceTime(Parcel in) {
            start = in.readLong();
            end = in.readLong();
        }

        public static final Creator<EntranceTime> CREATOR = new Creator<EntranceTime>() {
            @Override
            public EntranceTime createFromParcel(Parcel in) {
                return new EntranceTime(in);
            }

            @Override
            public EntranceTime[] newArray(int size) {
                return new EntranceTime[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(start);
            dest.writeLong(end);
        }

        public long getStart() {
            return start;
        }

        public long getEnd() {
            return end;
        }
    }
}
