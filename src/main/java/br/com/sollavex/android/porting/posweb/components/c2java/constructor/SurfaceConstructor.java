/*
 * Builds surfaces and their widgets from ARGB pixel arrays. Positions and sizes are scaled from
 * the given POSWEB screen width to deviceScreenWidth through ScreenUtil. Both builders update a
 * list the caller owns, and reuse a surface with a matching name instead of adding a second one.
 * cloneSurfaces makes a separate list of clones that can be handed on for display.
 */
package br.com.sollavex.android.porting.posweb.components.c2java.constructor;

import android.graphics.Bitmap;

import br.com.sollavex.novastecnologias.android.ui.generic.surface.Surface;
import br.com.sollavex.novastecnologias.android.ui.generic.surface.SurfaceWidget;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Class resposible for build surfaces from pixel arrays, converting original position and size to a specific screen size.
 */
public class SurfaceConstructor {

    /**
     * Target width in device pixels. Every converted value is multiplied by deviceScreenWidth /
     * screenWidth.
     */
    private final int deviceScreenWidth;

    public SurfaceConstructor(int deviceScreenWidth) {
        this.deviceScreenWidth = deviceScreenWidth;
    }

    public void createSurface(List<Surface> surfacesBGList, int[] rgb, int width, int height, int containerY, int verticalShift, String name,
                              int containerKind, int screenWidth) {

        // rgb must hold at least width × height entries. It is decoded at source size and then
        // scaled; for example, 200×100 with screenWidth 240 on a 1080 device becomes 900×450.
        Bitmap temp = Bitmap.createBitmap(rgb, width, height, Bitmap.Config.ARGB_8888);
        Bitmap bitmap = Bitmap.createScaledBitmap(temp,
                        ScreenUtil.convertProportionalScreenValue(deviceScreenWidth, screenWidth, width),
                        ScreenUtil.convertProportionalScreenValue(deviceScreenWidth, screenWidth, height),
                        true);
        // Computed with the same formula as the scaled bitmap, so these values match its size.
        int convertedWidth = ScreenUtil.convertProportionalScreenValue(deviceScreenWidth, screenWidth, width);
        int convertedHeight = ScreenUtil.convertProportionalScreenValue(deviceScreenWidth, screenWidth, height);

        Surface surface = ScreenUtil.getSurfaceFromList(surfacesBGList, name);

        // The old background is recycled before it is replaced. A recycled bitmap can no longer be
        // drawn, so nothing else should still use it.
        if (surface != null){
            if (surface.getBitmapBackground()!=null)
                surface.getBitmapBackground().recycle();
            surface.setBitmapBackground(bitmap);
            surface.setSurfaceWidth(convertedWidth);
            surface.setSurfaceHeight(convertedHeight);
            surface.setContainerY(ScreenUtil.convertProportionalScreenValue(deviceScreenWidth, screenWidth, containerY));
            surface.setVerticalShift(ScreenUtil.convertProportionalScreenValue(deviceScreenWidth, screenWidth, verticalShift));
            surface.setContainerSkin(containerKind);
        } else {
            // The Surface constructor takes height before width.
            Surface newSurface = new Surface(
                        name,
                        convertedHeight,
                        convertedWidth,
                        ScreenUtil.convertProportionalScreenValue(deviceScreenWidth, screenWidth, containerY),
                        ScreenUtil.convertProportionalScreenValue(deviceScreenWidth, screenWidth, verticalShift),
                        bitmap,
                        containerKind);
                surfacesBGList.add(newSurface);
        }
    }

    public void createSurfaceWidget(List<Surface> surfacesBGList, long widgetMemoryReferenceInC, int[] rgb, int width, int height,
                                    int screenX1,
                                    int screenY1,
                                    String surfaceName,
                                    int screenWidth) {

        // A zero or negative size skips the widget and only logs, because Bitmap.createBitmap
        // rejects such sizes.
        if (width > 0 && height > 0) {
            Surface surface = ScreenUtil.getSurfaceFromList(surfacesBGList, surfaceName);
            // A widget for an unknown surface name creates a bare named surface to hold it.
            if (surface == null) {
                surface = new Surface(surfaceName);
                surfacesBGList.add(surface);
            }
            // Passes the scaled height, width, x and y and the reference. A non-null result skips
            // building a new widget.
            SurfaceWidget widget = surface.getSameWidget(
                    ScreenUtil.convertProportionalScreenValue(deviceScreenWidth, screenWidth, height),
                    ScreenUtil.convertProportionalScreenValue(deviceScreenWidth, screenWidth, width),
                    ScreenUtil.convertProportionalScreenValue(deviceScreenWidth, screenWidth, screenX1),
                    ScreenUtil.convertProportionalScreenValue(deviceScreenWidth, screenWidth, screenY1),
                    widgetMemoryReferenceInC);

            if (widget == null) {
                Bitmap bitmap = Bitmap.createBitmap(rgb, width, height, Bitmap.Config.ARGB_8888);
                // Scaling to the same width and height keeps the source pixel size; only the
                // geometry stored in the widget is converted.
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height,true);
                // Unlike getSameWidget, this constructor takes y before x.
                SurfaceWidget surfaceWidget = new SurfaceWidget(
                        ScreenUtil.convertProportionalScreenValue(deviceScreenWidth, screenWidth, height),
                        ScreenUtil.convertProportionalScreenValue(deviceScreenWidth, screenWidth, width),
                        ScreenUtil.convertProportionalScreenValue(deviceScreenWidth, screenWidth, screenY1),
                        ScreenUtil.convertProportionalScreenValue(deviceScreenWidth, screenWidth, screenX1),
                        scaledBitmap,
                        widgetMemoryReferenceInC
                );
                surface.insertWidget(surfaceWidget);
            }
        } else {
            Timber.e("try to create image with properties: [width="+width+",height="+height+"]");
        }
    }

    /**
     * @param surfaces surface list to clone
     * @return cloned surface to use at UI thread
     */
    static List<Surface> cloneSurfaces(List<Surface> surfaces) {
        // Presized list holding each surface's clone() result, in the same order; the input list
        // is left unchanged.
        List<Surface> cloneSurface = new ArrayList<>(surfaces.size());
        for (Surface surface : surfaces) {
            cloneSurface.add(surface.clone());
        }
        return cloneSurface;
    }
}
