package com.sylefen.pwhal.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

public class BitmapHandler {
    
    // the RGB value for each pixel in 3 channels
    public static final int RGB_CHANNEL_COUNT = 3;
    // 24 bits per pixel
    public static final int RGB_BITS_DEPTH = 24;
    
    /**
     * convert a bitmap to black and white bitmap pixel data according to given threshold
     * 
     * @param rgbArray: given RGB value array
     * @param width: the width of the figure
     * @param height: the height of the figure
     * @param threshold: the threshold for black and white
     * 
     * @return byte array
     */
    public byte[] rgbToMonoPixelData(byte[] rgbArray, int width, int height, byte threshold) {
        // Each row is rounded up to whole bytes, then padded to a multiple of 4 bytes. For
        // example, width 100 gives 13 bytes, which pads to 16.
        int laSize;

        int monoBitPos = 0x80;
        int monoByte = 0;

        if (width % 8 == 0) {
            laSize = width / 8;
        } else {
            laSize = width / 8 + 1;
        }

        int lineSize;
        if (laSize % 4 == 0) {
            lineSize = laSize;
        } else {
            lineSize = laSize + (4 - (laSize % 4));
        }

        int monoPos = 0;
        byte[] monoData = new byte[lineSize * height];

        // Row y is written at lineSize * y, so rows keep their input order. Padding bytes stay 0.
        for (int y = height - 1; y >= 0; y--) {
            monoPos = lineSize * y;
            for (int x = 0; x < width; x++) {

                // rgbArray holds 3 bytes per pixel in unpadded rows and needs at least width *
                // height * 3 bytes.
                int r = rgbArray[y * width * 3 + x * 3] & 0xff;
                int g = rgbArray[y * width * 3 + x * 3 + 1] & 0xff;
                int b = rgbArray[y * width * 3 + x * 3 + 2] & 0xff;

                int tone = (r + g + b) / 3;

                // Bits fill from the most significant bit. A pixel's bit is set when its tone
                // exceeds threshold.
                if (tone > (threshold & 0xff))
                    monoByte |= monoBitPos;

                monoBitPos >>= 1;

                // The byte is flushed when full or at the row end, so every row starts on a fresh
                // byte and a partial last byte keeps its low bits 0.
                if (monoBitPos == 0 || (x + 1) >= width) {
                    monoBitPos = 0x80;
                    monoData[monoPos] = (byte) monoByte;
                    monoByte = 0;
                    monoPos++;
                }
            }
        }
        return monoData;
    }
    
    /**
     * process a mono bitmap pixel data into a byte array using given information
     * 
     * @param monoArray: given monochrome pixel data
     * @param bmpFileArray: target pixel data byte array
     * @param width: the width of the target figure
     * @param height: the height of the target figure
     * @param offset: the start position of the mono data in the target array
     */
    public void monoToMonoPixelData(byte[] monoArray, byte[] bmpFileArray, int width, int height, int offset) {
        // Copies unpadded source rows of laSize bytes into padded lineSize rows. The copy flips
        // vertically because BMP stores rows bottom-up when the height is positive. Padding bytes
        // are left untouched.
        int laSize;
        if (width % 8 == 0) {
            laSize = width / 8;
        } else {
            laSize = width / 8 + 1;
        }

        int lineSize;
        if (laSize % 4 == 0) {
            lineSize = laSize;
        } else {
            lineSize = laSize + (4 - (laSize % 4));
        }

        for (int y = 0; y < height; y++) {
            // With height 3, source row 0 lands at offset + 2 * lineSize, the last stored row.
            int line = offset + lineSize * (height - y - 1);
            for (int x = 0; x < (laSize); x++) {
                bmpFileArray[line + x] = monoArray[laSize * y + x];
            }
        }
    }
    
