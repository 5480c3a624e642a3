/*
 * Starts a Google Play purchase through AloneSdk from a JSON order and reports the result to the
 * Cocos JavaScript side by callback name. googlePay parses the message into PayBean with Gson and
 * builds a PayReq with the logged-in user id from LoginSDKHelper. On the SDK reply it calls either
 * the success or the failure JS function through Utils.callJSMethod. setActivity must run before a
 * reply arrives, because every JS call passes the activity.
 */
package com.test.sdk;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.alritra.alonesdk.AloneSdk;
import com.alritra.alonesdk.Callback;
import com.alritra.alonesdk.Response;
import com.alritra.alonesdk.pay.PayReq;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

public class GooglePaySDKHelper {

    private static class Holder {
        private static final GooglePaySDKHelper INSTANCE = new GooglePaySDKHelper();
    }

    public static GooglePaySDKHelper getInstance() {
        return GooglePaySDKHelper.Holder.INSTANCE;
    }

    private Cocos2dxActivity activity;

    public Cocos2dxActivity getActivity() {
        return activity;
    }

    public void setActivity(Cocos2dxActivity activity) {
        this.activity = activity;
    }

    public static void googlePay(String message, String successCallback, String failureCallback) {

        // Gson fills PayBean's fields by name, so the JSON keys must be cpOrderId, price,
        // prodCount, prodId and productName; any missing key leaves its field null.
        PayBean payBean = new Gson().fromJson(message, PayBean.class);
        LogUtils.d("[GooglePaySDKHelper] googlePay: " + payBean.toString());

        // The game id and the "googleiab" pay type are fixed, and extras are left null.
        PayReq req = PayReq.newBuilder()
                .withCpOrderId(payBean.getCpOrderId())
                .withPrice(payBean.getPrice())
                .withProdCount(payBean.getProdCount())
                .withProdId(payBean.getProdId())
                .withProductName(payBean.getProductName())
                .withUserId(LoginSDKHelper.getInstance().getUserId())
                .withGameId("YOUR_GAME_ID")
                .withPayType("googleiab")
                .withExtras(null)
                .build();

        // The reply needs both checks to count as success: a completed request with status 0 can
        // still carry a code other than 23, which goes to the failure branch.
        AloneSdk.getAloneApi().pay(req, new Callback<String>() {
            @Override
            public void call(int status, Response<String> response) {

                // code =0 请求成功， 23表示支付成功
                if (status == 0 && response.code == 23) {

                    LogUtils.d("[GooglePaySDKHelper] pay success: " + response.data);
                    // 支付成功
                    String jsonResult = response.data;

                    // 回调 Cocos
                    if (!TextUtils.isEmpty(successCallback)) {
                        // response.data is passed through as the JS argument without reformatting;
                        // an empty or null callback name skips the JS call and only logs.
                        Utils.callJSMethod(GooglePaySDKHelper.getInstance().getActivity(), successCallback, jsonResult);
                    }

                } else {
                    // 支付失败
                    LogUtils.d("[GooglePaySDKHelper] pay failure: " + response.msg);

                    // 回调 Cocos
                    if (!TextUtils.isEmpty(failureCallback)) {
                        // The map becomes a flat JSON object holding errMsg and errCode; as on
                        // success, an empty callback name skips this entirely.
                        Map<String, String> errMsg = new HashMap<>();
                        errMsg.put("errMsg", response.msg);
                        // errCode is sent as a string, for example {"errMsg":"...","errCode":"5"}.
                        // It holds response.code even when status is non-zero.
                        errMsg.put("errCode", String.valueOf(response.code));
                        JSONObject jsonObject = new JSONObject(errMsg);
                        String jsonObjectErr = jsonObject.toString();
                        Utils.callJSMethod(GooglePaySDKHelper.getInstance().getActivity(), failureCallback, jsonObjectErr);
                    }
                }
            }
        });
    }

    /**
     * A plain holder for one order, in which every value, including price and count, is kept as a
     * string.
     */
    public static class PayBean {
        /*
        * cpOrderId	string	CP订单号
price	string	价格
prodCount	string	购买数量
prodId	string	产品ID
productName	string	商品名称*/
        private String cpOrderId;
        private String price;
        private String prodCount;
        private String prodId;
        private String productName;

        public void setCpOrderId(String cpOrderId) {
            this.cpOrderId = cpOrderId;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setProdCount(String prodCount) {
            this.prodCount = prodCount;
        }

        public void setProdId(String prodId) {
            this.prodId = prodId;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }


        public String getCpOrderId() {
            return cpOrderId;
        }

        public String getPrice() {
            return price;
        }

        public String getProdCount() {
            return prodCount;
        }

        public String getProdId() {
            return prodId;
        }

        public String getProductName() {
            return productName;
        }

        /**
         * Lists all five fields for the log line in googlePay.
         */
        @Override
        public String toString() {
            return "[PayBean: , cpOrderId: " + cpOrderId + ", productName: " + productName
                    + ", prodId: " + prodId + ", price: " + price + ", prodCount: " + prodCount +"]";
        }
    }


}
