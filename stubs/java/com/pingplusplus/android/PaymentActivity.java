/* Stand-in for the Ping++ pay SDK (com.pingplusplus.android), a billing service that can't be had here: its PaymentActivity, which the app starts with the charge from its server. It pays nothing: it finishes at once with RESULT_OK and the extra "pay_result" set to payResult ("cancel" unless a test's own call sets "success" or "fail"). */
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {

    /** The intent extra carrying the charge (JSON text) the payment is made for. */
    public static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

    /** The answer put in "pay_result": "success", "fail" or "cancel". Unpaid by default. */
    public static String payResult = "cancel";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        // Sets no error_msg or extra_msg extras, which Ping++ also returns.
        data.putExtra("pay_result", payResult);
        setResult(RESULT_OK, data);
        finish();
    }
}
