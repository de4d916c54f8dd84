/*
 * Sends share requests to the Weixin, Weibo and QQ SDKs and logs analytics events through
 * MobclickAgent. Each platform's init method stores its API handle in a static field that the
 * share methods read, so init must run before any share on that platform. The overloads that take
 * an image URL download it with AsyncImageLoader, decode a fixed file under /sdcard/mileza/, and
 * pass the Bitmap to the overload that builds and sends the request. mContext, set only by
 * initWeixinShare, is also the context used for Weixin and QQ analytics events.
 */
package com.mileza.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.mileza.AccessTokenKeeper;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class ShareUtils {

    /**
     * Set only by initWeixinShare and read later inside the Weixin and QQ callbacks, so QQ
     * analytics also depend on initWeixinShare having run.
     */
    private static Context mContext;
    /**
     * Null until initWeixinShare runs; every Weixin share method calls wxapi.isWXAppInstalled()
     * first, so sharing before init throws a NullPointerException.
     */
    private static IWXAPI wxapi;
    // 微信和朋友圈常量
    public static final int WEIXIN_FRIEND = 0;
    /**
     * WEIXIN_FRIEND selects WXSceneSession and WEIXIN_CIRCLE selects WXSceneTimeline; any other
     * value leaves req.scene at the SDK's default.
     */
    public static final int WEIXIN_CIRCLE = 1;

    /**
     * Calling this again replaces both the handle and the stored context, and returns the same
     * handle that the share methods use.
     */
    public static IWXAPI initWeixinShare(Context ctx) {
        mContext = ctx;
        wxapi = WXAPIFactory.createWXAPI(ctx, "YOUR_WEIXIN_APP_ID");
        wxapi.registerApp("YOUR_WEIXIN_APP_ID");
        return wxapi;
    }

    /**
     * The download is always attempted, but the thumbnail is then read back from
     * /sdcard/mileza/share.jpg rather than taken from the loader. An analytics event is logged
     * only after a successful download, chosen by type and ifGoods. A type other than
     * WEIXIN_FRIEND or WEIXIN_CIRCLE still shares but logs nothing.
     */
    public static void shareToWeixin(final int type, final String title, final String description, final String url,
                                     String imageUrl, final boolean ifGoods) {
        // This check is outside the try below, so a null wxapi is not caught there.
        if (wxapi.isWXAppInstalled()) {
            try {
                Tools.toastShow("正在启动微信分享");
                // A null or empty imageUrl stops the share after the toasts; there is no fallback
                // share without a thumbnail.
                if (TextUtils.isEmpty(imageUrl)) {
                    Tools.toastShow("网络不给力，请稍后分享");
                } else {
                    AsyncImageLoader imageTask = new AsyncImageLoader();
                    imageTask.setOnCompleteListener(new AsyncImageLoader.OnCompleteListener() {
                        @Override
                        public void onComplete(boolean isSuccess) {
                            if (isSuccess) {
                                // If the file is missing or cannot be decoded, decodeFile returns
                                // null, and the share still goes out without a thumbnail because
                                // the Bitmap overload skips setThumbImage on null.
                                File file = new File("/sdcard/mileza/", "share.jpg");
                                Bitmap bmp = BitmapFactory.decodeFile(file.getPath());
                                // The event is logged once sendReq has been called, whether or not
                                // the user finishes the share in the client.
                                shareToWeixin(type, title, description, url, bmp);
                                if (type == ShareUtils.WEIXIN_FRIEND) {
                                    if (ifGoods) {
                                        MobclickAgent.onEvent(mContext, "WXShareGoods");
                                    } else {
                                        MobclickAgent.onEvent(mContext, "WXShareStores");
                                    }
                                } else if (type == ShareUtils.WEIXIN_CIRCLE) {
                                    if (ifGoods) {
                                        MobclickAgent.onEvent(mContext, "WXCircleShareGoods");
                                    } else {
                                        MobclickAgent.onEvent(mContext, "WXCircleShareStores");
                                    }
                                }
                            } else {
                                Tools.toastShow("网络不给力，无法分享");
                            }
                        }
                    });
                    imageTask.execute(imageUrl);
                }
            } catch (Exception e) {
                // Any exception while starting the download is only printed; the user sees no
                // error toast.
                e.printStackTrace();
            }
        } else {
            Tools.toastShow("请先安装微信客户端");
        }
    }

    /**
     * Builds a webpage message whose link is url; a null bitmap sends the message without a
     * thumbnail.
     */
    public static void shareToWeixin(int type, String title, String description, String url, Bitmap bitmap) {
        if (wxapi.isWXAppInstalled()) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = description;
            if (bitmap != null) {
                msg.setThumbImage(bitmap);
            }

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The transaction is "webpage" followed by the current millisecond clock value.
            req.transaction = buildTransaction("webpage");
            req.message = msg;

            // A type other than the two constants leaves scene unset, so the SDK default applies.
            if (type == WEIXIN_FRIEND) {
                req.scene = SendMessageToWX.Req.WXSceneSession;
            } else if (type == WEIXIN_CIRCLE) {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            }
            wxapi.sendReq(req);
        } else {
            Tools.toastShow("请先安装微信客户端");
        }
    }

    /**
     * Sends plain text; description is set on the message, but no title is.
     */
    public static void shareToWeixinText(int type, String text, String description) {
        if (wxapi.isWXAppInstalled()) {
            WXTextObject textObj = new WXTextObject();
            textObj.text = text;

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = textObj;
            msg.description = description;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("text");
            req.message = msg;
            if (type == WEIXIN_FRIEND) {
                req.scene = SendMessageToWX.Req.WXSceneSession;
            } else if (type == WEIXIN_CIRCLE) {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            }
            wxapi.sendReq(req);
        } else {
            Tools.toastShow("请先安装微信客户端");
        }
    }

    /**
     * Shares a local image file by path; the path is passed to the SDK without being checked here.
     */
    public static void shareToWeixinImage(int type, String imagepath) {
        if (wxapi.isWXAppInstalled()) {
            WXImageObject imageObject = new WXImageObject();
            imageObject.setImagePath(imagepath);
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imageObject;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("image");
            req.message = msg;
            if (type == WEIXIN_FRIEND) {
                req.scene = SendMessageToWX.Req.WXSceneSession;
            } else if (type == WEIXIN_CIRCLE) {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            }
            wxapi.sendReq(req);
        } else {
            Tools.toastShow("请先安装微信客户端");
        }
    }

    /**
     * Compresses to PNG, for which the quality value 100 is ignored; if needRecycle is true the
     * caller's Bitmap cannot be used afterwards, which is why the bytes are already in the stream
     * before recycle().
     */
    private static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static String buildTransaction(final String type) {
        // A null type yields only the millisecond value; two calls of the same type within one
        // millisecond give the same string.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    //------------新浪微博-------------------------------------
    private static IWeiboShareAPI mWeiboShareAPI = null;
    /**
     * SHARE_CLIENT sends only through the installed Weibo client after a support check.
     */
    private static final int SHARE_CLIENT = 1;
    /**
     * SHARE_ALL_IN_ONE sends with an AuthInfo and stored token and handles the result in a
     * WeiboAuthListener.
     */
    private static final int SHARE_ALL_IN_ONE = 2;
    /**
     * Read by both sendMessage(Bitmap) and sendMultiMessage to pick the sending path.
     */
    private static int mShareType = SHARE_CLIENT;

    /**
     * Must run before any sendMessage call, since both send paths use mWeiboShareAPI directly.
     */
    public static void initSinaShare(Context context) {
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, "YOUR_WEIBO_APP_KEY");
        mWeiboShareAPI.registerApp();
    }

    /**
     * Unlike the Weixin path, there is no install check before the download; setIsScale(false)
     * asks the loader for an unscaled image.
     */
    public static void sendMessage(final Activity context, final String title, String imageUrl, final String url,
                                   final boolean isGoods) {
        Tools.toastShow("正在启动新浪分享");
        if (TextUtils.isEmpty(imageUrl)) {
            Tools.toastShow("网络不给力，请稍后分享");
        } else {
            AsyncImageLoader imageTask = new AsyncImageLoader();
            imageTask.setIsScale(false);
            imageTask.setOnCompleteListener(new AsyncImageLoader.OnCompleteListener() {
                @Override
                public void onComplete(boolean isSuccess) {
                    if (isSuccess) {
                        // This file is separate from the Weixin thumbnail file share.jpg.
                        File file = new File("/sdcard/mileza/", "sinaShare.jpg");
                        Bitmap bmpSina = BitmapFactory.decodeFile(file.getPath());
                        // A null decode result makes sendMultiMessage send text without an image;
                        // analytics are logged further down, not here.
                        sendMessage(context, title, bmpSina, url, isGoods);
                    } else {
                        Tools.toastShow("网络不给力，无法分享");
                    }
                }
            });
            imageTask.execute(imageUrl);
        }
    }

    public static void sendMessage(final Activity context, final String title, Bitmap bmpSina, final String url,
                                   final boolean isGoods) {
        // With any mShareType other than the two constants, nothing is sent and no toast is shown.
        if (mShareType == SHARE_CLIENT) {
            if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
                int supportApiLevel = mWeiboShareAPI.getWeiboAppSupportAPI();
                // At support level 10351 or above the text-and-image message is sent; below that
                // only a webpage object with url is sent, dropping the title and bitmap.
                if (supportApiLevel >= 10351) {
                    sendMultiMessage(mWeiboShareAPI, context, title, url, bmpSina, isGoods);
                } else {
                    sendSingleMessage(mWeiboShareAPI, context, url, isGoods);
                }
            } else {
                Tools.toastShow("微博客户端不支持SDK分享或微博客户端未安装或微博客户端是非官方版本。");
            }
        } else if (mShareType == SHARE_ALL_IN_ONE) {
            sendMultiMessage(mWeiboShareAPI, context, title, url, bmpSina, isGoods);
        }
    }

    /**
     * Logs the analytics event right after sendRequest returns, without waiting for a share
     * result.
     */
    private static void sendSingleMessage(IWeiboShareAPI weiboShareAPI, final Activity context, final String url,
                                          final boolean isGoods) {
        WeiboMessage weiboMessage = new WeiboMessage();
        weiboMessage.mediaObject = getWebpageObj(url);

        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = weiboMessage;

        weiboShareAPI.sendRequest(context, request);
        if (isGoods) {
            MobclickAgent.onEvent(context, "WBShareGoods");
        } else {
            MobclickAgent.onEvent(context, "WBShareStores");
        }
    }

    /**
     * The text is title, a newline, then url, so title "Shoes" and url "u" give "Shoes\nu"; an
     * image is attached only when bitmap is non-null.
     */
    private static void sendMultiMessage(final IWeiboShareAPI weiboShareAPI, final Activity context, final String title,
                                         final String url, final Bitmap bitmap, final boolean isGoods) {

        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

        TextObject textObject = new TextObject();
        textObject.text = title + "\n" + url;
        weiboMessage.textObject = textObject;

        if (bitmap != null) {
            ImageObject imageObject = new ImageObject();
            imageObject.setImageObject(bitmap);
            weiboMessage.imageObject = imageObject;
        }
        // 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        if (mShareType == SHARE_CLIENT) {
            // This path logs no analytics event, unlike sendSingleMessage and the SHARE_ALL_IN_ONE
            // callback.
            weiboShareAPI.sendRequest(context, request);
        } else if (mShareType == SHARE_ALL_IN_ONE) {
            AuthInfo authInfo = new AuthInfo(context, "YOUR_WEIBO_APP_KEY", "https://www.shop.example",
                    "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
            // With no stored token, an empty string is passed to sendRequest.
            Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(context.getApplicationContext());
            String token = "";
            if (accessToken != null) {
                token = accessToken.getToken();
            }
            weiboShareAPI.sendRequest(context, request, authInfo, token, new WeiboAuthListener() {
                @Override
                public void onWeiboException(WeiboException arg0) {
                    Tools.toastShow("分享失败");
                }

                @Override
                public void onComplete(Bundle bundle) {
                    Tools.toastShow("分享成功");
                    // The token parsed from the result bundle overwrites the stored one; the
                    // analytics event and finish() of the calling Activity happen only on this
                    // success path.
                    Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                    AccessTokenKeeper.writeAccessToken(context.getApplicationContext(), newToken);
                    if (isGoods) {
                        MobclickAgent.onEvent(context, "WBShareGoods");
                    } else {
                        MobclickAgent.onEvent(context, "WBShareStores");
                    }
                    context.finish();
                }

                @Override
                public void onCancel() {
                    // Cancel and error only show a toast; the Activity stays open and nothing is
                    // logged.
                    Tools.toastShow("分享取消");
                }
            });
        }
    }

    // 创建微博分享消息对象
    private static WebpageObject getWebpageObj(String url) {
        // Each call gets a fresh GUID as its identifier; only actionUrl is set, with no title,
        // description or thumbnail.
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.identify = Utility.generateGUID();
        mediaObject.actionUrl = url;
        return mediaObject;
    }

    //--------------------qq----------------------
    private static Tencent mTencent;

    /**
     * Creates the Tencent instance once; later calls with another Activity keep the first
     * instance.
     */
    public static void initShareQQ(Activity ctx) {
        if (mTencent == null) {
            mTencent = Tencent.createInstance(OtherLoginUtil.QQ_APP_ID, ctx);
        }
    }

    /**
     * params is passed to Tencent.shareToQQ unchanged, so its keys must match what that SDK
     * expects.
     */
    public static void shareToQQ(final Activity activity, final Bundle params, final boolean isGoods) {
        Tools.toastShow("正在启动QQ分享");
        //子线程中不能直接操作主线程上的UI和对象，利用它的Handler
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // If initShareQQ has not run, only the starting toast appears and nothing is
                // shared.
                if (mTencent != null) {
                    mTencent.shareToQQ(activity, params, new IUiListener() {
                        @Override
                        public void onError(UiError arg0) {
                            Tools.toastShow("分享出错");
                        }

                        @Override
                        public void onComplete(Object arg0) {
                            Tools.toastShow("分享成功");
                            if (isGoods) {
                                // Uses mContext from initWeixinShare, not the activity passed in.
                                MobclickAgent.onEvent(mContext, "QQShareGoods");
                            } else {
                                MobclickAgent.onEvent(mContext, "QQShareStores");
                            }
                        }

                        @Override
                        public void onCancel() {
                            Tools.toastShow("取消分享");
                        }
                    });
                }
            }
        });
    }
}
