/*
 * Binds to the in-app billing service when the activity is created, queries owned items, starts
 * purchases and receives their results, and unbinds when it is destroyed. startSetup binds with
 * setupListener, a SetupListener that sets billingReady when setup reports 0. The public billing
 * entry points check billingReady through setSaveButton before touching billingService.
 * startPurchase shows a progress dialog and runs queryPurchases with a PurchaseQueryCallback. That
 * callback either resends an already-owned purchase to onPurchaseResult or launches the buy flow
 * under request code 1001, whose result comes back in onActivityResult. Failures go through
 * onError or onBillingError, and both close the progress dialog before showing a message.
 */
package com.solrodex.smap;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.billing.BillingResult;
import com.solrodex.smap.billing.PurchaseInfo;
import com.solrodex.smap.cache.LoadDataManager;
import com.solrodex.smap.entity.Chapter;
import com.solrodex.smap.entity.Episode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 課金する画面では、以下の4つは共通で処理されます.<br>
 * 1. onCreate時に課金周りの初期化を行う.<br>
 * 2. onDestroy時に課金周りのリソースを破棄する.<br>
 * 3. onActivityResult時に課金の結果を受け取る.<br>
 * 4. 課金のエラー時にプログレス表示を消す.<br>
 */
public abstract class BaseBillingActivity extends BaseActivity {

    /** 課金サービス */
    IInAppBillingService billingService;

    /** セットアップ完了を表すフラグ */
    boolean setupDone = false;

    boolean purchased = false;

    /**
     * Owned items from the last successful queryPurchases, and null until one succeeds. Each query
     * replaces the whole list, and showContinueDialog and ConsumeAllCallback read it.
     */
    ArrayList<PurchaseInfo> purchases;

    /**
     * 課金アイテム購入画面結果
     */
    private static final int REQUEST_CODE_PURCHASE = 1001;

    /** このactivityで使っているダイアログ */
    private ProgressDialog progressDialog;

    /** セットアップ完了を管理するインタフェース */
    public interface SetupCallback {
    	/**
    	 * Receives 0 once the service is usable, or a nonzero code such as 3 when no billing
    	 * service resolves on the device.
    	 */
    	public void onSetupFinished(BillingResult result);
    }

    /** 課金サービスの情報を取得後の処理を管理するインタフェース */
    public interface QueryCallback {
    	/**
    	 * On success purchase is the same list now held in the activity's purchases field; with
    	 * response -1006 it is null.
    	 */
    	public void onQueryFinished(BillingResult result, ArrayList<PurchaseInfo> purchase);
    }

    /**
     * A new connection is created by each startSetup. onDestroy unbinds it only when
     * billingService is non-null, then drops both references.
     */
    private ServiceConnection serviceConnection;

    /** セットアップ完了のコールバック */
    private SetupCallback setupListener = new SetupListener(this);

	/** 課金処理の初期化が完了したかどうかを保持するフラグ */
    boolean billingReady = false;

	/**
	 * 課金サービスが利用可能な状態にあるかどうか確認します.<br>
	 * @return true：利用可能 false：利用不可能
	 */
    private boolean setSaveButton() {
    	// True only after SetupListener has seen setup response 0; each billing entry point checks
    	// this before using billingService.
    	return billingReady;
    }

    /**
     * 課金の結果としてインテントから返されたレスポンスコードを
     * テキストメッセージに変換します.<br>
     * @param response レスポンスコード
     * @return 変換したあとのテキストメッセージ
     */
    String getResponseMessage(int response) {
        // Codes not listed below, including 0 and 2, leave the message as an empty string, so
        // callers never get null.
        String message = "";
        switch (response) {
        case 1:
        	message = "User pressed back or canceled a dialog";
        	break;
        case 3:
        	message = "Billing API version is not supported for the type requested";
        	break;
        case 4:
        	message = "Requested product is not available for purchase";
        	break;
        case 5:
        	message = "developer error";
        	break;
        case 6:
        	message = "error";
        	break;
        case 7:
        	message = "item already owned error";
        	break;
        case 8:
        	message = "item not owned";
        	break;
        }
        return message;
    }
    
