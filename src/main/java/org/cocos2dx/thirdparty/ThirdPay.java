/*
 * A singleton that wraps the BralaRio payment library for the IPPO channel. init stores the
 * activity and marks IPPO as known but not yet initialised. initBralaRioWithPublicKey initialises
 * the library once and installs a listener that passes transaction outcomes to whatever
 * OnPayListener was last given to SendIPPOOrder. SendIPPOOrder stores that listener and hands an
 * OrderData to the library, so results reach the caller only after a successful
 * initBralaRioWithPublicKey.
 */
package org.cocos2dx.thirdparty;

import android.util.Log;

import com.bralario.core.BralaRioListener;
import com.bralario.core.BralaRioLog;
import com.bralario.core.BralaRioPay;
import com.bralario.models.OrderData;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lua.AppActivity;

public class ThirdPay {

    private static ThirdPay m_tInstance = new ThirdPay();
    public static ThirdPay getInstance() {
        return m_tInstance;
    }
    private static  String TAG = "ThirdPay";

    /**
     * Read when a library event fires, not when the order is placed, so each new order's listener
     * also receives later events from any earlier order.
     */
    private ThirdPay.OnPayListener payListener = null;
    private AppActivity m_Context = null;
    /**
     * No IPPO key means init never ran, false means the library is not yet initialised, and true
     * means it succeeded.
     */
    private Map<PayEnum,Boolean> initMaps = new HashMap<PayEnum,Boolean>();
    public ThirdPay() {}
    public String payVersion = "20211025";

    public void init(AppActivity context){
        m_Context = context;
        // Resets the flag to false, so calling init again after a success lets the next
        // initBralaRioWithPublicKey initialise the library once more.
        this.initMaps.put(PayEnum.IPPO,false);
    }

    public String getPayVersion(){
        return this.payVersion;
    }

    /**
     * 表示  3party id
     * */
    public enum PayEnum{
        INVALIDPLAT(0),           //无效平台
        IPPO(1);

        private int nNum = -1;
        PayEnum(int num){
            nNum = num;
        }
        public int toNumber(){
            return nNum;
        }
    }

    /*
    初始化第三方接口 ,
    * */
    public boolean initBralaRioWithPublicKey( final String uniqueKey,final boolean bDebug)
    {
        Log.i(TAG, "initBralaRioWithPublicKey  init uniqueKey="+uniqueKey+",isDebug="+bDebug);
        boolean bResult = false;
        boolean bInitd = this.initMaps.containsKey(PayEnum.IPPO);
        if(bInitd ==false){
            Log.e(TAG, "IPPO 不在列表中 " );
            Log.d(TAG, "isInitSuccess="+bResult);
            return false;
        }
        // The key is known to exist, so unboxing the stored Boolean is safe from null here.
        boolean bInitSuccess = this.initMaps.get(PayEnum.IPPO);
        if(bInitSuccess == true){
            Log.i(TAG, "BralaRio Already init ");
            Log.d(TAG, "isInitSuccess="+bInitSuccess);
            return bInitSuccess;
        }

        // If any step throws, the flag stays false and bResult stays false, so a later call tries
        // the full initialisation again.
        try {
            BralaRioLog.setLogVisible(bDebug);
            BralaRioPay.init(m_Context, uniqueKey);
            BralaRioPay.setPaymentListener(new BralaRioListener() {
                @Override
                public void onTransactionSuccess(String uTransactionId) {
                    Log.d(TAG, "isSuccess:: " + uTransactionId);
                    // Success uses code 1, with the transaction id as the message.
                    if(payListener != null)payListener.onComplete(PayEnum.IPPO,1,uTransactionId);
                }

                @Override
                public void onTransactionFailure(String message, String uTransactionId) {
                    Log.d(TAG, "payment error:: transaction_id="+uTransactionId+","+message);
                    // Failure text joins the id and reason with a comma, e.g. "T7,declined".
                    if(payListener != null)payListener.onError(PayEnum.IPPO,uTransactionId+","+message);
                }

                @Override
                public void onTransactionPending(String uTransactionId, String message) {
                    Log.d(TAG, "payment Pending:: transaction_id="+uTransactionId+","+message);
                    // A pending transaction is reported through onError as well, in the same
                    // "id,message" form.
                    if(payListener != null)payListener.onError(PayEnum.IPPO,uTransactionId+","+message);
                }

                @Override
                public void onTransactionCancelled() {
                    Log.d(TAG, "Cancelled");
                    if(payListener != null)payListener.onCancel(PayEnum.IPPO);
                }
            });
            bResult = true;
            this.initMaps.put(PayEnum.IPPO,true);
        }catch (Exception e){
            e.printStackTrace();
        }
        Log.d(TAG, "isInitSuccess="+bResult);
        return bResult;
    }

    public interface OnPayListener {
        void onComplete(PayEnum enPay,int i, String msg);
        void onCancel(PayEnum enPay);
        void onError(PayEnum enPay,String msg);
    }


    /*
       ippo支付
       参数依次为 order,
       字符颜色16进制码，
       是否允许客户编辑,
       支付回调
       * */
    public void SendIPPOOrder(final String order,final String customColor,final boolean isCusotmerEditable,final OnPayListener payListener){
         // Set before makePayment so that the callbacks installed at initialisation can reach this
         // order's listener.
         this.payListener = payListener;
         Log.d(TAG, "orderID="+order);
         OrderData orderData = new OrderData();
         orderData.setOrderId(order);
         orderData.setCustomColor(customColor);   //颜色
         orderData.setCustomerEditable(isCusotmerEditable);  //false: orderId不允许编辑，true 能编辑
         BralaRioPay.makePayment(orderData);
    }
}
