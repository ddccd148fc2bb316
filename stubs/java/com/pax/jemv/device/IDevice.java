// Stand-in for the PAX EMV kernel's com.pax.jemv.device.IDevice (what the kernel asks of the terminal).
package com.pax.jemv.device;

import com.pax.jemv.device.model.ApduRespL2;
import com.pax.jemv.device.model.ApduSendL2;
import com.pax.jemv.device.model.RsaPinKeyL2;

public interface IDevice {
    void getRand(byte[] buffer, int len);

    void timerSet(byte[] timerId, short timer);

    short timerCheck(byte timerId);

    void delayMs(short ms);

    void getTime(byte[] time);

    void readSN(byte[] sn);

    long getTickCount();

    void des(byte[] dataIn, byte[] dataOut, byte[] key, int mode);

    int aes(byte[] dataIn, byte[] dataOut, byte[] key, int keyLen, int mode);

    void hash(byte[] dataIn, int inLen, byte[] hashOut);

    int rsaRecover(byte[] module, int moduleLen, byte[] exp, int expLen, byte[] dataIn, byte[] dataOut);

    int sm2Verify(byte type, byte[] message, int messageLen, byte[] signature, int level);

    int sm3(byte[] dataIn, int inLen, byte[] hashOut);

    byte setControlParam(byte[] param);

    int setCancelKey(byte enable);

    int iccSetTxnIF(int txnIf);

    int iccGetTxnIF();

    void setIccSlot(byte slot);

    int iccReset();

    byte iccCommand(ApduSendL2 send, ApduRespL2 resp);

    int setPinInputParam(byte[] param, long timeout);

    int pedVerifyPlainPin(byte[] sw, byte pinTryLimit);

    int pedVerifyCipherPin(RsaPinKeyL2 key, byte[] sw, byte pinTryLimit);

    int fInitiate();

    int fWriteData(int offset, byte[] data, int length);

    int fReadData(int offset, byte[] data, int length);

    int fRemove(int offset);

    void setDebug(byte debug, byte enable);
}