    /**
     * 購入済みのアイテムをすべて消費します.<br>
     */
    public void consumeAllPurchases() {
        // Queries first so that ConsumeAllCallback works from a freshly loaded purchases list.
        if (setSaveButton()) {
            queryPurchases(new ConsumeAllCallback(this));
        } else {
            SgpUtility.showMessage(this.context, "In-App Billing Service が利用できません");
        }
    }

    /**
     * プログレスダイアログを閉じます.<br>
     */
    public void dismissProgressDialog() {

        if (progressDialog != null) {
        	progressDialog.dismiss();
        	progressDialog = null;
        }
    }

    /**
     * 購入失敗のメッセージを表示します.<br>
     */
    public void showPurchaseFailedMessage() {
        // Picks the text by connectivity at the moment of the call: the network error string when
        // offline, otherwise the purchase-failed string.
        if (SgpUtility.isNetworkConnected(this.context))
        	SgpUtility.showMessage(this.context, resourceHelper.getResourceString("dialog_msg_purchase_failed"));
        else
        	SgpUtility.showMessage(this.context, resourceHelper.getResourceString("SGP_MSG_ERR_NETWORK"));
    }

    /**
     * Returns the DETAILS_LIST strings for the given SKUs, or null when billing is not ready, the
     * response is nonzero, or the call throws (reported as -1001 for RemoteException, -1008 for
     * anything else).
     */
    public ArrayList<String> getSkuDetails(ArrayList<String> skuList) {
        ArrayList<String> details = null;
        if (setSaveButton()) {
            try {
                Bundle skuDetails = new Bundle();
                skuDetails.putStringArrayList("ITEM_ID_LIST", skuList);
                // API version 3 and item type "inapp", the same values the other billing calls
                // here pass.
                Bundle ret = billingService.getSkuDetails(3, getPackageName(), "inapp", skuDetails);
                int response = ret.getInt("RESPONSE_CODE");
                if (response == 0) {
                    details = ret.getStringArrayList("DETAILS_LIST");
                }
            } catch (RemoteException e) {
                onError(-1001, e.getMessage());
            } catch (Exception e) {
                onError(-1008, e.getMessage());
            }
        }
        return details;
    }

    /**
	 * 課金サービス利用開始の結果のログを出力します.<br>
     * レスポンスが0(OK)の場合は、Infoレベルで
     * それ以外はErrorレベルで出力します.<br>
	 * @param response レスポンスコード
	 * @param message メッセージ
	 */
	public void logSetupResult(int response, String message) {
	    final String log = "onIabSetupFinished(): respons: " + response + " msg: " + message;
		// Only 0 is logged at debug level; any other code, including 3 for a missing service, is
		// logged as an error.
		switch (response) {
		case 0:
			logDebug(log);
			break;
		case 3:
			logError(log);
		default:
			logError(log);
		}
	}

    /**
     * 課金サービスの設定および利用準備を行います.<br>
     * @param listener リスナー
     */
    public void startSetup(final SetupCallback listener) {
		// Setup may run once per activity lifetime: while setupDone is true this throws, and
		// onDestroy clears it.
		if (setupDone) {
			throw new IllegalStateException("IAB helper is already set up.");
		}
		logDebug("Starting in-app billing setup.");
		serviceConnection = new BillingServiceConnection(this, listener);
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// A service is bound only by an explicit intent (Android 5+): the store's package.
		serviceIntent.setPackage("com.android.vending");
		// Checks that some service answers the intent before binding; with no match the listener
		// gets response 3 at once and billingReady stays false.
		List<ResolveInfo> intentServices = getPackageManager().queryIntentServices(serviceIntent, 0);
		if (!intentServices.isEmpty()) {
			// BIND_AUTO_CREATE starts the service if needed; the outcome arrives later through
			// BillingServiceConnection, not from this call.
			bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		} else if (listener != null) {
			listener.onSetupFinished(new BillingResult(3, "Billing service unavailable on device."));
		}
	}

