// Stand-in for the PAX A920 printer: each start() writes the queued job into PaxDevice.printerDir() (text file, bitmaps as PNG,
// each followed by the text drawn in it when the run handed it in: PaxDevice.setImageText).
package com.pax.dal;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class PaxPrinter implements IPrinter {
    private static int jobs;
    private final List<Object> queue = new ArrayList<>();
    private int gray;

    @Override
    public synchronized void init() {
        queue.clear();
    }

    @Override
    public void setGray(int level) {
        // The level is stored but nothing in start() uses it, unlike the printer, where it sets
        // print darkness.
        gray = level;
    }

    @Override
    public int getStatus() {
        synchronized (PaxDevice.LOCK) {
            return PaxDevice.paperOut ? 2 : 0;
        }
    }

    /**
     * The charset argument is ignored: the string is queued as it is and later written as UTF-8,
     * whereas the printer encodes it with that charset.
     */
    @Override
    public synchronized void printStr(String str, String charset) {
        queue.add(str);
    }

    @Override
    public synchronized void printBitmap(Bitmap bitmap) {
        queue.add(bitmap.copy(Bitmap.Config.ARGB_8888, false));
        synchronized (PaxDevice.LOCK) {
            if (PaxDevice.imageText != null) queue.add(PaxDevice.imageText);
            PaxDevice.imageText = null;
        }
    }

    @Override
    public synchronized int start() {
        int status = getStatus();
        if (status != 0 || queue.isEmpty()) return status;
        String name = "receipt-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date()) + "-" + (++jobs);
        File dir = PaxDevice.printerDir();
        try (Writer text = new OutputStreamWriter(new FileOutputStream(new File(dir, name + ".txt")), StandardCharsets.UTF_8)) {
            int images = 0;
            for (Object item : queue) {
                if (item instanceof String) {
                    // Each printStr is one printed line.
                    String line = (String) item;
                    text.write(line.endsWith("\n") ? line : line + "\n");
                } else {
                    String png = name + "-" + (++images) + ".png";
                    try (FileOutputStream out = new FileOutputStream(new File(dir, png))) {
                        ((Bitmap) item).compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                    text.write("[image " + png + "]\n");
                }
            }
        } catch (IOException e) {
            return -1;
        }
        queue.clear();
        return 0;
    }
}
