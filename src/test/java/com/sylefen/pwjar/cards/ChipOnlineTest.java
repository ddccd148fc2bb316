package com.sylefen.pwjar.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pax.dal.PaxDevice;
import com.renmevik.SaleCardTest;
import com.renmevik.wmlsjava.WMLBrowser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * A chip sale at or above table 02's floor limit (5.00) goes online: the PIN pad's go on chip asks the
 * card for an ARQC, the request to the host carries it in field 55 and the receipt has the host's approval code.
 */
@RunWith(RobolectricTestRunner.class)
public class ChipOnlineTest {

    private final SaleCardTest sale = new SaleCardTest();

    @After
    public void releaseLibrary() throws Exception {
        sale.releaseLibrary();
    }

    @Test
    public void chipSaleOverTheFloorLimitGoesOnlineWithField55() throws Exception {
        sale.startInitialized();
        sale.enterAmount();
        List<String> before = Arrays.asList(PaxDevice.printerDir().list());
        PaxDevice.insert(PaxDevice.chipCard("A0000000031010", "4761739001010010=29122011143804489"));
        sale.waitForCard(repSale_copiaCliente.class);
        // The host answered a request whose field 55 has the TVR's "exceeds floor limit" and an ARQC.
        String f55 = WMLBrowser.getVar("f55");
        assertTrue(f55, f55.contains("95050000008000") && f55.contains("9F270180"));
        assertTrue(WMLBrowser.getVar("vSendFields"), WMLBrowser.getVar("vSendFields").contains("f55"));
        assertEquals("0210", WMLBrowser.getVar("r0"));
        String printed = SaleCardTest.printedSince(before);
        assertTrue(printed, printed.contains("AP:" + WMLBrowser.getVar("r38")));
    }
}
