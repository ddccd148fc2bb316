package com.sylefen.pwjar.scripts;

import com.renmevik.wmlsjava.Console;
import com.renmevik.wmlsjava.Lang;
import com.renmevik.wmlsjava.RecordStore;
import com.renmevik.wmlsjava.WMLBrowser;
import com.renmevik.wmlsjava.Wmls2Java;

public class updateAuto extends Wmls2Java {

	// --------------------------------------------------------------------------------------------
	// Desc: Retorna a data (AAAAMMDDHHMMSS) do dia da semana informado, na semana atual ou
	// anterior.
	// --------------------------------------------------------------------------------------------
	static String getDate(int vSessionDay) {

		String data = com.renmevik.wmlsjava.System.datetime();
		int vActualDay = getDay(data);
		String dt = "";

		if (vActualDay == vSessionDay) {
			dt = com.renmevik.wmlsjava.String.subString(data, 0, 14);
		} else {
			// Days to go back to the requested weekday; if it lies later in the week, the previous
			// week is used, e.g. actual 3, wanted 5 gives 3+7-5 = 5 days back.
			int d = vActualDay - vSessionDay;
			if (d < 0) {d = (vActualDay + 7) - vSessionDay;}

			// addDay counts from the current clock, so the result keeps the present time of day.
			dt = addDay(data, d * -1);
		}

		return dt;
	}

	// --------------------------------------------------------------------------------------------
	// Desc: Acha para um dia de uma semana a partir de uma data em formato ano-mês-dia.
	// --------------------------------------------------------------------------------------------
	static int getDay(String Data) {

		// Inteiros que representam o ano, o mês e o dia da data passada por
		// parâmetro.
		int Ano;
		int Mes;
		int Dia;

		// Recebendo o ano, o mês e o dia por meio de subString.
		Ano = Lang.parseInt(com.renmevik.wmlsjava.String.subString(Data, 0, 4));
		Mes = Lang.parseInt(com.renmevik.wmlsjava.String.subString(Data, 4, 2));
		Dia = Lang.parseInt(com.renmevik.wmlsjava.String.subString(Data, 6, 2));

		// Inteiros que serão usados futuramente no cálculo para definir o dia da
		// semana
		// de uma data.
		int a;
		int y;
		int m;
		int d;

		// Faz o cálculo para definir o dia da semana de uma data e retorna esse dia
		// (domingo = 7).
		a = (14 - Mes) / 12;
		y = Ano - a;
		m = Mes + 12 * a - 2;
		d = (Dia + y + (y / 4) - (y / 100) + (y / 400) + ((31 * m) / 12)) % 7;

		// Results run 1 to 7, Monday = 1.
		if (d == 0) {d = 7;}

		return d;
	}

	// --------------------------------------------------------------------------------------------
	// Desc: Soma um número de dias à data e hora atuais e retorna o resultado no formato
	// (AAAAMMDDHHMMSS). O parâmetro Data não é usado no cálculo.
	// --------------------------------------------------------------------------------------------
	static String addDay(String Data, int days) {

		// Segundos atuais e segundos totais após somar os dias.
		int Segundos;
		int tempo;

		Segundos = com.renmevik.wmlsjava.System.currentTimeSecs();
		// One day is 86400 seconds, so days=1 adds 86400 and days=-5 subtracts 432000, all in int
		// arithmetic.
		tempo = Segundos + (days * 24 * 60 * 60);

		Segundos = tempo;
		String newDate;
		String str = com.renmevik.wmlsjava.System.seconds2Datetime(Segundos);

		// Armazenado a data convertida em newDate e retornando a newDate.
		newDate = str;
		return newDate;
	}

	// --------------------------------------------------------------------------------------------
	// Desc: Função que verifica e organiza os dados para a atualização que deve ser feita em
	// pré-fixados dias da semana e horas durante o dia.
	// --------------------------------------------------------------------------------------------
	public static void setTMSUpdatesAuto() {

		if (com.renmevik.wmlsjava.String.isEmpty(WMLBrowser.getVar("VWAL0")))
			WMLBrowser.setEnv("VWAL0", "0");

		// The store is opened without creating it, so when it is absent nothing below runs and the
		// device just returns to idle.
		int iRs = RecordStore.openStore("i:stexresp>shared", false);
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] DB de resposta das stats=[" + com.renmevik.wmlsjava.String.toString(iRs) + "]");

		if (Wmls2Java.isvalid(iRs)) {

			int iRecs = RecordStore.findFirstRecord(iRs);
			// Only the first record is read.
			String sHorasHB = RecordStore.getVarFromRecord(iRs, iRecs, "iNextUpdate");
			Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] sHorasHB=[" + sHorasHB + "]");


			// An empty value, or one Lang.parseInt cannot turn into a number, leaves the alarm
			// unchanged.
			if (!com.renmevik.wmlsjava.String.isEmpty(sHorasHB) && (isvalid(Lang.parseInt(sHorasHB)))) {
				heartBeatTMSUpdatesAuto(sHorasHB);
			}

