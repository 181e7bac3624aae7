/*
 * Holds one city's name, pinyin, code and sortLetters and carries them between components as a
 * Parcelable. writeToParcel writes the fields in a fixed sequence, and the private Parcel
 * constructor that CREATOR calls reads them back in that same sequence. Adding a field means
 * adding it to both, in matching position.
 */
package com.bramevel.since.juka.view.cityselectview;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 城市：名称、拼音、城市码和分组字母。
 */
public class CityEntity implements Parcelable {

    private String city;
    private String pinyin;
    private String code;
    /**
     * Left null by the three-argument constructor until setSortLetters is called.
     */
    private String sortLetters;

    /**
     * Leaves every field null.
     */
    public CityEntity() {
    }

    public CityEntity(String city, String pinyin, String code) {
        this.city = city;
        this.pinyin = pinyin;
        this.code = code;
    }

    public CityEntity(String city, String pinyin, String code, String sortLetters) {
        this.city = city;
        this.pinyin = pinyin;
        this.code = code;
        this.sortLetters = sortLetters;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    @Override
    public String toString() {
        // Used for logging; null fields print as 'null'.
        return "CityEntity{" +
                "city='" + city + '\'' +
                ", pinyin='" + pinyin + '\'' +
                ", code='" + code + '\'' +
                ", sortLetters='" + sortLetters + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * The write order must match the read order in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.city);
        out.writeString(this.pinyin);
        out.writeString(this.code);
        out.writeString(this.sortLetters);
    }

    /**
     * Parcelable requires a public static final field named exactly CREATOR; without it the object
     * cannot be read back from a Parcel.
     */
    public static final Parcelable.Creator<CityEntity> CREATOR = new Parcelable.Creator<CityEntity>() {
        public CityEntity createFromParcel(Parcel in) {
            return new CityEntity(in);
        }

        public CityEntity[] newArray(int size) {
            // Returns a sized array for typed-array reads; its entries start as null.
            return new CityEntity[size];
        }
    };

    /**
     * Private, so only CREATOR builds an entity from a Parcel. Null strings that were written come
     * back as null.
     */
    private CityEntity(Parcel in) {
        this.city = in.readString();
        this.pinyin = in.readString();
        this.code = in.readString();
        this.sortLetters = in.readString();
    }
}
