/*
 * Declares the payment library's operations and the callback type that receives a result as a
 * string. Every argument, amounts and card data included, is a string, so parsing and checking are
 * left to the implementation.
 */
package com.renmevik;

/**
 * The commands of the payment library. Each command delivers its one final result through
 * PWLib.PWLibCallBack.onResult.
 */
public interface PWLibContract {

    interface PWLib {

        void init(String ecNum, String host, String port, String url);

        void deconfigure(String ignore);

        void getVersion();

        void testCommunication();

        void transact(String type, String payment, String amount, String cardNum, String last4Digits, String cvv, String ccInfo, String expDate, String installments, String rate, String preAuth, String cv, String cp, String orderID);

        void genericCmd(String func, String params);

        void preAuthorize(String amount, String cardNum, String last4Digits, String cvv, String ccInfo, String expDate);

        /**
         * The first ten arguments match transact. After rate the order differs: here it is cv,
         * AutNum, preAuth, cp, while transact has preAuth, cv, cp, orderID.
         */
        void cancel(String type, String payment, String amount, String cardNum, String last4Digits, String cvv, String ccInfo, String expDate, String installments, String rate, String cv, String AutNum, String preAuth, String cp);

        void printCustomerReceipt();

        void reprintLastTransactionReceipt(String isEstablishment);

        void showMessage(boolean showMessage);

        interface PWLibCallBack {
            void onResult(String result);
        }
    }
}
