/*
 * Builds coordinators through PlatModule and drives them against PaxDevice. PaxDevice's static
 * state holds the paper flag, the inserted card, and pending swipes, taps and scans, which the
 * tests set directly. setUp points the printer output at a temporary folder, removes any card and
 * restores paper; tearDown undoes this. The tests then check what each coordinator returns or
 * writes: receipt files, card events, smart-card and contactless answers, scanner data, system
 * info and the moved install packages.
 */
package com.sylefen.pwhal.di;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Environment;

import com.pax.dal.PaxDevice;
import com.sylefen.pwhal.common.coordinator.CoordinatorContract;
import com.sylefen.pwhal.common.coordinator.Hal;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import timber.log.Timber;

/**
 * Each A920 job through the coordinators PlatModule builds, down to the PAX device stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatModuleJobsTest {

    /**
     * A fresh folder per test, deleted afterwards; it receives printed receipts and holds the
     * firmware test's download.
     */
    @Rule
    public TemporaryFolder printerFolder = new TemporaryFolder();

    private Context context;
    private PlatModule platModule;

    @Before
    public void setUp() {
        Timber.plant(new Timber.DebugTree());
        // Set before PlatModule is built, so printed files land in the temporary folder that
        // PaxDevice.printerDir() lists.
        System.setProperty("pax.printer.dir", printerFolder.getRoot().getPath());
        // Each test starts with no card in the slot and with paper present.
        PaxDevice.remove();
        PaxDevice.setPaperOut(false);
        context = RuntimeEnvironment.getApplication();
        platModule = new PlatModule(context);
    }

    @After
    public void tearDown() {
        PaxDevice.remove();
        System.clearProperty("pax.printer.dir");
        Timber.uprootAll();
    }

    @Test
    public void receiptTextAndImageLandInPrinterFolder() throws Exception {
        Hal.Printer printer = platModule.providesPrinterCoordinator();
        assertEquals(0, printer.open());
        assertEquals(0, printer.printLn("VENTA"));
        assertEquals(0, printer.printLn("TOTAL   10.00"));
        // 8x2 mono image: first row black, second white
        assertEquals(0, printer.printImage(new byte[]{(byte) 0xFF, 0x00}, 8, 2, 0, 1));
        assertEquals(0, printer.close());

        File receipt = null;
        File png = null;
        // Picks out the receipt text file and the image file the print job wrote.
        for (File f : PaxDevice.printerDir().listFiles()) {
            if (f.getName().endsWith(".txt")) receipt = f;
            if (f.getName().endsWith(".png")) png = f;
        }
        String text = new String(Files.readAllBytes(receipt.toPath()), StandardCharsets.UTF_8);
        // The receipt holds each line, then the image as a placeholder naming its PNG file.
        assertEquals("VENTA\nTOTAL   10.00\n[image " + png.getName() + "]\n", text);
        Bitmap image = BitmapFactory.decodeFile(png.getPath());
        assertEquals(8, image.getWidth());
        // ORing in 0xFF000000 forces full alpha, so only the colour is compared; set bits print
        // black and clear bits print white.
        assertEquals(Color.BLACK, image.getPixel(0, 0) | 0xFF000000);
        assertEquals(Color.WHITE, image.getPixel(0, 1) | 0xFF000000);
    }

    @Test
    public void printerWithoutPaperPrintsNothing() {
        Hal.Printer printer = platModule.providesPrinterCoordinator();
        PaxDevice.setPaperOut(true);

        // Without paper, open and printLn both return 1, and no file is written.
        assertEquals(1, printer.open());
        assertEquals(1, printer.printLn("VENTA"));
        printer.close();

        assertEquals(0, PaxDevice.printerDir().list().length);
    }

    @Test
    public void paperRunningOutBeforeCloseFailsTheReceipt() {
        Hal.Printer printer = platModule.providesPrinterCoordinator();
        assertEquals(0, printer.open());
        assertEquals(0, printer.printLn("VENTA"));
        PaxDevice.setPaperOut(true);

        // Paper running out after lines are buffered makes close report 1.
        assertEquals(1, printer.close());
    }

    @Test
    public void swipeAndInsertReachTheEventCallback() throws Exception {
        Hal.Event event = platModule.providesEventDeviceImp();
        BlockingQueue<String> events = new LinkedBlockingQueue<>();
        // Events are put on a blocking queue so the test can wait for them with a timeout.
        event.setCallBack(new Hal.Event.CallBack() {
            @Override
            public void onMagneticEvent(String track1, int track1Len, String track2, int track2Len, String track3, int track3Len) {
                events.add("mag " + track1 + "|" + track2 + "|" + track3 + " " + track1Len + "," + track2Len + "," + track3Len);
            }

            @Override
            public void onSmartEvent(long evtType) {
                events.add("smart " + evtType);
            }

            @Override
            public void onKeyEvent(int key) {
            }

            @Override
            public void onTouchEvent(float x, float y) {
            }
        });
        assertEquals(0, event.startMagneticListener());
        assertEquals(0, event.startSmartListener());
        try {
            PaxDevice.swipe("", "4761739001010010=20122011143804400000", "");
            // An empty track arrives as an empty string of length 0; track 2 has 37 characters.
            assertEquals("mag |4761739001010010=20122011143804400000| 0,37,0", events.poll(10, TimeUnit.SECONDS));
            // The listener samples the slot first and reports only later changes.
            Thread.sleep(300);
            PaxDevice.insert();
            assertEquals("smart " + Hal.Event.ICC1_INS, events.poll(10, TimeUnit.SECONDS));
            PaxDevice.remove();
            assertEquals("smart " + Hal.Event.ICC1_REM, events.poll(10, TimeUnit.SECONDS));
        } finally {
            event.stopMagneticListener();
            event.stopSmartListener();
        }
    }

    @Test
    public void smartCardAnswersOnlyOnceInserted() {
        Hal.Smartcard smartcard = platModule.providesSmartCardCoordinator();
        int slot = Hal.Smartcard.SC_CUSTOMER_SLOT;

        assertEquals(Hal.Smartcard.SC_OK, smartcard.open(slot));
        // Before a card is inserted, detection reports no card and reset fails with card absent.
        assertEquals(Hal.Smartcard.SC_DETECT_NO_CARD, smartcard.detectCard(slot));
        assertEquals(Hal.Smartcard.SC_ERR_CARD_ABSENT, smartcard.reset(slot));

        PaxDevice.insert();
        assertEquals(Hal.Smartcard.SC_DETECT_HAS_CARD, smartcard.detectCard(slot));
        assertEquals(Hal.Smartcard.SC_OK, smartcard.reset(slot));
        // After a reset the status is ST_RESET and the ATR is the inserted card's.
        assertEquals(Hal.Smartcard.SC_ST_RESET, smartcard.getStatus(slot));
        assertArrayEquals(PaxDevice.PLAIN_CARD.atr(), smartcard.getAtr(slot));
        // A select command with no data is answered with the two-byte status 6A 82.
        assertArrayEquals(new byte[]{0x6A, (byte) 0x82},
                smartcard.transmitAPDU(slot, new byte[]{0x00, (byte) 0xA4, 0x04, 0x00, 0x00}));
        assertEquals(Hal.Smartcard.SC_OK, smartcard.close(slot));
        // Closing moves the slot status to ST_CLOSED.
        assertEquals(Hal.Smartcard.SC_ST_CLOSED, smartcard.getStatus(slot));
    }

    @Test
    public void resetKeepsTheHistoricalBytesOfTheAtr() {
        Hal.Smartcard smartcard = platModule.providesSmartCardCoordinator();
        int slot = Hal.Smartcard.SC_CUSTOMER_SLOT;
        smartcard.open(slot);
        PaxDevice.insert();

        assertEquals(Hal.Smartcard.SC_OK, smartcard.reset(slot));
        // ATR 3B 02 14 50: no interface bytes, then K = 2 historical bytes.
        assertArrayEquals(new byte[]{0x14, 0x50}, smartcard.getHistoricalBytes(slot));
    }

    @Test
    public void contactlessCardIsDetectedWithItsUid() {
        CoordinatorContract.Contactless contactless = platModule.providesNfcCoordinator();
        // Detection before open reports not open; after open it reports no card until a tap, and
        // then the UID at index 0 is the tapped one.
        assertEquals(Hal.Contactless.CTLSLIB_ERR_NOTOPEN, contactless.detectCard(1, 300));

        contactless.open();
        assertEquals(Hal.Contactless.CTLSLIB_ERR_NOCARD, contactless.detectCard(1, 300));
        PaxDevice.tap("04A1B2C3");
        assertEquals(Hal.Contactless.CTLSLIB_CARD_DETECTED, contactless.detectCard(1, 1000));
        assertEquals("04A1B2C3", contactless.getUID(0));
        contactless.close();
    }

    @Test
    public void scannerReturnsTheReadCodeEscaped() {
        Hal.Scanner scanner = platModule.providesScanner();
        // Before any scan the read fails with CAP_ERROR and the data is empty.
        assertEquals(Hal.Scanner.CAP_ERROR, scanner.getCODEData(Hal.Scanner.BARCODE_QR_CODE));
        assertEquals("", scanner.getData());

        PaxDevice.scan("pay:'A'\\B");
        assertEquals(Hal.Scanner.CAP_OK, scanner.getCODEData(Hal.Scanner.BARCODE_QR_CODE));
        // Each apostrophe and backslash comes back with a backslash in front of it.
        assertEquals("pay:\\'A\\'\\\\B", scanner.getData());
    }

    @Test
    public void systemInfoReportsTheTerminal() {
        // The part number is taken from this system property, which is cleared in finally.
        System.setProperty("pax.pn", "A920-3AW-RD5-21EA");
        try {
            // A sticky battery broadcast supplies level 80 and charging status; with it the
            // terminal reports charge 80 and DOCKED.
            context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                    .putExtra(BatteryManager.EXTRA_LEVEL, 80)
                    .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
            CoordinatorContract.SystemInfo systemInfo = platModule.providesCoordinatorContractSystemInfo();
            assertEquals("A920", systemInfo.getModel());
            assertEquals("A920-3AW-RD5-21EA", systemInfo.getPartNumber());
            assertEquals(80L, systemInfo.getBatteryCharge());
            assertEquals(Hal.SystemInfo.DOCKED, systemInfo.isTerminalDocked());
        } finally {
            System.clearProperty("pax.pn");
        }
    }

    @Test
    public void installAppMovesThePackageAndInstallsIt() throws Exception {
        CoordinatorContract.SystemFunctions systemFunctions = platModule.providesCoordinatorContractSystemFunctions();
        File download = new File(context.getCacheDir(), "update/app.apk");
        download.getParentFile().mkdirs();
        // A zip with only a manifest entry is enough for the file to be handled as a package.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(download))) {
            out.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            out.closeEntry();
        }

        // installApp moves the file from the cache to the root of external storage and returns 0;
        // a missing file returns -1.
        assertEquals(0, systemFunctions.installApp(download.getPath()));
        File moved = new File(Environment.getExternalStorageDirectory(), "app.apk");
        assertTrue(moved.exists());
        assertTrue(!download.exists());
        assertEquals(-1, systemFunctions.installApp(new File(context.getCacheDir(), "missing.apk").getPath()));
    }

    @Test
    public void installingAPackageAlreadyInExternalStorageKeepsIt() throws Exception {
        CoordinatorContract.SystemFunctions systemFunctions = platModule.providesCoordinatorContractSystemFunctions();
        File apk = new File(Environment.getExternalStorageDirectory(), "app.apk");
        apk.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
            out.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            out.closeEntry();
        }

        // A package already at its destination is kept and is not emptied.
        assertEquals(0, systemFunctions.installApp(apk.getPath()));
        assertTrue(apk.length() > 0);
    }

    @Test
    public void installingAZipUpdatesTheFirmwareFromTheFirmwareFolder() throws Exception {
        CoordinatorContract.SystemFunctions systemFunctions = platModule.providesCoordinatorContractSystemFunctions();
        File download = new File(printerFolder.newFolder("download"), "fw.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(download))) {
            out.putNextEntry(new ZipEntry("update.bin"));
            out.closeEntry();
        }

        // A .zip is treated as firmware and lands under its own name in the firmware folder of
        // external storage.
        assertEquals(0, systemFunctions.installApp(download.getPath()));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "firmware/fw.zip").exists());
    }
}
