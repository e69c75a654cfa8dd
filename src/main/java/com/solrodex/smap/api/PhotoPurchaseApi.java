/*
 * Sends a photo album purchase to the server's purchase/photo/ endpoint as a form POST through
 * SgpHttp, with the reply handled by a PurchaseCallback built from this instance and the album id.
 * requestPurchase fills in the app identifier and stored auth code and then calls submitPurchase,
 * which can also be called directly with explicit credentials.
 */
package com.solrodex.smap.api;

import android.content.Context;

import com.solrodex.sgp.SgpAppBean;
import com.solrodex.sgp.SgpConfig;
import com.solrodex.sgp.SgpHttp;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PhotoPurchaseApi {
    private Context context = null;
    SgpConfig config = null;
    PurchaseListener listener = null;

    public PhotoPurchaseApi(Context context) {
        // Only the application context is kept, so the instance holds no activity; the config
        // singleton is still fetched with the context as passed.
        this.context = context.getApplicationContext();
        config = SgpConfig.getInstance(context);
    }
    
    /**
     * 購入リクエスト
     * @param listener 完了リスナー
     * @param albumId アルバムID
     * @param signature 署名
     * @param signatureItems 署名項目
     */
    public void requestPurchase(PurchaseListener listener,String albumId,String signature,String signatureItems) {
        String identifier = config.getIdentifier();
        String authCode = SgpAppBean.getInstance(context).getAuthCode();
        submitPurchase(listener, identifier, authCode, albumId, signature, signatureItems);
    }
    
    /**
     * 購入データ送信
     * @param listener 完了リスナー
     * @param identifier ID
     * @param authCode 認証コード
     * @param albumId アルバムID
     * @param signature 署名
     * @param signatureItems 署名項目
     */
    public void submitPurchase(PurchaseListener listener,String identifier, String authCode, String albumId,String signature,String signatureItems) {
        // The listener is stored on the instance, not handed to the callback, which receives this
        // instance instead; a second submit before the first reply replaces it.
        this.listener = listener;

        ArrayList<NameValuePair> datas = new ArrayList<NameValuePair>();
        datas.add(new BasicNameValuePair("identifier", identifier));
        datas.add(new BasicNameValuePair("authCode", authCode));
        datas.add(new BasicNameValuePair("aid", albumId));
        //署名用項目
        datas.add(new BasicNameValuePair("signatureItems",signatureItems));
        //署名
        datas.add(new BasicNameValuePair("signature",signature));
        // API URL
        StringBuilder url = new StringBuilder();
        url.append(config.getApiBaseUrl());
        url.append("purchase/photo/");
        SgpHttp api = new SgpHttp(context);
        api.post(new PurchaseCallback(this,albumId), url.toString(), datas);
    }

    
    /**
     * 購入完了リスナー
     */
    public interface PurchaseListener {
        public void onPurchaseResult(boolean success,String albumId);
    }
}
