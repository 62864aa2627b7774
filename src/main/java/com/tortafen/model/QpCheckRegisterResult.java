/*
 * Checks a registration-status reply whose result message holds three comma-separated parts: auth
 * key, server time and expiry time. A reply is valid only when the base result code is a success,
 * and every part is non-empty. The received key must also equal HashKey.GetAuthKey recomputed from
 * the caller's phone number and the reply's expiry time.
 */
package com.tortafen.model;

import android.content.Context;

import com.tortafen.jni.HashKey;

public class QpCheckRegisterResult extends RegisterResult {

    public QpCheckRegisterResult(String sClientJson) {
        super(sClientJson);
    }

    /**
     * These are positions in the split message. For example, "K,T,E" gives key K, server time T
     * and expiry E.
     */
    public static int SERVER_TIME = 1;
    public static int EXPIRED_TIME = 2;
    public static int AUTH_KEY_INDEX =0;


    public static boolean isCheckRegisgerSuccess(Context context,QpCheckRegisterResult result,
                                                 String iPhoneNumber)
    {
        if(RegisterResult.isResultCodeSuccess(result))
        {
            return  result.isCheckRegisterDataVaild(iPhoneNumber);
        }
        return false;
    }
    @Override
    public int getResultSize() {
        // Also stores 3 into the shared RESULT_SIZE, so that field holds this value only once this
        // method has run.
        RESULT_SIZE = 3;
        return RESULT_SIZE;
    }

    public String getServiceTimeIfSuccess()
    {
        return getResultMessageData()[SERVER_TIME];
    }


    public String getExpiredTimeIfSuccess()
    {
        return getResultMessageData()[EXPIRED_TIME];
    }

    public String getAuthKeyIfSuccess()
    {
        return getResultMessageData()[AUTH_KEY_INDEX];
    }

    /**
     * Splits the message itself instead of using the getters, so a wrong part count or an empty
     * part returns false before any index is read. For example, "K,,E" fails on the empty part.
     * "K,T," loses its trailing empty string in split, so it fails on length.
     */
    public boolean isCheckRegisterDataVaild(String iPhoneNumber)
    {
        String iResultmsg = getResultMsg();
        if(iResultmsg == null)
        {
            return false;
        }
        String iResultMessageData[] = iResultmsg.split(",");

        if(iResultMessageData == null)
        {
            return false;
        }

        if(iResultMessageData.length != getResultSize())
        {
            return false;
        }

        for(int i=0;i<iResultMessageData.length;i++)
        {
            if(iResultMessageData[i] == null || iResultMessageData[i].length() == 0)
            {
                return false;
            }
        }

        String iAuthKey = QpCheckRegisterResult.this.getAuthKeyIfSuccess();
        String iExpiredTime = QpCheckRegisterResult.this.getExpiredTimeIfSuccess();

        String iProduceAuthKeyIfSucccess = HashKey.GetAuthKey(iPhoneNumber, iExpiredTime);

        if(iAuthKey.equals(iProduceAuthKeyIfSucccess))
        {
            return  true;
        }

        return false;
    }

}
