/*
 * Bridges a Haxe game to the Android in-app billing service (API version 3) over a bound service
 * connection. setHaxeCB stores the callback object and binds the service. Once onServiceConnected
 * has set m_Service, the static request methods query, buy or consume items and report back by
 * posting named callbacks onto the GLSurfaceView's thread, with results joined by "::". One static
 * bAsync flag lets only one operation run at a time, and a buy stays open from
 * requestPurchaseWithRequestCode until the activity result reaches processActivityResult.
 * m_aPurchasedItems maps product IDs to the purchase tokens of completed buys, so consumables can
 * be consumed later.
 */
package org.velritor.lime;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CInAppPurchase
{
	/**
	 * Billing API version passed to every service call in this class.
	 */
	public static final int API_NUMBER = 3;
	/**
	 * Request codes handed to startIntentSenderForResult; processActivityResult acts only on these
	 * two, and CONSUMABLE_CODE also makes it consume the item after the buy.
	 */
	private static final int PURCHASE_CODE = 1001;
	private static final int CONSUMABLE_CODE = 1002;
	
	/**
	 * Set by startAsync and cleared by endAsync; a second startAsync while it is set throws
	 * IllegalStateException, so each operation must end before another begins.
	 */
	private static boolean bAsync = false;
	private static ServiceConnection m_ServiceConn = null;
	/**
	 * Null until onServiceConnected runs, and again after a disconnect or destroy; the request
	 * methods dereference it, so they need a live connection.
	 */
	private static IInAppBillingService m_Service = null;
	private static HaxeObject m_Callback = null;
	/**
	 * Product ID to purchase token, filled by processActivityResult and emptied per item when
	 * consumption returns 0; it is created by the constructor, so the constructor must run first.
	 */
	static HashMap<String, String> m_aPurchasedItems;
	static CInAppPurchase m_Instance = null;

	public static Context m_Context;
	public static GLSurfaceView m_View;
	static Activity m_Activity;
	
	/**
	 * Stores the activity, context and view in static fields shared by all static methods; it must
	 * run before setHaxeCB, because binding uses m_Activity.
	 */
	public CInAppPurchase(Activity pActivity, Context pContext, GLSurfaceView pView)
	{
		m_Instance = this;
		m_Activity = pActivity;
		m_Context = pContext;
		m_View = pView;
		
		m_aPurchasedItems = new HashMap<String, String> ();
	}
	
    /**
     * Creates the listener that sets or clears m_Service, then binds; binding is asynchronous, so
     * m_Service stays null until onServiceConnected fires.
     */
    public static void initServiceConn() {
		m_ServiceConn = new ServiceConnection() {
			@Override public void  onServiceDisconnected(ComponentName c)
				{
		        	Log.i("inapp", "Could not monitor our inapp ServiceConnection.");
		        	m_Service = null;
		    	}
	
		    @Override public void  onServiceConnected(ComponentName name, IBinder service)
		    	{
		        	Log.i("inapp", "onServiceConnected");
		        	m_Service = IInAppBillingService.Stub.asInterface(service);
		    	}
			};
			
		doBindService();
    }
    
    public static ServiceConnection getServiceConn()
    {
    	return m_ServiceConn;
    }
    
    public static Intent  getBindIntent() {
    	return new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
    }
     
    public static void  doBindService() {
    	try {
        	boolean bindResult = m_Activity.bindService(getBindIntent(),
        										  getServiceConn(),                   
                                                  m_Context.BIND_AUTO_CREATE);
        	// A false result or a SecurityException is only logged, which leaves m_Service null.
        	if (!bindResult) {
	            Log.i("inapp", "Could not bind to the MarketBillingService.");
        	}
    	} catch (java.lang.SecurityException e) {
        	Log.i("inapp", "Security Exception.");
    	}
	}


	/**
	 * Unbinds only if a connection exists, then drops both references so later calls see no
	 * service.
	 */
	public void destroy() {
		if (m_ServiceConn != null){
			m_Activity.unbindService(m_ServiceConn);
		}
		m_ServiceConn = null;
		m_Service = null;
	}

	public static void requestManagedPurchase(String productID) {
		requestPurchaseWithRequestCode(productID, PURCHASE_CODE);
	}
	
	/**
	 * Before buying a consumable, consumes any earlier unconsumed purchase of the same product, so
	 * that the new buy can go through.
	 */
	public static void requestConsumablePurchase(String productID) {
		startAsync();
		
		// Returns productId and purchaseToken alternating per owned item, e.g.
		// "gems::tokA::coins::tokB"; the loop reads the ID at even index i and its token at i+1.
		String szIDS = getListOfPurchaseData("productId:purchaseToken", null, null);
		if (szIDS != "") {
			String[] split = szIDS.split("::");
            List<String> aElementList = new ArrayList<String>(Arrays.asList(split));
			for (int i = 0; i < aElementList.size(); i += 2) {
				String szSavedProdID = aElementList.get(i+0);
				String szToken = aElementList.get(i+1);
				if (szSavedProdID.equals(productID)) {
					clearConsumableItemWithToken(szToken);
					break;
				}
			}
		}

		// The flag must be cleared here, because requestPurchaseWithRequestCode calls startAsync
		// itself and would otherwise throw.
		endAsync();
		requestPurchaseWithRequestCode(productID, CONSUMABLE_CODE);
	}
	
	/**
	 * Logs the symbolic name for known billing codes; other values, such as -1 from
	 * getResponseCodeFromBundle, log nothing.
	 */
	private static void printReponseCode(int responseCode) {
		switch(responseCode) {
		case 1: Log.i("inapp", "BillingResponseCode.RESULT_USER_CANCELED"); break;
		case 0: Log.i("inapp", "BillingResponseCode.RESULT_OK"); break;
		case 3: Log.i("inapp", "BillingResponseCode.BILLING_UNAVAILABLE"); break;
		case 4: Log.i("inapp", "BillingResponseCode.ITEM_UNAVAILABLE"); break;
		case 5: Log.i("inapp", "BillingResponseCode.DEVELOPER_ERROR"); break;
		case 6: Log.i("inapp", "BillingResponseCode.API_ERROR"); break; 
		case 7: Log.i("inapp", "BillingResponseCode.ITEM_ALREADY_OWNED"); break;
		case 8: Log.i("inapp", "BillingResponseCode.ITEM_NOT_OWNED"); break;
		}

	}
	
    /**
     * Asks the service for a buy intent and launches it; on success the flag stays set until
     * processActivityResult clears it, while each failure path clears it and sends
     * onFailurePurchase.
     */
    private static void requestPurchaseWithRequestCode(String productID, int requestCode) {
    	  Log.e("inapp", "requestPurchaseWithRequestCode");
    	  startAsync();
          try {
                Bundle buyIntentBundle = m_Service.getBuyIntent(   API_NUMBER,
                                                                m_Activity.getPackageName(),
                                                                productID,
                                                                "inapp",
                                                                "");
                
                int response = getResponseCodeFromBundle(buyIntentBundle);
                printReponseCode(response);
                if (response != 0) {
                	endAsync();
                	callbackToHaxe("onFailurePurchase", "requestPurchaseWithRequestCode failed: BillingResponceCode had bad response.");
                } else {
	                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
	                try {
		                   m_Activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
	                               requestCode, new Intent(),
	                               Integer.valueOf(0), Integer.valueOf(0),
	                               Integer.valueOf(0));
	                } catch(IntentSender.SendIntentException ex) {
	                        Log.e("SendIntentException", ex.toString());
	                        endAsync();
	                        callbackToHaxe("onFailurePurchase", "SendIntentException"+ex.toString());
	
	
	                }
                }
          } catch(RemoteException ex) {
                   Log.e("RemoteException", ex.toString());
                   endAsync();
                   callbackToHaxe("onFailurePurchase", "RemoteException"+ex.toString());
          }
    }
    
    /**
     * Must be called from the activity's result handler. Other request codes are ignored;
     * otherwise it clears the flag and reports "productId::token", or sends onFailurePurchase if
     * either stayed empty (cancelled result, missing data or bad JSON).
     */
    public static void processActivityResult(int requestCodeIn, int resultCodeIn, Intent dataIn) {
        Log.i("inapp", "calling processActivityResult");
        String sku = "";
        String purchaseToken = "";

        if (PURCHASE_CODE == requestCodeIn || CONSUMABLE_CODE == requestCodeIn) {
                if (null != dataIn && resultCodeIn == m_Activity.RESULT_OK) {
                        int nResponse = dataIn.getIntExtra("RESPONSE_CODE", 0);
                        String purchasedata = dataIn.getStringExtra("INAPP_PURCHASE_DATA");
                        String datasignature = dataIn.getStringExtra("INAPP_DATA_SIGNATURE");
                        try {
                                JSONObject jo = new JSONObject(purchasedata);
                                sku = jo.getString("productId");
                                purchaseToken = jo.getString("purchaseToken");
	                			m_aPurchasedItems.put(sku, purchaseToken);
                        }
                        catch (JSONException e) {
                                Log.e("JSON", e.toString());
                        }
                }
                // Cleared before clearConsumableItem, which calls startAsync itself.
                endAsync();
                if (CONSUMABLE_CODE == requestCodeIn) 
                	clearConsumableItem(sku);

                Log.i("inapp", "purchase sku: " + sku + "::" + purchaseToken);
                
                if (sku != null && purchaseToken != null && sku != "" && purchaseToken != "")
            		callbackToHaxe("onCompletedPurchase", sku + "::" + purchaseToken);
                else
                	callbackToHaxe("onFailurePurchase", "User clicked off purchase dialog.");
        }       
    }
    
    // returns the billing response code; 0 also when the service call fails
    private static int clearConsumableItemWithToken(String szToken) {
        Log.i("inapp", "The token we are about to consume " + szToken);
        int nResponse = 0;
        try {
        	Log.e("inapp", "calling consume purchase");
        	nResponse = m_Service.consumePurchase(API_NUMBER, m_Activity.getPackageName(), szToken);
        } catch (RemoteException e) {
                Log.e("inapp", e.toString());
        }
        
        return nResponse;
    }
    
    /**
     * Consumes the token that processActivityResult recorded for itemID; if no token is recorded,
     * it only logs.
     */
    private static void clearConsumableItem(String itemID) {
		startAsync();
    	
        String currentPurchaseToken = m_aPurchasedItems.get(itemID);
        if (currentPurchaseToken == null || currentPurchaseToken == "") 
        	Log.i("inapp", "itemID doesn't have a corresponding purchaseToken.");
        else {
        	int nResponse = clearConsumableItemWithToken(currentPurchaseToken);
        	clearConsumableWithItemID(nResponse, itemID);
        }
        
    	endAsync();
    }

	/**
	 * Drops the item's token only on response 0, so a nonzero response keeps it for a later
	 * attempt.
	 */
	private static void clearConsumableWithItemID(int response, String itemID) {
		if (response == 0) {
    		Log.i("inapp", "SUCCESS!");
		    m_aPurchasedItems.remove(itemID);
		} else {
			Log.i("inapp", "ERROR");
		}
	}

    /**
     * Entry point from Haxe: stores the callback target and starts the service binding.
     */
    public static void setHaxeCB(HaxeObject callback)
    {
    	m_Callback = callback;
    	initServiceConn();
    }
    
	/**
	 * Looks up details for IDs joined by "::" and reports them through onCompletedProductDataCB,
	 * sending an empty string on RemoteException.
	 */
	public static void getProductData(String szListOfIDS) {
		startAsync();
		
		Bundle querySkus = new Bundle();
        ArrayList<String> skuList = new ArrayList<String>(Arrays.asList(szListOfIDS.split("::")));
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
        Bundle skuDetails = null;
        try {
        	skuDetails = m_Service.getSkuDetails(API_NUMBER, m_Activity.getPackageName(), "inapp", querySkus);
        } catch (RemoteException e) {     
        	Log.i("inapp", e.toString());
        	endAsync();
        	callbackToHaxe("onCompletedProductDataCB", "");
        	return;
        }

        String szItemIDS = getProductDataFromBundle(skuDetails);
        endAsync();
        callbackToHaxe("onCompletedProductDataCB", szItemIDS);
	}

	/**
	 * Produces five fields per product (productId, type, price, title, description), all joined by
	 * "::", e.g. "gems::inapp::price::Gems::A pack" for one product; returns "" for a null bundle,
	 * a nonzero response or a bundle holding ITEM_ID_LIST.
	 */
	public static String getProductDataFromBundle(Bundle skuDetails) {
	    String szItemIDS = "";
		if (skuDetails == null) {
        	Log.i("inapp", "something could have gone wrong and our data returned is null");
	    } else if (!skuDetails.containsKey("ITEM_ID_LIST")) { 
        	int response = getResponseCodeFromBundle(skuDetails);
        	printReponseCode(response);
        	if (response != 0) {
        		szItemIDS = "";
        	} else {
        		ArrayList<String> itemIDList = new ArrayList<String>();
        		if (response == 0) {
        			ArrayList<String> responseList 
        				= skuDetails.getStringArrayList("DETAILS_LIST");
        			Log.i("inapp", responseList+"");
        			
	                for (String thisResponse : responseList) {
	                	try {
	            			// A product whose JSON lacks any of the five keys throws before
	            			// anything is added, so it is skipped whole and the groups of five
	            			// stay aligned.
	            			JSONObject object = new JSONObject(thisResponse);
	            			String productId = (String) object.get("productId");
	            			String type = (String) object.get("type");
	            			String price = (String) object.get("price");
	            			String title = (String) object.get("title");
	            			String description = (String) object.get("description");
	            			itemIDList.add(productId);
	            			itemIDList.add(type);
	            			itemIDList.add(price);
	            			itemIDList.add(title);
	            			itemIDList.add(description);
	            		} catch (JSONException e) {
	            			 Log.i("inapp", e.toString());
	            		}
	                }
        		}
				szItemIDS = implodeArray(itemIDList, "::");
        	}
        } else {
        	Log.i("inapp", "getSkuDetails() returned a bundle with neither an error nor a detail list.");
        }
	    
	    return szItemIDS;
    }
	
	/**
	 * Collects the named fields (separated by ":") from every owned purchase. It follows
	 * continuation tokens by recursion, with aDataArray as the shared accumulator, and the deepest
	 * call joins and returns the whole list. A RemoteException or JSON error at any page returns
	 * "", and a null token asks for the first page.
	 */
	public static String getListOfPurchaseData(String szElementArray, 
										    String szContinuationToken, 
										    ArrayList<String> aDataArray)
	{	
		String[] split = szElementArray.split(":");
        List<String> lElementArray = new ArrayList<String>(Arrays.asList(split));

        Bundle ownedItems = null;
        if (aDataArray == null)
        	aDataArray = new ArrayList<String>();
        
        try {
        	ownedItems = m_Service.getPurchases(API_NUMBER, m_Activity.getPackageName(), "inapp", szContinuationToken);
        } catch (RemoteException e) {     
        	Log.i("inapp", e.toString());
        	return "";
        }
        
        String s = "";
        
    	int response = getResponseCodeFromBundle(ownedItems);
    	printReponseCode(response);
    	if (response != 0) {
    		s = "";
    	} else {
    		Log.i("inapp", ownedItems+"");
    		
            if (response == 0) {
        		ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        		String continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
        		
        		for (int i = 0; i < purchaseDataList.size(); ++i) {
	        		try {
	        			final JSONObject purchaseData = new JSONObject((String) purchaseDataList.get(i));
	        			// Fields are appended in the order requested, so with
	        			// "productId:purchaseToken" each purchase adds its ID and then its token.
	        			for (int j = 0; j < lElementArray.size(); ++j) {
	        				String szElement = lElementArray.get(j);
	        				String szData = purchaseData.getString(szElement);
	        				aDataArray.add(szData);
	        			}
	        		} catch (JSONException e) {
	        			 Log.i("inapp", e.toString());
	        			 return "";
	        		}
        		}
        		// fetch the next page, accumulating into the same list
        		if (continuationToken != null) {
        			return getListOfPurchaseData(szElementArray, continuationToken, aDataArray);
        		}
            }
            s = implodeArray(aDataArray, "::");
    	}
    	
        return s;
	}
	
    /**
     * Reports the owned product IDs joined by "::" through onCompletedOwnedProductIDS, or an empty
     * string on failure.
     */
    public static void getOwnedProductIDS() {
		startAsync();
		String szIDS = getListOfPurchaseData("productId", null, null);
		endAsync();
		callbackToHaxe("onCompletedOwnedProductIDS", szIDS);
    }
    
    /**
     * Puts glueString between elements: ["a","b","c"] with "::" gives "a::b::c", and an empty list
     * gives "".
     */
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

	/**
	 * A missing RESPONSE_CODE counts as 0 (success); Integer and Long values are narrowed to int,
	 * and anything else yields -1, which callers treat as failure because it is nonzero.
	 */
	private static int getResponseCodeFromBundle(Bundle b) {
    	Object o = b.get("RESPONSE_CODE");
    	if (o == null) {
    		return 0;
    	} else if (o instanceof Integer) {
    		return ((Integer)o).intValue();
    	} else if (o instanceof Long) {
    		return ((Long)o).intValue();
    	} else {
    		Log.i("inapp", "Unkown response code, returning -1");
    		return -1;
    	}
    }

	private static void startAsync() {
        if (bAsync)
                throw new IllegalStateException("async in progress");
        bAsync = true;
	}
    
	private static void endAsync() {
        bAsync = false;
	}
    
    /**
     * Runs the named Haxe function with one argument on the GLSurfaceView's renderer thread rather
     * than the caller's; m_Callback must have been set by setHaxeCB.
     */
    public static void callbackToHaxe(final String function, final Object value) {
        m_View.queueEvent(new Runnable() {
            @Override
            public void run() {
                m_Callback.call1(function, value);
            }
        });
    }

}
