/*
 * Carries a news item between screens as a Parcelable, and writeToParcel and the Parcel
 * constructor must keep the same field order. newsID is a nullable Integer, so it goes through
 * writeValue/readValue, which store a type tag and bring a null back as null. The five strings use
 * writeString/readString.
 */
package gr.valrorio.playhouse.Models;

import android.os.Parcel;
import android.os.Parcelable;

/** A news item; datein comes as yyyy-MM-dd'T'HH:mm:ss.SS. */
public class Nea implements Parcelable {
    private Integer newsID;
    private String nameEl;
    private String img1;
    private String datein;
    private String redirectUrl;
    private String txtEl;

    public Nea() {
    }

    protected Nea(Parcel in) {
        // Integer's class loader is given to readValue. The cast holds because writeValue wrote
        // either an Integer or null.
        newsID = (Integer) in.readValue(Integer.class.getClassLoader());
        nameEl = in.readString();
        img1 = in.readString();
        datein = in.readString();
        redirectUrl = in.readString();
        txtEl = in.readString();
    }

    public static final Creator<Nea> CREATOR = new Creator<Nea>() {
        @Override
        public Nea createFromParcel(Parcel in) {
            return new Nea(in);
        }

        @Override
        public Nea[] newArray(int size) {
            return new Nea[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(newsID);
        dest.writeString(nameEl);
        dest.writeString(img1);
        dest.writeString(datein);
        dest.writeString(redirectUrl);
        dest.writeString(txtEl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Integer getNewsID() {
        return newsID;
    }

    public String getNameEl() {
        return nameEl;
    }

    public String getImg1() {
        return img1;
    }

    public String getDatein() {
        return datein;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public String getTxtEl() {
        return txtEl;
    }
}
