/*
 * Captures a handwritten signature in a fragment and prints it. A DrawingView added to the
 * inflated layout records touch strokes onto an offscreen bitmap, using the fragment's paint. The
 * clear button blanks that bitmap. The printbt button captures the view, rejects a blank capture,
 * and keeps the rest as the static signature before moving the WML browser to the card named in
 * JARNEXTCARD. The static print helpers send that signature, or any given bitmap, to the
 * PrinterInterface singleton, and skip printing when none is available.
 */
package com.sylefen.pwjar.cards;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sylefen.posweb_app.R;
import com.sylefen.pwjar.printer.PrinterInterface;
import com.renmevik.wmlsjava.WMLBrowser;

public class Firma_Draw extends Fragment {

    private Paint mPaint;
    /**
     * Static, so it outlives the fragment and can be printed after the fragment closes; in this
     * file only saveDrawing writes it.
     */
    public static Bitmap signature = null;
    /**
     * Blank reference bitmap, created on the first save at the capture's size, used to detect that
     * nothing was drawn.
     */
    private Bitmap cleanBmp;
    private DrawingView drawingView;
    public static PrinterInterface printerInterface;

    /**
     * Prints only when a signature was saved, vTipoTrx is neither "16" nor "17", and vReimp is not
     * "1"; otherwise it does nothing.
     */
    public static void printSignature(){

        String vTipoTrx = WMLBrowser.getVar("vTipoTrx");

        if(signature != null){
            if(!vTipoTrx.equals("16") && !vTipoTrx.equals("17") && !WMLBrowser.getVar("vReimp").equals("1")){
                Bitmap imageToPrint = signature;
                if(printerInterface == null){
                    printerInterface = PrinterInterface.getInstance();
                }
                if(printerInterface != null){
                    PrinterInterface.getInstance().printImg(imageToPrint);
                }
            }
        }
    }

    /**
     * Ignores a null bitmap. The cached printerInterface field only decides whether a printer
     * exists; the print call itself goes through a fresh getInstance().
     */
    public static void printImgCentered( Bitmap bitmap ){

        if(bitmap != null){
            if(printerInterface == null){
                printerInterface = PrinterInterface.getInstance();
            }
            if(printerInterface != null){
                PrinterInterface.getInstance().printImgCentered(bitmap);
            }
        }
    }

