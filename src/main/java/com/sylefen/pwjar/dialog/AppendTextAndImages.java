/*
 * Keeps one bitmap in bmp that grows downward with each append. setText or setImageBitmap must set
 * bmp first, because appendText and appendFigure read its width and height. Text is drawn by
 * rendering a bare monospace EditText to a bitmap. Figures are raw monochrome data that is turned
 * into a BMP file, decoded and optionally scaled. Every append draws onto a new white RGB_565
 * canvas, copies the old bitmap to the top and puts the new part below it.
 */
package com.sylefen.pwjar.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;

import com.sylefen.pwhal.common.printer.ImageData;
import com.sylefen.pwhal.common.util.BitmapHandler;

public class AppendTextAndImages {
    /*
    Builds a single bitmap by stacking rendered text blocks and monochrome figures vertically.
    */
    private Bitmap bmp;
    private EditText et;
    private final Context context;
    /**
     * Text size in sp for every rendered text block.
     */
    private static final float mTextSize = 6;
    /**
     * Smallest width in pixels that appendFigure gives the result.
     */
    private static final float PRINTER_WIDTH = 384;


    public AppendTextAndImages(Context context) {
        this.context = context;
    }

    public Bitmap getBmp() {
        return bmp;
    }

    public void setImageBitmap(Bitmap bm) {
        this.bmp = bm;
    }

    /**
     * The result is as wide as the wider part, and the narrower part is centered. For example,
     * with bmp 300 px wide and text 384 px wide, widthDiff is 84, so bmp is drawn at x=42 and the
     * text at x=0.
     */
    public void appendText(String txt) {

        initializeEdt();

        et.setText(removeLastNewLineIfNeeded(txt));
        et.setTypeface(Typeface.MONOSPACE);

        Bitmap toAppendBitmap = loadBitmapFromView(et);

        Bitmap bmpResult = Bitmap.createBitmap(Math.max(bmp.getWidth(), toAppendBitmap.getWidth()),
                bmp.getHeight() + toAppendBitmap.getHeight(),
                Bitmap.Config.RGB_565);


        Canvas tempCanvas = new Canvas(bmpResult);

        Paint myPaint = new Paint();
        myPaint.setColor(0xFFFFFFFF);


        // Fills the whole canvas with white before drawing, because neither part has to cover it
        // all.
        tempCanvas.drawRoundRect(
                new RectF(0, 0,
                        Math.max(bmp.getWidth(), toAppendBitmap.getWidth()),
                        bmp.getHeight() + toAppendBitmap.getHeight()),
                0, // x radius
                0, // y radius
                myPaint
        );

        int widthDiff = toAppendBitmap.getWidth() - bmp.getWidth();

        if(widthDiff > 0){
            tempCanvas.drawBitmap(
                    bmp,
                    widthDiff / 2,     //left
                    0,      //top
                    null);
        }else {
            tempCanvas.drawBitmap(
                    bmp,
                    0,      //left
                    0,      //top
                    null);
        }

        if(widthDiff > 0){
            tempCanvas.drawBitmap(
                    toAppendBitmap,
                    0,      //left
                    bmp.getHeight(),      //top
                    null);
        }else {
            tempCanvas.drawBitmap(
                    toAppendBitmap,
                    -widthDiff / 2,     //left
                    bmp.getHeight(),    //top
                    null);
        }

        bmp = bmpResult;
        setImageBitmap(bmpResult);
    }

    /**
     * Creates a new EditText on every call, with no padding or background, so the rendered bitmap
     * holds only the glyphs.
     */
    private void initializeEdt() {
        et = new EditText(context);
        et.setPadding(0, 0, 0, 0);
        et.setBackgroundDrawable(null);
        et.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
        et.setLongClickable(false);
        et.setTypeface(Typeface.MONOSPACE);
    }

    /**
     * Throws away the existing bitmap and starts again from this text alone.
     */
    public void setText(String txt) {
        initializeEdt();

        et.setText(removeLastNewLineIfNeeded(txt));

        bmp = null;
        bmp = loadBitmapFromView(et);
        et.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        setImageBitmap(bmp);
    }

