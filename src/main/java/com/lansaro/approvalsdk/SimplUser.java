package com.lansaro.approvalsdk;

import android.os.Parcel;
import android.os.Parcelable;

public class SimplUser implements Parcelable {

    /**
     * Rebuilds users from a Parcel by delegating to the Parcel constructor, so field order there
     * must match writeToParcel.
     */
    public static final Creator<SimplUser> CREATOR = new Creator<SimplUser>() {
        @Override
        public SimplUser createFromParcel(Parcel parcel) {
            return new SimplUser(parcel);
        }

        @Override
        public SimplUser[] newArray(int length) {
            return new SimplUser[length];
        }
    };

    private String mPrimaryId;
    private String mSecondaryId;

    /**
     * Instantiates a new Simpl user.
     *
     * @param secondaryId the secondary id
     * @param primaryId   the primary id
     */
    public SimplUser(String secondaryId, String primaryId) {
        this.mSecondaryId = secondaryId;
        this.mPrimaryId = primaryId;
    }

    /**
     * Reads secondary id before primary id, mirroring writeToParcel; swapping either side silently
     * exchanges the two ids.
     */
    protected SimplUser(Parcel in) {
        mSecondaryId = in.readString();
        mPrimaryId = in.readString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SimplUser user = (SimplUser) o;

        // Either id may be null here, since the constructor and setters accept null.
        return (mSecondaryId != null ? mSecondaryId.equals(user.mSecondaryId) : user.mSecondaryId == null)
                && (mPrimaryId != null ? mPrimaryId.equals(user.mPrimaryId) : user.mPrimaryId == null);
    }

    /**
     * Gets the primary id.
     *
     * @return the primary id
     */
    public String getPrimaryId() {
        return mPrimaryId;
    }

    /**
     * Gets the secondary id.
     *
     * @return the secondary id
     */
    public String getSecondaryId() {
        return mSecondaryId;
    }

    @Override
    public int hashCode() {
        // Like equals, this tolerates a null id; it stays consistent with equals because
        // it hashes the same two fields.
        int result = mSecondaryId != null ? mSecondaryId.hashCode() : 0;
        result = 31 * result + (mPrimaryId != null ? mPrimaryId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "SimplUser{" +
                "mPrimaryId='" + mPrimaryId + '\'' +
                ", mSecondaryId='" + mSecondaryId + '\'' +
                '}';
    }

    /**
     * Sets the primary id.
     *
     * @param primaryId the primary id
     */
    public void setPrimaryId(String primaryId) {
        mPrimaryId = primaryId;
    }

    /**
     * Sets the secondary id.
     *
     * @param secondaryId the secondary id
     */
    public void setSecondaryId(String secondaryId) {
        mSecondaryId = secondaryId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is secondary then primary and must stay in step with the Parcel constructor.
        dest.writeString(mSecondaryId);
        dest.writeString(mPrimaryId);
    }
}
