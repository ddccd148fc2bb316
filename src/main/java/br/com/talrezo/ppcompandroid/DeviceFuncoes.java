/*
 * Implements the pinpad function calls by starting a new task object for each request. Open,
 * getInfo, getInfoEx, close, encryptBuffer, tableLoad and finishChip create a task, with the
 * callback where one is given, and run it on the entry object directly. Card and PIN commands
 * build a process object from PPCompDevice.getPPCompAndroid() and ppListener, then wrap it in a
 * StartGetTask that receives the callback, the Android context, a string input built from the
 * entry object and the logger before execute starts it. getPin and goOnChip also set the PIN
 * prompt and timeout on the PPCompPAXDev singleton, and abort runs on the thread pool that open
 * creates, so open has to run first.
 */
package br.com.talrezo.ppcompandroid;

import br.com.talrezo.bibliotecapinpad.AcessoFuncoesPinpad;
import br.com.talrezo.bibliotecapinpad.TecladoPINVirtual;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoCheckEvent;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoChipDirect;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoClose;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoEncryptBuffer;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoFinishChip;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoGetCard;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoGetInfo;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoGetInfoEx;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoGetPin;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoGoOnChip;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoOpen;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoRemoveCard;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoTableLoad;
import br.com.talrezo.ppcompandroid.helper.CheckEventHelper;
import br.com.talrezo.ppcompandroid.helper.ChipDirectHelper;
import br.com.talrezo.ppcompandroid.helper.GOCHelper;
import br.com.talrezo.ppcompandroid.helper.GetCardHelper;
import br.com.talrezo.ppcompandroid.helper.GetPINHelper;
import br.com.talrezo.ppcompandroid.listener.PPListener;
import br.com.talrezo.ppcompandroid.task.Abort;
import br.com.talrezo.ppcompandroid.task.CheckEvent;
import br.com.talrezo.ppcompandroid.task.ChipDirect;
import br.com.talrezo.ppcompandroid.task.Close;
import br.com.talrezo.ppcompandroid.task.EncryptBuffer;
import br.com.talrezo.ppcompandroid.task.FinishChip;
import br.com.talrezo.ppcompandroid.task.GetCard;
import br.com.talrezo.ppcompandroid.task.GetInfo;
import br.com.talrezo.ppcompandroid.task.GetInfoEx;
import br.com.talrezo.ppcompandroid.task.GetPIN;
import br.com.talrezo.ppcompandroid.task.GoOnChip;
import br.com.talrezo.ppcompandroid.task.Open;
import br.com.talrezo.ppcompandroid.task.RemoveCard;
import br.com.talrezo.ppcompandroid.task.StartGetCommand;
import br.com.talrezo.ppcompandroid.task.StartGetTask;
import br.com.talrezo.ppcompandroid.task.TablesLoad;
import br.com.talrezo.ppcompandroid.util.LogPPComp;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Implementação das funções disponibilizadas pelo dispositivo para utilizaçao da
 * biblioteca de funções específicas.
 */
public class DeviceFuncoes extends AcessoFuncoesPinpad{

	private static final String TAG = "DeviceFuncoes";

	private Open open;

	private GetInfo getInfo;

	private GetInfoEx getInfoEx;

	private Close close;

	private Abort abort;

	private RemoveCard removeCard;

    private EncryptBuffer encryptBuffer;

	/**
	 * Created by the first open; abort submits to it, so it has to exist before abort is called.
	 */
	private ThreadPoolExecutor executor;

	/**
	 * gcTask and process are replaced by every card or PIN command, so these fields refer only to
	 * the latest request.
	 */
	private StartGetTask gcTask;

	private PPListener ppListener;
	
	private StartGetCommand process;

	private LogPPComp logPPComp;

	private GoOnChip goonchip;

	private TablesLoad tablesLoad;

	private FinishChip finishChip;

