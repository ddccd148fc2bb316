/*
 * Downloads certificate files named in a remote certlist.txt and registers them in pwsfiles.txt.
 * goCerts dials, builds the base URL into vUrlCerts and fetches the list. createCopyOfPwsfiles
 * then makes working copies and rebuilds the pwsfdb lookup store. processList downloads each valid
 * entry and appends its name to pwsfiles.tmp. createNewPwsfiles moves that file over pwsfiles.txt,
 * and the browser restarts. Steps share state through browser variables and the i: files, so they
 * must run in that order.
 */
package com.sylefen.pwjar.scripts;

import com.renmevik.wmlsjava.Console;
import com.renmevik.wmlsjava.Dialogs;
import com.renmevik.wmlsjava.File;
import com.renmevik.wmlsjava.Lang;
import com.renmevik.wmlsjava.RecordStore;
import com.renmevik.wmlsjava.URL;
import com.renmevik.wmlsjava.WMLBrowser;
import com.renmevik.wmlsjava.Wmls2Java;

public class certs extends Wmls2Java {
    // Messages are kept 20 per variable, separated by "|"
    static String getMsg(int cod) {

        int linha = ((cod - 1) / 20) + 1;
        int pos = (cod - 1) % 20;

        String ret = com.renmevik.wmlsjava.String.elementAt(
                WMLBrowser.getVar("WAMSG" +
                        com.renmevik.wmlsjava.String.toString(linha) +
                        WMLBrowser.getVar("VWLANG")), pos, "|"
        );
        ret = com.renmevik.wmlsjava.String.replace(ret, "/n", "\n");
        return ret;
    }
    static int isAlwaysOn() {

        // Returns 0 only when VNDEVT parses to 0 and VNPROT is not "LAN"; otherwise 1. dial uses
        // this to choose message 47 or 48.
        return ((Lang.parseInt(WMLBrowser.getVar("VNDEVT")) == 0 && WMLBrowser.getVar("VNPROT").compareTo("LAN") != 0) ? 0 : 1);
    }
    static void waitTimer(int timerBegin, int timerValue) {

        // Busy-waits until currentTicks passes timerBegin plus timerValue*100; zero or negative
        // values return at once.
        if (timerValue > 0) {
            while ((timerBegin + (timerValue * 100)) > com.renmevik.wmlsjava.System.currentTicks()) {
            }
        }
    }
    static void dial() {
        Console.printLn(">>> dialNoTc begin");


        // Both the terminal and URL variables must be non-empty; otherwise message 1 is logged and
        // the run aborts after redirecting to VWGO.
        if (WMLBrowser.getVar("PWMAMTERM").compareTo("") == 0 || WMLBrowser.getVar("PWMAMURL").compareTo("") == 0) {
            Console.printLn(getMsg(1) + " S0");
            WMLBrowser.go("$(VWGO)");
            Lang.abort("");
        }
        WMLBrowser.setVar("vNotDialTc", 1);



        // A dial is attempted only when the status is below 4, and afterwards only status 4
        // continues; anything else redirects to VWERRF and aborts.
        if (WMLBrowser.getConStatus() < 4) {
            Dialogs.show("\n" + getMsg((isAlwaysOn() == 0 ? 47 : 48)) + "...");
            WMLBrowser.dial("page");
            if (WMLBrowser.getConStatus() != 4) {
                WMLBrowser.go("$(VWERRF)");
                Lang.abort("");
            }
        }

        Dialogs.show("\n" + getMsg(49) + "...");
        Console.printLn(">>> dialNoTc end");
    }

    static boolean logFile(String psInFile) {
        int iFIN;
        String sData = "";
        boolean bFirst = true;

        Console.printLn("(DEBUG) >>> logFile " + psInFile);
        iFIN = File.open(psInFile, 0);
        if (isvalid(iFIN) && iFIN > 0) {
            bFirst = true;
            // bFirst forces at least one read; reading continues in 100-character chunks until a
            // read comes back empty.
            while (bFirst || com.renmevik.wmlsjava.String.length(sData) > 0) {
                bFirst = false;
                sData = File.read(iFIN, 100, true);
                if (com.renmevik.wmlsjava.String.length(sData) > 0) Console.print(sData);
            }
            File.close(iFIN);
            return true;
        } else
            return false;
    }

