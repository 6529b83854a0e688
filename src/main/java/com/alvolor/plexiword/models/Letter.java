/*
 * Represents one letter with an identifier, a value and a lock flag, and copies it both through an
 * Android Parcel and to and from a JSON object. writeToParcel and the Parcel constructor must
 * handle the fields in the same order, and toJSON and updateData share the keys identifier, value
 * and lock.
 */
package com.alvolor.plexiword.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class Letter implements Parcelable {
    private String identifier = "";
    private String value = "";
    private boolean lock = false;

    public Letter() {
    }

    public Letter(String identifier, String value) {
        this.identifier = identifier;
        this.value = value;
    }

    /**
     * Reads two strings and then a byte in exactly the order writeToParcel writes them; a byte of
     * 1 means locked and anything else unlocked.
     */
    public Letter(@NonNull Parcel in) {
        identifier = in.readString();
        value = in.readString();
        lock = in.readByte() == 1;
    }

    @NonNull
    public static final Creator<Letter> CREATOR = new Creator<Letter>() {
        @NonNull
        @Override
        public Letter createFromParcel(Parcel in) {
            return new Letter(in);
        }

        @NonNull
        @Override
        public Letter[] newArray(int size) {
            return new Letter[size];
        }
    };

    @NonNull
    public JSONObject toJSON() throws JSONException {
        JSONObject root = new JSONObject();

        root.put("identifier", identifier);
        root.put("value", value);
        root.put("lock", lock);

        return root;
    }

    /**
     * getString and getBoolean throw JSONException when a key is missing, and any fields assigned
     * before the failing key keep their new values.
     */
    public void updateData(@NonNull JSONObject source) throws JSONException {
        identifier = source.getString("identifier");
        value = source.getString("value");
        lock = source.getBoolean("lock");
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getValue() {
        return value;
    }

    public boolean isLock() {
        return lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(identifier);
        dest.writeString(value);
        // The lock flag is packed as a single byte, 1 or 0, and unpacked by the Parcel
        // constructor.
        dest.writeByte((byte) (lock ? 1 : 0));
    }
}
