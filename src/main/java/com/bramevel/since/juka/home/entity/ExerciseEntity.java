/*
 * Plain data holder for one exercise record: an int game_id plus two dozen text fields, filled
 * from JSON list parsing and carried between Android components as a Parcelable. Every field
 * besides game_id is a String, including ones holding times, counts and fees, so callers parse
 * them before doing arithmetic. writeToParcel writes the fields in a fixed order, the private
 * Parcel constructor reads them back in that same order, and CREATOR connects the two for the
 * framework.
 */
package com.bramevel.since.juka.home.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ExerciseEntity implements Parcelable{
	
    /**
     * The only primitive field: it stays 0 when absent from the JSON and is written with writeInt,
     * not writeString.
     */
    private int game_id;
    /**
     * The remaining fields default to null; Parcel writeString and readString carry null through
     * unchanged, so a missing value comes back as null after a round trip.
     */
    private String uid;
    private String creator_name;
    private String avatar;
    private String title;
    private String begin_time;
    private String end_time;
    private String coordinate_name;
    /**
     * Kept as text, so parse it before comparing it to a count, and expect null when the reply
     * omits it.
     */
    private String limit_number;
    /**
     * Both fee fields are text, so any numeric use needs parsing first.
     */
    private String fee_0;
    private  String fee_1;
    private String type;
    private String game_desc;
    private String poster;
    private String pics;
    private String status;
    private String city_id;
    private String city_name;
    private String ctime;
    private String official;
    private String recommend;
    private String mtime;
    private String dtime;
    private String ttime;
    private String rtime;

    public int getGame_id ()
    {
        return game_id;
    }

    public void setGame_id (int game_id)
    {
        this.game_id = game_id;
    }

    public String getUid ()
    {
        return uid;
    }

    public void setUid (String uid)
    {
        this.uid = uid;
    }

    public String getCreator_name ()
    {
        return creator_name;
    }

    public void setCreator_name (String creator_name)
    {
        this.creator_name = creator_name;
    }

    public String getAvatar ()
    {
        return avatar;
    }

    public void setAvatar (String avatar)
    {
        this.avatar = avatar;
    }

    public String getTitle ()
    {
        return title;
    }

    public void setTitle (String title)
    {
        this.title = title;
    }

    public String getBegin_time ()
    {
        return begin_time;
    }

    public void setBegin_time (String begin_time)
    {
        this.begin_time = begin_time;
    }

    public String getEnd_time ()
    {
        return end_time;
    }

    public void setEnd_time (String end_time)
    {
        this.end_time = end_time;
    }

    public String getCoordinate_name ()
    {
        return coordinate_name;
    }

    public void setCoordinate_name (String coordinate_name)
    {
        this.coordinate_name = coordinate_name;
    }

    public String getLimit_number ()
    {
        return limit_number;
    }

    public void setLimit_number (String limit_number)
    {
        this.limit_number = limit_number;
    }

    public String getFee_0 ()
    {
        return fee_0;
    }

    public void setFee_0 (String fee_0)
    {
        this.fee_0 = fee_0;
    }

    public String getFee_1 (){
    	return fee_1;
    }
    
    public void setFee_1(String fee_1){
    	this.fee_1 = fee_1;
    }
    
    public String getType ()
    {
        return type;
    }

    public void setType (String type)
    {
        this.type = type;
    }

    public String getGame_desc ()
    {
        return game_desc;
    }

    public void setGame_desc (String game_desc)
    {
        this.game_desc = game_desc;
    }

    public String getPoster ()
    {
        return poster;
    }

    public void setPoster (String poster)
    {
        this.poster = poster;
    }

    public String getPics ()
    {
        return pics;
    }

    public void setPics (String pics)
    {
        this.pics = pics;
    }

    public String getStatus ()
    {
        return status;
    }

    public void setStatus (String status)
    {
        this.status = status;
    }

    public String getCity_id ()
    {
        return city_id;
    }

    public void setCity_id (String city_id)
    {
        this.city_id = city_id;
    }

    public String getCity_name ()
    {
        return city_name;
    }

    public void setCity_name (String city_name)
    {
        this.city_name = city_name;
    }

    public String getCtime ()
    {
        return ctime;
    }

    public void setCtime (String ctime)
    {
        this.ctime = ctime;
    }

    public String getOfficial ()
    {
        return official;
    }

    public void setOfficial (String official)
    {
        this.official = official;
    }

    public String getRecommend ()
    {
        return recommend;
    }

    public void setRecommend (String recommend)
    {
        this.recommend = recommend;
    }

    public String getMtime ()
    {
        return mtime;
    }

    public void setMtime (String mtime)
    {
        this.mtime = mtime;
    }

    public String getDtime ()
    {
        return dtime;
    }

    public void setDtime (String dtime)
    {
        this.dtime = dtime;
    }

    public String getTtime ()
    {
        return ttime;
    }

    public void setTtime (String ttime)
    {
        this.ttime = ttime;
    }

    public String getRtime ()
    {
        return rtime;
    }

    public void setRtime (String rtime)
    {
        this.rtime = rtime;
    }

	/**
	 * Builds a debug string in declaration order; string values are wrapped in single quotes and
	 * null ones print as uid='null', while game_id prints bare, e.g. game_id=0.
	 */
	@Override
	public String toString() {
		return "ExerciseEntity{" +
				"game_id=" + game_id +
				", uid='" + uid + '\'' +
				", creator_name='" + creator_name + '\'' +
				", avatar='" + avatar + '\'' +
				", title='" + title + '\'' +
				", begin_time='" + begin_time + '\'' +
				", end_time='" + end_time + '\'' +
				", coordinate_name='" + coordinate_name + '\'' +
				", limit_number='" + limit_number + '\'' +
				", fee_0='" + fee_0 + '\'' +
				", fee_1='" + fee_1 + '\'' +
				", type='" + type + '\'' +
				", game_desc='" + game_desc + '\'' +
				", poster='" + poster + '\'' +
				", pics='" + pics + '\'' +
				", status='" + status + '\'' +
				", city_id='" + city_id + '\'' +
				", city_name='" + city_name + '\'' +
				", ctime='" + ctime + '\'' +
				", official='" + official + '\'' +
				", recommend='" + recommend + '\'' +
				", mtime='" + mtime + '\'' +
				", dtime='" + dtime + '\'' +
				", ttime='" + ttime + '\'' +
				", rtime='" + rtime + '\'' +
				'}';
	}

	//Parcelable
	@Override
	public int describeContents() {
		// No file descriptors are parcelled, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The write order here is the wire format: the private constructor must read the same 25
		// values in exactly this order, because a Parcel stores no field names and a shifted read
		// would put one field's text into the next. Any new field needs a line in both places at
		// the same position.
		out.writeInt(this.game_id);
		out.writeString(this.uid);
		out.writeString(this.creator_name);
		out.writeString(this.avatar);
		out.writeString(this.title);
		out.writeString(this.begin_time);
		out.writeString(this.end_time);
		out.writeString(this.coordinate_name);
		out.writeString(this.limit_number);
		out.writeString(this.fee_0);
		out.writeString(this.fee_1);
		out.writeString(this.type);
		out.writeString(this.game_desc);
		out.writeString(this.poster);
		out.writeString(this.pics);
		out.writeString(this.status);
		out.writeString(this.city_id);
		out.writeString(this.city_name);
		out.writeString(this.ctime);
		out.writeString(this.official);
		out.writeString(this.recommend);
		out.writeString(this.mtime);
		out.writeString(this.dtime);
		out.writeString(this.ttime);
		out.writeString(this.rtime);
	}

	/**
	 * Android looks this field up by the name CREATOR when unparcelling, so it must stay public
	 * static final under that name.
	 */
	public static final Parcelable.Creator<ExerciseEntity> CREATOR = new Parcelable.Creator<ExerciseEntity>() {
		public ExerciseEntity createFromParcel(Parcel in) {
			return new ExerciseEntity(in);
		}

		// The framework uses this to allocate typed arrays of this class; entries stay null until
		// filled.
		public ExerciseEntity[] newArray(int size) {
			return new ExerciseEntity[size];
		}
	};

	/**
	 * Declaring the Parcel constructor removes the implicit default one, so this explicit no-arg
	 * constructor is what JSON parsing and plain callers use before filling fields.
	 */
	public ExerciseEntity(){}

	//反序列化
	private ExerciseEntity(Parcel in) {
		// The int is read first because writeToParcel writes it first.
		this.game_id = in.readInt();
		this.uid = in.readString();
		this.creator_name = in.readString();
		this.avatar = in.readString();
		this.title = in.readString();
		this.begin_time = in.readString();
		this.end_time = in.readString();
		this.coordinate_name = in.readString();
		this.limit_number = in.readString();
		this.fee_0 = in.readString();
		this.fee_1 = in.readString();
		this.type = in.readString();
		this.game_desc = in.readString();
		this.poster = in.readString();
		this.pics = in.readString();
		this.status = in.readString();
		this.city_id = in.readString();
		this.city_name = in.readString();
		this.ctime = in.readString();
		this.official = in.readString();
		this.recommend = in.readString();
		this.mtime = in.readString();
		this.dtime = in.readString();
		this.ttime = in.readString();
		this.rtime = in.readString();
	}

}
