/*
 * Wraps Facebook login for a game. A singleton starts login through a separate activity, reads the
 * user's id, name and email from the Graph API, and uploads them with signed game and user ids to
 * a server endpoint. init must run first, because login and the upload take their context from
 * FacebookSdk and the upload sends the gameId that init stores. collectInfo is the main path: it
 * either uses the current access token or logs out and starts a fresh login, then fetches the
 * Graph fields and posts them. A successful upload clears the DataHelper flag that needCollectInfo
 * reports. Login results reach CalvatroFbLoginActivity through the callback and permissions kept
 * on the singleton.
 */
package com.calvatro.fbsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.calvatro.fbsdk.model.FacebookUserInfo;
import com.calvatro.fbsdk.model.ServeResponse;
import com.calvatro.fbsdk.network.BFNetwork;
import com.calvatro.fbsdk.network.RequestResultListener;
import com.calvatro.fbsdk.network.RequestSuccessOrNotListener;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class CalvatroFacebookSDK {

    public final static String TAG= "CalvatroFacebookSDK";
    /**
     * Created lazily by getInstance, and it holds the login callback and read permissions that
     * CalvatroFbLoginActivity reads.
     */
    private static CalvatroFacebookSDK instance = null;

    /**
     * Set by init and sent as the gid field of each upload; it stays 0 if init was never called.
     */
    public static int gameId= 0;

    /**
     * Result of a Graph fetch. getGameNecessaryInfomation passes the response JSON to the success
     * method, or the JSON text, which may be null, to the fail method.
     */
    public interface OnFaceBookGraphApiResponse{
        public void onFaceBookGraphApiSuccess(String jsonStr);
        public void onFaceBookGraphApiFail(String jsonStr);
    }

    /**
     * Permissions given to the login button. setReadPermissions makes sure they include email, and
     * null leaves the button's defaults.
     */
    private List<String> readPermissions;
    /**
     * Callback from the latest login call, read by the login activity when it is constructed; it
     * is null after login() with no argument.
     */
    private FacebookCallback facebookLoginCallback;

    private CalvatroFacebookSDK(){

    }

    public static CalvatroFacebookSDK getInstance(){
        if(instance == null){
            instance = new CalvatroFacebookSDK();
        }
        return instance;
    }

    /**
     * On success the caller is told first and then the overlay is removed. On failure the overlay
     * stays open, so the user can press its login button again.
     */
    public void showFacebookLoginUI(final Activity activity, final RequestSuccessOrNotListener listener){
        RequestSuccessOrNotListener requestSuccessOrNotListener = new RequestSuccessOrNotListener() {
            @Override
            public void onSuccess(String jsonstr) {
                if (listener!=null){
                    listener.onSuccess(jsonstr);
                }
                UserLoginUI.hideView();
            }
            @Override
            public void onFail(String jsonstr) {
                if(listener!=null){
                    listener.onFail(jsonstr);
                }
            }
        };
        UserLoginUI.show(activity,requestSuccessOrNotListener);
    }

    /**
     * Must run before login or collectInfo, which take their context from
     * FacebookSdk.getApplicationContext.
     */
    public void init(Context context, int gameid){
        FacebookSdk.sdkInitialize(context);
        CalvatroFacebookSDK.gameId = gameid;
    }

    /**
     * Reports the DataHelper flag, which postGameNecessaryInfomation clears once the server
     * accepts an upload.
     */
    public boolean needCollectInfo(){
        boolean needCollectInfo = DataHelper.needCollectInfo();
        Log.i(TAG, "needCollectInfo " + needCollectInfo);
        return needCollectInfo;
    }

    /**
     * The listener must not be null, because every outcome calls it without a check. On Graph
     * success the upload is started and the listener hears success right away, so its result does
     * not depend on the server's answer.
     */
    public void collectInfo(final RequestSuccessOrNotListener listener){
        OnFaceBookGraphApiResponse onFaceBookGraphApiResponse = new OnFaceBookGraphApiResponse() {
            @Override
            public void onFaceBookGraphApiSuccess(String jsonStr) {
                postGameNecessaryInfomation(jsonStr);
                listener.onSuccess(jsonStr);
            }

            @Override
            public void onFaceBookGraphApiFail(String jsonStr) {
                listener.onFail(jsonStr);
            }
        };

        // A stored token is enough here; without the "email" permission nothing is fetched and
        // the listener is told of the failure.
        if(hasLogin()){//1.has logged in  try to get GraphInfomation
            Log.i(TAG, "Has Login in, check permissions");
            Set<String> permissions = AccessToken.getCurrentAccessToken().getPermissions();
            Log.i(TAG, "Origin Permissions:" + permissions.toString());
            if(permissions.contains("email")) { // 当前拥有权限 ， 直接去获取情报
                Log.i(TAG, "has email permissions, collect info now");
                getGameNecessaryInfomation(onFaceBookGraphApiResponse);
            } else {
                Log.i(TAG, "has not email permissions");
                listener.onFail(null);
            }
        }else {//2.has not logged in logout and relogin
            Log.i(TAG, "logout and relogin");
            // Clears whatever LoginManager still holds before the fresh login through
            // CalvatroFbLoginActivity.
            logout();
            // Fills the permissions only when none were set, so a list from an earlier
            // setReadPermissions call is kept; that list already contains email.
            if(readPermissions == null  ){
                setReadPermissions(Arrays.asList("email"));
            }
            login(new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    Log.i(TAG, "login success, getGameNecessaryInfomationAndPost");
                    getGameNecessaryInfomation(onFaceBookGraphApiResponse);
                }

                @Override
                public void onError(FacebookException error) {
                    Log.i(TAG, "login error");
                    listener.onFail(null);
                }

                @Override
                public void onCancel() {
                    Log.i(TAG, "login cancel");
                    listener.onFail(null);
                }
            });
        }
    }

    public void login(){
        this.login(null);
    }

    /**
     * The callback is stored before the activity starts because CalvatroFbLoginActivity reads it
     * in its constructor, and a later login call replaces it. FLAG_ACTIVITY_NEW_TASK is needed
     * because the activity is started from the application context, not from an activity.
     */
    public void login(FacebookCallback callback){
        Context context = FacebookSdk.getApplicationContext();
        facebookLoginCallback = callback;
        Intent intent = new Intent(context,CalvatroFbLoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public FacebookCallback getFacebookLoginCallback(){
        return facebookLoginCallback;
    }

    /**
     * Adds email in place when it is missing, so the list must be modifiable in that case. For
     * example, ["public_profile"] becomes ["public_profile", "email"].
     */
    public void setReadPermissions(List<String> readPermissions){
        if(!readPermissions.contains("email")){
            readPermissions.add("email");
        }
        this.readPermissions = readPermissions;
    }

    public List<String> getReadPermissions(){
        return this.readPermissions;
    }

    public void logout(){
        LoginManager.getInstance().logOut();
    }

    /**
     * Only checks that a current token exists; it does not look at the token's expiry or its
     * permissions.
     */
    public boolean hasLogin(){
        if(AccessToken.getCurrentAccessToken() == null){
            return false;
        }else {
            return true;
        }
    }

    /**
     * For each signing certificate, logs the Base64 text of its SHA-1 digest, the key hash form
     * Facebook uses to identify an app. Any failure is only printed.
     */
    public void printKeyHash(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("Facebook KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Debug helper that asks for id, name and email with the current token and only logs the
     * outcome; the caller gets no result.
     */
    public void testGetInfomation(){
        GraphRequest graphRequest = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject json,
                            GraphResponse response) {
                       isGraphResponseValid(response);
                       Log.i(TAG, String.valueOf(json));
                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email");
        graphRequest.setParameters(parameters);
        graphRequest.executeAsync();
    }

    /**
     * Asks the Graph API for the current user's id, name and email without blocking. With no token
     * it only logs an error, and neither callback method is called.
     */
    public void getGameNecessaryInfomation(final OnFaceBookGraphApiResponse onFaceBookGraphApiResponse){
        if(hasLogin()) {
            GraphRequest graphRequest = GraphRequest.newMeRequest(
                    AccessToken.getCurrentAccessToken(),
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(
                                JSONObject json,
                                GraphResponse response) {
                            // Valid means the connection answered HTTP 200; the JSON object is
                            // then passed on as text.
                            if (isGraphResponseValid(response)) {
                                Log.i(TAG, json.toString());
                                onFaceBookGraphApiResponse.onFaceBookGraphApiSuccess(json.toString());
                            } else {
                                Log.w(TAG, "GraphResponse Invalid");
                                String resultStr = null;
                                if (json != null) {
                                    resultStr = json.toString();
                                }
                                onFaceBookGraphApiResponse.onFaceBookGraphApiFail(resultStr);
                            }
                        }
                    });
            Bundle parameters = new Bundle();
            parameters.putString("fields", "id,name,email");
            graphRequest.setParameters(parameters);
            graphRequest.executeAsync();
        }else {
            Log.e(TAG, "getGameNecessaryInfomation but has not login");
        }
    }

    /**
     * Requires jsonStr to be non-null, or a NullPointerException is thrown. A missing email
     * becomes an empty string, and a null uid becomes the text "null" through String.valueOf.
     */
    public void postGameNecessaryInfomation(String jsonStr){
        if(jsonStr == null){
            throw new NullPointerException();
        }else {
            FacebookUserInfo facebookUserInfo = new Gson().fromJson(jsonStr, FacebookUserInfo.class);
            if(facebookUserInfo.email== null){
                facebookUserInfo.email = "";
            }
            String uid = Util.getUserId(FacebookSdk.getApplicationContext());
            HashMap<String,String> map = new HashMap<>();
            map.put("gid", String.valueOf(gameId));
            map.put("uid", String.valueOf(uid));
            map.put("fid", String.valueOf(facebookUserInfo.id));
            map.put("mail", String.valueOf(facebookUserInfo.email));
            map.put("mobile","");
            // Falls back to a fixed key string when no key has been set through setSecretKey().
            String key = BFNetwork.DefaultCore.KEY;
            if(TextUtils.isEmpty(key)){
                key = "YOUR_SIGN_KEY";
            }
            // The signature covers the five fields already in the map, because it is computed
            // before auth itself is added.
            map.put("auth", Util.getSignStr(key, map));
            BFNetwork.getInstance().
                    request(Constant.UPDATE_FACEBOOK_INFO,
                            0,
                            map,
                            new RequestResultListener(){
                                @Override
                                public void onRequestFinish(String jsonstr, int code) {

                                    // Only an HTTP 200 reply whose body parses to code 0 clears
                                    // the collect flag. Any other outcome leaves the flag as it
                                    // was, so collection can be tried again later.
                                    if(code == HttpURLConnection.HTTP_OK && jsonstr!= null){
                                        ServeResponse serveResponse = new Gson().
                                                fromJson(jsonstr,ServeResponse.class);
                                        if(serveResponse.code == 0 ){
                                            Log.i(TAG, "postGameNecessaryInfomation Success");
                                            DataHelper.dontNeedCollectInfo();
                                        }
                                    }
                                }
                            });
        }
    }

    /**
     * Endpoint settings. With API_VERSION 1 the upload URL is DOMAIN followed by /1/upload/fb/.
     */
    public static class Constant{
        public static boolean isDebug = false;
        public static int API_VERSION = 1;
        /**
         * DOMAIN is fixed when the class is initialised, so changing isDebug afterwards does not
         * change the URL. The system property calvatro.fbsdk.domain, when set, comes first.
         */
        public static final String DOMAIN = System.getProperty("calvatro.fbsdk.domain", isDebug ? "http://203.0.113.10:8001" : "https://sdk-api.example");
        /**
         * Built once from DOMAIN when the class is initialised, so a later change to API_VERSION
         * does not change it either.
         */
        public static final String UPDATE_FACEBOOK_INFO = DOMAIN + "/" + API_VERSION +"/upload/fb/";
    }

    /**
     * Sets the shared signing key that postGameNecessaryInfomation reads, so call it before
     * collecting info.
     */
    public void setSecretKey(String secretKey){
        BFNetwork.DefaultCore.KEY = secretKey;
    }

    /**
     * 是否是可用的 Graph API 请求数据
     */
    private static boolean isGraphResponseValid(GraphResponse response){

        if(response == null){
            Log.e(TAG, "GraphResponse is null");
            return false;
        }else {
            // A response with no connection counts as invalid. So does any status other than 200,
            // or an IOException while reading the status.
            HttpURLConnection httpURLConnection = response.getConnection();
            if(httpURLConnection == null){
                Log.e(TAG, "GraphResponse'HttpURLConnection is null");
                return false;
            }else {
                try {
                    int code = httpURLConnection.getResponseCode();
                    if(code == HttpURLConnection.HTTP_OK){
                        return true;
                    }else {
                        Log.e(TAG, "GraphResponse'HttpURLConnection's Code is not 200 it is " + code);
                        return false;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }

            }
        }
    }
}
