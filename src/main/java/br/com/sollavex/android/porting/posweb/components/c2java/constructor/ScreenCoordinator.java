/*
 * Turns screen-building calls into Android widgets, bitmaps, sprites and surfaces, and registers
 * itself in the JavaObjMapper it is given. Widget descriptions are built in two slots, chosen by a
 * describe value of 1 or 2. Each slot is created, filled with properties and appended to
 * wdtTypeList. Bitmaps and sprites are scaled by a proportion taken from the device width. Sprites
 * and surfaces collect in the BGThread lists until requestFrameShow or requestShowSurface passes
 * the UI-thread lists to the OnFrameShowRequest callback.
 */
package br.com.sollavex.android.porting.posweb.components.c2java.constructor;

import android.graphics.Bitmap;
import android.view.Gravity;

import br.com.sollavex.android.porting.posweb.PwBrowserContract;
import br.com.sollavex.novastecnologias.android.ui.generic.surface.Surface;
import br.com.sollavex.novastecnologias.android.ui.generic.widget.SpriteDummy;
import br.com.sollavex.novastecnologias.android.ui.generic.widget.WidgetDescription;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ScreenCoordinator implements PwBrowserContract.C2java.ScreenConstructor {
    private SurfaceConstructor surfaceConstructor;
    private WidgetConstructor widgetConstructor;

    /**
     * Slot 1 of the describe selector; listWdtDescribe below is slot 2. Each holds the description
     * currently being filled.
     */
    private WidgetDescription wdtDescribe;
    private WidgetDescription listWdtDescribe;

    /**
     * Last bitmap built by createRGBandBitmap. descriptionSetObjProp attaches it, so if no bitmap
     * has been built yet, null is attached.
     */
    private Bitmap bitmap;

    private int deviceScreenWidth;

    private List<Surface> surfacesBGThread = new ArrayList<>();
    private List<Surface> surfacesUIThread;

    private float PWHDONProportion = 0.0f;

    /**
     * Ordered descriptions passed to createWidgets. It holds references, so a later setProp on a
     * slot still changes an entry already added, until criaWidgetDescription replaces that slot.
     */
    private Vector<WidgetDescription> wdtTypeList = new Vector<>();
    private List<SpriteDummy> spritesUiThread;
    private List<SpriteDummy> spritesBGThread = new ArrayList<>();

    private PwBrowserContract.Native.JavaObjMapper javaObjMapper;

    public ScreenCoordinator(SurfaceConstructor surfaceConstructor, WidgetConstructor widgetConstructor,
                             int deviceScreenWidth,
                             PwBrowserContract.Native.JavaObjMapper javaObjMapper) {
        this.surfaceConstructor = surfaceConstructor;
        this.widgetConstructor = widgetConstructor;
        this.deviceScreenWidth = deviceScreenWidth;
        this.javaObjMapper     = javaObjMapper;
        init();
    }

    private void init() {
        // Registers this instance in the mapper under its runtime simple class name.
        javaObjMapper.setJavaObj(getClass().getSimpleName(), this);
    }

    @Override public void criaWdtTypesVector() {
        if (wdtTypeList == null)
            wdtTypeList = new Vector<WidgetDescription>();
        wdtTypeList.clear();
    }

    /**
     * Replaces slot 1 or 2 with a fresh description; any other describe value is ignored.
     */
    @Override public void criaWidgetDescription(int describe, String prop, String val) {
        switch (describe) {
            case 1: {
                wdtDescribe = new WidgetDescription(prop, val);
                break;
            }
            case 2: {
                listWdtDescribe = new WidgetDescription(prop, val);
                break;
            }
        }
    }

    /**
     * Appends the slot's current object, which is null if the slot was destroyed or never created.
     */
    @Override public void wdtTypeAdd(int describe) {
        switch (describe) {
            case 1: {
                wdtTypeList.add(wdtDescribe);
                break;
            }
            case 2: {
                wdtTypeList.add(listWdtDescribe);
                break;
            }
        }
    }

    /**
     * Returns 1 when the slot is empty, 0 when it is filled, and -1 for a describe value other
     * than 1 or 2.
     */
    @Override public int checkNull(int describe) {
        int ret = -1;
        switch (describe) {
            case 1: {
                ret = wdtDescribe == null ? 1 : 0;
                break;
            }
            case 2: {
                ret = listWdtDescribe == null ? 1 : 0;
                break;
            }
        }
        return ret;
    }

    @Override public void destroyWdtDescribe(int describe) {
        switch (describe) {
            case 1: {
                wdtDescribe = null;
                break;
            }
            case 2: {
                listWdtDescribe = null;
                break;
            }
        }
    }

    /**
     * Only the type "bitmap" has an effect, and the chosen slot must not be null.
     */
    @Override public void descriptionSetObjProp(int describe, String type) {
        switch (describe) {
            case 1: {
                if (type.equals("bitmap"))
                    wdtDescribe.setObjProp("bitmap", bitmap);
                break;
            }
            case 2: {
                if (type.equals("bitmap"))
                    listWdtDescribe.setObjProp("bitmap", bitmap);
                break;
            }
        }
    }

    /**
     * The slot must first be created by criaWidgetDescription, or a NullPointerException is
     * thrown.
     */
    @Override public void descriptionSetProp(int describe, String prop, String val) {
        switch (describe) {
            case 1: {
                wdtDescribe.setProp(prop, val);
                break;
            }
            case 2: {
                listWdtDescribe.setProp(prop, val);
                break;
            }
        }
    }

    /**
     * Stores the proportion from pwhdon and posWidthSize, then builds the bitmap with it. Later
     * descriptionSetObjProp calls attach this bitmap.
     */
    @Override public void createRGBandBitmap(int[] rgb, int width, int height, int componentScale,
                                             int pwhdon, int posWidthSize) {
        PWHDONProportion = calcPWhDONProportion(pwhdon, posWidthSize);
        bitmap = widgetConstructor.createBitmap(rgb, width, height, componentScale,
                PWHDONProportion);
    }

    /**
     * posWidthSize arrives as an int and is widened, so the division is done in float. Example: a
     * 1080 device with pwhdon 0 and posWidthSize 240 gives 4.5; pwhdon 360 gives 1080 / 360 = 3.0,
     * and posWidthSize is then ignored.
     */
    private float calcPWhDONProportion(int pwhdon, float posWidthSize) {
        float fPWHDONProportion;
        if (pwhdon == -1 || pwhdon == 0) {
            fPWHDONProportion = deviceScreenWidth / posWidthSize;
        } else {
            fPWHDONProportion = ScreenUtil.computePWHDONProportion(deviceScreenWidth, pwhdon);
        }
        return fPWHDONProportion;
    }

    @Override public void createSurface(int[] rgb, int width, int height, int containerY,
                                        int verticalShift, String name, int containerKind,
                                        int screenWidth) {
        // Surface scaling uses the screenWidth passed here, not the proportion from
        // createRGBandBitmap.
        surfaceConstructor.createSurface(surfacesBGThread, rgb, width, height, containerY,
                verticalShift, name, containerKind, screenWidth);
    }

    @Override public void createSurfaceWidget(long widgetMemoryReferenceInC, int[] rgb, int width,
                                              int height, int screenX1, int screenY1,
                                              String surfaceName, int screenWidth) {
        surfaceConstructor.createSurfaceWidget(surfacesBGThread, widgetMemoryReferenceInC, rgb,
                width, height, screenX1, screenY1, surfaceName, screenWidth);
    }

    @Override public void clearSurfaces() {
        if (surfacesBGThread != null) {
            // After this, both fields refer to the same list, which is now empty.
            surfacesUIThread = surfacesBGThread;
            surfacesBGThread.clear();
        }
    }

    @Override
    public void insertSprite(int row, int width, int height, boolean isAlternate, String text,
                             int[] rgb, int timeout, int pwhdon,
                             int posWidthSize) {
        // Each sprite gets its own proportion, computed the same way as the bitmap's.
        float fPWHDONProportion = calcPWhDONProportion(pwhdon, posWidthSize);

        spritesBGThread.add(new SpriteDummy(row, width, height, isAlternate, text,
                rgb, timeout, fPWHDONProportion));
    }

    @Override
    public void requestFrameShow(int pwgravity, int pwsoftkeyoff,
                                 final PwBrowserContract.OnFrameShowRequest onFrameShowRequest) {
        // Sprite bitmaps are built on the pending list before it is cloned for the callback.
        widgetConstructor.createBitmapsForSprite(spritesBGThread);
        spritesUiThread = WidgetConstructor.cloneSprites(spritesBGThread);

        int gravity = Gravity.NO_GRAVITY;
        // Any nonzero pwgravity centres the widgets; zero leaves them with no gravity.
        if (pwgravity != 0) {
            gravity = Gravity.CENTER;
        }

        WidgetData data = widgetConstructor.createWidgets(wdtTypeList, gravity);

        onFrameShowRequest.showWidgetsAndSurfaces(
                data.getWidgets(), data.isListGridUsed(), gravity,
                data.getLocalGravity(), pwsoftkeyoff, spritesUiThread
        );
        // Pending sprites are cleared only after the callback has been given spritesUiThread, so
        // the next frame starts with none.
        spritesBGThread.clear();
    }

    @Override
    public void requestShowSurface(
            final PwBrowserContract.OnFrameShowRequest onFrameShowRequest
    ) {
        // The callback gets a new list of surface clones. surfacesBGThread stays the list that
        // later createSurface calls update.
        surfacesUIThread = SurfaceConstructor.cloneSurfaces(surfacesBGThread);
        onFrameShowRequest.showSurfaces(surfacesUIThread);
    }
}
