package com.sylefen.pwhal.common.printer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One image of a printout: its raw data, size, horizontal offset and stretch factor, as handed to
 * Hal.Printer.printImage.
 */
public class ImageData implements Parcelable {

    private final byte[] imageData;
    private final int width;
    private final int height;
    private final int offset;
    private final int factor;

    public ImageData(byte[] imageData, int width, int height, int offset, int factor) {
        this.imageData = imageData;
        this.width = width;
        this.height = height;
        this.offset = offset;
        this.factor = factor;
    }

    protected ImageData(Parcel in) {
        // Reads in the same order writeToParcel wrote.
        imageData = in.createByteArray();
        width = in.readInt();
        height = in.readInt();
        offset = in.readInt();
        factor = in.readInt();
    }

    public byte[] getImageData() {
        return imageData;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getOffset() {
        return offset;
    }

    public int getFactor() {
        return factor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(imageData);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(offset);
        dest.writeInt(factor);
    }

    public static final Parcelable.Creator<ImageData> CREATOR = new Parcelable.Creator<ImageData>() {
        @Override
        public ImageData createFromParcel(Parcel source) {
            return new ImageData(source);
        }

        @Override
        public ImageData[] newArray(int size) {
            return new ImageData[size];
        }
    };
}
