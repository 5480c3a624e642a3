/*
 * Pay channel contract. getPayInfo emits a string map for a channel, and pay runs one payment from
 * either a server OrderInfo or a client PayReq, emitting a PayResult.
 */
package com.alritra.gamecenter.android.thirdSDK;

import com.alritra.alonesdk.internal.data.info.OrderInfo;
import com.alritra.alonesdk.internal.pay.PayResult;
import com.alritra.alonesdk.pay.PayReq;

import java.util.HashMap;

import rx.Observable;

public interface SDKPay {
    Observable<HashMap<String, String>> getPayInfo(String channel);

    Observable<PayResult> pay(String payType, OrderInfo orderInfo);

    Observable<PayResult> pay(String payType, PayReq payReq);
}