    static boolean createCopyOfPwsfiles() {
        int iRet;
        boolean bRet;

        Console.print("Start - createCopyOfPwsfiles");

        // Copy pwsfiles.txt to pwsfiles.tmp
        bRet = cloneFile("i:pwsfiles.txt", "i:pwsfiles.tmp");
        if (!bRet) return false;

        // Copy pwsfiles.txt to pwsfiles.tdb
        bRet = cloneFile("i:pwsfiles.txt", "i:pwsfiles.tdb");
        if (!bRet) return false;

        RecordStore.deleteStore("i:pwsfdb");

        // Create new database from pwsfiles.tdb
        iRet = RecordStore.createDatabase("i:pwsfdb", "i:pwsfiles.tdb");
        // Only a valid, non-negative handle counts as success.
        bRet = isvalid(iRet) && iRet >= 0;

        return bRet;
    }

    static boolean addInPwsfiles(String psName) {
        int iHandle;
        int iRec;

        Console.print("Start - addInPwsfiles( " + psName + " )");
        // Test if name is already in pwfiles
        iHandle = RecordStore.openStore("i:pwsfdb", false);
        if (isvalid(iHandle)) {
            // The name is matched against the first ";" field. If found, nothing is appended; if
            // the store cannot be opened, the check is skipped and the name is appended anyway.
            iRec = RecordStore.findRecord(iHandle, psName, 0, ";", false);
            RecordStore.closeStore(iHandle);
            if (isvalid(iRec) && (iRec > 0)) {
                Console.print("End of addInPwsfiles name already exists: " + psName);
                return true;
            }
        }

        iHandle = File.open("i:pwsfiles.tmp", 0x0008);
        Console.print("i:pwsfiles.tmp: " + com.renmevik.wmlsjava.String.toString(iHandle));

        if (iHandle < 0) {
            Console.print("Problem to Open pwsfiles.tmp: iHandle = " + com.renmevik.wmlsjava.String.toString(iHandle));
            File.close(iHandle);
            return false;
        }

        // add line
        int iWrote = File.write(iHandle, (psName + "\r\n"), false);
        Console.printLn("tried to write: " + psName);
        File.close(iHandle);

        if (iWrote < 0) return false;

        Console.print("wrote: " + psName);

        Console.print("End of addInPwsfiles");
        return true;
    }

    static int createNewPwsfiles() {
        int iRet;

        Console.printLn("start - createNewPwsfiles");

        // The move overwrites pwsfiles.txt. A negative result is passed back, and goCerts also
        // treats 0 as failure.
        iRet = File.move("i:pwsfiles.tmp", "i:pwsfiles.txt", true);

        if (iRet < 0) return iRet;

        Console.printLn("end - createNewPwsfiles");

        return iRet;
    }

    // ********* FILE manipulation

    static boolean cloneFile(String psInFile, String psOutFile) {
        int iFIN;
        int iFOUT;
        String sData = "";
        boolean bFirst = true;

        iFIN = File.open(psInFile, 2);
        if (isvalid(iFIN) && iFIN > 0) {
            // The destination is erased only after the source opened, so a failed open leaves any
            // existing destination untouched.
            File.erase(psOutFile);
            iFOUT = File.open(psOutFile, 0x0308);
            while (com.renmevik.wmlsjava.String.length(sData) == 2048 || bFirst) {
                bFirst = false;
                sData = File.read(iFIN, 1024, true);
                if (com.renmevik.wmlsjava.String.length(sData) > 0) {
                    File.write(iFOUT, sData, true);
                    Console.printLn("(DEBUG) >>> write " + com.renmevik.wmlsjava.String.toString(com.renmevik.wmlsjava.String.length(sData)));
                }
            }
        } else {
            Console.printLn("(DEBUG) >>> clone not ok ");
            return false;
        }
        File.close(iFIN);
        File.close(iFOUT);
        Console.printLn("(DEBUG) >>> clone ok ");
        return true;
    }

    // *********  Página do certs

