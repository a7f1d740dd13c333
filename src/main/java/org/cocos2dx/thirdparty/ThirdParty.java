/*
 * A singleton that links the Cocos2d-x activity to Facebook login and sharing and to WhatsApp text
 * sharing. init must run first: it stores the activity and builds the index-to-platform list that
 * getPlatform uses to turn a numeric share target into a PLATFORM. Until init runs, getPlatform
 * throws on the null list, and the direct login and share methods report failure through their
 * listener. configThirdParty initialises the Facebook SDK. Facebook results come back
 * asynchronously through callbacks registered on the activity's callbackManager, which pass each
 * outcome on to the caller's OnLoginListener or OnShareListener.
 */
package org.cocos2dx.thirdparty;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirdParty {

    /**
     * Created eagerly when the class loads; targetShare looks up platforms through this shared
     * instance rather than through this.
     */
    private static ThirdParty m_tInstance = new ThirdParty();
    public static ThirdParty getInstance() {
        return m_tInstance;
    }
    public ThirdParty() {}

    private AppActivity m_Context = null;
    /**
     * Positions 0 to 3 hold the platforms whose toNumber values are the same numbers, so a list
     * index and a platform number can be used interchangeably.
     */
    private List<PLATFORM> m_ThridPlatList = null;

    private PLATFORM m_enPayPlatform = PLATFORM.INVALIDPLAT;

    /**
     * Calling init again replaces both the stored activity and the platform list.
     */
    public void init(AppActivity context){
        m_Context = context;
        this.m_ThridPlatList = new ArrayList<PLATFORM>();
        m_ThridPlatList.add(0,PLATFORM.FACEBOOK);
        m_ThridPlatList.add(1,PLATFORM.WHATSAPP);
        m_ThridPlatList.add(2,PLATFORM.ALIPAY);
        m_ThridPlatList.add(3,PLATFORM.JFT);
    }


      /**
       * The numbers match the list positions set in init, so getPlatform(p.toNumber()) returns p
       * for every platform except INVALIDPLAT, whose -1 is never in the list.
       */
      public enum PLATFORM{
          INVALIDPLAT(-1),           //无效平台
          FACEBOOK(0),               //facebook 登录
          WHATSAPP(1),               //WhatsApp，分享专用
          ALIPAY(2),                 //支付宝
          JFT(3);              //JFT 支付

        private int nNum = -1;
        PLATFORM(int num){
            nNum = num;
        }
        public int toNumber(){
            return nNum;
        }
    }

    /**
     * Bounds-checked lookup: 1 gives WHATSAPP, while -1 or 4 gives INVALIDPLAT. It needs init
     * first, or size() is called on a null list.
     */
    public PLATFORM getPlatform(final int nPart){
        int nCount = this.m_ThridPlatList.size();
        if (nPart < 0 || nPart >= nCount) return PLATFORM.INVALIDPLAT;
        return this.m_ThridPlatList.get(nPart);
    }



    //配置第三方
    public void configThirdParty(final PLATFORM platform, final String thidpartId){
        // Only FACEBOOK does any work; any other platform leaves the switch with no action.
        switch (platform){
            case FACEBOOK:
            {
                this.doConfigFacebook();
            }
            break;
        }
    }
    //初始化 Facebook SDK
    private void doConfigFacebook()
    {
        FacebookSdk.sdkInitialize(this.m_Context.getApplicationContext());
    }
    //登录回调用处
    public interface OnLoginListener {
        // 登录事件触发
        void onLoginStart(PLATFORM platform, String msg);
        // 登录成功
        void onLoginSuccess(PLATFORM platform, String msg);
        // 登录失败
        void onLoginFail(PLATFORM platform, String msg);
        // 登录取消
        void onLoginCancel(PLATFORM platform, String msg);
    }

    //请求登录
    public void thirdPartyLogin(final PLATFORM platform,final ThirdParty.OnLoginListener loginListener){
        // A null platform throws here, because switching on a null enum throws
        // NullPointerException; platforms other than FACEBOOK get no listener callback.
        switch (platform){
            case FACEBOOK: {
                doFacebookLogin(loginListener);
            }
            break;
        }
    }

    //Facebook 登录，结果回传给监听者
    private void doFacebookLogin(final ThirdParty.OnLoginListener listener)
    {
         // Without an activity, login cannot start, so the listener is failed at once with "--".
         if(this.m_Context == null){
             listener.onLoginFail(PLATFORM.FACEBOOK,"--");
             return;
         }

        final LoginManager loginManager = LoginManager.getInstance();
        loginManager.setDefaultAudience(loginManager.getDefaultAudience());
        loginManager.setLoginBehavior(loginManager.getLoginBehavior());
        // Starts the login flow, asking for email and public_profile. The outcome arrives later
        // through the callback registered below on the activity's callbackManager.
        loginManager.logInWithReadPermissions(this.m_Context, Arrays.asList("email", "public_profile"));
        LoginManager.getInstance().registerCallback(this.m_Context.callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(final LoginResult loginResult) {
                        // Login success is not passed on yet. A second asynchronous Graph "me"
                        // request with the new token fetches the profile, and the listener hears
                        // success only once that request completes.
                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject user, GraphResponse response) {
                                        if (user != null) {
                                            // Builds the payload from the token plus the profile's
                                            // id, name and gender, using "" for any missing field,
                                            // e.g.
                                            // {"token":"t","unionid":"42","screen_name":"Ann","gender":""}.
                                            JSONObject jsonObject = new JSONObject();
                                            try{
                                                jsonObject.put("token", loginResult.getAccessToken().getToken());
                                                jsonObject.put("unionid", user.optString("id", ""));
                                                jsonObject.put("screen_name", user.optString("name", ""));
                                                jsonObject.put("gender", user.optString("gender", ""));

                                                 listener.onLoginSuccess(PLATFORM.FACEBOOK, jsonObject.toString());  //数据回传
                                            }catch (JSONException e) {
                                                // If building the JSON throws, the listener receives
                                                // no callback for this login.
                                                e.printStackTrace();
                                            }
                                        } else {
                                            listener.onLoginFail(PLATFORM.FACEBOOK,"no user");
                                        }
                                    }
                                });
                        Bundle requestParams = new Bundle();
                        // Only id, name and gender from this field list go into the payload.
                        requestParams.putString("fields","id,name,link,gender,birthday,email,picture,locale,updated_time,timezone,age_range,first_name,last_name");
                        request.setParameters(requestParams);
                        request.executeAsync();

                    }

                    @Override
                    public void onCancel() {
                        listener.onLoginCancel(PLATFORM.FACEBOOK,"onCancel");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        // The exception's text becomes the failure message.
                        listener.onLoginFail(PLATFORM.FACEBOOK,exception.toString());
                    }
                });
    }

    public interface OnShareListener {
        /**
         * For Facebook the int passed to onComplete is always 0.
         */
        void onComplete(PLATFORM platform,int i, String msg);
        void onCancel(PLATFORM platform);
        void onError(PLATFORM platform,String msg);
    }

    /**
     * shareParam.nTarget is treated as a list index: 0 shares to Facebook and 1 to WhatsApp.
     * ALIPAY, JFT and INVALIDPLAT fall through without calling the listener.
     */
    public void targetShare(final ThirdParty.OnShareListener shareListener, final ThirdDefine.ShareParam shareParam){
        final ThirdParty.PLATFORM platform = ThirdParty.getInstance().getPlatform(shareParam.nTarget);
        switch (platform){
            case FACEBOOK:
                facebookShare(shareListener,shareParam);
                break;
            case WHATSAPP:
                whatsappShare(shareListener,shareParam);
                break;
        }
    }

    public void whatsappShare(final OnShareListener shareListener,final ThirdDefine.ShareParam shareParam){
        if(this.m_Context == null){
            shareListener.onError(PLATFORM.WHATSAPP,"init error");
            return;
        }
        // An explicit send intent pinned to the WhatsApp package, carrying sTargetURL as plain
        // text and started with request code 100. This method never calls the listener after
        // launch, and a missing app is caught and ignored.
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.setPackage("com.whatsapp");
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareParam.sTargetURL);
        try {
            this.m_Context.startActivityForResult(sendIntent,100);
        } catch (ActivityNotFoundException ex) {
            // WhatsApp 未安装时忽略
        }
    }

    public void facebookShare(final OnShareListener shareListener,final ThirdDefine.ShareParam shareParam){
        if(this.m_Context == null){
            shareListener.onError(PLATFORM.FACEBOOK,"init error");
            return;
        }

        // Turns the SDK's share outcomes into listener calls: success gives code 0, and any SDK
        // error gives the fixed "share Error" message.
        FacebookCallback shareCallback = new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                shareListener.onComplete(PLATFORM.FACEBOOK,0,"share Success");
            }

            @Override
            public void onCancel() {
                shareListener.onCancel(PLATFORM.FACEBOOK);
            }

            @Override
            public void onError(FacebookException error) {
                shareListener.onError(PLATFORM.FACEBOOK,"share Error");
            }
        };

        ShareDialog shareDialog = new ShareDialog(this.m_Context);
        shareDialog.registerCallback(this.m_Context.callbackManager,shareCallback);

        // An image-only share takes precedence over a link. The image comes from the APK assets,
        // and a file that fails to open or decode ends in onError.
        if (shareParam.bImageOnly){
            Bitmap image = getImageFromAssetsFile(this.m_Context, shareParam.sMedia);
            if (image == null) {
                shareListener.onError(PLATFORM.FACEBOOK,"share Error");
                return;
            }
            SharePhoto photo = new SharePhoto.Builder()
                    .setBitmap(image)
                    .build();
            SharePhotoContent content = new SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .build();
            ShareDialog.show(this.m_Context,content);

        }else if (shareParam.sTargetURL != null){
            // A link share is used only when no image was requested and a URL is present; with
            // neither, the share fails at once.
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(shareParam.sTargetURL))
                    .build();
            ShareDialog.show(this.m_Context,content);
        }else{
            shareListener.onError(PLATFORM.FACEBOOK,"share Error");
        }
    }

    /**
     * Every "assets/" in sFile is stripped, so "assets/res/a.png" opens "res/a.png" from the
     * assets root. The result is null if opening throws IOException or if BitmapFactory cannot
     * decode the stream.
     */
    private static Bitmap getImageFromAssetsFile(Activity activity, String sFile){
        Bitmap image = null;
        AssetManager am = activity.getResources().getAssets();
        try {
            InputStream is = am.open(sFile.replace("assets/",""));
            image = BitmapFactory.decodeStream(is);
            is.close();
        }catch (IOException e){
            e.printStackTrace();
        }
        return image;
    }
}
