/*
 * Carries one printable dialog payload: an int type, rows of string parameters and an array of
 * ImageData figures. Instances are made through Builder, which hands its field references straight
 * to the private constructor, so the arrays are shared rather than copied. The Parcelable side
 * writes the three fields in a fixed order, and the Parcel constructor reads them back in that
 * same order.
 */
package com.sylefen.pwhal.common.printer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * High-level image data structure combining the type, parameters, and figures.
 * Use Builder to create the data. Usage example:
 *
 * <p></p>
 *
 * <p>{@code
 * final PWDialogData receiptData = new PWDialogData.Builder()
 *    .withType(type)
 *    .withParameters(parameters)
 *    .withFigures(figures)
 *    .build()
 * }</p>
 */
public class PWDialogData implements Parcelable {
    /**
     * Fields are package-private, so code in this package can change them without the setters.
     */
    int type;
    String[][] parameters;
    ImageData[] figures;

    /**
     * Only references are taken, so later changes to the caller's arrays show through this object.
     */
    private PWDialogData(Builder builder) {
        type = builder.type;
        parameters = builder.parameters;
        figures = builder.figures;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String[][] getParameters() {
        return parameters;
    }

    public void setParameters(String[][] parameters) {
        this.parameters = parameters;
    }

    public ImageData[] getFigures() {
        return figures;
    }

    public void setFigures(ImageData[] figures) {
        this.figures = figures;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here (int, array, typed array) must match the reads in the Parcel constructor,
        // or the fields come back misaligned.
        dest.writeInt(type);
        // writeArray stores each row as a generic value, which is why reading it back yields
        // Object[] instead of String[][].
        dest.writeArray(parameters);
        dest.writeTypedArray(figures, flags);
    }

    /**
     * When no parameters array was written, rows is null and parameters stays null.
     */
    protected PWDialogData(Parcel in) {
        type = in.readInt();
        // readArray returns an Object[], so copy the rows into a String[][]
        Object[] rows = in.readArray(String[][].class.getClassLoader());
        if (rows != null) {
            parameters = new String[rows.length][];
            for (int i = 0; i < rows.length; i++) {
                parameters[i] = (String[]) rows[i];
            }
        }
        // Figures are rebuilt one by one through ImageData.CREATOR.
        figures = in.createTypedArray(ImageData.CREATOR);
    }

    public static final Parcelable.Creator<PWDialogData> CREATOR = new Parcelable.Creator<PWDialogData>() {
        @Override
        public PWDialogData createFromParcel(Parcel source) {
            return new PWDialogData(source);
        }

        @Override
        public PWDialogData[] newArray(int size) {
            return new PWDialogData[size];
        }
    };

    /**
     * Any field that is not set keeps its default, 0 for type and null for the arrays.
     */
    public static final class Builder {
        private int type;
        private String[][] parameters;
        private ImageData[] figures;

        public Builder() {
        }

        public Builder withType(int val) {
            type = val;
            return this;
        }

        public Builder withParameters(String[][] val) {
            parameters = val;
            return this;
        }

        public Builder withFigures(ImageData[] val) {
            figures = val;
            return this;
        }

        public PWDialogData build() {
            return new PWDialogData(this);
        }
    }
}
