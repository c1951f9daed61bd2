/*
 * Course file holder that is passed between screens as a Parcelable.
 */
package com.dorroro.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One course file: type "1" a video, "2" a document; url is a path on the shop host.
 */
public class DataBean implements Parcelable {

	private String type;
	private String name;
	private String url;

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match createFromParcel, which reads type, name and url back in that
		// order; swapping two writes would put values in the wrong fields.
		dest.writeString(type);
		dest.writeString(name);
		dest.writeString(url);
	}

	public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
		@Override
		public DataBean createFromParcel(Parcel source) {
			// Fields are assigned directly because the class has no setters and no constructor
			// arguments.
			DataBean bean = new DataBean();
			bean.type = source.readString();
			bean.name = source.readString();
			bean.url = source.readString();
			return bean;
		}

		@Override
		public DataBean[] newArray(int size) {
			return new DataBean[size];
		}
	};
}
