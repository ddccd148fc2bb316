/*
 * Handles external requests. extComercios lists the configured commerces from rsComercio in
 * EXTRESPONSE, setEnvs copies fields out of the EXT variable into page variables, and isValidValor
 * checks an amount's digit count against WANumDigitos.
 */
package com.sylefen.pwjar.scripts;

import com.renmevik.wmlsjava.Lang;
import com.renmevik.wmlsjava.RecordStore;
import com.renmevik.wmlsjava.WMLBrowser;
import com.renmevik.wmlsjava.Wmls2Java;

public class extUtils extends Wmls2Java
{
	public static void extComercios()
	{
		String commercesList = getCommercesList();
		
		// In that state only WAINIAUTOBS changes and no response is written, although the list is
		// still built and may set WAHASTOINITIALIZE.
		if(WMLBrowser.getVar("WAINIAUTOBS").equals("2") && WMLBrowser.getVar("WASTATUS").equals("0"))
			WMLBrowser.setEnv("WAINIAUTOBS", "1");
		else
		{
			WMLBrowser.setEnv("EXT", "");
			WMLBrowser.setVar("EXTOP", "");
			// The response looks like "EXTRES=00&LIS=COM:id^SER:terminal^MON:symbol;", with one
			// entry per commerce.
			WMLBrowser.setEnv("EXTRESPONSE", "EXTRES=00&" + commercesList);
		}

		WMLBrowser.go("$(P)vp1.wml#idleConfigurado");
		Lang.abort("");
	}
	
	private static String getCommercesList()
	{
		String commerceName;
		String sRecord;
		String commerceId;
		String serialNumber;
		String currencyId;
		StringBuilder list = new StringBuilder();
		list.append("LIS=");
		
		int iRecId;
		int iRsComercio = RecordStore.openStore("rsComercio", false);
		RecordStore.setOrderKey(iRsComercio, 0, ";");
		// Walks the records in field-0 order and stops at an invalid or non-positive id.
		for(iRecId = RecordStore.findFirstRecord(iRsComercio); isvalid(iRecId) && iRecId > 0; iRecId = RecordStore.findNextRecord(iRsComercio))
		{
			sRecord = RecordStore.getRecord(iRsComercio, iRecId);
			commerceName = WMLBrowser.getVarFromStr(sRecord, "WANmComercio");
			// Names containing INICIALICE are left out of the list and set WAHASTOINITIALIZE
			// instead.
			if(!commerceName.contains("INICIALICE"))
			{
				commerceId = WMLBrowser.getVarFromStr(sRecord, "WAComercio");
				serialNumber = WMLBrowser.getVarFromStr(sRecord, "WATerminalID");
				currencyId = WMLBrowser.getVarFromStr(sRecord, "WT01CodMoneda");

				list.append("COM:");
				list.append(commerceId);
				list.append("^");
				list.append("SER:");
				list.append(serialNumber);
				list.append("^");
				list.append("MON:");
				list.append(iniPersist.getCurrencySymbol(currencyId));
				list.append(";");
			}
			else
				if(commerceName.contains("INICIALICE"))
					WMLBrowser.setVar("WAHASTOINITIALIZE", "1");
		}
		
		RecordStore.closeStore(iRsComercio);
		
		return list.toString();
	}

	public static boolean isValidValor(String monto)
	{
		boolean isValid = true;
		
		// Separators are removed before counting, so "1,234.50" counts as 6 digits. Valid means 1
		// to WANumDigitos digits, and a non-numeric WANumDigitos makes parseInt throw.
		monto = monto.replace(",", "");
		monto = monto.replace(".", "");
		
		int qtDigits = monto.length();
		
		int qtMaxDigits = Integer.parseInt(WMLBrowser.getVar("WANumDigitos"));
		
		isValid = qtDigits <= qtMaxDigits && qtDigits > 0; 
		return isValid;
	}
	
	public static void setEnvs()
	{
		// An empty EXT leaves the existing EXT page variables untouched.
		String ext = WMLBrowser.getVar("EXT");
		if(!ext.isEmpty())
		{
			getVarFromExt(ext, "EXTOP");
			getVarFromExt(ext, "EXTMONTO");
			getVarFromExt(ext, "EXTCOMERCIO");
			getVarFromExt(ext, "EXTCUOTAS");
			getVarFromExt(ext, "EXTCALLER");
		}
	}
	
	private static void getVarFromExt(String ext, String var)
	{
		String valor = "";
		// A field missing from EXT is set to "", which clears any old value.
		if(ext.contains(var))
		{
			valor = WMLBrowser.getVarFromEnv("EXT", var);
			if(var.equals("EXTMONTO"))
			{
				if(!valor.isEmpty())
					valor = formatMonto(valor);
			}
		}

		WMLBrowser.setVar(var, valor);
	}

	
	/**
	 * Leading zeros are skipped before formatting, so "000150" formats "150". An all-zero amount
	 * passes an empty string.
	 */
	public static String formatMonto(String sMonto) 
	{
		int iPos, iTam;
		iPos = 0;
        
        iTam = com.renmevik.wmlsjava.String.length(sMonto);
        // ignora os zeros a esquerda
        for(int index = 0; index < iTam; index++) 
        {
        	if(com.renmevik.wmlsjava.String.charAt(sMonto, index).compareTo("0") != 0) 
        		break;
        	iPos++;
        }
        
        
        return com.renmevik.wmlsjava.String.formatCurrency(com.renmevik.wmlsjava.String.subString(sMonto, iPos, iTam), false);
	}
}
