// Stand-in for pl.droidsonroids.gif.GifDrawable (android-gif-drawable, native AAR not served): shows the GIF's first frame.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

public class GifDrawable extends BitmapDrawable {

    /** Decodes the resource; BitmapFactory reads the first frame of a GIF. */
    public GifDrawable(Resources res, int id) {
        super(res, BitmapFactory.decodeResource(res, id));
    }
}
