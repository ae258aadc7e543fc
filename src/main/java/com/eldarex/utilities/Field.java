package com.eldarex.utilities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One news item or category, passed between activities in intents and saved instance state.
 * type is "SectionHeader" only for the sections header; it starts empty so every row can be
 * compared.
 */
public class Field implements Parcelable {

	public String identity;
	public String title;
	public String subtext;
	public String thumb;
	public String timestamp;
	public String date;
	public String link;
	public String category;
	public String count;
	public String type = "";
	public String comment;
	public String views;

	public Field() {
	}

	private Field(Parcel in) {
		identity = in.readString();
		title = in.readString();
		subtext = in.readString();
		thumb = in.readString();
		timestamp = in.readString();
		date = in.readString();
		link = in.readString();
		category = in.readString();
		count = in.readString();
		type = in.readString();
		comment = in.readString();
		views = in.readString();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(identity);
		out.writeString(title);
		out.writeString(subtext);
		out.writeString(thumb);
		out.writeString(timestamp);
		out.writeString(date);
		out.writeString(link);
		out.writeString(category);
		out.writeString(count);
		out.writeString(type);
		out.writeString(comment);
		out.writeString(views);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<Field> CREATOR = new Parcelable.Creator<Field>() {
		public Field createFromParcel(Parcel in) {
			return new Field(in);
		}

		public Field[] newArray(int size) {
			return new Field[size];
		}
	};
}
