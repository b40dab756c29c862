/*
 * Carries the member between screens as a Parcelable, writing and reading three strings and then
 * loyalCode in one shared order. Keeping loyalCode as a double lets one field hold a code sent as
 * 42 or 42.0. The registration test compares it with the stored card through toInt(), so 42.0 is
 * expected as "42".
 */
package gr.valrorio.playhouse.Models;

import android.os.Parcel;
import android.os.Parcelable;

/** The member ("user" in the server's answers). loyalCode may come as 42, 42.0 or "042". */
public class Customer implements Parcelable {
    private String uid;
    private String fnameEl;
    private String mobile;
    private double loyalCode;

    public Customer() {
    }

    /**
     * Must match the order in writeToParcel. loyalCode comes last through readDouble, so a code
     * that was never set arrives as 0.0.
     */
    protected Customer(Parcel in) {
        uid = in.readString();
        fnameEl = in.readString();
        mobile = in.readString();
        loyalCode = in.readDouble();
    }

    public static final Creator<Customer> CREATOR = new Creator<Customer>() {
        @Override
        public Customer createFromParcel(Parcel in) {
            return new Customer(in);
        }

        @Override
        public Customer[] newArray(int size) {
            return new Customer[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(fnameEl);
        dest.writeString(mobile);
        dest.writeDouble(loyalCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getUid() {
        return uid;
    }

    public String getFnameEl() {
        return fnameEl;
    }

    public String getMobile() {
        return mobile;
    }

    public double getLoyalCode() {
        return loyalCode;
    }
}