	/**
	 * Abertura do dispositivo
	 *
	 * @param entradaOpen Parâmetros de entrada do método open do Pinpad.
	 * @param callback Callback de retorno.
	 */
	@Override
	public void open(EntradaComandoOpen entradaOpen, EntradaComandoOpen.OpenCallback callback) {
		
		// The listener singleton is handed to the task and then given the user interface from the
		// entry object, both before the task executes.
		open = new Open(callback, PPCompListener.getInstance());
		PPCompListener.getInstance().setInterfacePinpad(entradaOpen.obtemInterfaceUsuarioPinpad());
		// The first open makes a pool of three threads, reused by later opens. Only Abort runs on it.
		if (executor == null) {
			executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(3);
		}
		

		open.execute(entradaOpen);
	}
	
	@Override
	public void getInfo(EntradaComandoGetInfo entradaGetInfo) {
		getInfo = new GetInfo();
		getInfo.execute(entradaGetInfo);
	}

	@Override
	public void getInfoEx(EntradaComandoGetInfoEx entradaGetInfoEx,
			final EntradaComandoGetInfoEx.GetInfoExCallback callback) {
		getInfoEx = new GetInfoEx(callback);
		getInfoEx.execute(entradaGetInfoEx);
	}
	
	@Override
	public void close(EntradaComandoClose entradaClose) {

		close = new Close();
		close.execute(entradaClose);
	}
	
	@Override
	public void abort() {
		// Each abort creates a new Abort, the only task submitted to the pool through
		// executeOnExecutor.
		abort = new Abort();
		abort.executeOnExecutor(executor);
	}

	@Override
	public void checkEvent(EntradaComandoCheckEvent entradaCheckEvent,
			final EntradaComandoCheckEvent.CheckEventCallback callback) {
		
		process = new CheckEvent(PPCompDevice.getPPCompAndroid(),ppListener);
		
 		gcTask = new StartGetTask(callback);
 		
 		gcTask.setContext(PPCompDevice.getContext());
 		// The helper result is converted with toString, whereas chipDirect's helper already
 		// returns the input string.
 		gcTask.setInput(CheckEventHelper.input(entradaCheckEvent).toString());
       	gcTask.setDebug(logPPComp);
       	gcTask.execute(process);

	}

	@Override
	public void chipDirect(EntradaComandoChipDirect entradaChipDirect,
			final EntradaComandoChipDirect.ChipDirectCallback callback) {
		
		process = new ChipDirect(PPCompDevice.getPPCompAndroid(),ppListener);
		
 		gcTask = new StartGetTask(callback);
 		
 		gcTask.setContext(PPCompDevice.getContext());
 		gcTask.setInput(ChipDirectHelper.chipDirectInputHelper(entradaChipDirect));
       	gcTask.setDebug(logPPComp);
       	gcTask.execute(process);		
	}

	@Override
	public void encryptBuffer(EntradaComandoEncryptBuffer entradaEncryptBuffer,
			EntradaComandoEncryptBuffer.EncryptBufferCallback callback) {
		encryptBuffer = new EncryptBuffer(callback);
		encryptBuffer.execute(entradaEncryptBuffer);
	}
	
	@Override
	public void getPin(EntradaComandoGetPin entradaGetPin,
            final EntradaComandoGetPin.GetPinCallback callback) {		
		
		process = new GetPIN(PPCompDevice.getPPCompAndroid(),ppListener);
		
		gcTask = new StartGetTask(callback);
		gcTask.setContext(PPCompDevice.getContext());		
		// Prompt text and timeout live on the PPCompPAXDev singleton, so they are set before
		// execute and a later getPin or goOnChip replaces them; getPin always takes the
		// ped_funcao_timeout_ms resource value.
		PPCompPAXDev.getInstance().setPinText(entradaGetPin.obtemMensagemPin());		
		int pinTOmilisec = PPCompDevice.getContext().getResources().getInteger(R.integer.ped_funcao_timeout_ms);
		PPCompPAXDev.getInstance().setPinTOmilisec(pinTOmilisec);
		gcTask.setInput(GetPINHelper.input(entradaGetPin).toString());
       	gcTask.setDebug(logPPComp);
       	gcTask.execute(process);		
		
	}

