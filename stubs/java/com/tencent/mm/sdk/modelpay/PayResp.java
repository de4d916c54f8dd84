/* Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which can't be had here: WeChat Pay's answer to a PayReq. */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
}
