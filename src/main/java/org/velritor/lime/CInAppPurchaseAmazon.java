/*
 * Offers the same Haxe-facing purchase calls as the billing-service bridge, backed by the
 * PurchasingManager SDK. The constructor registers this object as the observer. The static methods
 * only start requests, and the SDK answers through the overridden callbacks. These turn results
 * into "::"-joined strings and post them to Haxe on the GLSurfaceView's thread. setHaxeCB must run
 * before any response arrives, because the callbacks use m_Callback.
 */
package org.velritor.lime;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.PurchasingObserver;
import com.amazon.inapp.purchasing.Receipt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

public class CInAppPurchaseAmazon extends PurchasingObserver
{
	static Activity m_Activity;
	public static Context m_Context;
	public static GLSurfaceView m_View;
	public static HaxeObject m_Callback;
	

	public CInAppPurchaseAmazon(Activity pActivity, Context pContext, GLSurfaceView pView)
	{
		super(pActivity);
		m_Activity = pActivity;
		m_Context = pContext;
		m_View = pView;
		PurchasingManager.registerObserver(this);
	}

    /**
     * Starts from the first page; onPurchaseUpdatesResponse asks for further pages while isMore()
     * is true.
     */
    public static void getOwnedProductIDS() {
    	PurchasingManager.initiatePurchaseUpdatesRequest(Offset.BEGINNING);
    }
    
	@Override
	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdateResponse) {
		ArrayList<String> itemIDList = new ArrayList<String>();
		switch (purchaseUpdateResponse.getPurchaseUpdatesRequestStatus()) {
	        case SUCCESSFUL:                
	            for (final Receipt receipt : purchaseUpdateResponse.getReceipts()) {
            		String sku = receipt.getSku();
            		String purchaseToken = receipt.getPurchaseToken();
	            	itemIDList.add(sku);
	            }
	            // falls through to request the next page or report the collected SKUs
	        default:
	        	if (purchaseUpdateResponse.isMore())
	        		PurchasingManager.initiatePurchaseUpdatesRequest(purchaseUpdateResponse.getOffset());
	        	else {
	        		String szItemIDs = implodeArray(itemIDList, "::");
	        		callbackToHaxe("onCompletedOwnedProductIDS", szItemIDs);
	        	}
	        	
	        	break;
	        	
	        // A failed request reports an empty string and does not follow isMore.
	        case FAILED:
	        	callbackToHaxe("onCompletedOwnedProductIDS", "");
	        	break;
		}
	}
	
    public static String implodeArray(ArrayList<String> inputArray, String glueString) {

        /** Output variable */
        String output = "";

        if (inputArray.size() > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append(inputArray.get(0));

            for (int i=1; i<inputArray.size(); i++) {
                sb.append(glueString);
                sb.append(inputArray.get(i));
            }

            output = sb.toString();
        }

        return output;
    }
    
	@Override
	public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
		String sku = "";
		String purchaseToken = "";
			
		switch (purchaseResponse.getPurchaseRequestStatus()) {
	        case SUCCESSFUL:
	        	sku = purchaseResponse.getReceipt().getSku();
	        	purchaseToken = purchaseResponse.getReceipt().getPurchaseToken();

	        default:
	        	callbackToHaxe("onCompletedPurchase", sku + "::" + purchaseToken);
	            break;
	        case ALREADY_ENTITLED:
	            // The user has already purchased this product
	        	callbackToHaxe("onFailurePurchase", "Product already purchased");
	            break;
	        case FAILED:
	            // The SKU could not be purchased
	        	callbackToHaxe("onFailurePurchase", "Unknown error failed");
	            break;
	        case INVALID_SKU:
	        	callbackToHaxe("onFailurePurchase", "Invalid SKU");
	            break;
		}
	}

	
	public static void callbackToHaxe(final String function, final Object value) {
	    m_View.queueEvent(new Runnable() {
	        @Override
	        public void run() {
	            m_Callback.call1(function, value);
	        }
	    });
	}

	@Override
	public void onItemDataResponse(ItemDataResponse itemDataResponse) {
		ArrayList<String> itemIDList = new ArrayList<String>();
		switch (itemDataResponse.getItemDataRequestStatus()) {
		case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:
			for (String s : itemDataResponse.getUnavailableSkus()) {
				trace("inapp", "Unavailable SKU:" + s);
			}
			// falls through to collect the available items
		case SUCCESSFUL:
			// Map iteration order decides the product order in the result.
			final Map<String, Item> itemData = itemDataResponse.getItemData();
			for (String key : itemData.keySet()) {
				Item i = itemData.get(key);
				itemIDList.add(i.getSku().toString());
				itemIDList.add(i.getItemType().toString());
				itemIDList.add(i.getPrice().toString());
				itemIDList.add(i.getTitle().toString());
				itemIDList.add(i.getDescription().toString());
			}
            break;

        case FAILED:
        	callbackToHaxe("onCompletedProductDataCB", "");
        	return;
		}
		
		String szItemIDs = implodeArray(itemIDList, "::");
		callbackToHaxe("onCompletedProductDataCB", szItemIDs);
	}

	@Override
	public void onSdkAvailable(boolean isSandboxMode) {
	    trace("inapp", "sandbox mode: " + isSandboxMode);
	}

	@Override
	public void onGetUserIdResponse(GetUserIdResponse guir) {
	    trace("inapp", guir.getUserId());
	}
 
    public static void requestPurchase(String itemID) {
		PurchasingManager.initiatePurchaseRequest(itemID);
	}
	
	/**
	 * IDs arrive joined by "::"; the set drops duplicates, so "a::b::a" requests only a and b.
	 */
	public static void getProductData(String itemID) {
        HashSet<String> skus = new HashSet<String>(Arrays.asList(itemID.split("::")));
        PurchasingManager.initiateItemDataRequest(skus);
	}

	/**
	 * The answer arrives in onGetUserIdResponse, which only logs the ID.
	 */
	public static void queryUserId() {
		PurchasingManager.initiateGetUserIdRequest();
	}
	
	public static void trace(String TAG, String output)
	{
		Log.v(TAG, output);
	}

	public static void setHaxeCB(HaxeObject callback)
	{
		m_Callback = callback;
	}
	
	public static void destroy() {
		;
	}

}
