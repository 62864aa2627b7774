/*
 * Validates a registration reply whose result message holds four comma-separated parts: auth key,
 * phone number, server time and expiry time. isSuccess needs both a successful base result code
 * and isRegisterDataVaild. That method recomputes the key with HashKey.GetAuthKey from the reply's
 * own phone number and expiry, and compares it with the received key.
 */
package com.tortafen.model;

import com.tortafen.jni.HashKey;

public class QpRegisterResult extends RegisterResult {

    public QpRegisterResult(String sClientJson) {
        super(sClientJson);
    }
    public static int PHONE_INDEX = 1;
    public static int SERVER_TIME = 2;
    public static int EXPIRED_TIME = 3;
    public static int AUTH_KEY_INDEX = 0;

    public static  boolean isSuccess(QpRegisterResult result)
    {
        if(RegisterResult.isResultCodeSuccess(result))
        {
            return  result.isRegisterDataVaild();
        }
        return false;
    }
    @Override
    public int getResultSize() {
        // Also sets RESULT_SIZE to 4, which getResultMessageData compares against, so this must
        // run before the getters. isRegisterDataVaild calls it first.
        RESULT_SIZE = 4;
        return RESULT_SIZE;
    }

    public String getPhoneNumberIfSuccess()
    {
        return getResultMessageData()[PHONE_INDEX];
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

    @Override
    public String[] getResultMessageData() {
        String iResultMsg[] = getResultMsg().split(",");
        if(iResultMsg != null && iResultMsg.length == this.RESULT_SIZE)
        {
            return iResultMsg;
        }
        throw new NullPointerException();
    }

    public boolean isRegisterDataVaild()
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

        // Empty middle parts fail here; trailing empty parts are dropped by split and fail the
        // length check instead.
        for(int i=0;i<iResultMessageData.length;i++)
        {
            if(iResultMessageData[i] == null || iResultMessageData[i].length() == 0)
            {
                return false;
            }
        }
        String iAuthKey = QpRegisterResult.this.getAuthKeyIfSuccess();
        String iPhoneNumber = QpRegisterResult.this.getPhoneNumberIfSuccess();
        String iExpiredTime = QpRegisterResult.this.getExpiredTimeIfSuccess();

        String iProduceAuthKeyIfSucccess = HashKey.GetAuthKey(iPhoneNumber,iExpiredTime);

        if(iAuthKey.equals(iProduceAuthKeyIfSucccess))
        {
            return  true;
        }
        return false;
    }
}
