package com.evrotia.bookv4.been;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A book file found on the storage: its name and full path. Parcelable, so that a scan's
 * findings travel back in an Intent.
 */
public class SearchFile implements Parcelable {
	private String fileName;
	private String filePath;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(fileName);
		dest.writeString(filePath);
	}

	public static final Parcelable.Creator<SearchFile> CREATOR = new Parcelable.Creator<SearchFile>() {
		@Override
		public SearchFile createFromParcel(Parcel source) {
			SearchFile file = new SearchFile();
			file.fileName = source.readString();
			file.filePath = source.readString();
			return file;
		}

		@Override
		public SearchFile[] newArray(int size) {
			return new SearchFile[size];
		}
	};
}