    /**
     * 課金完了しているアイテム情報を取得し、purchasesに保持します.<br>
     *
     * @param listener 取得後に呼び出されるコールバック
     */
    public void queryPurchases(final QueryCallback listener) {
        if (setSaveButton()) {
        	try {
        		// 購入済みアイテムを検索
				Bundle ownedItems = billingService.getPurchases(3,
				    getPackageName(), "inapp", null);

				if (ownedItems == null) {
					// A null bundle goes to the listener as -1006; the other failures are reported
					// through onError or onBillingError and never reach the listener.
					listener.onQueryFinished(new BillingResult(-1006, "Purchases is null"), null);
				} else {
    				// 0 means OK. Any other code is turned into text and passed to onBillingError,
    				// and the listener is not called.
    				int response = ownedItems.getInt("RESPONSE_CODE");
    				if (response == 0) {

    	                // 購入済みアイテムのIDを取得する
    	                List<String> itemIds =ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");

    	                ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
    	                ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
    	                // The continuation token is only logged, so purchases holds whatever this
    	                // single call returns.
    	                String continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");

    	                if (itemIds != null) {
    	                    logDebug("ownedSkus: " + itemIds.toString());
    	                } else {
    	                	logDebug("ownedSkus is null");
    	                }
    	                if (purchaseDataList != null) {
    	                    logDebug("purchaseDataList: " + purchaseDataList.toString());
    	                } else {
    	                	logDebug("purchaseDataList is null");
    	                }
    	                if (signatureList != null) {
    	                    logDebug("signatureList: " + signatureList.toString());
    	                } else {
    	                	logDebug("signaturelist is null");
    	                }
    	                logDebug("continuationToken: " + continueToken);

    	                // A new list replaces the old one before parsing, so even when every entry
    	                // fails to parse, purchases is empty rather than null.
    	                purchases = new ArrayList<PurchaseInfo>();

    	                // Entry i of the data list and entry i of the signature list describe the
    	                // same purchase, so both lists are indexed together.
    	                for (int i=0; i<purchaseDataList.size(); i++) {
        					try {
								purchases.add(new PurchaseInfo("inapp", purchaseDataList.get(i), signatureList.get(i)));
                            } catch (JSONException e) {
                            	// A bad entry is reported and skipped, but the loop continues and
                            	// the listener still gets response 0. For example, with three
                            	// entries where the second fails to parse, purchases holds two and
                            	// an error message is shown.
                            	onError(-1011, e.getMessage());
                            }
            			}
    	                listener.onQueryFinished(new BillingResult(0, null), purchases);
                		return;
    				} else {
                		onBillingError(response, getResponseMessage(response));
    				}
				}

            } catch (RemoteException e) {
                onError(-1001, e.getMessage());

            } catch (Exception e) {
                onError(-1008, e.getMessage());
            }
        } else {
            // Without a ready service no callback runs, and the user sees the billing-unavailable
            // message.
            onError(-1000, "no service available");
        }
    }


    /**
     * Receives the raw purchase JSON and signature from three places: onActivityResult, an
     * already-owned item found by PurchaseQueryCallback, or the built test purchase with an empty
     * signature in startPurchase.
     */
    public abstract void onPurchaseResult(String purchaseData, String signature);