    /**
     * Leaves bmp unchanged when the figure data is null. A factor above 1 multiplies both
     * dimensions, and the compound assignment truncates the result: a height of 33 with factor 1.5
     * becomes 49. The result is at least 384 px wide, and the figure is placed offset pixels from
     * the left, below the existing content, without centering.
     */
    void appendFigure(ImageData imageData) {
        byte[] figure = imageData.getImageData();
        int width = imageData.getWidth();
        int height = imageData.getHeight();
        float factor = imageData.getFactor();
        int offset = imageData.getOffset();

        if (figure != null) {
            int destHeight = height;
            int destineWidth = width;

            //if is printer scale
            if (factor > 1) {
                destineWidth *= factor;
                destHeight *= factor;
            }
            Paint myPaint = new Paint();
            myPaint.setColor(0xFFFFFFFF);

            int widdth = (int) Math.max(bmp.getWidth(), PRINTER_WIDTH);

            Bitmap bmpResult = Bitmap.createBitmap(widdth, bmp.getHeight() + destHeight, Bitmap.Config.RGB_565);

            Canvas tempCanvas = new Canvas(bmpResult);

            tempCanvas.drawRoundRect(
                    new RectF(0, 0, widdth, bmp.getHeight() + destHeight), //rect
                    0, // x radius
                    0, // y radius
                    myPaint
            );

            tempCanvas.drawBitmap(
                    bmp,
                    0,  //left
                    0, //top
                    null);

            Bitmap toAppendBitmap = getBitmap(figure, width, height, factor, destHeight, destineWidth);

            tempCanvas.drawBitmap(
                    toAppendBitmap,
                    offset,  //left
                    bmp.getHeight(), //top
                    null);

            bmp = bmpResult;
        }
    }

    /**
     * Builds a BMP byte array sized for width by height, then writes the figure into it starting
     * at monoFormat.offsetToData. BitmapFactory decodes the array in mutable form, and the result
     * is then scaled.
     */
    private Bitmap getBitmap(byte[] figure, int width, int height, float factor, int destHeight, int destineWidth) {
        BitmapHandler bitmapHandler = new BitmapHandler();
        BitmapHandler.BitmapMonoFormat monoFormat = new BitmapHandler.BitmapMonoFormat();
        byte[] bmpFileData = bitmapHandler.makeMonoBmpFile(width, height, monoFormat);
        bitmapHandler.monoToMonoPixelData(figure, bmpFileData, width, height, monoFormat.offsetToData);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;

        Bitmap toAppendBitmap = BitmapFactory.decodeByteArray(bmpFileData, 0, bmpFileData.length, options);
        return scaleWithFactor(factor, destHeight, destineWidth, toAppendBitmap);
    }

    /**
     * With filtering off, scaling copies the nearest pixels, so monochrome edges stay sharp. A
     * factor of 1 or less returns the decoded bitmap unchanged.
     */
    private Bitmap scaleWithFactor(float factor, int destHeight, int destineWidth, Bitmap toAppendBitmap) {
        return factor > 1 ? Bitmap.createScaledBitmap(toAppendBitmap, destineWidth, destHeight, false) : toAppendBitmap;
    }

    /**
     * Measures the view with no limits so it takes its natural size, then lays it out at that size
     * and draws it. A zero width becomes 20 px, because Bitmap.createBitmap needs positive
     * dimensions.
     */
    public static Bitmap loadBitmapFromView(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int w = v.getMeasuredWidth();
        int h = v.getMeasuredHeight();

        if (w == 0) {
            w = 20;
        }


        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);

        v.layout(0, 0, w, h);
        v.draw(c);

        return b;
    }

    /**
     * Removes only one trailing "\n": "a\n\n" becomes "a\n". This keeps a final newline from
     * adding an empty line at the bottom of the rendered block.
     */
    public String removeLastNewLineIfNeeded(String text) {
        if (text.endsWith("\n")) {
            text = text.substring(0, text.length() - 1);
        }
        return text;
    }

    /**
     * The output is borderWidth larger on each side, so a 100x50 source with border 4 becomes
     * 108x58. The stroke is centered on a rectangle inset by borderWidth/2, so it covers the outer
     * borderWidth pixels. The source is recycled, so the caller must not use it afterward.
     */
    protected Bitmap addBorderToBitmap(Bitmap srcBitmap, int borderWidth, int borderColor) {
        //Defining new bitmaps width
        Bitmap dstBitmap = Bitmap.createBitmap(srcBitmap.getWidth() + borderWidth * 2, srcBitmap.getHeight() + borderWidth * 2, Bitmap.Config.ARGB_8888);
        //Creating canvas
        Canvas canvas = new Canvas(dstBitmap);
        //Define painter
        Paint paint = new Paint();
        paint.setColor(borderColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth);
        paint.setAntiAlias(true);

        Rect rect = new Rect(borderWidth / 2, borderWidth / 2, canvas.getWidth() - borderWidth / 2, canvas.getHeight() - borderWidth / 2);
        //Drawing rectangle on the bitmap
        canvas.drawRect(rect, paint);
        //Drawing source bitmap
        canvas.drawBitmap(srcBitmap, borderWidth, borderWidth, null);

        srcBitmap.recycle();
        return dstBitmap;
    }
}
