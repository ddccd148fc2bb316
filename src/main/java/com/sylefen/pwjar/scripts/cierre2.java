/*
 * Static helpers for a terminal's batch close. They fill request fields in shared browser
 * variables, sign them with a retail MAC (geraMAC), exchange them with the host through sendISO,
 * then print the close receipt and reset the merchant's stored batch. All state passes through
 * WMLBrowser variables and environment entries rather than parameters, so names such as f11, r39,
 * vP, vSendFields or vUpdateComercio carry data between methods and across screens.
 * processBatchUpload replays each pending stored transaction as an upload message before jumping
 * to the next close script; finish and finishEnd then clear the local batch, persist the merchant
 * record through updateComercio and leave for the idle screen or the automatic close. Many paths
 * end with WMLBrowser.go followed by Lang.abort, and no code after such a pair runs.
 */
package com.sylefen.pwjar.scripts;

import com.renmevik.wmlsjava.Console;
import com.renmevik.wmlsjava.Crypto;
import com.renmevik.wmlsjava.Dialogs;
import com.renmevik.wmlsjava.ISO;
import com.renmevik.wmlsjava.Lang;
import com.renmevik.wmlsjava.PINPad;
import com.renmevik.wmlsjava.Printer;
import com.renmevik.wmlsjava.RecordStore;
import com.renmevik.wmlsjava.URL;
import com.renmevik.wmlsjava.WMLBrowser;
import com.renmevik.wmlsjava.Wmls2Java;

/**
 * Holds only static methods that read and write the shared browser variable space, so callers must
 * set the expected variables before calling, and results often arrive in variables rather than
 * return values.
 */
public class cierre2 extends Wmls2Java {

	/**
	 * Le informa si un determinado bit esta activado en un valor numerico.
	 * 
	 * @param piBit El bit a verificar.
	 * @param piValor El valor numerico a procesar.
	 * @return TRUE/FALSE El bit fue o no informado en el valor.
	 */
	static boolean bit(int piBit, int piValor) {
		// True only when every bit of the mask is set in piValor: bit(8, 14) is true because 14 &
		// 8 is 8, while bit(3, 5) is false because 5 & 3 is 1. showMsg uses it to read its status
		// flags.
		return (piValor & piBit) == piBit;
	}

	/******************************************************************************/
	/**
	 * Obtiene el valor de un determinado bit en un valor numerico.
	 * 
	 * @param piBit El bit a evaluar.
	 * @param piValor El valor numerico en el cual buscar.
	 * @return El valor del bit.
	 */

	static String getBit(int piBit, int piValor) {
		// Turns the mask test into the text digit "1" or "0", the same form identificaValActivo
		// builds for configuration strings.
		return (bit(piBit, piValor) ? "1" : "0");
	}

	/******************************************************************************/
	static int checaNSU(int piResult, String psF11, String psR11) {

		// An empty request trace number skips the comparison, so a message without f11 is never
		// rejected here.
		if (psF11.compareTo("") != 0) {
			// The numbers are compared as integers, so leading zeros do not matter: "000123" and
			// "123" match.
			if (Lang.parseInt(psF11) != Lang.parseInt(psR11)) {
				// An earlier negative result is kept as it is; only a success is turned into the
				// mismatch code -927.
				if (piResult >= 0) {
					piResult = -927;
				}
			}
		}

		return piResult;
	}

	/******************************************************************************/
	static int checaMAC(int piResult, String psR64) {
		/* Verificar MAC al recibir mensaje */

		if (piResult >= 0) {
			// Recomputes the response MAC from the field lists the caller saved in vSendFields and
			// vMandatoryFields, which must describe the exchange just received, and compares it as
			// text with r64. The check only runs when the result is still a success.
			if (geraMAC(true, WMLBrowser.getVar("vSendFields"),
					WMLBrowser.getVar("vMandatoryFields"))
					.compareTo(psR64) != 0) {
				// sendISO reads this flag on failure to decide whether the MAC mismatch stays
				// marked.
				WMLBrowser.setVar("iResultMAC", "1");
				piResult = -927;
			}
		}

		return piResult;
	}

	/******************************************************************************/
	static String geraMAC(boolean pbIsResposta, String psSendFields,
			String psMandatoryFields) {
		// Builds the MAC input by joining selected fields in a fixed order: processing code,
		// amount, trace number, then for responses r12, r13 and r39, then f41 and f42. It MACs
		// that data with the working key WALlaveTrabajoMAC. A field counts only when its number
		// appears in the matching list, so request and response MACs differ both in the fields
		// used and in where the processing code comes from.
		String sElements;
		String sResult;
		String sSendFields = "";
		String sCurrElem;
		String sData;
		String sMac;
		String sMandatoryFields = "";
		int lx_1;
		int lx_2;

		/** REMUEVE F Y R DE LOS CAMPOS; LUEGO RELLENA A DOS DIGITOS **/

		sSendFields = com.renmevik.wmlsjava.String.replace(psSendFields, "f",
				"");
		// Removing both letters lets request and reply names share one numeric form: "f0;f11;r39"
		// becomes "0;11;39".
		sSendFields = com.renmevik.wmlsjava.String.replace(sSendFields, "r",
				"");

		sMandatoryFields = com.renmevik.wmlsjava.String.replace(
				psMandatoryFields, "f", "");
		sMandatoryFields = com.renmevik.wmlsjava.String.replace(
				sMandatoryFields, "r", "");

		sElements = sSendFields;

		// Normalises each list to two-digit numbers each ending in ';'. For example, "0;2;11"
		// becomes "00;02;11;", so getMACVar can find a field by its padded number. The first pass
		// handles the send list; the second runs only for responses and handles the mandatory
		// list.
		for (lx_1 = 0; lx_1 < 2; lx_1++) {

			sResult = "";

			for (lx_2 = 0; lx_2 <= com.renmevik.wmlsjava.String.elements(
					sElements, ";"); lx_2++) {

				sCurrElem = com.renmevik.wmlsjava.String.elementAt(sElements,
						lx_2, ";");

				// Empty elements are skipped. A repeated number does no harm, because getMACVar
				// only checks whether a number is present.
				if (sCurrElem.compareTo("") != 0) {
					sResult = sResult
							+ com.renmevik.wmlsjava.String.padLeft(sCurrElem,
									"0", 2) + ";";
				}
			}

			if (lx_1 == 0) {
				sSendFields = sResult;

				// Requests never use the mandatory list, so the second pass is skipped and
				// sMandatoryFields stays unpadded.
				if (!pbIsResposta)
					break;

				sElements = sMandatoryFields;
			} else
				sMandatoryFields = sResult;

		}

		// Response MACs take the processing code from the reply variable r3, requests from f3;
		// both are sized to 6 and hex-encoded after padding.
		if (pbIsResposta) {
			sData = getMACVar("r3", sSendFields, " ", "D", 6, true, true, true,
					false);
		} else {
			sData = getMACVar("f3", sSendFields, " ", "D", 6, true, true, true,
					false);
		}

		// The amount uses pad type E with '0' and size 12, so its pad is placed by the left-pad
		// branch, and the result is hex-encoded at the end.
		sData += getMACVar("f4", sSendFields, "0", "E", 12, true, true, true,
				false);

		// The trace number has no size and is hex-encoded before anything else, so it enters the
		// data at its own length.
		sData += getMACVar("f11", sSendFields, "", "D", 0, false, false, false,
				true);

		// Only responses add the reply's r12, r13 and r39, and only when the mandatory list names
		// them.
		if (pbIsResposta) {
			sData += getMACVar("r12", sMandatoryFields, "", "D", 0, false,
					false, false, true);
			sData += getMACVar("r13", sMandatoryFields, "", "D", 0, false,
					false, false, true);
			sData += getMACVar("r39", sMandatoryFields, " ", "D", 3, true,
					true, true, false);
		}

		sData += getMACVar("f41", sSendFields, "", "D", 0, false, false, false,
				true);
		// With size 30 and pad conversion, f42 is filled to 15 characters before hex encoding. A
		// 9-character merchant code gets 15 / 1 ... 30 / 2 - 9 = 6 spaces and becomes 30 hex
		// digits.
		sData += getMACVar("f42", sSendFields, " ", "D", 30, true, false, true,
				false);

		// The slot "0" is passed through to the block cipher call; the in-app path in
		// APP_encryptBuffer does not use it.
		sMac = calculateMACISO9797Alg3IP("0",
				WMLBrowser.getVar("WALlaveTrabajoMAC"), sData);

		return sMac;
	}

	// --------------------------------------------------------------
	static String getMACVar(String psVar, String psFields, String psPad,
			String psPadType, int piSize, boolean pbConvertPad, boolean pbMax,
			boolean pb2HexAft, boolean pb2HexBfr) {
		// Returns the MAC contribution of variable psVar. The field number is psVar without its
		// first letter, padded to two digits, so "f3" gives "03" and "r39" gives "39". The flags
		// select one of two encodings: pb2HexBfr without pad conversion hex-encodes before sizing,
		// while pb2HexAft with pad conversion sizes the raw text and hex-encodes at the end.
		String sValue;

		// When psFields is empty the variable is always read, so an empty list means no filtering.
		// Otherwise, a number missing from the list gives "". The check is a substring search,
		// which the two-digit padding with ';' separators keeps exact.
		sValue = ((psFields.compareTo("") != 0) && (com.renmevik.wmlsjava.String
				.find(
						psFields,
						com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String
								.subString(
										psVar,
										1,
										com.renmevik.wmlsjava.String
										.length(psVar) - 1),
										"0", 2)) < 0)) ? "" : WMLBrowser
												.getVar(psVar);

												if (sValue.compareTo("") == 0) {
													return "";
												}

												// In hex-first encoding, the sizing below counts hex
												// digits, not characters.
												if ((!pb2HexAft) && (pb2HexBfr)
														&& (!pbConvertPad)) {
													sValue = ISO.charToHex(sValue);
												}

												// pbMax truncates an over-long value to piSize. When
												// it does, the padding branch is skipped.
												if ((pbMax)
														&& (com.renmevik.wmlsjava.String
																.length(sValue) > piSize)) {
													sValue = com.renmevik.wmlsjava.String
															.subString(sValue, 0,
																	piSize);
												} else if ((piSize > 0)
														&& (sValue.compareTo("") != 0)) {
													// With pad conversion the pad count is divided by
													// two, because the value is hex-encoded afterwards
													// and each character becomes two digits. Type D uses
													// piSize / 2 minus the length; the other type halves
													// the difference.
													if (pbConvertPad) {
														if (com.renmevik.wmlsjava.String
																.toUpper(psPadType).compareTo(
																		"D") == 0) {
															sValue += com.renmevik.wmlsjava.String
																	.padRight("",psPad,piSize/2 - com.renmevik.wmlsjava.String
																			.length(sValue));
														} else {
															sValue += com.renmevik.wmlsjava.String
																	.padLeft("",psPad,(piSize - com.renmevik.wmlsjava.String
																			.length(sValue)) / 2);
														}

													} else {
														// Without conversion the value is padded straight to
														// piSize characters, on the right for type D and on
														// the left for any other type.
														if (com.renmevik.wmlsjava.String
																.toUpper(psPadType).compareTo(
																		"D") == 0) {
															sValue = com.renmevik.wmlsjava.String
																	.padRight(sValue, psPad,
																			piSize);
														} else {
															sValue = com.renmevik.wmlsjava.String
																	.padLeft(sValue, psPad,
																			piSize);
														}
													}
												}

												// Hex-last encoding applies only in the conversion
												// case and turns the sized text into digits.
												if ((pb2HexAft) && (!pb2HexBfr) && (pbConvertPad)) {
													sValue = ISO.charToHex(sValue);
												}