    /**
     * 課金エラー時の処理.<br>
     */
    public void onBillingError(int response, String message) {
        logError("onIabError(): code: " + response + " msg: " + message);
        // Closing the dialog first means every error path, including the silent one for code 1,
        // ends with the progress dialog gone.
        dismissProgressDialog();
        switch (response) {
        // Code 1 is the user cancelling, so nothing is shown beyond the log line.
        case 1:
            break;
        case -1006:
        	SgpUtility.showMessage(this.context, resourceHelper.getResourceString("dialog_msg_purchase_failed"));
        	break;
        case -1000:
        	SgpUtility.showMessage(this.context, resourceHelper.getResourceString("SGP_MSG_ERR_BILLING_UNAVAILABLE"));
        	break;
        case -1001:
        	SgpUtility.showMessage(this.context, resourceHelper.getResourceString("SGP_MSG_ERR_NETWORK"));
        	break;
        default:
            SgpUtility.showMessage(this.context, resourceHelper.getResourceString("SGP_MSG_ERR_OTHER"));
            break;
        }
    }

    /**
     * IAB関連のエラー処理.<br>
     * ログを出力し、エラーコードに応じたエラーメッセージを表示します.<br>
     * @param errorCode エラーコード
     *
     * @param message
     */
    public void onError(int errorCode, String message) {
    	// Only -1001 and -1000 get specific texts. The other codes used here (-1004, -1008, -1011,
    	// and the 0 that onActivityResult can pass) all show the generic error.
    	logError("onError() : errorCode: " + errorCode + " msg: " + message);

        dismissProgressDialog();
    	String errorMessage;

        switch (errorCode) {
        case -1001:
            errorMessage = resourceHelper.getResourceString("SGP_MSG_ERR_NETWORK");
            SgpUtility.showMessage(this.context, errorMessage);
            break;
        case -1000:
            errorMessage = resourceHelper.getResourceString("SGP_MSG_ERR_BILLING_UNAVAILABLE");
            SgpUtility.showMessage(this.context, errorMessage);
            break;
        default:
            errorMessage = resourceHelper.getResourceString("SGP_MSG_ERR_OTHER");
            SgpUtility.showMessage(this.context, errorMessage);
        }


    }

    /**
     * 指定したシナリオの課金情報を返します. 無い場合はnullを返します.
     */
    public PurchaseInfo showContinueDialog(String scenarioId) {
        // purchasesに情報があるかチェックする
        // 無ければ、nullを返す
        if(purchases != null){
            // Returns the first item whose SKU equals scenarioId, or null when no query has filled
            // purchases yet or nothing matches.
            for (int i=0; i < purchases.size(); i++) {
                PurchaseInfo pinfo = purchases.get(i);
                if (pinfo.getSku().equals(scenarioId)) {
                    return pinfo;
                }
            }
        }
        return null;
    }