			RecordStore.closeStore(iRs);
			// Deleting the store after reading means each response is applied once.
			RecordStore.deleteStore("i:stexresp>shared");
		}

		WMLBrowser.go("$(P)go.wsc#idle()");
		// Ends the script here so nothing after the jump to idle runs.
		Lang.abort("");
	}

	// --------------------------------------------------------------------------------------------
	// Desc: Inicia automaticamente uma atualização que pode ser feita em pré-fixados dias da
	// semana e horas durante o dia.
	// --------------------------------------------------------------------------------------------
	public static void startTMScheckUpdatesAuto() {

		String currentDate = com.renmevik.wmlsjava.System.datetime();
		int currentDay = getDay(currentDate);
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] startTMScheckUpdatesAuto==[" + currentDate + "]");

		int setDay = Lang.parseInt(WMLBrowser.getVar("PUPDATEDAY"));

		if (currentDay != setDay) {

			// O dia da semana atual passou do pré-fixado.
			if (currentDay > setDay) {

				//se for a primeira vez que dia, chama a atualização.
				if (WMLBrowser.getVar("WAUPDATETMS").compareTo("0") == 0) {
					nextTMSUpdatesAuto();
					WMLBrowser.setEnv("WAUPDATETMS", "1");
					WMLBrowser.go("$(P)cfgConexion2.wsc#goTMSCheckUpdates()"); //chama a atualização.

				} else {
					//não é a primeira vez que chama no dia, calcula para o dia posterior.
					WMLBrowser.setEnv("WAUPDATETMS", "0");
					nextTMSUpdatesAuto();
				}
			} else {
				//ainda não é dia de atualizar, agenda a próxima verificação para o dia seguinte.
				WMLBrowser.setEnv("WAUPDATETMS", "0");
				nextTMSUpdatesAuto();
			}

		} else {
			//dia pré-fixado: chama a atualização.
			//próxima verificação deve ser feita no dia seguinte.
			nextTMSUpdatesAuto();
			WMLBrowser.setEnv("WAUPDATETMS", "0");
			WMLBrowser.go("$(P)cfgConexion2.wsc#goTMSCheckUpdates()");
		}
	}

	// --------------------------------------------------------------------------------------------
	// Desc: Função que calcula o dia e a hora da próxima verificação de atualização: dia seguinte,
	// no horário da configuração "PUPDATETIME".
	// --------------------------------------------------------------------------------------------
	public static void nextTMSUpdatesAuto() {

		String currentDate = com.renmevik.wmlsjava.System.datetime();

		String newDate = addDay(currentDate, 1);
		// VWAL1 has the 14-character AAAAMMDDHHMMSS form only when PUPDATETIME holds six digits,
		// e.g. "023000".
		newDate = com.renmevik.wmlsjava.String.subString(newDate, 0, 8) + WMLBrowser.getVar("PUPDATETIME");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] nextTMSUpdatesAuto==[" + newDate + "]");
		WMLBrowser.setEnv("VWAL1", newDate);
	}

	// --------------------------------------------------------------------------------------------
	// Desc: Função que calcula o dia e hora para o ambiente ALARME e chamada heartbeat
	// --------------------------------------------------------------------------------------------
	public static void heartBeatTMSUpdatesAuto(String sHorasTele) {

		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] heartBeatTMSUpdatesAuto, chamado com sHorasTele: =[" + sHorasTele + "]");

		String sDataAtual = com.renmevik.wmlsjava.String.subString(com.renmevik.wmlsjava.System.datetime(), 0, 8);
		// Only the first ";"-separated field is used, read as HHMM; "00" adds the seconds, so
		// "1430;..." gives "143000".
		String sHorarioAlvo = com.renmevik.wmlsjava.String.elementAt(sHorasTele, 0, ";");
		sHorarioAlvo = sHorarioAlvo + "00";
		String sHoraAtual = com.renmevik.wmlsjava.String.subString(com.renmevik.wmlsjava.System.datetime(), 8, 6);
		String sDateTimeAlarme = sDataAtual + sHorarioAlvo;


		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] sHorarioAlvo=[" + sHorarioAlvo + "]");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] sHoraAtual=[" + sHoraAtual + "]");

		if (Lang.parseInt(sHoraAtual) > Lang.parseInt(sHorarioAlvo)) {
			// Já passou do horário, então deve ser feito para amanhã.
			sDateTimeAlarme = com.renmevik.wmlsjava.System.seconds2Datetime(com.renmevik.wmlsjava.System.datetime2Seconds(sDateTimeAlarme) + 86400);
		}

		WMLBrowser.setEnv("VWENAL1", "1");
		WMLBrowser.setEnv("VWAL1", sDateTimeAlarme);
		WMLBrowser.setEnv("VWALURL1", "$(P)go.wsc#autoUpdate");
		Console.printLn("(DEBUG) RELEASE=[" + WMLBrowser.getVar("PWMAMVERSION") + "] datetime do alarme: =[" + sDateTimeAlarme + "]");

		// Se a hora de verificação de atualização estiver 00:00, então desabilita o alarme.
		if (sHorarioAlvo.compareTo("000000") == 0) {
			WMLBrowser.setEnv("VWAL1", "20371231235959");
		}
	}
}
