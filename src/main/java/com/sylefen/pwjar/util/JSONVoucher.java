/*
 * Uploads transaction vouchers and reports as JSON over HTTP, authenticating with a token fetched
 * on demand. clickTestJSON runs the work on a new thread and blocks on a latch until it finishes.
 * The worker sends with the cached token if one exists, and fetches a fresh token through
 * sendTokenMsg and resends when there is none or the server answered 401. The token is a static
 * field shared by all three senders, so it persists across calls. Request data comes from
 * WMLBrowser variables and MainActivity's voucher images, and the voucher and report senders write
 * a form-style summary to the vdJsonLog variable before posting.
 */
package com.sylefen.pwjar.util;

import com.sylefen.pwjar.cards.MainActivity;
import com.renmevik.wmlsjava.WMLBrowser;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

import timber.log.Timber;

public class JSONVoucher {

    /**
     * Fetches a token on a background thread and returns at once; the outcome shows only through
     * the stored token, and any exception is printed and dropped.
     */
    public void clickTestAuth() {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    sendTokenMsg();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    // Sends a voucher (msgType 0) or a report and waits for the HTTP code; -2 on error
    public static int clickTestJSON(int msgType) {
        // The latch lets the caller wait until the worker has stored its result; the one-element
        // array is needed because the anonymous Runnable can only capture effectively final
        // locals.
        final CountDownLatch latch = new CountDownLatch(1);
        // The caller sees -1 only if its wait is interrupted before the worker writes a result.
        final int[] result = {-1};
        Thread thread = new Thread(new Runnable() {
            public void run() {
                int ret = -1;
                try {
                    // The first attempt reuses the cached token; with no token yet, ret stays -1
                    // and the next branch fetches one.
                    if ((token != null)) {
                        // Any msgType other than MSG_VOUCHER sends a report.
                        ret = (msgType == MSG_VOUCHER) ? sendVoucherMsg() : sendReportMsg();
                    }
                    // Example: the cached token is rejected with 401, a new token is fetched, and
                    // on 200 or 201 the message is sent exactly once more; if the token fetch
                    // returns, say, 403, that code is returned without a resend.
                    if ((token == null) || (ret == 401)) {
                        ret = sendTokenMsg();
                        if ((ret == 200) || (ret == 201)) {
                            ret = (msgType == MSG_VOUCHER) ? sendVoucherMsg() : sendReportMsg();
                        }
                    }
                } catch (Exception e) {
                    // -2 separates any thrown exception, such as a connection failure or a
                    // malformed URL, from a real HTTP status.
                    ret = -2;
                    e.printStackTrace();
                }
                result[0] = ret;
                latch.countDown();
            }
        });
        thread.start();

        try {
            // Blocks the caller for the whole network exchange; on interruption the trace is
            // printed and the current result[0] is returned.
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result[0];
    }

    /**
     * Null until the first successful token fetch, then replaced only by later successful fetches;
     * it is sent as the Authorization header of voucher and report posts.
     */
    private static String token = null;

    /**
     * The msgType that selects a voucher; every other value selects a report.
     */
    private static final int MSG_VOUCHER = 0;

    /**
     * Reads the endpoint and credential from WMLBrowser variables WAVDURLTOKEN and WAVDAUTH and
     * returns the HTTP status.
     */
    private static int sendTokenMsg() throws IOException {
        int ret;
        String uuid;
        // Get data from renmevik
        HttpURLConnection conn = null;
        uuid = "";
        try {
            String urlAdress = WMLBrowser.getVar("WAVDURLTOKEN");
            String authToken = WMLBrowser.getVar("WAVDAUTH");
            URL url = new URL(urlAdress);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Authorization", authToken);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            // No body is written; the stream is opened and closed before the response is read.
            OutputStream outputStream = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
            writer.flush();
            writer.close();
            outputStream.close();

            BufferedReader br;

            // Only a 200 or 201 stores a token, namely the first body line, used verbatim as the
            // Authorization header. Any other code leaves the previous token in place.
            ret = conn.getResponseCode();
            conn.getResponseMessage();
            if ((ret == 200) || (ret == 201)) {
                br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                token = br.readLine();
            } else {
                // For other codes the error body is read line by line into a local string.
                br = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
                String line;
                while ((line = br.readLine()) != null) {
                    uuid += line + "\n";
                }
            }
        } catch (IOException e) {
            // Rethrown so clickTestJSON maps it to -2; the finally block still disconnects.
            throw e;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return ret;
    }

    /**
     * Builds the voucher JSON from WMLBrowser variables and MainActivity's images, posts it to
     * WAVDURL with the cached token, and returns the HTTP status.
     */
    private static int sendVoucherMsg() throws Exception {
        int ret;
        String uuid;
        // Get data from renmevik
        HttpURLConnection conn = null;
        uuid = "";
        try {
            String urlAdress = WMLBrowser.getVar("WAVDURL");
            String jSystemDatetime = "";
            String jTimetime = "";
            String jCliVoucher = MainActivity.VDCli;
            String jEmail = WMLBrowser.getVar("vCorreoCliente");
            String jTipoTraza = WMLBrowser.getVar("vVDOperType");
            WMLBrowser.getVar("vTipoTrx");
            String jImporte = WMLBrowser.getVar("vImporte");
            String jComercio = WMLBrowser.getVar("WAComercio");
            String jTerminal = WMLBrowser.getVar("WATerminalID");
            String jMarca = WMLBrowser.getVar("vMarca").toLowerCase();
            String jTrace = WMLBrowser.getVar("f11");
            String jTransaction = WMLBrowser.getVar("r62s05");
            String jCurrency = "PEN";
            URL url = new URL(urlAdress);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Authorization", token);
            conn.setDoOutput(true);
            conn.setDoInput(true);

            // Only SALES and REFUND take date and time from r13 and r12; other types keep both
            // empty, so the date falls through to the year-only branch below.
            if (jTipoTraza.equals("SALES") || jTipoTraza.equals("REFUND")) {
                jSystemDatetime = WMLBrowser.getVar("r13");
                jTimetime = WMLBrowser.getVar("r12");
            }
            // Values shorter than six characters get characters 2–3 of System.datetime()
            // prepended, e.g. "0315" becomes those two characters followed by "0315"; an empty
            // date becomes just those two characters.
            if (jSystemDatetime.length() < 6) {
                /* Add year for the reversals */
                jSystemDatetime = com.renmevik.wmlsjava.System.datetime().substring(2, 4) + jSystemDatetime;
            }
            // Unless vCorreo is "1", the customer voucher image and email are blanked, so only the
            // merchant image is sent.
            if (!WMLBrowser.getVar("vCorreo").equals("1")) {
                jCliVoucher = "";
                jEmail = "";
            }
            if (WMLBrowser.getVar("vTipoDcc").equals("0")) {
                jCurrency = WMLBrowser.getVar("vLCurrCodeAlp");
            } else {
                jCurrency = "PEN";
            }
            // Thousands separators are removed, so "1,250.00" is sent as "1250.00".
            String basestring = jImporte.replace(",", "");
            // A new random externalId is made on each call, so a resend after a 401 carries a
            // different externalId.
            UUID idv = UUID.randomUUID();
            String externalId = idv.toString();
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("voucherImageBase64", jCliVoucher);
            jsonParam.put("merchantVoucherImageBase64", MainActivity.VDCom);
            jsonParam.put("merchantId", jComercio);
            jsonParam.put("terminalId", jTerminal);
            jsonParam.put("traceId", jTrace);
            jsonParam.put("transactionId", jTransaction);
            jsonParam.put("externalId", externalId);
            jsonParam.put("amount", basestring);
            jsonParam.put("currency", jCurrency);
            jsonParam.put("email", jEmail);
            jsonParam.put("voucherType", jTipoTraza);
            jsonParam.put("brand", jMarca);
            jsonParam.put("terminalDateTime", jSystemDatetime + jTimetime);
            conn.setRequestProperty("Content-Lenght", String.valueOf(jsonParam.toString().length()));
            Timber.d("jsonParam = %s",jsonParam.toString());
            // Mirrors the JSON fields without the two images, and is stored in vdJsonLog before
            // the post.
            String post_JSON_Voucher = "merchantId=" + jComercio + "&"
                    + "terminalId=" + jTerminal + "&"
                    + "traceId=" + jTrace + "&"
                    + "transactionId=" + jTransaction + "&"
                    + "externalId=" + externalId + "&"
                    + "amount=" + basestring + "&"
                    + "currency=" + jCurrency + "&"
                    + "email=" + jEmail + "&"
                    + "voucherType=" + jTipoTraza + "&"
                    + "brand=" + jMarca + "&"
                    + "terminalDateTime=" + jSystemDatetime + jTimetime + "&";
            WMLBrowser.setVar("vdJsonLog", post_JSON_Voucher);
            OutputStream outputStream = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
            writer.write(jsonParam.toString());
            writer.flush();
            writer.close();
            outputStream.close();

            BufferedReader br;

            ret = conn.getResponseCode();
            conn.getResponseMessage();
            // Only 200 is read from the input stream here, while the token fetch also accepts 201;
            // either body is read into a local string.
            if (ret == 200) {
                br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                uuid = "";
            } else {
                br = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
                uuid = "";
            }
            String line;
            while ((line = br.readLine()) != null) {
                uuid += line + "\n";
            }
        } catch (IOException e) {
            throw e;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return ret;
    }

    /**
     * Posts the merchant report image with merchant, terminal, report type and batch number to
     * WAVDURLR using the cached token, and returns the HTTP status.
     */
    private static int sendReportMsg() throws Exception {
        int ret;
        String uuid;
        // Get data from renmevik
        HttpURLConnection conn = null;
        uuid = "";
        try {
            String urlAdress = WMLBrowser.getVar("WAVDURLR");
            URL url = new URL(urlAdress);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Authorization", token);
            conn.setDoOutput(true);
            conn.setDoInput(true);

            JSONObject jsonParam = new JSONObject();
            jsonParam.put("reportImageBase64", MainActivity.VDCom);
            jsonParam.put("merchantId", WMLBrowser.getVar("WAComercio"));
            jsonParam.put("terminalId", WMLBrowser.getVar("WATerminalID"));
            jsonParam.put("reportType", WMLBrowser.getVar("vReportType"));
            jsonParam.put("batchNumber", WMLBrowser.getVar("WALote"));
            // Takes the twelve characters at indices 2 to 13 of System.datetime().
            jsonParam.put("terminalDateTime", com.renmevik.wmlsjava.System.datetime().substring(2, 14));
            conn.setRequestProperty("Content-Lenght", String.valueOf(jsonParam.toString().length()));
            String post_JSON_Report = "merchantId=" + WMLBrowser.getVar("WAComercio") + "&"
                    + "terminalId=" + WMLBrowser.getVar("WATerminalID") + "&"
                    + "reportType=" + WMLBrowser.getVar("vReportType") + "&"
                    + "batchNumber=" + WMLBrowser.getVar("WALote") + "&";
            // Same fields as the JSON except the image and the date.
            WMLBrowser.setVar("vdJsonLog", post_JSON_Report);

            OutputStream outputStream = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
            writer.write(jsonParam.toString());
            writer.flush();
            writer.close();
            outputStream.close();

            BufferedReader br;
            ret = conn.getResponseCode();
            conn.getResponseMessage();
            // As in the voucher post, only 200 is read from the input stream.
            if (ret == 200) {
                br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            } else {
                br = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
            }
            String line;
            while ((line = br.readLine()) != null) {
                uuid += line + "\n";
            }
        } catch (IOException e) {
            throw e;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return ret;
    }
}