    /** 課金処理を実行します.<br>
     * ステージング・開発環境では課金せずに購入結果を通知します.<br>
     */
    public void startPurchase(String scenarioId) {
        // 課金処理
        if (resourceHelper.getServerType() != 1 && resourceHelper.getServerType() != 2) {
            // Only server types other than 1 and 2 go through the billing service; those two take
            // the test branch below.
            if (setSaveButton()) {
                // ダイアログ表示
	        	showProgressDialog(this.resourceHelper.getResourceString("dialog_msg_billing_start"));
	        	// The progress dialog stays up during the query; PurchaseQueryCallback later
	        	// dismisses it or changes its text.
	        	queryPurchases(new PurchaseQueryCallback(this, scenarioId));
	        }
        	 else {
 	            onError(-1000, "no service available");
 	        }
        } else {
            logDebug("It is a purchase test at staging or development environment.");
            // ダイアログ表示
            showProgressDialog(this.resourceHelper.getResourceString("dialog_msg_billing_start"));
            PurchaseInfo purchaseInfo = null;
            try {
                // The test purchase skips the service: its data is just a JSON object holding
                // productId, and its signature is empty.
                JSONObject sub = new JSONObject();
                sub.put("productId", scenarioId);
                purchaseInfo = new PurchaseInfo("inapp", sub.toString(), "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The progress dialog shown above is still open when this call returns.
            onPurchaseResult(purchaseInfo.getPurchaseData(), purchaseInfo.getSignature());
        }
    }

    /**
     * 課金アイテムの購入画面から戻った場合に、結果がOK(0)で購入データがあれば購入結果を通知し、
     * 購入履歴をSMAPに登録します.<br>
     *
     * @param requestCode 要求したときに使ったリクエストコード.
     * @param resultCode 要求に対するレスポンスコード.Activity.RESULT.OK, Activity.RESULT.CANCELEDの2つに大別されます.
     * @param data 取得したデータ.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_PURCHASE:
                // Check responseCode and purchaseData before doing anything with the extra data returned by the API.
                int responseCode = data != null ? data.getIntExtra("RESPONSE_CODE", 0) : -1;
                // A missing RESPONSE_CODE extra counts as 0, while a null intent gives -1 and
                // skips the branch. Results other than RESULT_OK are not handled here.
                if (resultCode == Activity.RESULT_OK && responseCode == 0) {
                    String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                    if (purchaseData != null) {
                        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                        // The subclass is notified before the history is sent, and it is notified
                        // even if the data later fails to parse.
                        onPurchaseResult(purchaseData, signature);

                        /**
                         * 購入処理からの結果を購入履歴としてSMAPに登録します.<br>
                         */
                        if (AppSession.getInstance() != null) {
                            PurchaseInfo purchaseInfo = null;
                            try {
                                purchaseInfo = new PurchaseInfo("inapp", purchaseData, signature);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // productId
                            int price = 0;
                            // When the purchase data could not be parsed, no history is sent.
                            if(purchaseInfo != null){
                                String productId = purchaseInfo.getSku();

                                // 価格
                                Episode episode = LoadDataManager.getInstance().findEpisode(productId);
                                // The price comes from the matching episode, else from the chapter
                                // with that id, else it stays 0; either getPrice value is cast to
                                // int.
                                if(episode != null) {
                                    price = (int) episode.getPrice();
                                } else {
                                    Chapter chapter = LoadDataManager.getInstance().findChapterById(productId);
                                    if(chapter != null) {
                                        price = (int) chapter.getPrice();
                                    }
                                }
                                this.resourceHelper.logDebug("BaseBillingActivity", "price : " + price);

                                AppSession.getInstance().sendPurchase(
                                        context,
                                        AppSession.getUserId(),
                                        productId,
                                        price,
                                        purchaseInfo.getItemType(),
                                        purchaseInfo.getPurchaseData(),
                                        purchaseInfo.getSignature()
                                );
                            }
                        }
                    } else {
                        // Reached when the result is OK with code 0 but carries no purchase data,
                        // so onError gets 0 and shows the generic error text.
                        onError(responseCode, "response : " + responseCode);
                    }
                }
                break;
            default:
                break;
        }
        // The superclass still receives every result, including those for request code 1001.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Starts binding right after the base setup; billing calls stay unavailable until
     * SetupListener marks billing ready.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // セットアップを実行します.
        startSetup(setupListener);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        setupDone = false;

        // Unbinds only when billingService is non-null, then clears both references so later calls
        // find no service.
        if (serviceConnection != null) {
            logDebug("Unbinding from service.");
            if (billingService != null) {
				unbindService(serviceConnection);
			}
            serviceConnection = null;
            billingService = null;
        }

        // プログレスダイアログを解除します.
        dismissProgressDialog();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /** プログレスダイアログを表示します.
     * @param text
     */
    public void showProgressDialog(String text){
        // Overwrites the field, so dismissProgressDialog closes the most recently shown dialog.
        progressDialog = new ProgressDialog(this.context);
        // Back presses cannot close it; only dismissProgressDialog does.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(text);
        progressDialog.show();
    }

    /** プログレスダイアログのメッセージを変更します.
     * @param text
     */
    public void setProgressMessage(String text){
        // Needs a dialog from showProgressDialog that is still open, because dismissProgressDialog
        // sets the field to null.
        progressDialog.setMessage(text);
    }

}
