/*
 * Static helpers that scale POSWEB coordinates to the device width and find a surface by name. The
 * scale factor is deviceScreenWidth divided by the POSWEB width, computed in float.
 */
package br.com.sollavex.android.porting.posweb.components.c2java.constructor;

import br.com.sollavex.novastecnologias.android.ui.generic.surface.Surface;

import java.util.List;

public class ScreenUtil
{
    /**
     * The result is truncated toward zero. Example: device 1080, POSWEB 240, x 33 gives 33 × 4.5 =
     * 148.5, which becomes 148.
     */
    public static int convertProportionalScreenValue(int deviceScreenWidth, int POSWEBscreenWidth, int x) {
        return (int) (x * (deviceScreenWidth / (float) POSWEBscreenWidth));
    }

    /**
     * Returns the first surface whose name matches, or null if none does.
     */
    public static Surface getSurfaceFromList(List<Surface> list, String surfaceName) {
        for (Surface s : list) {
            if (s.getName().equals(surfaceName)) {
                return s;
            }
        }
        return null;
    }
    public static float computePWHDONProportion(int deviceScreenWidth, int posWidthSize) {
        return (deviceScreenWidth / (float) posWidthSize);
    }
}
