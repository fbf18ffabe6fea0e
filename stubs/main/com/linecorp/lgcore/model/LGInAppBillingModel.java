package com.linecorp.lgcore.model;

import org.json.JSONException;
import org.json.JSONObject;

/** Part of the stand-in for the LINE game core SDK (see LGCore): a purchase the game asks for. */
public final class LGInAppBillingModel {
    private final JSONObject fields = new JSONObject();

    private LGInAppBillingModel() {
    }

    public static LGInAppBillingModel create(String txid, String cpId, String productId, String currency, String price,
            String orderId, String orderStatus, boolean isVirtualPurchase, boolean isSubscription, String oldProductId) {
        LGInAppBillingModel model = new LGInAppBillingModel();
        try {
            model.fields.put("txid", txid).put("cpId", cpId).put("productId", productId).put("currency", currency)
                    .put("price", price).put("reservationOrderId", orderId).put("reservationStatus", orderStatus)
                    .put("isVirtualPurchase", isVirtualPurchase).put("isSubscription", isSubscription)
                    .put("oldProductId", oldProductId);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return model;
    }

    /** The purchase as JSON: txid, cpId, productId, currency, price and the order fields. */
    public JSONObject toJson() {
        return fields;
    }
}
