// Stand-in for the store's in-app billing service: the store is an outside service that is not rebuilt here.
// It answers unpaid: it describes the products asked for and hands out the purchase screen's intent,
// but never reports a purchase.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class InAppBillingService extends IInAppBillingService.Stub {

    public static final String PURCHASE_ACTION = "com.android.vending.billing.PURCHASE";

    private final Context context;

    public InAppBillingService(Context context) {
        this.context = context;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            try {
                // Each product gets the fixed price $0.99 and no title or description, unlike the
                // real store's details.
                details.add(new JSONObject().put("productId", sku).put("price", "$0.99").toString());
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        // The apiVersion, type and payload are ignored.
        Intent purchase = new Intent(PURCHASE_ACTION).setPackage("com.android.vending")
                .putExtra("productId", sku);
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putParcelable("BUY_INTENT",
                PendingIntent.getActivity(context, 0, purchase, PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }
}
