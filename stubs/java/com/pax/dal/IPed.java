// Stand-in for the PAX NeptuneLite SDK's com.pax.dal.IPed (the PIN entry device: key store, PIN entry, DES, DUKPT).
package com.pax.dal;

import com.pax.dal.entity.DUKPTResult;
import com.pax.dal.entity.ECheckMode;
import com.pax.dal.entity.EDUKPTDesMode;
import com.pax.dal.entity.EDUKPTPinMode;
import com.pax.dal.entity.EFuncKeyMode;
import com.pax.dal.entity.EKeyCode;
import com.pax.dal.entity.EPedDesMode;
import com.pax.dal.entity.EPedKeyType;
import com.pax.dal.entity.EPinBlockMode;
import com.pax.dal.entity.RSAPinKey;

public interface IPed {
    void setIntervalTime(int t1, int t2);

    void cancelInput();

    void setInputPinListener(IPedInputPinListener listener);

    void writeKey(EPedKeyType srcType, byte srcIndex, EPedKeyType dstType, byte dstIndex, byte[] value,
                  ECheckMode checkMode, byte[] checkBuf);

    void writeTIK(byte groupIndex, byte srcIndex, byte[] value, byte[] ksn, ECheckMode checkMode, byte[] checkBuf);

    byte[] getPinBlock(byte keyIndex, String expPinLen, byte[] pan, EPinBlockMode mode, int timeoutMs);

    DUKPTResult getDUKPTPin(byte groupIndex, String expPinLen, byte[] pan, EDUKPTPinMode mode, int timeoutMs);

    byte[] getDUKPTKsn(byte groupIndex);

    void incDUKPTKsn(byte groupIndex);

    DUKPTResult calcDUKPTDes(byte groupIndex, byte keyVarType, byte[] iv, byte[] data, EDUKPTDesMode mode);

    byte[] calcDes(byte keyIndex, byte[] data, EPedDesMode mode);

    byte[] verifyPlainPin(byte slot, String expPinLen, byte mode, int timeoutMs);

    byte[] verifyCipherPin(byte slot, String expPinLen, RSAPinKey key, byte mode, int timeoutMs);

    void setKeyboardRandom(boolean random);

    void setFunctionKey(EFuncKeyMode mode);

    void showInputBox(boolean show, String title);

    void setKeyBoardLayout(boolean landscape, String layout);

    interface IPedInputPinListener {
        void onKeyEvent(EKeyCode key);
    }
}