    /**
     * Follows the same checks as printImgCentered but prints without centering.
     */
    public static void printImg( Bitmap bitmap ){

        if(bitmap != null){
            if(printerInterface == null){
                printerInterface = PrinterInterface.getInstance();
            }
            if(printerInterface != null){
                PrinterInterface.getInstance().printImg(bitmap);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_firma, container, false);
        // Built before mPaint is assigned; this works because the view first uses mPaint in onDraw
        // and touch_up, which run after onCreateView returns.
        drawingView = new DrawingView(getActivity());

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(12); // set the size

        LinearLayout old = (LinearLayout) v.findViewById(R.id.linear_layout);
        old.addView(drawingView);

        Button buttonClear = (Button) v.findViewById(R.id.clearbt);

        buttonClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                drawingView.clearDrawing();
            }
        });

        Button printClear = (Button) v.findViewById(R.id.printbt);

        printClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The hosting activity must be a MainActivity, or this cast and the one below
                // throw ClassCastException.
                drawingView.saveDrawing((MainActivity) getActivity());
            }
        });
        ((MainActivity) getActivity()).disableDrawer();

        return v;
    }

    /**
     * Keeps finished strokes in mBitmap through mCanvas, the stroke in progress in mPath, and a
     * cursor ring in circlePath, all drawn together in onDraw.
     */
    public class DrawingView extends View {

        /**
         * A tolerance of zero makes the distance check in touch_move pass for every move event.
         */
        private static final float TOUCH_TOLERANCE = 0;
        private Bitmap mBitmap;
        private Canvas mCanvas;
        private Path mPath;
        private Paint mBitmapPaint;
        Context context;
        private Paint circlePaint;
        private Path circlePath;
        public int width;
        public int height;

        public DrawingView(Context c) {
            super(c);
            context = c;
            mPath = new Path();
            mBitmapPaint = new Paint(Paint.DITHER_FLAG);
            mBitmapPaint.setStyle(Paint.Style.FILL);
            circlePaint = new Paint();
            circlePath = new Path();
            circlePaint.setAntiAlias(true);
            circlePaint.setColor(Color.BLUE);
            circlePaint.setStyle(Paint.Style.STROKE);
            circlePaint.setStrokeJoin(Paint.Join.MITER);
            circlePaint.setStrokeWidth(4f);
            // The drawing cache must stay enabled so saveDrawing can read the view's pixels
            // through getDrawingCache.
            DrawingView.this.setDrawingCacheEnabled(true);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            width = w;
            height = h;

            // A new bitmap drops every committed stroke, and clearDrawing relies on this to blank
            // the canvas.
            mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mBitmap);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // Committed strokes go first, then the live stroke, then the blue ring on top.
            canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
            canvas.drawPath(mPath, mPaint);
            canvas.drawPath(circlePath, circlePaint);
        }

        private float mX, mY;

        private void touch_start(float x, float y) {
            mPath.reset();
            mPath.moveTo(x, y);
            mX = x;
            mY = y;
        }

        private void touch_move(float x, float y) {
            float dx = Math.abs(x - mX);
            float dy = Math.abs(y - mY);
            if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                // Curves toward the midpoint and keeps the last point as the control point to
                // smooth the stroke; from (10,10) moving to (20,30), the segment ends at (15,20).
                mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                mX = x;
                mY = y;
                circlePath.reset();
                // A ring of radius 30 follows the finger while it moves and is cleared in
                // touch_up.
                circlePath.addCircle(mX, mY, 30, Path.Direction.CW);
            }
        }

        private void touch_up() {
            // Extends the stroke from the last midpoint to the final touch point, so the tail of
            // the stroke is not lost.
            mPath.lineTo(mX, mY);
            circlePath.reset();
            // commit the path to our offscreen
            mCanvas.drawPath(mPath, mPaint);
            // kill this so we don't double draw
            mPath.reset();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touch_start(x, y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    touch_move(x, y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    touch_up();
                    invalidate();
                    break;
            }
            // Returning true consumes ACTION_DOWN, without which Android would not deliver the
            // MOVE and UP events that follow.
            return true;
        }

        public void clearDrawing() {
            // Switching the cache off discards the stale capture, so the next getDrawingCache
            // shows the blank canvas.
            DrawingView.this.setDrawingCacheEnabled(false);
            onSizeChanged(width, height, width, height);
            invalidate();
            DrawingView.this.setDrawingCacheEnabled(true);
        }

        public void saveDrawing( MainActivity mainActivity) {
            // The capture includes everything onDraw paints, but the cursor ring is already
            // cleared by touch_up before the button can be pressed.
            Bitmap whatTheUserDrewBitmap = DrawingView.this.getDrawingCache();
            whatTheUserDrewBitmap = ThumbnailUtils.extractThumbnail(whatTheUserDrewBitmap,
                    whatTheUserDrewBitmap.getWidth(), whatTheUserDrewBitmap.getHeight());
            if (cleanBmp == null) {
                cleanBmp = Bitmap.createBitmap(whatTheUserDrewBitmap.getWidth(),
                        whatTheUserDrewBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            }
            // an empty drawing is not accepted as a signature
            if (cleanBmp.sameAs(whatTheUserDrewBitmap)) {
                // Dropping and re-enabling the cache makes the next save take a fresh capture
                // instead of the rejected one.
                DrawingView.this.setDrawingCacheEnabled(false);
                DrawingView.this.setDrawingCacheEnabled(true);
            } else {

                // RGB_565 has no alpha channel, so convert first paints white behind the
                // transparent strokes.
                signature = convert(whatTheUserDrewBitmap, Bitmap.Config.RGB_565);
                WMLBrowser.setVar("vFIRMA","1");

                // The browser moves to the next card before the fragment is ended.
                WMLBrowser.go(WMLBrowser.getVar("JARNEXTCARD"));
                mainActivity.endFragment();

            }


        }

        /**
         * Recycles the input bitmap, so the caller must not use it after this returns.
         */
        private Bitmap convert(Bitmap bitmap, Bitmap.Config config) {

            Bitmap bm = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), config);
            Canvas c = new Canvas(bm);
            Paint rect_paint = new Paint();
            rect_paint.setStyle(Paint.Style.FILL);
            rect_paint.setColor(Color.rgb(255, 255, 255));

            // white background under the transparent drawing
            c.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), rect_paint);

            Paint paint = new Paint();
            paint.setColor(Color.BLACK);

            c.drawBitmap(bitmap, 0, 0, paint);
            bitmap.recycle();

            return bm;


        }

    }


}