    /**
     * generate a byte array for monochrome bitmap data
     * 
     * @param width: the width for the bitmap
     * @param height: the height for the bitmap
     * @param monoFormat: monochrome bitmap information
     */
    public byte[] makeMonoBmpFile(int width, int height, BitmapMonoFormat monoFormat) {
        // Writes the headers and color table and leaves the pixel area zeroed. It also sets
        // fileSize, width and height on monoFormat, so it must run before monoToMonoPixelData with
        // the same size.
        int lineByteSize;
        int linePaddedByteSize;
        int dataByteSize;

        // compute the line size for mono image
        if (width % 8 == 0) {
            lineByteSize = width / 8;
        } else {
            lineByteSize = width / 8 + 1;
        }
        if (lineByteSize % 4 == 0) {
            linePaddedByteSize = lineByteSize;
        } else {
            linePaddedByteSize = lineByteSize + 4 - (lineByteSize % 4);
        }

        dataByteSize = linePaddedByteSize * height;
        // For 100x2, that is 16 * 2 = 32 data bytes plus the 62-byte offset, which makes 94 bytes.
        monoFormat.setFileSize(monoFormat.offsetToData + dataByteSize);
        monoFormat.setWidth(width);
        monoFormat.setHeight(height);

        byte[] bmpFileArray = new byte[monoFormat.getFileSize()];

        // Offsets follow the BMP layout: a 14-byte file header, a 40-byte info header at 14, and
        // the color table at 54. All values are little-endian.
        bmpFileArray[0] = monoFormat.B;
        bmpFileArray[1] = monoFormat.M;

        DataHelper.intToByteArray(monoFormat.fileSize, bmpFileArray, 2);
        DataHelper.shortToByteArray(monoFormat.bfReserved1, bmpFileArray, 6);
        DataHelper.shortToByteArray(monoFormat.bfReserved2, bmpFileArray, 8);
        DataHelper.intToByteArray(monoFormat.offsetToData, bmpFileArray, 10);
        DataHelper.intToByteArray(monoFormat.imgHeaderSize, bmpFileArray, 14);
        DataHelper.intToByteArray(monoFormat.width, bmpFileArray, 18);
        DataHelper.intToByteArray(monoFormat.height, bmpFileArray, 22);
        DataHelper.shortToByteArray(monoFormat.planes, bmpFileArray, 26);
        DataHelper.shortToByteArray(monoFormat.bitCount, bmpFileArray, 28);
        DataHelper.intToByteArray(monoFormat.compression, bmpFileArray, 30);
        DataHelper.intToByteArray(monoFormat.imgSize, bmpFileArray, 34);
        DataHelper.intToByteArray(monoFormat.xPrefResPxPerMeter, bmpFileArray, 38);
        DataHelper.intToByteArray(monoFormat.yPrefResPxPerMeter, bmpFileArray, 42);
        DataHelper.intToByteArray(monoFormat.actuallyUsedColors, bmpFileArray, 46);
        DataHelper.intToByteArray(monoFormat.importanteColors, bmpFileArray, 50);
        // Palette index 0 is white and index 1 is black, so a set bit draws black.
        DataHelper.intToByteArray(monoFormat.color1, bmpFileArray, 54);
        DataHelper.intToByteArray(monoFormat.color2, bmpFileArray, 58);

        return bmpFileArray;
    }
    
    /**
     * imageData holds top-first rows of ceil(width/8) bytes with no padding. The result is
     * ARGB_8888, (width * factor + offset) wide and height * factor tall; for example, 100x20 with
     * factor 2 and offset 10 gives 210x40. A factor of 1 or less means no scaling.
     */
    public static Bitmap buildImage(byte[] imageData, int width, int height, int offset,
            final int factor) {

        int destineWidth = width;
        int destHeight = height;

        if (factor > 1) {
            destineWidth = width * factor;
            destHeight = height * factor;
        }

        BitmapHandler bitmapHandler = new BitmapHandler();
        BitmapMonoFormat monoFormat = new BitmapMonoFormat();

        byte[] bmpFileData = bitmapHandler.makeMonoBmpFile(width, height, monoFormat);
        bitmapHandler.monoToMonoPixelData(imageData, bmpFileData, width, height,
                monoFormat.offsetToData);
        // decode the BMP data into a mutable Bitmap
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        Bitmap toAppendBitmap =
                BitmapFactory.decodeByteArray(bmpFileData, 0, bmpFileData.length, options);

        // resize the bitmap
        if (factor > 1) {
            // filter false keeps the scaled pixels pure black and white.
            toAppendBitmap =
                    Bitmap.createScaledBitmap(toAppendBitmap, destineWidth, destHeight, false);
        }

        // create the temp Bitmap with the destine offset
        Bitmap tmpBmp =
                Bitmap.createBitmap(toAppendBitmap.getWidth() + offset, toAppendBitmap.getHeight(),
                        Bitmap.Config.ARGB_8888);
        Canvas tmpCanvas = new Canvas(tmpBmp);
        // Filling white first keeps the left offset strip white instead of transparent.
        tmpCanvas.drawARGB(0xff, 0xff, 0xff, 0xff);

        // append the original Image to the temp Bitmap at full ARGB888 mode
        tmpCanvas.drawBitmap(toAppendBitmap, offset, 0, null);

        return tmpBmp;
    }
    
    /**
     * offsetToData is 14 + 40 + 8 = 62.
     */
    static public class BitmapMonoFormat {
        public final int FILE_HEADER_SIZE = 14;
        public final int IMAGE_HEADER_SIZE = 40;
        public final int COLOR_TABLE_SIZE = 8;

        public byte B = 'B';
        public byte M = 'M';

        public int getFileSize() {
            return fileSize;
        }

        public void setFileSize(int fileSize) {
            this.fileSize = fileSize;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public short bfReserved1 = 0;
        public short bfReserved2 = 0;
        public int offsetToData = (FILE_HEADER_SIZE + IMAGE_HEADER_SIZE + COLOR_TABLE_SIZE);

        public int imgHeaderSize = IMAGE_HEADER_SIZE;
        public int compression = 0;
        public int imgSize = 0; // 0 for uncompressed image.
        public int xPrefResPxPerMeter = 0;
        public int yPrefResPxPerMeter = 0;
        public int actuallyUsedColors = 0;
        public int importanteColors = 0;
        public short planes = 1; // always 1
        public short bitCount = 1; // 1 for mono
        public int color1 = 0xffffff;
        public int color2 = 0x000000;

        public int fileSize = 0;
        public int width = 0;
        public int height = 0;

        public BitmapMonoFormat() {

        }

        public BitmapMonoFormat(int fileSize, int width, int height) {
            this.fileSize = fileSize;
            this.width = width;
            this.height = height;
        }
    }
    
}
