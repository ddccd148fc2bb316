/*
 * Collects receipt text and figures sent through the Hal.Printer calls and shows them as one
 * on-screen dialog instead of paper output. printLn buffers text in stringBuffer, and printImage
 * moves that text into dialogStringContent as key/value entries and appends each figure. close
 * adds any text still buffered, hands the entries to SmartPhonePrinterCompat as a printer-type
 * dialog, blocks until the user dismisses it and then clears both stores. A dialog holds at most
 * 46 entries and 21 figures, and printImage closes it as soon as either limit is reached, so later
 * output starts a new dialog. Width, height and contrast setters, open, flush and getStatus do
 * nothing and report success.
 */
package com.sylefen.pwhal.common.defaultimp.printer;

import android.graphics.Bitmap;

import com.sylefen.pwhal.common.coordinator.Hal;
import com.sylefen.pwhal.common.printer.ImageData;
import com.sylefen.pwhal.common.printer.PWDialogData;
import com.sylefen.pwhal.common.printer.SmartPhonePrinterCompat;
import com.sylefen.pwhal.common.util.Util;

import java.util.ArrayList;

import timber.log.Timber;

public class PrinterSmartPhoneDevice implements Hal.Printer {
    private static final String TAG = PrinterSmartPhoneDevice.class.getSimpleName();

    private static final int PRN_OK = 0;
    private static final int PWA_DIALOG_PRINTER = 4;
    private static final String KEY_OK = "ok";
    private static final String OK_ATTR = "OK";
    private static final String KEY_FIGURE = "figura";
    private static final String KEY_FIGURE_MOCK = "mock-fig";
    private static final String KEY_MULTILINE_TEXT = "multilinetext";
    /**
     * Cap on dialog entries; the ok, text and title entries count toward it, and so does the
     * placeholder entry of each figure.
     */
    private static final int MAX_PRINT_COMPONENTS = 46;
    private static final String KEY_TITLE = "title";
    private static final int MAX_NUM_OF_FIG_TO_PRINT = 21;
    private static final String RECEIPT_ATTR = "Recibo:";
    /**
     * Text collected by printLn. It is read when a figure is added or on close. It is emptied
     * once its text has been added to the dialog content, and when that content is cleared.
     */
    private final StringBuffer stringBuffer = new StringBuffer();
    /**
     * Stays null until setSmartPhonePrinterCompat is called; while null, close still builds and
     * clears the content, but nothing is shown or awaited.
     */
    private SmartPhonePrinterCompat smartPhonePrinterCompat = null;
    /**
     * Entries of the dialog being built, shared by printImage and close and emptied after each
     * shown dialog.
     */
    private final DialogStringContent dialogStringContent = new DialogStringContent();

    public void setSmartPhonePrinterCompat(SmartPhonePrinterCompat smartPhonePrinterCompat) {
        this.smartPhonePrinterCompat = smartPhonePrinterCompat;
    }

    @Override
    public int printImage(Bitmap imageBmp, Alignment alignment) {
        Timber.e("<%s printImage(Bitmap imageBmp, Alignment alignment) NOT IMPLEMENTED!!>", TAG);
        return PRN_OK;
    }

    @Override
    public void initialize() {

    }

    @Override
    public int open() {
        return PRN_OK;
    }

    @Override
    public int close() {
        // Once figures exist the ok and title entries are already present, so only the trailing
        // text is added; at 46 entries that text is dropped and only logged.
        if (dialogStringContent.totalOfContents() != 0) {
            if (!stringBuffer.toString().isEmpty()) {
                if (dialogStringContent.totalOfContents() < MAX_PRINT_COMPONENTS) {
                    dialogStringContent.addProp(KEY_MULTILINE_TEXT, stringBuffer.toString());
                } else {
                    Timber.d("%s Receipt not printed in full", TAG);
                }
            }
        } else {//in printLn() no figure was added
            // With neither content nor text, showPrinterDialog finds no keys and returns false, so
            // close only clears.
            if (!stringBuffer.toString().isEmpty()) {
                addStringToDialogContent();
            }
        }
        // Waits only when a dialog was built and a compat is set, so the buffers are cleared after
        // the user dismisses the dialog.
        if (showPrinterDialog()) {
            if (smartPhonePrinterCompat != null) {
                smartPhonePrinterCompat.waitUserDismissPrinterDialog();
            }
        }
        clearPrinterBuffs();
        return PRN_OK;
    }

    private void clearPrinterBuffs() {
        dialogStringContent.clear();
        stringBuffer.setLength(0);
    }

    private boolean showPrinterDialog() {
        boolean ret = false;
        // Returns true whenever entries exist, even when no compat is set to show them.
        if (dialogStringContent.keys.size() > 0) {
            PWDialogData.Builder builder = new PWDialogData.Builder();
            builder.withParameters(makeDialogParamsList());
            if (dialogStringContent.totalOfFigures() > 0) {
                // Figures are passed in the order they were added; each also has a placeholder
                // entry among the keys and values.
                ImageData[] imageArray = new ImageData[dialogStringContent.images.size()];
                imageArray = dialogStringContent.images.toArray(imageArray);
                builder.withFigures(imageArray);
            }
            builder.withType(PWA_DIALOG_PRINTER);
            if (smartPhonePrinterCompat != null) {
                smartPhonePrinterCompat.showSmartPhonePrinter(builder.build());
            }
            ret = true;
        }
        return ret;
    }