    public static void goCerts() {
        int iLast;

        WMLBrowser.setVar("vDialUrl", "$(P)certs.wmlsc#goCerts()");
        dial();
        // vUrlCerts is built only when PCERTSURL is empty. A trailing "TA" segment is removed from
        // PWMAMURL, a "/" is added if missing, and the fixed CERTS path is appended.
        if (WMLBrowser.getVar("PCERTSURL").compareTo("") == 0) {
            String sUrl = WMLBrowser.getVar("PWMAMURL");
            iLast = com.renmevik.wmlsjava.String.elements(sUrl, "/") - 1;
            if (com.renmevik.wmlsjava.String.elementAt(sUrl, iLast, "/").compareTo("TA") == 0) {
                sUrl = com.renmevik.wmlsjava.String.removeAt(sUrl, iLast, "/");
                iLast -= 1;
            }
            if(com.renmevik.wmlsjava.String.charAt(sUrl,com.renmevik.wmlsjava.String.length(sUrl)-1).compareTo("/")!=0) sUrl += "/";
            sUrl += "f?f=CERTS/1.00b01/";
            WMLBrowser.setVar("vUrlCerts",sUrl);
        }

        // Baixar certlist.txt => i:certlist.txt
        if (downloadCertFile("certlist.txt", "i:certlist.txt") != 200
                // criar pwsfiles.tdb
                || !createCopyOfPwsfiles()

                // Abrir certlist e processá-la
                || !processList()

                // se tudo ok, registrar pwsfiles.tmp como pwsfiles.txt
                || createNewPwsfiles() <= 0)
        {
        } else {
            logFile("i:pwsfiles.txt");
            Dialogs.show("\n" + getMsg(14));
            WMLBrowser.restart(); // reiniciar execução automaticamente
        }
        WMLBrowser.go("$(VWGO)");
    }

    static int downloadCertFile(String psRemoteFile, String psLocalFile
    ) {
        String sUrl = WMLBrowser.getVar("vUrlCerts") + psRemoteFile;

        Console.printLn(">>> downloadCertFile url = " + sUrl);
        int iRet = URL.loadFile(sUrl, psLocalFile);
        // The downloaded file is echoed to the console only on status 200; any other status is
        // just returned.
        if (iRet == 200) logFile(psLocalFile);
        Console.printLn(">>> downloadCertFile ret = " + com.renmevik.wmlsjava.String.toString(iRet));
        return iRet;
    }

    static boolean processList() {
        int iRec;
        String sRec;
        int iRs;
        boolean bRet = false;

        Console.printLn(">>> processList in");
        // Each line of certlist.txt becomes a record holding the download name and the pwsfiles
        // name, separated by ";".
        RecordStore.createDatabase("i:certlist", "i:certlist.txt");
        iRs = RecordStore.openStore("i:certlist", false);
        if (isvalid(iRs)) {
            iRec = RecordStore.getNextRecordId(iRs, 0);
            while (isvalid(iRec) && iRec > 0) {
                sRec = RecordStore.getRecord(iRs, iRec);
                // The store is closed while a record is handled and reopened to find the next id,
                // so no handle stays open across the download and the pwsfdb lookup.
                RecordStore.closeStore(iRs);
                Console.printLn(">>> certs list record : " + sRec);
                sRec = com.renmevik.wmlsjava.String.trim(sRec);
                if (sRec.compareTo("") != 0) {
                    String sDownloadFileName = com.renmevik.wmlsjava.String.trim(com.renmevik.wmlsjava.String.elementAt(sRec, 0, ";"));
                    String sPwsfilesFileName = com.renmevik.wmlsjava.String.trim(com.renmevik.wmlsjava.String.elementAt(sRec, 1, ";"));

                    // The whole record and both fields must pass isLocalName, and the download
                    // must return 200, before the file is moved to i: plus its name and
                    // registered.
                    if(isLocalName(sRec) && isLocalName(sDownloadFileName) && isLocalName(sPwsfilesFileName)
                            && downloadCertFile(sDownloadFileName, "i:certfile.tmp") == 200)
                    {
                        File.erase(sRec);
                        File.move("i:certfile.tmp", "i:" + sDownloadFileName,true);
                        bRet = addInPwsfiles("i:" + sPwsfilesFileName);
                        // bRet keeps the last registration result, and a failed registration stops
                        // the loop. If no record is installed, for example a list of blank lines,
                        // false is returned and goCerts stops.
                        if(!bRet) break;
                    }
                }

                iRs = RecordStore.openStore("i:certlist", false);
                iRec = RecordStore.getNextRecordId(iRs, iRec);
            }
            RecordStore.closeStore(iRs);
        }
        Console.printLn(">>> processList out");
        return bRet;
    }

    private static boolean isLocalName(String psName) {
        // Rejects null, empty, any colon (so no device prefix), and a leading slash or backslash.
        // Example: "a/../b" fails on the ".." segment, while "dir/c.pem" passes.
        if (psName == null || psName.length() == 0 || psName.indexOf(':') >= 0
                || psName.startsWith("/") || psName.startsWith("\\")) return false;
        for (String sPart : psName.split("[/\\\\]")) {
            if (sPart.trim().equals("..")) return false;
        }
        return true;
    }
}