												return sValue;

	}

	/******************************************************************************/
	public static String calculateMACISO9797Alg3IP(String psSlot,
			String psWorkingKey, String psData) {
		// Implements the ISO/IEC 9797-1 algorithm 3 chaining on hex text. The 32-digit working key
		// is split into left and right 16-digit halves. Every block except the last is encrypted
		// with kl+kl, which as two-key triple DES equals single DES under kl; the final block uses
		// kl+kr, giving full triple DES.
		String kl = com.renmevik.wmlsjava.String.subString(psWorkingKey, 0,
				16);
		String kr = com.renmevik.wmlsjava.String.subString(psWorkingKey, 16,
				16);

		int dLen = com.renmevik.wmlsjava.String.length(psData);
		String d;

		// Data is padded on the right with '0' digits to a multiple of 16 hex digits (8 bytes).
		// For example, 40 digits become 40 - 8 + 16 = 48. Data already at a multiple is used as it
		// is, with no extra block.
		if (dLen % 16 == 0) {
			d = psData;
		} else {
			dLen = dLen - (dLen % 16) + 16;
			d = com.renmevik.wmlsjava.String.padRight(psData, "0", dLen);
		}
		Console.printLn("Terminal data: " + d);

		// The chaining value starts as zeros, so the first XOR leaves the first block unchanged.
		String y_i = "0000000000000000";
		String yi;
		int iRet = 0;

		// The loop stops at the first encryption failure. The chaining value is then set to "",
		// which becomes the returned MAC.
		for (int i = 0; i < dLen && iRet == 0; i += 16) {
			yi = com.renmevik.wmlsjava.String.subString(d, i, 16);

			// One model code uses the in-app triple DES path, and every other model uses the PIN
			// pad's encryptBuffer. Both leave the block result in PSOUTPUT, read back after the
			// call.
			if (WMLBrowser.getVar("MODELNO").compareTo("PWWIN") == 0) {
				iRet = APP_encryptBuffer("PSOUTPUT", psSlot, kl
						+ ((i + 16 < dLen) ? kl : kr), Crypto.xor(yi, y_i));
			} else {
				iRet = PINPad.encryptBuffer("PSOUTPUT", psSlot, kl
						+ ((i + 16 < dLen) ? kl : kr), Crypto.xor(yi, y_i));
			}
			y_i = (iRet == 0 ? WMLBrowser.getVar("PSOUTPUT") : "");
		}

		Console.printLn("MAC result: " + y_i);

		return y_i;
	}

	// --------------------------------------------------------------
	static int APP_encryptBuffer(String psOutputVar, String psFakeSlot,
			String psWorkingKey, String psData) {
		// Follows the PIN pad call's contract. It decrypts the working key under MASTERKEY,
		// encrypts the hex block with triple DES EDE, stores the output in psOutputVar and returns
		// 0; on failure it stores "" and returns -1. psFakeSlot is not used.
		int iRet;
		String sMK_SK;
		String sOutput;

		Console.printLn("<APP_encryptBuffer data=" + psData + ">");

		sMK_SK = getMK_SK(psWorkingKey);
		sOutput = Crypto.encrypt3DES_EDEHexa(psData, sMK_SK);

		// Success is judged only by length: triple DES on whole 8-byte blocks keeps the hex
		// length, so any other length counts as a failure.
		iRet = (com.renmevik.wmlsjava.String.length(psData) == com.renmevik.wmlsjava.String
				.length(sOutput) ? 0 : -1);

				WMLBrowser.setVar(psOutputVar, (iRet == 0 ? sOutput : ""));

				Console.printLn("</APP_encryptBuffer ret="
						+ com.renmevik.wmlsjava.String.toString(iRet) + " output="
						+ WMLBrowser.getVar(psOutputVar) + ">");

				return iRet;
	}

	// --------------------------------------------------------------
	static String getMK_SK(String psWorkingKey) {
		String sOutput;

		// The working key arrives encrypted under MASTERKEY, and the decrypted key is returned as
		// hex for the encryption call.
		sOutput = Crypto.decrypt3DES_EDEHexa(psWorkingKey,
				WMLBrowser.getVar("MASTERKEY"));
		Console.printLn(" MK_SK obtenida");

		return sOutput;
	}

	/******************************************************************************/
	/**
	 * Envia el mensaje ISO al host y recibe la respuesta.
	 * 
	 * @param psSendList Campos a enviar.
	 * @param psMandatoryReceiveList Campos obligatorios en la respuesta.
	 * @param pbStopOnError Redirige a la pantalla de error si falla.
	 * @param pbCheckNSU Verifica el NSU de la respuesta.
	 * @param pbCheckMAC Verifica el MAC de la respuesta.
	 * @return Resultado de la comunicacion.
	 */
	static int sendISO(String psSendList, String psMandatoryReceiveList,
			boolean pbStopOnError, boolean pbCheckNSU, boolean pbCheckMAC) {
		// Sends one message with the fields named in psSendList and waits for a reply holding
		// psMandatoryReceiveList, returning a negative code on failure. sISOStep records the stage
		// reached (A connect, B build, C send, D receive), and the error screen receives it on
		// failure. Channels whose name starts with NAC use an explicitly managed socket that may
		// be reused; all other channels use the library's single-call transactMessage.
		int iResult;
		int i;
		int iSocket;
		int iPuerto;
		String sISOStep;
		String sISOHost;
		String sISOPort;
		String sControl;
		String sPartef3;

		// Types 11 and 12 clear the QR marker, so the new-QR header branch below cannot be chosen
		// for them.
		if (WMLBrowser.getVar("vTipoTrx").compareTo("11") == 0
				|| WMLBrowser.getVar("vTipoTrx").compareTo("12") == 0) {
			WMLBrowser.setVar("vStQr", "");
		}
		// LOG
		Console.printLn("(DEBUG) RELEASE=["
				+ WMLBrowser.getVar("PWMAMVERSION")
				+ "] >>>vRevQRCode / WAReversalID / vStQr=["
				+ WMLBrowser.getVar("vRevQRCode") + "/"
				+ WMLBrowser.getVar("WAReversalID") + "/"
				+ WMLBrowser.getVar("vStQr") + "]");

		// LeOG
		Console.printLn("(DEBUG) RELEASE=["
				+ WMLBrowser.getVar("PWMAMVERSION") + "] QR vISOCh=["
				+ WMLBrowser.getVar("vISOCh") + "]");

		// Zero is only an initial value; on the NAC path it is replaced by a reused or new handle.
		iSocket = 0;
		sISOHost = WMLBrowser.getVar("vIsoHost");
		sISOPort = WMLBrowser.getVar("vIsoPort");

		// f60 is replaced by its hex form on every call. A value longer than three characters is
		// dropped in favour of the software version WAVerSoftware.
		if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("f60"))) {
			if (com.renmevik.wmlsjava.String.length(WMLBrowser.getVar("f60")) > 3) {
				WMLBrowser.setVar("f60", ISO.charToHex(WMLBrowser
						.getVar("WAVerSoftware")));
			} else {
				WMLBrowser.setVar("f60",
						ISO.charToHex(WMLBrowser.getVar("f60")));
			}
		}

		// Fixed-width fields are right-padded with spaces: f37 to 12, f41 to 8, f42 to 15 and f43
		// to 40 characters, so an f42 of "000000000" gains six spaces. Empty fields stay empty.
		if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("f37"))) {
			WMLBrowser.setVar("f37", com.renmevik.wmlsjava.String.padRight(
					WMLBrowser.getVar("f37"), " ", 12));
		}

		if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("f41"))) {
			WMLBrowser.setVar("f41", com.renmevik.wmlsjava.String.padRight(
					WMLBrowser.getVar("f41"), " ", 8));

			// LOG
			Console.printLn("(DEBUG) RELEASE=["
					+ WMLBrowser.getVar("PWMAMVERSION") + "] f41=["
					+ WMLBrowser.getVar("f41") + "]");
			// LeOG
		}

		if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("f42"))) {
			WMLBrowser.setVar("f42", com.renmevik.wmlsjava.String.padRight(
					WMLBrowser.getVar("f42"), " ", 15));

			// LOG
			Console.printLn("(DEBUG) RELEASE=["
					+ WMLBrowser.getVar("PWMAMVERSION") + "] f41=["
					+ WMLBrowser.getVar("f42") + "]");
			// LeOG
		}

		if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("f43"))) {
			WMLBrowser.setVar("f43", com.renmevik.wmlsjava.String.padRight(
					WMLBrowser.getVar("f43"), " ", 40));
		}

		// The packager must be loaded before buildMessage or transactMessage, so both paths know
		// the field formats.
		ISO.readPackager("isoAuth.txt");
		// LOG
		Console.printLn("(DEBUG) RELEASE=["
				+ WMLBrowser.getVar("PWMAMVERSION") + "] SEND ISO=[PACKAGER "
				+ "ISOAUTH" + "]");
		// LeOG

		// ISO - bloque A
		// ------------- NACIONAL --------------------
		if (com.renmevik.wmlsjava.String.find(com.renmevik.wmlsjava.String
				.toUpper(WMLBrowser.getVar("vISOCh")), "NAC") == 0) {
			// ---------------------------------------

			sISOStep = "A";

			/*****************************************************************************/
			/**
			 * Control de conexion socket.
			 * 
			 */

			sControl = "0";

			// A find result of 0 means the uppercased channel name starts with NAC, and only that
			// path manages the socket itself. sPartef3 holds the first three digits of the
			// processing code; "900" marks messages whose socket may stay open for the next call.
			sPartef3 = com.renmevik.wmlsjava.String.subString(WMLBrowser
					.getVar("f3"), 0, 3);

			// LOG
			Console.printLn("(DEBUG) RELEASE=["
					+ WMLBrowser.getVar("PWMAMVERSION") + "] >>>f3/sPartef3=["
					+ WMLBrowser.getVar("f3") + sPartef3 + "]");

			Console.printLn("(DEBUG) RELEASE=["
					+ WMLBrowser.getVar("PWMAMVERSION")
					+ "] >>>vIsoHostControl/vIsoHost/vIsoPortControl/vIsoPort/vSocketcontrol =["
					+ WMLBrowser.getVar("vIsoHostControl") + "/" + sISOHost
					+ "/" + WMLBrowser.getVar("vIsoPortControl") + "/"
					+ sISOPort + "/" + WMLBrowser.getVar("vSocketcontrol")
					+ "]");
			// LeOG

			if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser
					.getVar("vIsoHostControl"))
					&& !com.renmevik.wmlsjava.String.isEmpty(WMLBrowser
							.getVar("vIsoPortControl"))) {
				// A stored socket is reused only when the remembered host and port both equal the
				// current ones and the processing code starts with 900. Every other case
				// reconnects.
				if (WMLBrowser.getVar("vIsoHostControl").compareTo(sISOHost) == 0
						&& WMLBrowser.getVar("vIsoPortControl").compareTo(
								sISOPort) == 0) {
					if (sPartef3.compareTo("900") == 0) {
						// LOG
						Console.printLn("(DEBUG) RELEASE=["
								+ WMLBrowser.getVar("PWMAMVERSION")
								+ "] >>>Reaproveitando o socket=[" + "]");
						// LeOG
						iSocket = Lang.parseInt(WMLBrowser
								.getVar("vSocketcontrol"));
						sControl = "1";

					}
				}
			}

			if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser
					.getVar("vMsgSend"))) {
				// The send message, when set, appears before any connect attempt on this path.
				showMsg(WMLBrowser.getVar("vMsgSend"), 0);
			}

			// A new connection first closes any stored handle that parses to zero or more, so the
			// previously tracked socket is not left open. The new handle, even a negative error
			// code, is then remembered together with host and port.
			if (sControl.compareTo("0") == 0) {
				// LOG
				Console.printLn("(DEBUG) RELEASE=["
						+ WMLBrowser.getVar("PWMAMVERSION")
						+ "] >>>Fazendo Iso.connect=[" + "]");
				// LeOG
				if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser
						.getVar("vSocketcontrol"))
						&& Lang.parseInt(WMLBrowser.getVar("vSocketcontrol")) >= 0) {
					ISO.disconnect(Lang.parseInt(WMLBrowser
							.getVar("vSocketcontrol")));
				}
				iSocket = ISO.connect(sISOHost, Lang.parseInt(sISOPort),
						WMLBrowser.getVar("WAUseSSL").compareTo("1") == 0);
				WMLBrowser.setVar("vIsoHostControl", sISOHost);
				WMLBrowser.setVar("vIsoPortControl", sISOPort);
				WMLBrowser.setVar("vSocketcontrol", iSocket);

				// LOG
				Console.printLn("(DEBUG) RELEASE=["
						+ WMLBrowser.getVar("PWMAMVERSION")
						+ "] >>>vIsoHostControl 2/vIsoHost 2/vIsoPortControl 2/vIsoPort 2/vSocketcontrol 2=["
						+ WMLBrowser.getVar("vIsoHostControl") + "/" + sISOHost
						+ "/" + WMLBrowser.getVar("vIsoPortControl") + "/"
						+ sISOPort + WMLBrowser.getVar("vSocketcontrol") + "]");
				// LeOG
			}

			// A negative handle is a connect error and is returned as the result in the else
			// branch.
			if (iSocket >= 0) {
				WMLBrowser.setVar("vDlUri", "");
				sISOStep = "B";
				// The header length is given in bytes, half the TPDU's hex length: a 10-digit TPDU
				// gives 5.
				ISO.setChannel(WMLBrowser.getVar("vISOCh"), Lang
						.parseInt(com.renmevik.wmlsjava.String
								.length(WMLBrowser.getVar("vISOTpdu"))) / 2, 0);

				// BLOQUE B - COMUNICACION
				if (((WMLBrowser.getVar("vStQr").compareTo("") != 0) && (WMLBrowser
						.getVar("WAReversalID").compareTo("") == 0) /*
																	 * trx QR nueva, aun sin reversa
																	 */
						)
						|| ((Lang.parseInt(WMLBrowser
								.getVar("WAReversalID")) > 0) && (WMLBrowser
										.getVar("vRevQRCode").compareTo("1") == 0))) /*
																						 * reversa QR
																						 */
				{
					// The QR header WATPDUQR is used for a new QR transaction without a pending
					// reversal, or for a reversal while vRevQRCode is "1". All other messages use
					// vISOTpdu.
					ISO.setMessageHeader(WMLBrowser.getVar("WATPDUQR"));
				} else {
					ISO.setMessageHeader(WMLBrowser.getVar("vISOTpdu"));
				}
				// Each stage runs only if the previous one returned zero or more, so iResult ends
				// as the first failure code or the receive result.
				iResult = ISO.buildMessage(psSendList);
				if (iResult >= 0) {
					// LOG
					Console.printLn("(DEBUG) RELEASE=["
							+ WMLBrowser.getVar("PWMAMVERSION")
							+ "] f62 antes de sendBuiltMessage=["
							+ WMLBrowser.getVar("f62") + "]");
					// LeOG

					sISOStep = "C";
					iResult = ISO.sendBuiltMessage(iSocket);

					if (iResult >= 0) {
						sISOStep = "D";

						if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser
								.getVar("vMsgRece"))) {
							showMsg(WMLBrowser.getVar("vMsgRece"), 0);
						}
						// The receive waits up to VWTRTO and requires every field listed in
						// psMandatoryReceiveList.
						iResult = ISO.receiveMessage(iSocket,
								psMandatoryReceiveList,
								Lang.parseInt(WMLBrowser.getVar("VWTRTO")));
					}

				}

				/*****************************************************************************/
				/**
				 * Control de cierre socket.
				 * 
				 */

				// el socket se mantiene abierto si f3 empieza con 900 y el envío no falla
				if (sPartef3.compareTo("900") != 0 || iResult < 0) {
					// Closing also forgets host, port and handle, so the next call reconnects
					// instead of trying to reuse the socket.
					ISO.disconnect(iSocket);
					WMLBrowser.setVar("vIsoHostControl", "");
					WMLBrowser.setVar("vIsoPortControl", "");
					WMLBrowser.setVar("vSocketcontrol", "");
					// LOG
					Console.printLn("(DEBUG) RELEASE=["
							+ WMLBrowser.getVar("PWMAMVERSION")
							+ "] >>>Fazendo ISO.disconnect na sendiso=[" + "]");
					// LeOG

				}
				// BLOQUE B - ERROR
			} else {
				// Forgets the connection and drops a reversal that was marked started but not yet
				// sent.
				iResult = iSocket;
				WMLBrowser.setVar("vIsoHostControl", "");
				WMLBrowser.setVar("vIsoPortControl", "");
				WMLBrowser.setVar("vSocketcontrol", "");

				if (WMLBrowser.getVar("vSTARTREVERSAL").compareTo("1") == 0
						&& WMLBrowser.getVar("vSENDREVERSAL").compareTo("0") == 0) {
					clearReversal();
				}
			}

			/*****************************************************************************/

			i = 0;
		} else {
			// ISO - bloque C
			// ------------- PROCESADORAS --------------------
			WMLBrowser.setVar("vDlUri", "");
			// The single-call path has no separate connect, build or send stage, so any failure is
			// reported as step D.
			sISOStep = "D";

			if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser
					.getVar("vMsgRece"))) {
				showMsg(WMLBrowser.getVar("vMsgRece"), 0);
			}
			iPuerto = Lang.parseInt(sISOPort);

			i = 0;

			// transactMessage performs the whole exchange in one call with the channel and
			// vISOTpdu. The QR header choice above does not apply here.
			iResult = ISO.transactMessage(sISOHost, iPuerto, psSendList,
					WMLBrowser.getVar("vISOCh"),
					WMLBrowser.getVar("vISOTpdu"), "",
					psMandatoryReceiveList);
		}


		WMLBrowser.setVar("vIsoListaResposta", psMandatoryReceiveList);

		// Metrics M08 and M09 store the values of VWNITX and VWNIRX, which addMetrica then clears.
		// QTD counts every call, whatever its result.
		addMetrica("M08", "VWNITX");
		addMetrica("M09", "VWNIRX");

		WMLBrowser.setEnv("QTD",
				Lang.parseInt(WMLBrowser.getVar("QTD")) + 1);

		// Type 12 skips the checks, the reversal handling and the error screen below, and returns
		// the raw exchange result.
		if (WMLBrowser.getVar("vTipoTrx").compareTo("12") != 0) {

			// Any reply carrying r39 clears the stored reversal, except when vStQr is "2".
			if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("r39"))
					&& WMLBrowser.getVar("vStQr").compareTo("2") != 0) {
				clearReversal();
			}

			// The NSU check runs before the MAC check, and each leaves an existing failure code
			// untouched, so the first failure wins.
			if (pbCheckNSU) {
				iResult = checaNSU(iResult, WMLBrowser.getVar("f11"),
						WMLBrowser.getVar("r11"));
			}

			if (pbCheckMAC) {
				iResult = checaMAC(iResult, WMLBrowser.getVar("r64"));
			}

			if (iResult >= 0) {
				// i is always 0 on both paths, so a success resets WERRQTD.
				WMLBrowser.setEnv("WERRQTD", i);
			} else {
				// The MAC failure flag is cleared when no reversal was started and r39 is none of
				// 00, 09 or 11; otherwise it stays "1".
				if (WMLBrowser.getVar("iResultMAC").compareTo("1") == 0) {
					{
						if ((WMLBrowser.getVar("vSTARTREVERSAL")
								.compareTo("1") != 0)
								&& (WMLBrowser.getVar("r39").compareTo("00") != 0)
								&& (WMLBrowser.getVar("r39").compareTo("09") != 0)
								&& (WMLBrowser.getVar("r39").compareTo("11") != 0)) {
							WMLBrowser.setVar("iResultMAC", "");
						}
					}
				}

				// LOG
				Console.printLn("(DEBUG) RELEASE=["
						+ WMLBrowser.getVar("PWMAMVERSION")
						+ "] vSTARTREVERSAL=["
						+ WMLBrowser.getVar("vSTARTREVERSAL") + "]");
				// LeOG
				if (WMLBrowser.getVar("vSTARTREVERSAL").compareTo("1") != 0) {

					Console.printLn("(DEBUG) RELEASE=["
							+ WMLBrowser.getVar("PWMAMVERSION")
							+ "] reversaAutomatica_sendIso1=["
							+ WMLBrowser.getVar("reversaAutomatica") + "]");
					// When no reversal was started, entry 4 is filled with a datetime 15 seconds
					// ahead, the reversal card URL and an enabled flag. clearReversal later
					// empties that URL and sets the flag to 0.
					WMLBrowser.setVar("reversaAutomatica", "1");
					WMLBrowser
					.setEnv("VWAL4",
							(com.renmevik.wmlsjava.System.seconds2Datetime(com.renmevik.wmlsjava.System
									.currentTimeSecs() + 15)));
					WMLBrowser.setEnv("VWALURL4",
							"$(P)fwReversal.wml#mainCard");
					WMLBrowser.setEnv("VWENAL4", "1");
				}
				Console.printLn("(DEBUG) RELEASE=["
						+ WMLBrowser.getVar("PWMAMVERSION")
						+ "] reversaAutomatica)sendIso2=["
						+ WMLBrowser.getVar("reversaAutomatica") + "]");
				// LeOG

				WMLBrowser.setVar("ISOStep", sISOStep);

				// With pbStopOnError, the error screen gets the code and step, and Lang.abort ends
				// the script, so no value is returned.
				if (pbStopOnError) {
					// LOG
					Console.printLn("(DEBUG) RELEASE=["
							+ WMLBrowser.getVar("PWMAMVERSION")
							+ "] SEND ISO=[ERRO HOST]");
					// LOG
					WMLBrowser.setVar("vErrISO", iResult);
					WMLBrowser.setVar("vErrISOStep", sISOStep);
					WMLBrowser.go("$PUER");

					Lang.abort("");
				}
			}
		}

		// Reached only when no jump happened; retry count and host type are reset for the next
		// exchange.
		WMLBrowser.setVar("vNumIntentos", "0");
		WMLBrowser.setVar("vTipoHost", "1");

		return iResult;
	}

	/**
	 * Formatea la fecha para ser impresa en el comprobante.
	 * 
	 * 
	 * @param data YYYYMMDDHHMMSS.
	 * @return String fecha formateada: MES DD YYYY-HH:MM:SS.
	 */
	static String formatDateToPrint(String data) {
		// Reads a YYYYMMDDHHMMSS string by fixed offsets. "20110910143005" gives "SEPT 10
		// 2011-14:30:05", with month 09 picking index 8 of the name list.
		String ano = com.renmevik.wmlsjava.String.subString(data, 0, 4);
		String dia = com.renmevik.wmlsjava.String.subString(data, 6, 2);
		String mes = com.renmevik.wmlsjava.String.subString(data, 4, 2);

		String meses = "ENE;FEB;MAR;ABR;MAYO;JUN;JUL;AGO;SEPT;OCT;NOV;DIC";
		mes = com.renmevik.wmlsjava.String.elementAt(meses, Lang
				.parseInt(mes) - 1, ";");

		return mes + " " + dia + " " + ano + "-"
		+ com.renmevik.wmlsjava.String.subString(data, 8, 2) + ":"
		+ com.renmevik.wmlsjava.String.subString(data, 10, 2) + ":"
		+ com.renmevik.wmlsjava.String.subString(data, 12, 2);

	}

	/**
	 * Formatea la fecha como DD/MES/YYYY.
	 * 
	 * @param data YYYYMMDD....
	 * @return String fecha formateada.
	 */
	static String formatDateSimple(String data) {
		// Uses the same offsets as formatDateToPrint without the time: "20110910" gives
		// "10/SEPT/2011".
		String ano = com.renmevik.wmlsjava.String.subString(data, 0, 4);
		String dia = com.renmevik.wmlsjava.String.subString(data, 6, 2);
		String mes = com.renmevik.wmlsjava.String.subString(data, 4, 2);

		String meses = "ENE;FEB;MAR;ABR;MAYO;JUN;JUL;AGO;SEPT;OCT;NOV;DIC";
		mes = com.renmevik.wmlsjava.String.elementAt(meses, Lang
				.parseInt(mes) - 1, ";");

		return dia + "/" + mes + "/" + ano;
	}

	/**
	 * Formata una fecha en un nuevo formato especificado.
	 * 
	 * <p>
	 * Ex: data = "20110910", formato "DD/MM/YYYY" => 10/09/2011
	 * 
	 * @param data Fecha en el valor original.
	 * @param formato Tipo de formato a ser aplicado.
	 * @return String con la nueva formatacion.
	 */
	static String formatDate(String data, String formato) {
		// Unknown formats return "". Each branch reads data by fixed offsets, so the expected
		// input layout depends on the format.
		String dtFormated = "";

		// This format reads data as YYMMDD: "110910" gives "10/09/11".
		if (formato.compareTo("DD/MM/YY") == 0) {
			dtFormated = com.renmevik.wmlsjava.String.subString(data, 4, 2)
					+ "/";
			dtFormated = dtFormated
					+ com.renmevik.wmlsjava.String.subString(data, 2, 2) + "/";
			dtFormated = dtFormated
					+ com.renmevik.wmlsjava.String.subString(data, 0, 2);
		}
		// HH:MM and HHMM produce the same text, both with a colon, from hour and minute at offsets
		// 8 and 10 of YYYYMMDDHHMMSS.
		if (formato.compareTo("HH:MM") == 0) {
			dtFormated = com.renmevik.wmlsjava.String.subString(data, 8, 2)
					+ ":";
			dtFormated = dtFormated
					+ com.renmevik.wmlsjava.String.subString(data, 10, 2);
		}
		if (formato.compareTo("HHMM") == 0) {
			dtFormated = com.renmevik.wmlsjava.String.subString(data, 8, 2)
					+ ":";
			dtFormated = dtFormated
					+ com.renmevik.wmlsjava.String.subString(data, 10, 2);
		}
		// DDMM and MMDD read day and month from a YYYYMMDD prefix: "20110910" gives "1009" and
		// "0910".
		if (formato.compareTo("DDMM") == 0) {
			dtFormated = com.renmevik.wmlsjava.String.subString(data, 6, 2);
			dtFormated = dtFormated
					+ com.renmevik.wmlsjava.String.subString(data, 4, 2);
		}
		if (formato.compareTo("MMDD") == 0) {
			dtFormated = com.renmevik.wmlsjava.String.subString(data, 4, 2);
			dtFormated = dtFormated
					+ com.renmevik.wmlsjava.String.subString(data, 6, 2);
		}
		// formato matches at most one value, so only one branch sets the result even though this
		// else chain follows separate ifs.
		if (formato.compareTo("DD/MM/YYYY") == 0) {
			dtFormated = com.renmevik.wmlsjava.String.subString(data, 6, 2)
					+ "/";
			dtFormated = dtFormated
					+ com.renmevik.wmlsjava.String.subString(data, 4, 2) + "/";
			dtFormated = dtFormated
					+ com.renmevik.wmlsjava.String.subString(data, 0, 4);
		} else if (formato.compareTo("HH:MM:SS") == 0) {
			dtFormated = com.renmevik.wmlsjava.String.subString(data, 8, 2)
					+ ":";
			dtFormated = dtFormated
					+ com.renmevik.wmlsjava.String.subString(data, 10, 2) + ":";
			dtFormated = dtFormated
					+ com.renmevik.wmlsjava.String.subString(data, 12, 2);
		} else if (formato.compareTo("YYMMDD") == 0) {
			dtFormated = com.renmevik.wmlsjava.String.subString(data, 2, 2);
			dtFormated = dtFormated
					+ com.renmevik.wmlsjava.String.subString(data, 4, 2);
			dtFormated = dtFormated
					+ com.renmevik.wmlsjava.String.subString(data, 6, 2);
		} else if (formato.compareTo("DDMMMYY") == 0) {
			// "20110910" gives "10SEPT11". Month names have three or four letters, so the result
			// length varies.
			String meses = "ENE;FEB;MAR;ABR;MAYO;JUN;JUL;AGO;SEPT;OCT;NOV;DIC";
			String mes = com.renmevik.wmlsjava.String
					.elementAt(
							meses,
							Lang.parseInt(com.renmevik.wmlsjava.String
									.subString(data, 4, 2)) - 1, ";");
			dtFormated = com.renmevik.wmlsjava.String.subString(data, 6, 2);
			dtFormated = dtFormated + mes;
			dtFormated = dtFormated
					+ com.renmevik.wmlsjava.String.subString(data, 2, 2);
		}

		return dtFormated;
	}

	/**
	 * Extrae el siguiente subcampo de psDados a partir de la posicion vP y avanza vP.
	 * 
	 * @param psDados Datos en hexadecimal.
	 * @param piTam Tamanho del subcampo (o de su prefijo de tamanho, en los tipos 4, 5 y 7).
	 * @param piTipo Tipo del subcampo.
	 * @return Valor del subcampo.
	 */

	static String fmatItem(String psDados, int piTam, int piTipo) {
		// Reads one subfield from hex text at position vP, counted in hex digits, and advances vP
		// by the digits consumed. Calls must therefore follow the subfield layout in order,
		// starting from vP = 0.
		String sTexto = "";
		int iTamItem = 0;
		int iPos = Lang.parseInt(WMLBrowser.getVar("vP"));
		int iTamDado = com.renmevik.wmlsjava.String.length(psDados) - iPos;
		boolean bVerdadero = true;
		boolean bErro;

		// Types 4, 5 and 7 carry a length prefix of piTam bytes whose digits are parsed as a
		// decimal number. The item covers prefix plus content: with piTam 1 and prefix "05" it
		// consumes (1 + 5) * 2 = 12 digits.
		if (piTipo == 4 || piTipo == 5 || piTipo == 7) {
			bErro = piTam * 2 > iTamDado;
			if (!bErro) {
				String sTamOc = com.renmevik.wmlsjava.String.subString(
						psDados, iPos, piTam * 2);
				// erro se o tamanho do campo ocupa mais do que resta da
				// mensagem

				iTamItem = (piTam + Lang.parseInt(sTamOc)) * 2;
				// The item is accepted when it fits in the remaining text and its content is
				// either empty or decodes to valid text.
				bErro = iTamItem <= iTamDado
						&& (Lang.parseInt(sTamOc) <= 0 || isvalid(ISO
								.hexToChar(com.renmevik.wmlsjava.String
										.subString(
												psDados,
												piTam
												* 2
												+ iPos,
												Lang.parseInt(sTamOc)
												* 2))) == true) ? false
														: bVerdadero;
														// Type 7 keeps the prefix in front. Type 4 decodes
														// to characters, doubles each $ so the text stays
														// literal inside browser variables, and URL-escapes
														// it. Type 5 returns the content still in hex.
														if (!bErro && Lang.parseInt(sTamOc) > 0) {
															// item valido => pega string
															sTexto = com.renmevik.wmlsjava.String
																	.subString(
																			psDados,
																			piTam * 2
																			+ iPos,
																			Lang.parseInt(sTamOc)
																			* 2);
															if (piTipo == 7) {
																// tipo 7: antepone el tamanho
																sTexto = sTamOc + sTexto;
															}else
																if (piTipo == 4) {
																	// quotiza y escape
																	sTexto = URL
																			.escapeString(com.renmevik.wmlsjava
																					.String
																					.replace(
																							ISO.hexToChar(sTexto),
																							"$",
																							"$$"));
																}
														}
			}
		} else {

			// Other types read exactly piTam bytes, that is piTam * 2 digits, and flag an error
			// when fewer remain.
			iTamItem = piTam * 2;
			sTexto = com.renmevik.wmlsjava.String.subString(psDados, iPos,
					iTamItem);
			// erro se o tamanho do campo ocupa mais do que resta da
			// mensagem
			bErro = iTamItem > iTamDado;
			// Type 3 must decode to valid text, type 1 must be all digits, and type 6 is turned
			// into an integer written in decimal. Other types return the raw hex.
			if (piTipo == 3) {
				sTexto = ISO.hexToChar(sTexto);
				bErro = !bErro && isvalid(sTexto) == true ? false : bVerdadero;
			} else
				if (piTipo == 1) {
					bErro = !bErro && com.renmevik.wmlsjava.String
							.isNumeric(sTexto) == true ? false : bVerdadero;
				} else
					if (piTipo == 6) {
						sTexto = com.renmevik.wmlsjava.String.toString(ISO
								.hexToInt(sTexto, true));
					}
		}
		WMLBrowser.getVar("vT");
		// vTamAtual accumulates the digits read across calls, and vTamOc, when non-zero, is its
		// limit.
		WMLBrowser.setVar("vTamAtual",
				Lang.parseInt(WMLBrowser.getVar("vTamAtual")) + iTamItem);
		// Errors are only logged: the text is still returned and vP still moves on.
		if (bErro
				|| (Lang.parseInt(WMLBrowser.getVar("vTamOc")) != 0 && Lang
						.parseInt(WMLBrowser.getVar("vTamAtual")) > Lang
						.parseInt(WMLBrowser.getVar("vTamOc")))) {
			// erro ou tamanho atual maior do que esperado

			// LOG
			Console.printLn("(DEBUG) RELEASE=["
					+ WMLBrowser.getVar("PWMAMVERSION")
					+ "] erro em format subcampo =[true]");
			// LeOG
		}
		WMLBrowser.setVar("vP", com.renmevik.wmlsjava.String.toString(iPos
				+ iTamItem));

		return sTexto;
	}

	/**
	 * Interpreta el campo 63 de la respuesta (r63) y guarda sus subcampos en variables.
	 */
	public static void parseField63Aprob() {

		String codAdq;
		String descCortaBanco;
		String nomBanco;
		String codPremio;
		String descPremio;
		String tipoPremio;
		String impDesc;

		// Reads r63 as hex and walks its fixed layout with fmatItem. The layout is 2, 4, 20 and 2
		// bytes of text (56 digits), then 1 and 9 more bytes when the prize code is not "00".
		String dadosIso = WMLBrowser.getVar("r63");

		if (com.renmevik.wmlsjava.String.isEmpty(dadosIso)) {
			return;
		}

		// vP must restart at 0, and the limit vTamOc at 0 (no limit), before the first fmatItem
		// call.
		WMLBrowser.setVar("vP", 0);
		WMLBrowser.setVar("vPTab", 0);
		WMLBrowser.setVar("vTamOc", 0);

		codAdq = fmatItem(dadosIso, 2, 3);
		descCortaBanco = fmatItem(dadosIso, 4, 3);
		nomBanco = fmatItem(dadosIso, 20, 3);
		codPremio = fmatItem(dadosIso, 2, 3);

		if (codPremio.compareTo("00") != 0) {
			tipoPremio = fmatItem(dadosIso, 1, 3);
			impDesc = fmatItem(dadosIso, 9, 3);
			descPremio = "";
		} else {
			tipoPremio = "";
			impDesc = "";
			descPremio = "";
		}

		WMLBrowser.setVar("vCodAdq", codAdq);

		// For QR transactions, the short bank text is the first four decoded characters of the
		// whole r63. These start with the two acquirer-code characters rather than at the
		// short-description subfield.
		if (WMLBrowser.getVar("vStQr").compareTo("") != 0) {
			WMLBrowser.setVar("vDescCortaBanco",
					com.renmevik.wmlsjava.String.subString(ISO
							.hexToChar(WMLBrowser.getVar("r63")), 0, 4));
		} else {
			WMLBrowser.setVar("vDescCortaBanco", descCortaBanco);
		}
		WMLBrowser.setVar("vNomBanco", com.renmevik.wmlsjava.String
				.trim(nomBanco));
		// The prize message is always set empty, and the prize type and amount are empty when the
		// code is "00".
		WMLBrowser.setVar("vCodPremio", codPremio);
		WMLBrowser.setVar("vTipoPremio", tipoPremio);
		WMLBrowser.setVar("vImpDesc", impDesc);
		WMLBrowser.setVar("vMsgPremio", descPremio);
	}

	/**
	 * Borre variables de reversal Borre reversal RecordStore
	 */
	public static void clearReversal() {
		// A failed delete shows message 11 with status 14 (beep, wait, go idle). Because bit 4
		// jumps to idle and aborts, the variables below are then not cleared.
		if (!isvalid(RecordStore.deleteStore("rsRev"))) {
			showMsgDb(11, "", 14);
		}

		// Borre variables de reversal
		WMLBrowser.setEnv("WAReversalID", "");
		WMLBrowser.setEnv("VWALURL4", "");
		WMLBrowser.setEnv("VWENAL4", "0");
	}

	/**
	 * Borra los registros del comercio actual en el recordstore rsTrxDCC.
	 */
	static void clearDCC() {
		int iRec;
		int iRs;

		String vComercio = WMLBrowser.getVar("WAComercio");

		// The store is opened without creating it, so a missing store means there is nothing to
		// delete.
		iRs = RecordStore.openStore("rsTrxDCC", false);

		if (!isvalid(iRs)) {
			return;
		}
		// The filter limits the walk to the current merchant's records. The store is closed before
		// defragStore compacts it.
		RecordStore.setFilterView(iRs, "WAComercio=" + vComercio, 0, "&");
		iRec = RecordStore.findFirstRecord(iRs);

		while (isvalid(iRec)) {
			RecordStore.deleteRecord(iRs, iRec);
			iRec = RecordStore.getNextRecordId(iRs, iRec);
		}
		RecordStore.closeStore(iRs);

		RecordStore.defragStore("rsTrxDCC");
	}

	/**
	 * Junta dos Strings, la primera a la izquierda y la segunda a la derecha. @param1 = Cadena de Caracteres #1.
	 * (Izquierda). @param2 = Cadena de Caracteres #2. (Derecha). @param3 = [true = 21 | false = 42] max.
	 */
	static String justificaStrings(String sPrimera, String sSegunda,
			boolean isCaps) {
		String strFinal;
		strFinal = sPrimera;
		// Produces left text, spaces, then right text, filling exactly iCols columns. "LOTE: 001"
		// (9) and "TERM: 12345678" (14) get 42 - 23 = 19 spaces. When both together reach iCols,
		// the joined text is cut at iCols and the right part may be lost.
		int iCols = isCaps ? 21 : 42;

		if (com.renmevik.wmlsjava.String.length(strFinal + sSegunda) >= iCols) {
			strFinal = com.renmevik.wmlsjava.String.subString(strFinal
					+ sSegunda, 0, iCols);
		} else {

			while (com.renmevik.wmlsjava.String.length(strFinal + sSegunda) < iCols) {
				strFinal += " ";
			}// end while

			strFinal += sSegunda;
		}// end else

		return strFinal;
	}

	/**
	 * Centra una String en funcion al tamanho del comprobante. @param1 = Cadena de Caracteres. @param2 = [true = 21 |
	 * false = 42] max.
	 */
	static String formatCenter(String psField, boolean pbDoubleAnchor) {
		int iCols = pbDoubleAnchor ? 21 : 42;
		int iLen = com.renmevik.wmlsjava.String.length(psField);
		// Adds (iCols - iLen) / 2 leading spaces and pads the rest on the right: "ABC" in 42
		// columns gets 19 spaces before and 20 after. Text longer than iCols is cut, not centred.
		String strFinal = (iLen > iCols ? com.renmevik.wmlsjava.String
				.subString(psField, 0, iCols) : com.renmevik.wmlsjava.String
				.padRight(com.renmevik.wmlsjava.String.padLeft("", " ",
						(iCols - iLen) / 2)
						+ psField, " ", iCols));

		return strFinal;
	}

	static String formatCenterDobleAncho(String psField) {
		// The width is half of the printer's WPRNC columns; printerCierre uses it in double-width
		// mode, where each character takes two columns.
		int iCols = Lang.parseInt(WMLBrowser.getVar("WPRNC")) / 2;
		int iLen = com.renmevik.wmlsjava.String.length(psField);
		String strFinal = (iLen > iCols ? com.renmevik.wmlsjava.String
				.subString(psField, 0, iCols) : com.renmevik.wmlsjava.String
				.padRight(com.renmevik.wmlsjava.String.padLeft("", " ",
						(iCols - iLen) / 2)
						+ psField, " ", iCols));

		return strFinal;
	}

	/*
	 * Formatea un subcampo (tamanho + numero + valor en hexadecimal) y lo guarda en el campo fieldNum.
	 */
	static String formatSubField(String fieldNum, String pSubfieldNum,
			String pSubFieldValue, boolean clearField) {

		// Each known subfield number fixes a padded width: 1 is 32, 3 is 34, 5 is 15, 6 is 32, 7
		// is 11, 9 is 45, 20 is 7, 22 is 4 and 25 is 1. Unknown numbers pass the value raw.
		int fNum = Lang.parseInt(pSubfieldNum);
		String fieldReturn;

		if (fNum == 1)
		{
			fieldReturn = com.renmevik.wmlsjava.String.padRight(
					pSubFieldValue, " ", 32);
		} else
			if (fNum == 3)
			{
				fieldReturn = com.renmevik.wmlsjava.String.padRight(
						pSubFieldValue, " ", 34);
			} else
				if (fNum == 5)
				{
					fieldReturn = com.renmevik.wmlsjava.String.padRight(
							pSubFieldValue, " ", 15);
				} else
					if (fNum == 6)
					{
						fieldReturn = com.renmevik.wmlsjava.String.padRight(
								pSubFieldValue, " ", 32);
					} else
						if (fNum == 7)
						{
							fieldReturn = com.renmevik.wmlsjava.String
									.padRight(pSubFieldValue, " ", 11);
						} else
							if (fNum == 9)
							{
								fieldReturn = com.renmevik.wmlsjava.String
										.padRight(pSubFieldValue, " ", 45);
							} else
								if (fNum == 20)
								{
									fieldReturn = com.renmevik.wmlsjava.String
											.padRight(pSubFieldValue, " ", 7);
								} else
									if (fNum == 22)
									{
										fieldReturn = com.renmevik.wmlsjava.String
												.padRight(pSubFieldValue, " ",
														4);
									} else
										if (fNum == 23)// Device Serial Number
										{
											// Subfield 23 always takes its text from WASERLNO. An
											// empty pSubFieldValue only makes it refresh WASERLNO
											// from getSerie first.
											if (com.renmevik.wmlsjava.String
													.isEmpty(pSubFieldValue)) {
												WMLBrowser
												.setEnv(
														"WASERLNO",
														getSerie());
											}
											fieldReturn = com.renmevik.wmlsjava.String
													.padRight(WMLBrowser
															.getVar("WASERLNO"),
															" ",
															24);
										} else
											if (fNum == 25)
											{
												fieldReturn = com.renmevik.wmlsjava.String
														.padRight(
																pSubFieldValue,
																" ",
																1);
											} else
												if (fNum == 26)
												{
													// Subfield 26 puts MM and CCCC in front of the
													// value, without padding.
													fieldReturn = WMLBrowser
															.getVar("MM")
															+ WMLBrowser
															.getVar("CCCC")
															+ pSubFieldValue;
												} else

												{
													fieldReturn = pSubFieldValue; // raw
												}

		// The subfield becomes a four-digit decimal byte count, then the hex of the two-digit
		// subfield number, then the hex of the value. Subfield 25 with "X" gives "58", then "3235"
		// + "58" (3 bytes), so "0003323558".
		fieldReturn = ISO.charToHex(fieldReturn);
		fieldReturn = ISO.charToHex(com.renmevik.wmlsjava.String.padLeft(
				pSubfieldNum, "0", 2))
				+ fieldReturn;
		fieldReturn = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String
				.length(fieldReturn) / 2, "0", 4) + fieldReturn;

		// clearField starts f<fieldNum> fresh; otherwise the subfield is appended, so
		// processBatchUpload passes true only for the first subfield.
		if (!clearField) {
			fieldReturn = WMLBrowser.getVar("f" + fieldNum) + fieldReturn;
		}

		WMLBrowser.setVar("f" + fieldNum, fieldReturn);

		return fieldReturn;

	}

	// -----------------------
	/**
	 * Adiciona una metrica en el RecordStore rsMetricas. @param1 = métrica (Código). @param2 = Variable.
	 * 
	 */
	static void addMetrica(String psMetrica, String psEstatistica) {

		// Creates rsMetricas if needed and appends "code;value". The statistic variable is cleared
		// only when the store opened, so after a failed open it keeps its value.
		int iRS = RecordStore.openStore("rsMetricas", true);

		if (isvalid(iRS)) {
			RecordStore.addRecord(iRS, psMetrica + ";"
					+ WMLBrowser.getVar(psEstatistica));
			WMLBrowser.setEnv(psEstatistica, "");

			RecordStore.closeStore(iRS);
		}
	}

	/**
	 * Muestra un Mensaje.
	 * 
	 * @param1 = Mensaje a ser mostrado.
	 * @param2 = Bits describiendo el comportamiento
	 *        <ul>
	 * 
	 *        <li>bit 0: 1 = Guarda en la "última" linha.</li>
	 * 
	 *        <li>bit 1: 2 = Beep.</li>
	 * 
	 *        <li>bit 2: 4 = Redirige a la pantalla idle despues de visualizar el mensaje.</li>
	 * 
	 *        <li>bit 3: 8 = espera el tiempo de PTMR.</li>
	 * 
	 *        <li>bit 4: 16 = alineacion izquierda.</li>
	 * 
	 *        </ul>
	 * 
	 */

	static void showMsg(String psMsg, int piStatus) {

		// Alignment is reset to centre on every call; bit 16 switches it to left for this message
		// only.
		Dialogs.setAlignment("center");
		if (bit(16, piStatus)) {
			Dialogs.setAlignment("left");
		}
		// bit 1 keeps the text in vLastMsg.
		if (bit(1, piStatus)) {
			WMLBrowser.setVar("vLastMsg", psMsg);
		}

		// LOG
		Console.printLn("(DEBUG) RELEASE=["
				+ WMLBrowser.getVar("PWMAMVERSION") + "] SHOW MSG=[" + psMsg
				+ "]");
		// LeOG

		if ((WMLBrowser.getVar("ISANDROID").compareTo("1") == 0)
				&& (WMLBrowser.getVar("vError").compareTo("1") == 0)) {

			// On Android with vError set, the message goes to the rejection screen and the script
			// aborts, so the beep, wait and idle bits are ignored; vError is reset first.
			WMLBrowser.setVar("vMensajeError", psMsg);
			WMLBrowser.setVar("vError", "0");
			WMLBrowser.go("$(P)Tx.wml#reprobada");
			Lang.abort("");
		} else if (Lang.parseInt((WMLBrowser.getVar("vCierreObserver"))) < 1) {
			// Elsewhere the dialog opens only while vCierreObserver is below 1; finish sets it to
			// 3 on Android.
			Dialogs.show("\n" + psMsg);
		}
		// The remaining bits act in order: beep (2), wait PTMR (8), then jump to idle and abort
		// (4). Status 14 therefore beeps, waits and leaves.
		if (bit(2, piStatus))
			WMLBrowser.beep("long", 1);
		if (bit(8, piStatus))
			wait(0, 0);
		if (bit(4, piStatus)) {
			WMLBrowser.go("$(PUIDLE)");
			Lang.abort("");
		}

	}

	/**
	 * Visualiza un mensaje a partir de su Código.
	 * 
	 * @param1 = Código del Mensaje.
	 * @param2 = replace de "XX" para el Mensaje.
	 * @param3 = Bits describiendo el comportamiento del aviso:
	 *        <ul>
	 *        <li>bit 0: 1 = Guarda en la "última" linha;</li>
	 *        <li>bit 1: 2 = Beep;</li>
	 *        <li>bit 2: 4 = Redirige a la pantalla idle despues de visualizar el mensaje.</li>
	 *        <li>bit 3: 8 = espera el tiempo de PTMR.</li>
	 *        <li>bit 4: 16 = alineacion izquierda.</li>
	 *        </ul>
	 */
	static void showMsgDb(int piMsgId, String psReplace, int piStatus) {
		showMsg(getMsg(piMsgId, psReplace), piStatus);
	}

	/**
	 * Obtiene el texto de un Mensaje de la base func. Funcion auxiliar, no debe ser usado fuera de los scripts showMsg y
	 * showMsgDb.
	 * 
	 * @param1 = Código del Mensaje (view = codigo / 100, clave = codigo % 100).
	 * @param2 = reemplazo de "XX" para el mensaje;
	 */
	static String getMsg(int piMsgId, String psReplace) {
		String sMsg;
		String sView;
		// A negative code makes psReplace the message itself, with no lookup.
		if (piMsgId < 0) {
			return psReplace;
		}
		// The code splits into view (code / 100) and key (code % 100, padded to two digits). 35
		// gives view "0" and key "35"; 1411 gives view "14" and key "11". The text is the record's
		// third ';' element.
		sView = com.renmevik.wmlsjava.String.toString(piMsgId / 100);

		sMsg = com.renmevik.wmlsjava.String.elementAt(findFuncRecord(sView,
				"", (piMsgId % 100), 2), 2, ";");
		if (psReplace.compareTo("") != 0) {
			sMsg = com.renmevik.wmlsjava.String.replace(sMsg, "XX", psReplace);
		}
		// The fallback comes after the XX replacement, so an empty stored text still shows
		// PROCESANDO.. when a replacement was passed.
		if (sMsg.compareTo("") == 0) {
			sMsg = "PROCESANDO..";
		}

		// Stored texts hold a literal backslash-n, which is turned here into a real line break.
		sMsg = com.renmevik.wmlsjava.String.replace(sMsg, "\\n", "\n");

		return sMsg;
	}

	/**
	 * Busca un registro.
	 * 
	 * @param1 = RecordStore.
	 * @param2 = View.
	 * @param3 = Clave.
	 * @param4 = Posicion de la Clave.
	 * @param5 = Ordenado.
	 */
	static String findRecord(String psDbName, String psView, String psKey,
			int piKeyPos, boolean pbOrdered) {
		int iRs;
		int iId;
		String sRec;

		// Opens the store without creating it. A missing store, a view that matches nothing or a
		// missing key all return "".
		iRs = RecordStore.openStore(psDbName, false);

		sRec = "";

		if (isvalid(iRs)) {
			// setView must report at least one record before findRecord runs, and the store is
			// closed on every path once it opened.
			if (RecordStore.setView(iRs, psView, 0, ";") > 0) {
				iId = RecordStore.findRecord(iRs, psKey, piKeyPos, ";",
						pbOrdered);
				if (isvalid(iId)) {
					sRec = RecordStore.getRecord(iRs, iId);
				}
			}
			RecordStore.closeStore(iRs);
		}

		return sRec;
	}

	/**
	 * Procura un registro en la base func. @param1 = View. @param2 = Prefijo de la Clave. @param3 = Clave numerica.
	 * @param4 = Tamanho de la Clave.
	 * 
	 */
	static String findFuncRecord(String psView, String psKeyPrefix, int piKey,
			int piViewSize) {
		// Keys are the prefix plus the number padded to piViewSize digits, searched at element 1
		// of an ordered view of the func store. findFuncRecord("H", "", 5, 2) looks for key "05".
		return findRecord("func", psView, psKeyPrefix
				+ com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String
						.toString(piKey), "0", piViewSize), 1, true);
	}

	/**
	 * Show Host Message MsgsHostGeneral
	 */
	public static void showMsgHost(String psErrorCode, int piStatus) {
		showMsg(getHostErrorMsg(psErrorCode), piStatus);
	}

	/**
	 * gets MsgsHostGeneral
	 */
	public static String getHostErrorMsg(String psErrorCode) {
		// A host code such as "05" is parsed to 5 and looked up in view H; an unknown code yields
		// "".
		return com.renmevik.wmlsjava.String.elementAt(findFuncRecord("H", "",
				Lang.parseInt(psErrorCode), 2), 2, ";");
	}

	/**
	 * Realiza una pausa
	 * 
	 * @param1 = Comienzo: contador inicial. Usar 0 para comenzar de ahora.
	 * @param2 = Intervalo: tiempo de espera, 0 = valor de PTMR.
	 */
	static void wait(int piBeginTicks, int piDelay) {
		// A begin of 0 or less means now, and a delay of 0 or less means PTMR. Each delay unit
		// counts as 50 ticks, so a delay of 3 waits until 150 ticks after begin. The loop spins
		// without yielding.
		int iBegin = piBeginTicks > 0 ? piBeginTicks : com.renmevik.wmlsjava.System.currentTicks();
		int iDelay = piDelay > 0 ? piDelay : Lang
				.parseInt(WMLBrowser.getVar("PTMR"));
		int lastTimer = iBegin + (iDelay * 50);
		while (lastTimer > com.renmevik.wmlsjava.System.currentTicks()) {
		}
	}

	/**
	 * Retorna una lista de variables de configuraciones de comercios.
	 * 
	 */
	static String getComVars() {
		// Names of the merchant variables that updateComercio saves together through
		// addRecordFromVars; a variable missing from this list is not kept in the merchant record.
		String psVars = "IDComercio;WAComercio;WANmComercio;WACidComercio;WAPais;WATerminalID;WAReferencia;WALote;WASystemTraceNumber;WAComercioIncMenu;WALastTrx;WARefund;WALastTime;WALastDate;WAClaveIngMan;WAClaveCierre;"
				+

				"WAClaveAnulac;"
				+

				"WAIsFuncVentaCuota;WAIsFuncPosServic;WAIsFuncCashBack;WAIsPreAutoriz;WAIsClaveAnulacion;WAIsClaveCierre;WAIsClaveTecleo;WAIsCuotasComp;WAIsMultimoneda;WAIsImpTrack1;WAIs4UltimosDig;WAIsEnmascPan;WAIsCuotasDif;WAIsPropinaOn;WAIsIngMozo;"
				+

				"WALlaveTrabajoPAN;WALlaveTrabajoMAC;"
				+

				"WAIndicadorPgRap;WAImporteMaxSoles;WAImporteMaxDolares;WAImporteMaxPR;"
				+

				"WAPgRapCred;WAPgRapDeb;WAPgRapVouchRed;WAPgRapSinPIN;WAPgRapRFU;"
				+

				"WT01CodMoneda;WT01TipoSoftware;WT01PorcentajePropina;WT01FechaHora;WT01ClaveSupervisor;"
				+

				"WT01Grupo1OpcionesDif;WT01Grupo2OpcionesDif;WT01CuotasOtrasMarcas;WT01TipoTerminal;"
				+

				"WT01CapacidadesTerminal;WT01CapacidadesAddTerm;WT01CalificadoresTrans;WT01IndicadorSolicitudCVV2;"
				+

				"WT01RFU1;WT01TresholdValueRandon;WT01TargetPercentage;WT01MaximunTargetPerc;WT01RFU2;WT01RFU3;"
				+

				"WABATCHLOCKED;WAContCierre;"
				+

				"WATipoMonedaSelec;";

		return psVars;
	}

	/**
	 * Retorna el valor de una variable incrementada en uno, y si llega al maximo reinicia en 1.
	 * 
	 * @param1 = Nombre de la variable a aumentar.
	 * @param2 = Números de dígitos para padLeft del resultado.
	 */
	public static String getNext(String nome, int vPadLeft) {
		// The wrap value is all nines of the given width. With width 3, "999" becomes "001" and
		// "005" becomes "006".
		String n = com.renmevik.wmlsjava.String.padLeft("", "9", vPadLeft);
		String sValor;

		int num = Lang.parseInt(WMLBrowser.getVar(nome));
		num = ((num == Lang.parseInt(n)) ? 1 : (num + 1));

		sValor = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String
				.toString(num), "0", vPadLeft);

		// The value is stored as an environment variable, and vUpdateComercio is flagged so
		// updateComercio writes the merchant record.
		WMLBrowser.setEnv(nome, sValor);

		WMLBrowser.setVar("vUpdateComercio", "1");

		return sValor;
	}

	// ============================================================================
	/**
	 * Retorna WAReferencia con 4 digitos, minimo 1.
	 * 
	 */
	public static String getTicket() {
		String sTicket;

		// Values below 1 are forced to 1, so "0000" becomes "0001", and the padded value is
		// written back.
		int num = Lang.parseInt(WMLBrowser.getVar("WAReferencia"));
		num = ((num >= 1) ? num : 1);

		sTicket = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String
				.toString(num), "0", 4);

		WMLBrowser.setEnv("WAReferencia", sTicket);

		return sTicket;
	}

	// ============================================================================
	/**
	 * Retorna WALote con 3 digitos.
	 * 
	 */
	public static String getLote() {
		// Normalises WALote to three digits, for example "7" to "007", and writes it back.
		String sLote = com.renmevik.wmlsjava.String.padLeft(com.renmevik.wmlsjava.String
				.toString(Lang.parseInt(WMLBrowser.getVar("WALote"))), "0", 3);
		WMLBrowser.setEnv("WALote", sLote);
		return sLote;
	}

	/**
	 * Retorna los ultimos 8 digitos numericos de SERLNO.
	 */
	public static String getSerie() {
		int index;
		int num;
		String sSerie = WMLBrowser.getVar("SERLNO");

		num = com.renmevik.wmlsjava.String.length(sSerie);

		String ret = "";

		// Keeps only the digits of SERLNO, in order, then returns the last eight: "AB12-3456789"
		// keeps "123456789" and returns "23456789".
		for (index = 0; index < num; index += 1) {
			if (com.renmevik.wmlsjava.String.isNumeric(com.renmevik.wmlsjava.String
					.charAt(sSerie, index)) == true) {
				ret += com.renmevik.wmlsjava.String.charAt(sSerie, index);
			}
		}

		sSerie = ret;

		return com.renmevik.wmlsjava.String.subString(sSerie, com.renmevik.wmlsjava.String
				.length(sSerie) - 8, 8);
	}

	/**
	 * Actualiza el registro del comercio en rsComercio con las variables de getComVars. Variables: vUpdateComercio,
	 * IDComercio.
	 */
	public static void updateComercio() {
		String idComercio;
		String sComVars;
		int iRsComercio;
		int iRecId;

		// The status bar resource follows the connection mode; any other mode leaves VWSBAR
		// unchanged.
		if (WMLBrowser.getVar("WAModoConexao").compareTo("10") == 0) {
			WMLBrowser.setEnv("VWSBAR", "$(PWSBARD)");
		} else
			if (WMLBrowser.getVar("WAModoConexao").compareTo("02") == 0) {
				WMLBrowser.setEnv("VWSBAR", "$(PWSBARE)");
			} else if (WMLBrowser.getVar("WAModoConexao").compareTo("70") == 0) {
				WMLBrowser.setEnv("VWSBAR", "$(PWSBARG)");
			}

		idComercio = WMLBrowser.getVar("IDComercio");
		sComVars = getComVars();

		// The merchant record is written only when some step set vUpdateComercio to "1", and the
		// flag is reset afterwards either way.
		if (WMLBrowser.getVar("vUpdateComercio").compareTo("1") == 0) {

			iRsComercio = RecordStore.openStore("rsComercio", false);

			// LOG
			Console.printLn("(DEBUG) RELEASE=["
					+ WMLBrowser.getVar("PWMAMVERSION") + "] WAReferenciaSend=["
					+ WMLBrowser.getVar("WAReferenciaSend") + "]");
			// LeOG

			if (WMLBrowser.getVar("vFlagCierre").compareTo("1") == 0) {
				// After a close the batch number advances before the record is written, so the
				// stored record already holds the next batch.
				getNext("WALote", 3);
				WMLBrowser.setEnv("vFlagCierre", "0");
			}

			if (isvalid(iRsComercio)) {
				// LOG
				Console.printLn("(DEBUG) RELEASE=["
						+ WMLBrowser.getVar("PWMAMVERSION")
						+ "] updateComercio IDComercio ==[" + idComercio + "]");
				// LeOG
				iRecId = RecordStore.findRecord(iRsComercio, "IDComercio="
						+ idComercio, 0, "&", false);

				// LOG
				Console.printLn("(DEBUG) RELEASE=["
						+ WMLBrowser.getVar("PWMAMVERSION") + "] iRec=["
						+ com.renmevik.wmlsjava.String.toString(iRecId) + "]");
				// LeOG
				if (isvalid(iRecId)) {
					// Replacement is delete then add. When no record matches IDComercio, nothing
					// is written to the existing store.
					RecordStore.deleteRecord(iRsComercio, iRecId);
					RecordStore.addRecordFromVars(iRsComercio, sComVars);
				}
				RecordStore.closeStore(iRsComercio);
				RecordStore.defragStore("rsComercio");

			} else {
				// LOG
				Console.printLn("(DEBUG) RELEASE=["
						+ WMLBrowser.getVar("PWMAMVERSION")
						+ "] updateComercio==[insert]");
				// LeOG
				WMLBrowser.setEnv("vNumComercios", "0");
				// A missing store is treated as a first install: counters return to defaults
				// before the new store gets its single record.
				WMLBrowser.setEnv("IDComercio", "01");
				WMLBrowser.setEnv("WAComercio", "000000000");
				WMLBrowser.setEnv("WAReferencia", "0001");
				WMLBrowser.setEnv("WALote", "001");
				WMLBrowser.setEnv("WASystemTraceNumber", "000000");

				// Inserta el registro del comercio en rsComercio.
				iRsComercio = RecordStore.openStore("rsComercio", true);
				RecordStore.addRecordFromVars(iRsComercio, sComVars);
				RecordStore.closeStore(iRsComercio);
			}
		}
		WMLBrowser.setVar("vUpdateComercio", "0");

		// A pending TMS update or a finished download jumps away and aborts, so the caller's code
		// after updateComercio does not run in those cases.
		if (WMLBrowser.getVar("WAHASUPDATETMS").compareTo("1") == 0) {
			WMLBrowser.setEnv("WAHASUPDATETMS", 0);
			WMLBrowser.go("$(P)cfgConexion2.wsc#goTMSCheckUpdates()"); // Check
			// for
			// updates
			// on
			// TMS...
			Lang.abort("");
		}
		if (WMLBrowser.getVar("vTelcarga").compareTo("1") == 0) {
			WMLBrowser.setVar("vTelcarga", "0");
			if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0) {
				WMLBrowser.setVar("JARNEXTCARD", "$(P)go.wsc#goIdle()");
				WMLBrowser.go("$(P)Remove.wml#Card");
			} else {

				WMLBrowser.go("$(P)go.wsc#goIdle()");
			}

			Lang.abort("");
		}
	}

	/*** Seccion:: identificado de tarjetas ********************************** */

	

	// --------------------------------------------------------------
	/**
	 * Retorna la configuracion del RID en WAIDProdAID como 8 bits separados por ";", del bit 7 al bit 0.
	 * 
	 * @param sRid RID de la marca.
	 */

	static String identificaValActivo(String sRid) {
		String sByte0;
		String sByte1;
		String sByte2;
		String sByte3;
		String sByte4;
		String sByte5;
		String sByte6;
		String sByte7;
		String sResposta;
		int iByte;

		// Reads the RID's configuration from WAIDProdAID and expands it into eight digits
		// separated by ';', bit 7 first. A value read as 165 (hex A5) becomes "1;0;1;0;0;1;0;1".
		// Element 0 is therefore bit 7 and element 2 is bit 5.
		sResposta = WMLBrowser.getVarFromStr(
				WMLBrowser.getVar("WAIDProdAID"), sRid);

		// LOG
		Console.printLn("(DEBUG) RELEASE=["
				+ WMLBrowser.getVar("PWMAMVERSION") + "] >>> AID CONFIG=["
				+ sResposta + "]");
		// LeOG

		iByte = ISO.hexToInt(sResposta, true);

		sByte0 = (bit(1, iByte) ? "1" : "0");
		sByte1 = (bit(2, iByte) ? "1" : "0");
		sByte2 = (bit(4, iByte) ? "1" : "0");
		sByte3 = (bit(8, iByte) ? "1" : "0");
		sByte4 = (bit(16, iByte) ? "1" : "0");
		sByte5 = (bit(32, iByte) ? "1" : "0");
		sByte6 = (bit(64, iByte) ? "1" : "0");
		sByte7 = (bit(128, iByte) ? "1" : "0");

		sResposta = sByte7 + ";" + sByte6 + ";" + sByte5 + ";" + sByte4 + ";"
				+ sByte3 + ";" + sByte2 + ";" + sByte1 + ";" + sByte0;

		// LOG
		Console.printLn("(DEBUG) RELEASE=["
				+ WMLBrowser.getVar("PWMAMVERSION")
				+ "] >>> identificaValActivo RET=[" + sResposta + "]");
		// LeOG
		return sResposta;
	}

	// --------------------------------------------------------------

	/**
	 * identificaBin identifica la marca por el BIN (guarda en vMarca) y retorna la configuracion de su RID.
	 * 
	 */
	public static String identificaBin(String psBinTran) {
		String sMarca;
		String sRid;
		String sBinTran;

		// Only the first six digits are compared, as strings. For equal-length digit strings, that
		// order matches numeric order.
		sBinTran = com.renmevik.wmlsjava.String.subString(psBinTran, 0, 6);

		// LOG
		Console.printLn("(DEBUG) RELEASE=["
				+ WMLBrowser.getVar("PWMAMVERSION") + "] bin tx=[" + sBinTran
				+ "]");
		// LeOG

		if (sBinTran.compareTo("400000") >= 0
				&& sBinTran.compareTo("499999") <= 0) {
			// Branches are tested in order and the first match wins. "650000" lies in both the
			// third branch's 644000-659999 and the fourth branch's 625000-699999, but gets the
			// third label. Anything unmatched falls into the last branch.
			sMarca = "VISA";
			sRid = "A000000003";
		} else if (sBinTran.compareTo("222100") >= 0
				&& sBinTran.compareTo("272099") <= 0
				|| // 2 series
				sBinTran.compareTo("510000") >= 0
				&& sBinTran.compareTo("559999") <= 0) {
			sMarca = "MASTERCARD";
			sRid = "A000000004";
		} else if (sBinTran.compareTo("300000") >= 0
				&& sBinTran.compareTo("305999") <= 0
				|| sBinTran.compareTo("309000") >= 0
				&& sBinTran.compareTo("309999") <= 0
				|| sBinTran.compareTo("360000") >= 0
				&& sBinTran.compareTo("369999") <= 0
				|| sBinTran.compareTo("380000") >= 0
				&& sBinTran.compareTo("396999") <= 0
				|| sBinTran.compareTo("601100") >= 0
				&& sBinTran.compareTo("601109") <= 0
				|| sBinTran.compareTo("601120") >= 0
				&& sBinTran.compareTo("601149") <= 0
				|| sBinTran.compareTo("601174") == 0
				|| sBinTran.compareTo("601177") >= 0
				&& sBinTran.compareTo("601179") <= 0
				|| sBinTran.compareTo("601186") >= 0
				&& sBinTran.compareTo("601199") <= 0
				|| sBinTran.compareTo("644000") >= 0
				&& sBinTran.compareTo("659999") <= 0) {
			sMarca = "DINERS";
			sRid = "A000000152";
		} else if (sBinTran.compareTo("500000") >= 0
				&& sBinTran.compareTo("509999") <= 0
				|| sBinTran.compareTo("560000") >= 0
				&& sBinTran.compareTo("623999") <= 0
				|| sBinTran.compareTo("625000") >= 0
				&& sBinTran.compareTo("699999") <= 0) {
			sMarca = "MAESTRO";
			// This branch reuses the RID of the second branch, so both labels share one
			// configuration entry.
			sRid = "A000000004";
		} else if (sBinTran.compareTo("306000") >= 0
				&& sBinTran.compareTo("308999") <= 0
				|| sBinTran.compareTo("310000") >= 0
				&& sBinTran.compareTo("352799") <= 0
				|| sBinTran.compareTo("359000") >= 0
				&& sBinTran.compareTo("359999") <= 0
				|| sBinTran.compareTo("370000") >= 0
				&& sBinTran.compareTo("379999") <= 0) {
			sMarca = "AMEX";
			sRid = "A000000025";
		} else if (sBinTran.compareTo("352800") >= 0
				&& sBinTran.compareTo("358999") <= 0) {
			sMarca = "JCB";
			sRid = "A000000065";
		} else if (sBinTran.compareTo("624000") >= 0
				&& sBinTran.compareTo("624999") <= 0) {
			sMarca = "UNIONPAY";
			sRid = "A000000333";
		} else {
			sMarca = "OTRAS";
			sRid = "A000000611";
		}// end else

		// vMarca is set as a side effect every time a BIN is identified, including through the
		// enablement checks below.
		WMLBrowser.setVar("vMarca", sMarca);

		return identificaValActivo(sRid);
	}

	// --------------------------------------------------------------
	static boolean binIsVisa(String psBin) {
		boolean bBinIsVisa;

		// Tests element 0 of the BIN's configuration, which is bit 7.
		bBinIsVisa = actionIsEnabledForBrand(psBin, 0);

		// LOG
		Console.printLn("(DEBUG) RELEASE=["
				+ WMLBrowser.getVar("PWMAMVERSION") + "] Bin is Visa?=["
				+ com.renmevik.wmlsjava.String.toString(bBinIsVisa) + "]");
		// LeOG

		return bBinIsVisa;
	}

	// --------------------------------
	static boolean PagoRapidoIsEnabledForBrand(String psAidPan, boolean pbPrChip) {
		String sEntry;
		String sIsActionEnabled;

		// With pbPrChip, the argument is used directly as the RID key. Otherwise it is a card
		// number, and the BIN lookup also updates vMarca. Element 2 is bit 5.
		sEntry = pbPrChip ? identificaValActivo(psAidPan) : identificaBin(psAidPan);
		sIsActionEnabled = com.renmevik.wmlsjava.String.elementAt(sEntry, 2, ";");

		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] Pago Rapido está habilitado?=[" + sIsActionEnabled + "]");

		return sIsActionEnabled.compareTo("1") == 0;
	}

	// --------------------------------
	static boolean isEnabledForBrand(String psCardNumber, int iOp, String sAction) {
		boolean bIsEnable;

		bIsEnable = actionIsEnabledForBrand(psCardNumber, iOp);

		// LOG
		Console.printLn("(DEBUG) RELEASE=["
				+ WMLBrowser.getVar("PWMAMVERSION") + "] " + sAction + " está habilitado?=["
				+ com.renmevik.wmlsjava.String.toString(bIsEnable) + "]");
		// LeOG

		return bIsEnable;

	}

	// --------------------------------
	static boolean actionIsEnabledForBrand(String psCardBin, int piActionColumn) {
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION")
				+ "] actionIsEnabledForBrand called, with psCardNumber;piActionColumn : =["
				+ com.renmevik.wmlsjava.String.subString(psCardBin, 0, 6) + ";"
				+ com.renmevik.wmlsjava.String.toString(piActionColumn) + "]");

		String sEntry = identificaBin(psCardBin); // 8 bits de configuracion separados por ";"
		// piActionColumn counts down from bit 7: column 0 is bit 7 and column 7 is bit 0. Only the
		// digit "1" counts as enabled.
		String sIsActionEnabled = com.renmevik.wmlsjava.String.elementAt(sEntry, piActionColumn, ";");

		return sIsActionEnabled.compareTo("1") == 0;
	}

	/**
	 * Processar el BatchUpload
	 */
	public static void processBatchUpload() {
		// Replays every stored transaction of the current merchant that still needs uploading as a
		// 0320 message, one sendISO call per record, then hands over to cierre1. The first failing
		// send shows the error screen and aborts, leaving later records unsent.
		int iISOResult;
		int iRs;
		int iRsId;
		String sTipoTrx;
		String sRecord;
		String sComercio;
		String vComercio;
		String sendFields;
		String mandatoryFields;
		
		
		Console.printLn("INI BatchUpload COMERCIO : " + WMLBrowser.getVar("WAComercio"));

		Dialogs.setAlignment("center");
		// Non-Android terminals show a banner; for type 12 it appears only in single-merchant
		// setups.
		if (WMLBrowser.getVar("ISANDROID").compareTo("1") != 0) {
			if ((WMLBrowser.getVar("vTipoTrx").compareTo("12") == 0) && (WMLBrowser.getVar("WAMultiComercio").compareTo("N") == 0)) {
				Dialogs.show("\nCIERRE AUT\n\nBATCH UPLOAD");
			} else if (WMLBrowser.getVar("vTipoTrx").compareTo("12") != 0) {
				Dialogs.show("\nCIERRE\n\nBATCH UPLOAD");
			}
		}
		vComercio = WMLBrowser.getVar("WAComercio");
		String sStatusTrx;
		iRs = RecordStore.openStore("rsTrx", false);

		// Status 15 includes bit 4, so a missing store shows message 35 and leaves for idle
		// without reaching the loop.
		if (isvalid(iRs) == false) {
			showMsgDb(35, "TRX", 15);
		}// end if

		// Asking for the id after 0 yields the first record, and an id of zero or below ends the
		// walk.
		iRsId = RecordStore.getNextRecordId(iRs, 0);
		while (isvalid(iRsId) && iRsId > 0) {
			sRecord = RecordStore.getRecord(iRs, iRsId);

			sTipoTrx = WMLBrowser.getVarFromStr(sRecord, "vTipoTrx");
			
			Console.printLn("BATCHUPLOAD  sTipoTrx: "+sTipoTrx);

			sStatusTrx = WMLBrowser.getVarFromStr(sRecord, "vStatusTrx");
			sComercio = WMLBrowser.getVarFromStr(sRecord, "WAComercio");

			// Records of types 2, 15 and 16, records with status "1" and records of other
			// merchants are skipped.
			if (sTipoTrx.compareTo("2") != 0 && sTipoTrx.compareTo("15") != 0 && sTipoTrx.compareTo("16") != 0
					&& (sStatusTrx.compareTo("1") != 0)
					&& (sComercio.compareTo(vComercio) == 0)) {
				// All request fields are emptied first so that values from the previous record do
				// not carry into this one.
				WMLBrowser
						.setVarList(
								"f3;f4;f7;f11;f12;f13;f14;f17;f22;f24;f25;f37;f38;f41;f42;f48;f49;f54;f55;f60;f62;f63;f64",
								";;;;;;;;;;;;;;;;;;;;;;;");

				String valuef0Bck = WMLBrowser.getVarFromStr(sRecord, "f0");
				String valuef11Bck = WMLBrowser.getVarFromStr(sRecord, "f11");
				String data = WMLBrowser.getVarFromStr(sRecord, "r13");
				data = com.renmevik.wmlsjava.String.subString(data, 2, 4);

				WMLBrowser.setVar("f0", "0320");

				String sCardNumber = WMLBrowser.getVarFromStr(sRecord,
						"vCardNumber");
				// An odd PAN length in vPANSz gets a leading '#' marker.
				WMLBrowser
						.setVar(
								"f2",
								Lang
										.parseInt(WMLBrowser
												.getVarFromStr(sRecord,
														"vPANSz")) % 2 == 1 ? "#"
										+ sCardNumber
										: sCardNumber);
				WMLBrowser.setVar("f3", WMLBrowser.getVarFromStr(sRecord, "f3"));
				WMLBrowser.setVar("f4", WMLBrowser.getVarFromStr(sRecord, "f4"));
				WMLBrowser.setVar("f7", data
						+ WMLBrowser.getVarFromStr(sRecord, "r12"));
				// Each upload gets a fresh trace number from getNext, which also marks the
				// merchant record for saving.
				WMLBrowser.setVar("f11", getNext("WASystemTraceNumber", 6));
				WMLBrowser.setVar("f12", WMLBrowser.getVarFromStr(sRecord,
						"r12"));
				WMLBrowser.setVar("f13", WMLBrowser
						.getVarFromStr(sRecord, "r13"));
				String vExpirationDate = WMLBrowser.getVarFromStr(sRecord,
						"vExpiration");
				// The stored expiration is reordered: a value shaped like "12/25" gives "2512".
				vExpirationDate = com.renmevik.wmlsjava.String.subString(
						vExpirationDate, 3, 2)
						+ com.renmevik.wmlsjava.String.subString(
								vExpirationDate, 0, 2);
				// LOG
				Console.printLn("(DEBUG) RELEASE=["
						+ WMLBrowser.getVar("PWMAMVERSION")
						+ "] vExpiration==[" + vExpirationDate + "]");
				// LeOG
				WMLBrowser.setVar("f14", vExpirationDate);

				WMLBrowser.setVar("f17", data);

				WMLBrowser.setVar("f22", WMLBrowser
						.getVarFromStr(sRecord, "f22"));
				WMLBrowser
						.setVar("f24", WMLBrowser.getVarFromStr(sRecord, "f24"));
				WMLBrowser
						.setVar("f25", WMLBrowser.getVarFromStr(sRecord, "f25"));
				WMLBrowser.setVar("f37", WMLBrowser
						.getVarFromStr(sRecord, "r37"));
				WMLBrowser.setVar("f38", WMLBrowser
						.getVarFromStr(sRecord, "r38"));
				WMLBrowser.setVar("f41", WMLBrowser
						.getVarFromStr(sRecord, "f41"));
				WMLBrowser.setVar("f42", sComercio);
				sendFields = "f0;f2;f3;f4;f7;f11;f12;f14;f17;f22;f24;f25;f37;f38;f41;f42";

				// f48, f54 and f55 join the send list only when the stored record has a value for
				// them.
				if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser
						.getVarFromStr(sRecord, "f48"))) {
					sendFields += ";f48";
				}
				WMLBrowser.setVar("f49", WMLBrowser
						.getVarFromStr(sRecord, "f49"));
				sendFields += ";f49";

				if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser
						.getVarFromStr(sRecord, "f54"))) {
					sendFields += ";f54";
				}

				if (!com.renmevik.wmlsjava.String.isEmpty(WMLBrowser
						.getVarFromStr(sRecord, "f55"))) {
					sendFields += ";f55";
				}
				WMLBrowser.setVar("f60", WMLBrowser
						.getVarFromStr(sRecord, "f60"));
				sendFields += ";f60";

				// F62: subcampos 20, 23 y 26
				String numLoteTi = WMLBrowser.getVarFromStr(sRecord,
						"WAReferenciaSend");
				// Subfield 20 is the stored WAReferenciaSend followed by the three-digit batch;
				// subfields 23 and 26 are appended after it.
				numLoteTi = numLoteTi + getLote();
				formatSubField("62", "20", numLoteTi, true);
				formatSubField("62", "23", WMLBrowser.getVar("WASERLNO"), false);
				formatSubField("62", "26", WMLBrowser.getVar("PPVERSION"),false);

				String sendFields1 = sendFields+ ";f62";

				// F63
				String sR63 = WMLBrowser.getVarFromStr(sRecord,"r63");
				WMLBrowser.setVar("r63", sR63);
				WMLBrowser.setVar("vCodPremio", "");
				WMLBrowser.setVar("vTipoPremio", "");
				WMLBrowser.setVar("vImpDesc", "");
								
				// The record's r63 is parsed so the prize fields match the original transaction.
				// They are emptied first because parsing returns early on an empty r63.
				parseField63Aprob();
				
				
				// f63 carries the record's original f0 and f11 followed by the prize fields parsed
				// from its r63. When that r63 is empty, the prize fields are empty.
				WMLBrowser.setVar("f63", ISO.charToHex(valuef0Bck + valuef11Bck + WMLBrowser.getVar("vCodPremio")
								+ WMLBrowser.getVar("vTipoPremio") + WMLBrowser.getVar("vImpDesc")));

				sendFields1 = sendFields1 + ";f63";

				mandatoryFields = "f0;f2;f3;f4;f7;f11;f24;f37;f39;f41;f42;f49;f64";

				// Progress texts are set only for single-merchant, non-automatic closes; otherwise
				// vMsgSend and vMsgRece keep their previous values.
				if(WMLBrowser.getVar("WAMultiComercio").compareTo("N") == 0 && (WMLBrowser.getVar("vTipoTrx").compareTo("12") != 0)){
	
					if ((WMLBrowser.getVar("vExecutouBatchUpload")).compareTo("1")==0){
						WMLBrowser.setVar("vMsgSend","BATCH UPLOAD" + "\n\n\nTRANSMITIENDO");				
						WMLBrowser.setVar("vMsgRece","BATCH UPLOAD" + "\n\n\nRECIBIENDO");	
						
						
					}	else
					{
						WMLBrowser.setVar("vMsgSend","PROCESANDO" );				
						WMLBrowser.setVar("vMsgRece","PROCESANDO" );
					}										
				}
					
				
				
				// The MAC covers the send list without f64, then f64 is added. The lists are
				// stored for checaMAC, although this sendISO call disables both the MAC and NSU
				// checks.
				WMLBrowser.setVar("f64", geraMAC(false, sendFields1,mandatoryFields));
				sendFields1 = sendFields1 + ";f64";
				WMLBrowser.setVar("vSendFields", sendFields1);
				WMLBrowser.setVar("vMandatoryFields", mandatoryFields);

				iISOResult = sendISO(sendFields1, mandatoryFields, false,false, false);

				// On failure both the loop's store handle and vHandleRsTrx are closed before the
				// error screen.
				if (iISOResult < 0) {
					RecordStore.closeStore(iRs);
					int vHandleRsTrx = Lang
							.parseInt(WMLBrowser.getVar("vHandleRsTrx"));
					RecordStore.closeStore(vHandleRsTrx);
					WMLBrowser.setVar("vErrISO", iISOResult);
					WMLBrowser.setVar("vErrISOStep", "D");

					WMLBrowser.setVar("vDlUri", "");
					WMLBrowser.go("$PUER");

					Lang.abort("");
				}// end if
			}

			iRsId = RecordStore.getNextRecordId(iRs, iRsId);
		}

		RecordStore.closeStore(iRs);

		// LOG
		Console
				.printLn("END BACHUPLOAD COMERCIO: "
						+ WMLBrowser.getVar("WAComercio"));
		// LeOG

		WMLBrowser.go("$(P)cierre1.wsc#processISO(0)");
		// After all records the close continues in cierre1's processISO, and this script ends
		// here.
		Lang.abort("");

	}// end processBatchUpload

	public static void finish() {
		Console
				.printLn("(DEBUG) RELEASE=["
						+ WMLBrowser.getVar("PWMAMVERSION")
						+ "] cierre2 = =[finish]");

		// Deletes the merchant's batch and the detail stores, and clears DCC records when PDCC is
		// set. It remembers the closed batch in WALoteCierre before updateComercio can advance
		// WALote, then marks the merchant record for saving.
		WMLBrowser.setVar("vNoPrinterTotales", "");

		clearLote(); // borra rsTrx del comercio
		RecordStore.deleteStore("dbDetailPos");
		RecordStore.deleteStore("dbPosSinTarjetas");

		if (WMLBrowser.getVar("PDCC").compareTo("1") == 0) {
			clearDCC();
		}

		WMLBrowser.setVar("WALoteCierre", WMLBrowser.getVar("WALote"));

		WMLBrowser.setEnv("WABATCHLOCKED", "0");
		WMLBrowser.setEnv("WAContCierre", "0");

		WMLBrowser.setVar("vUpdateComercio", "1");

		Console.printLn("(DEBUG) RELEASE=["
				+ WMLBrowser.getVar("PWMAMVERSION") + "] WAMultiComercio = =["
				+ WMLBrowser.getVar("WAMultiComercio") + "]");
		
		
		// A saved close-reply r63 in v0510r63 overrides the current one.
		if ((com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("v0510r63")) == false)){
			WMLBrowser.setVar("r63", WMLBrowser.getVar("v0510r63"));
		} // recupera el r63 guardado temporalmente

		// The receipt is shown and printed when r63 has text and either the setup is
		// single-merchant, or it is multi-merchant and not an automatic close (type 12).
		if ((com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("r63")) == false)
				&& ((WMLBrowser.getVar("WAMultiComercio").compareTo("N") == 0) || (WMLBrowser.getVar("WAMultiComercio").compareTo("S") == 0
				&& (WMLBrowser.getVar("vTipoTrx").compareTo("12") != 0))))
		{
			if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0) {
				// On Android, printing happens in finishEnd, which the approval screen reaches
				// through JARNEXTCARD; vCierreObserver 3 also stops showMsg from opening dialogs.
				WMLBrowser.setVar("vCierreObserver", "3");
				WMLBrowser.setVar("JARNEXTCARD", "$(P)cierre2.wsc#finishEnd()");
				WMLBrowser.go("$(P)Tx.wml#aprobada"); // Para impresion en la aplicacion
				Lang.abort("");
			} else {
				// Status 10 beeps and waits PTMR (2 + 8) without leaving the script, then the
				// receipt prints.
				showMsg(ISO.hexToChar(WMLBrowser.getVar("r63")), 10);
				printerCierre();
			}
		}

		finishEnd();

	}

	public static void finishEnd() {
		// Android always prints here, even when finish found no r63.
		if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0) {
			printerCierre();
		}
		// updateComercio may jump away and abort, in which case nothing below runs.
		updateComercio();

		WMLBrowser.setVar("vLtQR", ""); // borra la informacion Qr, se termino
										// el cierre

		if (WMLBrowser.getVar("vTipoTrx").compareTo("12") != 0) {
			if (WMLBrowser.getVar("ISANDROID").compareTo("1") == 0) {
				// Android waits PTMR, then goes to the digital report when WAPRINT is "0", and
				// otherwise to idle.
				wait(0,0);

				if (WMLBrowser.getVar("WAPRINT").compareTo("0") == 0) {
					WMLBrowser.go("$(P)report.wml#digital");
					Lang.abort("");
				}
			}

			WMLBrowser.go("$(PUIDLE)");
			Lang.abort("");
		} else {
			// An automatic close (type 12) returns to cierre1 to continue from its start step.
			WMLBrowser.go("$(P)cierre1.wsc#startCierreAuto()");
			Lang.abort("");
		}
	}

	/**
	 * Borra el lote del comercio actual de la data local (RecordStore de rsTrx)
	 */
	public static void clearLote() {
		int iRsTrx;
		int iRecId;

		String sRecordComercio;
		String sComercio;

		iRsTrx = RecordStore.openStore("rsTrx", false);

		if (isvalid(iRsTrx)) {
			// Walks every record and deletes those whose WAComercio equals the current merchant,
			// then closes and defragments the store.
			iRecId = RecordStore.getNextRecordId(iRsTrx, 0);
			// recorriendo el BD
			while (isvalid(iRecId) && iRecId > 0) {
				sRecordComercio = WMLBrowser.getVarFromStr(RecordStore
						.getRecord(iRsTrx, iRecId), "WAComercio");
				sComercio = WMLBrowser.getVar("WAComercio");
				if (sRecordComercio.compareTo(sComercio) == 0) {
					RecordStore.deleteRecord(iRsTrx, iRecId);
				}
				iRecId = RecordStore.getNextRecordId(iRsTrx, iRecId);
			}

			RecordStore.closeStore(iRsTrx);
			RecordStore.defragStore("rsTrx");

		}
	}

	// ---------------------------------------------------------------------------------------------------------------

	/**
	 * Imprime el comprobante de cierre.
	 */
	static void printerCierre() {

		Printer.open();
		String linha;
		int iLinhas;

		// Height 1 and width 2 print the title in double width, hence formatCenterDobleAncho; both
		// modes return to 0 for the body.
		Printer.setHeightMode(1);
		Printer.setWidthMode(2);
		Printer.printLn(formatCenterDobleAncho("REDPAGOS"));
		if (WMLBrowser.getVar("vTipoTrx").compareTo("12") == 0) {
			linha = formatCenterDobleAncho("CIERRE AUTOMATICO");
		} else {
			linha = formatCenterDobleAncho("CIERRE");
		}
		Printer.printLn(linha);
		Printer.setHeightMode(0);
		Printer.setWidthMode(0);

		// Dados-texto header comprobante de cierre.
		Printer.printLn("\n");
		Printer.printLn(formatCenter((WMLBrowser.getVar("WANmComercio")+ " - " + WMLBrowser.getVar("WAComercio")), false));
		Printer
				.printLn(formatCenter((WMLBrowser.getVar("WACidComercio")+ " - " + WMLBrowser.getVar("WAPais")), false));
		Printer.printLn("\n");
		Printer.printLn("\n");

		// The false flag selects 42 columns for the normal-width body.
		linha = justificaStrings("LOTE: "
				+ WMLBrowser.getVar("WALoteCierre"),
				"TERM: " + WMLBrowser.getVar("WATerminalID"), false);
		Printer.printLn(linha);
		// The right part is "   HORA: " plus the time padded to 8. For 10 Sep 2011 14:30, the line
		// is "FECHA: 10SEPT11" (15 characters), then 10 spaces, then "   HORA: 14:30   " (17
		// characters).
		linha = justificaStrings("FECHA: "

		+ formatDate(com.renmevik.wmlsjava.System.datetime(), "DDMMMYY"), com.renmevik.wmlsjava.String
				.padLeft("HORA: ", " ", 9)
				+ com.renmevik.wmlsjava.String.padRight(formatDate(com.renmevik.wmlsjava.System
						.datetime(), "HH:MM"), " ", 8), false);
		Printer.printLn(linha);
		Printer.printLn("\n");
		Printer.printLn("\n");

		// r63
		Printer.setHeightMode(1);
		Printer.setWidthMode(2);
		// r63 is printed decoded from hex, in double width.
		Printer.printLn(Lang.hexToChar(WMLBrowser.getVar("r63")));
		Printer.setHeightMode(0);
		Printer.setWidthMode(0);


		// Paper feed after the text: two model codes use 12 blank lines, another uses 8, and every
		// other model takes PCVLF.
		if (WMLBrowser.getVar("MODELNO").compareTo("VEGA3000EM-C") == 0 || WMLBrowser.getVar("MODELNO").compareTo("VEGA3010GM-C") == 0) {
			iLinhas = 12;
		}else if (WMLBrowser.getVar("MODELNO").compareTo("Vx680") == 0) {
			iLinhas = 8;
		} else {
			iLinhas = Lang.parseInt(WMLBrowser.getVar("PCVLF"));
		}

		for (int i = 0; i != iLinhas; i++) {
			Printer.printLn("\n");
		}
		Printer.close();
	}
}
