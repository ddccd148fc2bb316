/*
 * Carries pinpad commands and responses over a USB connection and, for framed traffic, separates
 * messages meant for the caller from notifications handled locally. enviaComando writes a command
 * to the USB link. recebeResposta polls the link for the whole timeout, then either passes the raw
 * bytes through for the External pinpad type or runs validateMessage repeatedly to split the
 * buffer into frames. Frames whose three-character header is pMN, pLD, pGP or NTM are decoded by
 * checkNotification and routed to the shared PPCompListener as menu, LED, PIN-entry or display
 * events; the menu handler answers the pinpad through enviaComando. A frame cut off at the end of
 * a read is kept in messageNotSent and partialMessage and placed in front of the bytes of the next
 * read.
 */
package br.com.talrezo.ppcompandroid;

import br.com.talrezo.bibliotecapinpad.AcessoDiretoPinpad;
import br.com.talrezo.bibliotecapinpad.InterfaceUsuarioPinpad;
import br.com.talrezo.bibliotecapinpad.TecladoPINVirtual;
import br.com.talrezo.ppcompandroid.usb.UsbConnection;
import br.com.talrezo.ppcompandroid.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class DeviceExternalPinpad extends AcessoDiretoPinpad {

	/**
	 * Listener singleton, the same one given the user interface in the constructor; it receives
	 * every decoded notification.
	 */
	private PPCompAndroid.IPPCompListener ippCompListener;
	private UsbConnection usb;
	
	/**
	 * Together with partialMessage, carries an incomplete frame from one recebeResposta call to
	 * the next; both are cleared when a read returns no bytes, so a saved partial frame is lost if
	 * the following poll window is empty.
	 */
	private boolean messageNotSent = false;
	private byte[] partialMessage = null;
	private int lastPosition;

	/**
	 * The USB link is connected at construction, so sending and receiving on this object need no
	 * further connect call.
	 */
	public DeviceExternalPinpad(InterfaceUsuarioPinpad interfaceUsuarioPinpad) {
		super(interfaceUsuarioPinpad);
		PPCompListener.getInstance().setInterfacePinpad(interfaceUsuarioPinpad);
		ippCompListener = PPCompListener.getInstance();
		usb = new UsbConnection();
		usb.connect();
	}
		
	/**
	 * Concatenates A then B; if a stream write fails, the result holds whatever was written before
	 * the failure.
	 */
	private byte[] byteArrayCat(byte[] A, byte[] B) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            outputStream.write( A );
            outputStream.write( B );
        } catch (IOException ex) {
            /*Should still be ok. Just leave buffer empty*/
        }

        return outputStream.toByteArray();

    }


	/**
	 * Sends the whole comando array, ignoring tamanho, and always reports 0; the send is
	 * synchronized on this object, so two sends through it, such as a menu reply and a caller's
	 * command, never overlap.
	 */
	@Override
	public int enviaComando(byte[] comando, int tamanho) {
		synchronized (this) {
			usb.send(comando);
		}
		return 0;
	}

	/**
	 * Keeps polling for the full timeout in milliseconds even after data arrives, then returns the
	 * number of bytes placed in resposta.
	 */
	@Override
	public int recebeResposta(byte[] resposta, long timeout) {
		int totalRecv = 0;				
		byte[] c = new byte[4096];
		long startTime = System.currentTimeMillis();
		byte[] r;
		do {
			r = usb.recvnonblocking();
			if(r != null && r.length > 0) {
				// Grows the buffer to at least double its size; e.g. with 4000 bytes held in 4096
				// and a 200-byte chunk, the buffer becomes 8192.
				if (totalRecv + r.length > c.length) {
					c = Arrays.copyOf(c, Math.max(c.length * 2, totalRecv + r.length));
				}
				System.arraycopy(r, 0, c, totalRecv, r.length);
				totalRecv += r.length;
			}
		} while(System.currentTimeMillis() - startTime <= timeout);		
		
		// External pinpads get the raw bytes untouched, cut to the size of resposta, and the
		// framing parse below is skipped.
		if (Content.getPinpadType() == Content.PinpadType.External) {
			if(totalRecv > 0) {
				totalRecv = Math.min(totalRecv, resposta.length);
				System.arraycopy(c, 0, resposta, 0, totalRecv);
			}
			return totalRecv;
		}
		
		if(totalRecv > 0) {
			int lastPositionParsed = 0;
			int tamresposta = 0;
			ParsedResp p;
			
			do {
				// Only on the first pass, a frame left over from the previous call is placed in
				// front of the new bytes and the scan restarts at 0; e.g. 5 saved bytes plus 20
				// new ones give 25 to scan.
				if (messageNotSent) {
					c = byteArrayCat(partialMessage, Arrays.copyOf(c, totalRecv));
					totalRecv += partialMessage.length;
					lastPositionParsed = 0;
					messageNotSent = false;
				}
				
				p = validateMessage(c, lastPositionParsed, totalRecv);
				lastPositionParsed = p.lastPosition;
				// An incomplete frame at the end of the buffer is saved for the next call and the
				// loop stops, returning what was forwarded so far.
				if(!p.messageCompleted) {
					messageNotSent = true;
					partialMessage = p.resp;
					lastPosition = p.lastPosition;
					break;
				}
				
				// Forwarded frames and control bytes are appended to resposta, and bytes beyond
				// its capacity are dropped; notification frames add nothing.
				if (p.forwardMessage) {
					int len = Math.max(0, Math.min(p.resp.length, resposta.length - tamresposta));
					System.arraycopy(p.resp, 0, resposta, tamresposta, len);
					tamresposta += len;
					messageNotSent = false;
				}
			} while(p.remainingData == true);
			return tamresposta;
		} else {
		    messageNotSent = false;
		    partialMessage = null;
		}		
		
		return 0;
	}

	
	private enum TipoMensagem {
        DISPLAY,
        GETPIN,
        MENU,
        LED,        
        GERAL
    }
	
	/**
	 * One step of the scan: the bytes to forward (null for notifications), whether to forward
	 * them, whether unread bytes follow, whether a full frame or control byte was found, and the
	 * index where the next scan starts.
	 */
	private class ParsedResp {
		public byte[] resp;
		public boolean forwardMessage;
		public boolean remainingData;
		public boolean messageCompleted;
		public int lastPosition;
		
		ParsedResp(byte[] _resp, boolean _forward, boolean _remaining, boolean _completed, int _lastPosition) {
			resp = _resp;
			forwardMessage = _forward;
			remainingData = _remaining;
			messageCompleted = _completed;
			lastPosition = _lastPosition;
		}
	}
	
	@Override
	public boolean InformaTecladoPINVirtual(TecladoPINVirtual tecladoPINVirtual) {	
		return PPCompPAXDev.getInstance().informaTecladoPINVirtual(tecladoPINVirtual);
	}

	private void notifyMessage(String command) {

		// Display layout after the three-letter header is a three-digit result, a three-digit
		// length and then the text; e.g. NTM000003ABC shows ABC. A nonzero result shows nothing.
		int result = Integer.parseInt(command.substring(3,6));
		if (result != 0)
			return;

		int mlen = Integer.parseInt(command.substring(6,9));
		String message = command.substring(9,mlen+9);
		ippCompListener.message(message, PPCompAndroid.MessageType.Display);
	}

	private void notifyMenu(String command) {
		int result = Integer.parseInt(command.substring(3,6));
		if (result != 0){
			return;
		}
		// timeout field is parsed but not used; the menu is shown without timeout
		Integer.parseInt(command.substring(6,9));
		int numItems = Integer.parseInt(command.substring(9,11));
		String[] items = new String[numItems];

		for (int i = 0; i < numItems; i++) {
			// Each item is a fixed 16-character slot after the two-digit count that starts at
			// index 9; item 1 spans indexes 27 to 43.
			items[i] = command.substring(i*16+11,i*16+16+11);
		}
		int r = ippCompListener.menu("", items, 0);
		// A choice from 1 to 100 is sent back zero-based in two digits, e.g. 3 gives pMN00002; 100
		// is the highest whose index still fits in two digits. Any other return sends a single
		// 0x18 byte without protocol wrapping.
		if (r > 0 && r <= 100) {
			String pmnCommand = String.format("pMN000%02d", r - 1);
			enviaComando(Util.addProtocol(pmnCommand.getBytes()), 0);
		} else {
			byte[] cmd = new byte[] {0x18};
			enviaComando(cmd,0);
		}
	}

	private void notifyLed(String command) {
		int result = Integer.parseInt(command.substring(3,6));
		if (result != 0)
			return;

		// The digit at index 6 is only checked to be numeric; the four characters after it map
		// left to right onto bits 3 to 0, so 1010 gives 0x0A.
		Integer.parseInt(command.substring(6,7));
		String led = command.substring(7,11);
		byte ledB = 0, k = (byte) 0x08;

		for(int i = 0; i < 4; i++) {
			if (led.charAt(i) == '1') {
				ledB |= k;
			}
			k >>= 1;
		}

		ippCompListener.ledCallback(ledB);
	}

	private void notifyGetPin(String command) {
		int result = Integer.parseInt(command.substring(3,6));
		if (result == 0) {
			// Only the two-digit count at index 6 is passed on, with an empty string as the first
			// argument.
			int pinlen = Integer.parseInt(command.substring(6,8));
			ippCompListener.pindata("", pinlen);
		}
	}

	/**
	 * GERAL frames never reach here, because validateMessage returns them for forwarding first. A
	 * parse failure drops the notification without any callback, and for a menu no reply is sent
	 * to the pinpad.
	 */
	private void checkNotification(TipoMensagem type, String notification) {
		try {
			if (type == TipoMensagem.DISPLAY)
				notifyMessage(notification);

			if (type == TipoMensagem.GETPIN)
				notifyGetPin(notification);

			if (type == TipoMensagem.MENU)
				notifyMenu(notification);

	        if (type == TipoMensagem.LED)
	        	notifyLed(notification);
		} catch (NumberFormatException e) {
			/* malformed notification: ignored */
		} catch (IndexOutOfBoundsException e) {
			/* truncated notification: ignored */
		}
	}
	
	/**
	 * Scans from lastPositionParsed for one unit: a frame from SYN through ETB plus the two bytes
	 * after it, or a lone control byte below 32. The three characters after SYN set the type once
	 * four bytes are held. Printable bytes before any SYN are skipped.
	 */
	private ParsedResp validateMessage(byte[] resp, int lastPositionParsed, int length) {
        Boolean startReached = false;
        Boolean endReached = false;
        Boolean typeRead = false;
        int lfCount = 0;
        int respSize = 0;
        byte[] finalResp = new byte[Math.max(length - lastPositionParsed, 0)];
        TipoMensagem type = TipoMensagem.GERAL;
        int i;
        for (i = lastPositionParsed; i < length; i++) {
        	if (endReached) {
                lfCount++;
                finalResp[respSize] = resp[i];
                respSize++;
                if (lfCount == 2) {
                    startReached = false;
                    endReached = false;
                    if(type == TipoMensagem.GERAL) {
                    	byte[] tmp = new byte[respSize];
                    	System.arraycopy(finalResp, 0, tmp, 0, respSize);
                        return new ParsedResp(tmp, true, (i < length - 1), true, i + 1);
                    }

                    // Strips SYN at the front and ETB plus the two trailing bytes, so a 16-byte
                    // frame yields a 12-character payload that starts with the header.
                    String payload = new String(Arrays.copyOfRange(finalResp, 1, respSize-3), StandardCharsets.ISO_8859_1);
                    checkNotification(type, payload);
                    return new ParsedResp(null, false, (i < length - 1), true, i + 1);
                }
            }
            else {
                switch (resp[i]) {
                    case 0x16: //SYN
                        startReached = true;
                        respSize = 0;
                        finalResp[respSize] = resp[i];
                        respSize++;
                        break;
                    case 0x17: //ETB
                        if (startReached) {
                            endReached = true;
                            finalResp[respSize] = resp[i];
                            respSize++;
                        }
                        break;
                    default:
                        if ((resp[i] & 0xFF) < 32) {
                        	// Any other byte below 32 is returned alone as a complete forwarded
                        	// message, even in the middle of a frame; the bytes gathered for that
                        	// frame are not returned, and the next scan skips to the following
                        	// SYN.
                        	return new ParsedResp(Arrays.copyOfRange(resp, i, i+1), true, (i < length - 1), true, i + 1);
                        }
                        if (startReached) {
                            System.arraycopy(resp, i, finalResp, respSize, 1);
                            respSize++;
                            if (respSize >= 4 && !typeRead) {
                                String header = new String(Arrays.copyOfRange(finalResp, 1, 4), StandardCharsets.ISO_8859_1);
                                type = TipoMensagem.GERAL;
                                if (header.equals("pMN")) type = TipoMensagem.MENU;
                                if (header.equals("pLD")) type = TipoMensagem.LED;
                                if (header.equals("pGP")) type = TipoMensagem.GETPIN;
                                if (header.equals("NTM")) type = TipoMensagem.DISPLAY;
                                typeRead = true;
                            }
                        }
                        break;
                }
            }
        }
        
        // No complete unit was found, so the bytes gathered since the last SYN are returned as a
        // partial frame for the caller to keep.
        byte[] tmp = new byte[respSize];
        System.arraycopy(finalResp, 0, tmp, 0, respSize);
        return new ParsedResp(tmp, true, false, false, 0);
	}
}