	@Override
	public  void removeCard(EntradaComandoRemoveCard entradaRemoveCard,
			final EntradaComandoRemoveCard.RemoveCardCallback callback) {
		process = new RemoveCard(PPCompDevice.getPPCompAndroid(),ppListener);
		gcTask = new StartGetTask(callback);
		gcTask.setContext(PPCompDevice.getContext());
		gcTask.setDebug(logPPComp);						
		// The removal message itself is the input; no helper builds it.
		gcTask.setInput(entradaRemoveCard.obtemMensagemRemoveCard());
		gcTask.execute(process);
	}

	@Override
	public void tableLoad(EntradaComandoTableLoad entradaTableLoad,
			EntradaComandoTableLoad.TableLoadCallback callback) {
		tablesLoad = new TablesLoad(callback);
		tablesLoad.execute(entradaTableLoad);
	}

	@Override
	public void getCard(EntradaComandoGetCard entradaGetCard,
			final EntradaComandoGetCard.GetCardCallback callback) {
		process = new GetCard(PPCompDevice.getPPCompAndroid(),ppListener);
		gcTask = new StartGetTask(callback);
		// A null entry gives a null input instead of a call to GetCardHelper.
		if (entradaGetCard!=null) {
			gcTask.setInput(GetCardHelper.getCardHelper(entradaGetCard).toString());
		} else {
			gcTask.setInput(null);
		}
		gcTask.setContext(PPCompDevice.getContext());
		gcTask.setDebug(logPPComp);
		gcTask.execute(process);

	}

	@Override
	public void goOnChip(EntradaComandoGoOnChip entradaGoOnChip,
			final EntradaComandoGoOnChip.GoOnChipCallback callback) {

		process = new GoOnChip(PPCompDevice.getPPCompAndroid(), ppListener);
		gcTask = new StartGetTask(callback);
		gcTask.setContext(PPCompDevice.getContext());
		// Unlike the static helpers the other commands use, the GOC input string comes from a new
		// GOCHelper instance.
		GOCHelper gchObject = new GOCHelper();
		String goonchip = gchObject.goOnChipInputHelper(entradaGoOnChip);
		PPCompPAXDev.getInstance().setPinText(entradaGoOnChip.obtemMensagemPin());
		int timeOutMilisec = entradaGoOnChip.obtemTimeoutInatividade();
		// A zero inactivity timeout falls back to the ped_funcao_timeout_ms resource; any other
		// value goes to the singleton as is, e.g. 30000 stays 30000.
		if (timeOutMilisec == 0) {
			timeOutMilisec = PPCompDevice.getContext().getResources().getInteger(R.integer.ped_funcao_timeout_ms);
		}
		PPCompPAXDev.getInstance().setPinTOmilisec(timeOutMilisec);
		gcTask.setInput(goonchip);
		gcTask.setDebug(logPPComp);
		gcTask.execute(process);
	}

	@Override
	public void finishChip(EntradaComandoFinishChip entradaFinishChip,
			EntradaComandoFinishChip.FinishChipCallback callback) {
		// Like tableLoad, FinishChip runs on the entry object directly, with no StartGetTask.
		finishChip = new FinishChip(callback);
		finishChip.execute(entradaFinishChip);
	}

	@Override
	public boolean InformaTecladoPINVirtual(TecladoPINVirtual tecladoPINVirtual) {
		// Hands the virtual PIN keyboard to the PPCompPAXDev singleton, the same call
		// DeviceExternalPinpad makes.
		return PPCompPAXDev.getInstance().informaTecladoPINVirtual(tecladoPINVirtual);
	}	
	
}
