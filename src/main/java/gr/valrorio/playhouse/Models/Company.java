/*
 * Carries one shop's data between screens as a Parcelable. writeToParcel writes nine fields in a
 * fixed order, and the Parcel constructor, reached through CREATOR, reads them back in that same
 * order. The fields are private and have getters only, with no setters, so apart from the parcel
 * path they are filled by reflection.
 */
package gr.valrorio.playhouse.Models;

import android.os.Parcel;
import android.os.Parcelable;

/** A shop of the club, as the server sends it in "companies". isHQ is 1 for the headquarters. */
public class Company implements Parcelable {
    private int isHQ;
    private String name;
    private String img1;
    private String img7;
    private String img8;
    private String appDeliveryTel;
    private String appProfile;
    private String appLat;
    private String appLong;

    public Company() {
    }

    /**
     * The reads must follow writeToParcel field for field. Adding, removing or reordering a field
     * on one side only shifts every later value into the wrong field.
     */
    protected Company(Parcel in) {
        isHQ = in.readInt();
        name = in.readString();
        img1 = in.readString();
        img7 = in.readString();
        img8 = in.readString();
        appDeliveryTel = in.readString();
        appProfile = in.readString();
        appLat = in.readString();
        appLong = in.readString();
    }

    public static final Creator<Company> CREATOR = new Creator<Company>() {
        @Override
        public Company createFromParcel(Parcel in) {
            return new Company(in);
        }

        @Override
        public Company[] newArray(int size) {
            return new Company[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // isHQ goes first as an int, then the eight strings; a null string comes back as null.
        dest.writeInt(isHQ);
        dest.writeString(name);
        dest.writeString(img1);
        dest.writeString(img7);
        dest.writeString(img8);
        dest.writeString(appDeliveryTel);
        dest.writeString(appProfile);
        dest.writeString(appLat);
        dest.writeString(appLong);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public int getIsHQ() {
        return isHQ;
    }

    public String getName() {
        return name;
    }

    public String getImg1() {
        return img1;
    }

    public String getImg7() {
        return img7;
    }

    public String getImg8() {
        return img8;
    }

    public String getAppDeliveryTel() {
        return appDeliveryTel;
    }

    public String getAppProfile() {
        return appProfile;
    }

    public String getAppLat() {
        return appLat;
    }

    public String getAppLong() {
        return appLong;
    }
}
