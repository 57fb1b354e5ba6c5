package com.pelrotia.stub;

import org.json.JSONObject;

/**
 * Billing stand-in for Alipay and WeChat Pay, which can't be reached here: it takes the charge of
 * an order and always answers unpaid, so an order paid this way stays pending.
 */
class Billing {

    /** Whether the payment service took the money for the order: never, here. */
    static boolean charge(JSONObject order, String paymethod) {
        return false;
    }
}