    private String[][] makeDialogParamsList() {
        String[] paramsKey = new String[dialogStringContent.keys.size()];
        paramsKey = dialogStringContent.keys.toArray(paramsKey);
        String[] paramsVal = new String[dialogStringContent.values.size()];
        paramsVal = dialogStringContent.values.toArray(paramsVal);
        String[][] params = Util.makeDialogParamsList(paramsKey, paramsVal);
        return params;
    }

    @Override
    public int getStatus() {
        return PRN_OK;
    }

    @Override
    public int flush() {
        return PRN_OK;
    }

    @Override
    public void setWidthMode(int mode) {

    }

    @Override
    public void setHeightMode(int mode) {

    }

    @Override
    public int printLn(String text) {

        // A newline is added only when text has none anywhere, so "a\nb" is kept without a
        // trailing newline; text must not be null.
        stringBuffer.append(text);
        if (!text.contains("\n")) {
            stringBuffer.append("\n");
        }
        return PRN_OK;
    }

    @Override
    public int printImage(byte[] imageData, int width, int height, int offset, int factor) {
        /*
         The buffered text and the figures are shown in a dialog,
         limited in the number of components and figures.
         */
        if (dialogStringContent.isEmpty()) {
            // The first figure of a dialog always brings the ok, text and title entries, even with
            // an empty buffer, giving 4 entries and 1 figure.
            addStringToDialogContent();
            stringBuffer.setLength(0);
            dialogStringContent.addImage(imageData, width, height, offset, factor);
        } else if ((dialogStringContent.totalOfContents() < MAX_PRINT_COMPONENTS) &&
                (dialogStringContent.totalOfFigures() < MAX_NUM_OF_FIG_TO_PRINT)) {
            // With no pending text only the figure is added; otherwise the text is added first so
            // it stays ahead of the figure in entry order.
            if (stringBuffer.toString().isEmpty()) {
                dialogStringContent.addImage(imageData, width, height, offset, factor);
            } else {
                dialogStringContent.addProp(KEY_MULTILINE_TEXT, stringBuffer.toString());
                stringBuffer.setLength(0);
                // Adding the text may have used the last free slot: at 45 entries the text makes
                // 46 and the figure is dropped.
                if (dialogStringContent.totalOfContents() < MAX_PRINT_COMPONENTS) {
                    dialogStringContent.addImage(imageData, width, height, offset, factor);
                } else {
                    Timber.d("%s Receipt not printed in full!" +
                            "Added last text but no space left for figure", TAG);
                }
            }
            // Example: a first figure followed by 20 text-and-figure pairs gives 4 + 40 = 44
            // entries and 21 figures, so the dialog is shown and cleared here.
            if (dialogStringContent.totalOfContents() == MAX_PRINT_COMPONENTS ||
                    dialogStringContent.totalOfFigures() == MAX_NUM_OF_FIG_TO_PRINT) {
                close();
            }
        } else {
            Timber.d("%s Receipt not printed in full!" +
                    "Space is lacking for more parameters or for figure.", TAG);
        }
        return PRN_OK;
    }

    @Override
    public int setContrast(int contrast) {
        return PRN_OK;
    }

    @Override
    public int getContrast() {
        return PRN_OK;
    }

    @Override
    public int getDefaultContrast() {
        return PRN_OK;
    }

    private void addStringToDialogContent() {
        // Header entries are added in this fixed order: ok, text, title.
        dialogStringContent.addProp(KEY_OK, OK_ATTR);
        dialogStringContent.addProp(KEY_MULTILINE_TEXT, stringBuffer.toString());
        dialogStringContent.addProp(KEY_TITLE, RECEIPT_ATTR);
    }

    /**
     * Store the printable data
     */
    class DialogStringContent {
        /**
         * keys and values always grow together, so index i pairs them; images holds one item for
         * each figure key.
         */
        final ArrayList<String> keys = new ArrayList<>();
        final ArrayList<String> values = new ArrayList<>();
        final ArrayList<ImageData> images = new ArrayList<>();

        void addProp(String key, String value) {
            keys.add(key);
            values.add(value);
        }

        /**
         * Adds the fixed figure key with a placeholder value, so the figure takes up one entry as
         * well as one figure slot.
         */
        void addImage(byte[] imageData, int width, int height, int margin, int lophead) {
            keys.add(KEY_FIGURE);
            values.add(KEY_FIGURE_MOCK);
            images.add(new ImageData(imageData, width, height, margin, lophead));
        }

        void clear() {
            keys.clear();
            values.clear();
            images.clear();
        }

        /**
         * Counts every entry including figure placeholders, which is what MAX_PRINT_COMPONENTS
         * limits.
         */
        int totalOfContents() {
            return keys.size();
        }

        int totalOfFigures() {
            return images.size();
        }

        boolean isEmpty() {
            return keys.isEmpty();
        }
    }

}
