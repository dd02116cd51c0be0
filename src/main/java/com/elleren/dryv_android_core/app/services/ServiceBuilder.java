/*
 * Builds the single Retrofit DryvServices client the app shares, on first use. Every call goes
 * through an interceptor that adds the stored bearer token, User-Agent and Accept headers, and
 * that saves the tokens from any access-token response. On a 401, the authenticator refreshes the
 * tokens through a separate client and retries, or broadcasts user-logout when the refresh returns
 * no body. Tokens live in SecureStorageManager under dryv_access_token and dryv_refresh_token, and
 * both paths read and write them.
 */
package com.elleren.dryv_android_core.app.services;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.joda.JodaModule;
import com.elleren.dryv_android_core.app.CoreApplication;
import com.elleren.dryv_android_core.app.models.OAuthRequest;
import com.elleren.dryv_android_core.app.models.OAuthResponse;
import com.elleren.dryv_android_core.app.utils.SecureStorageManager;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Authenticator;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Route;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class ServiceBuilder {
    /**
     * Cached User-Agent string, filled by the first getUserAgent call that finds the package info.
     */
    private static String userAgent = null;
    // The API root; the JVM system property dryv.api.base_url overrides it (e.g. a local stand-in).
    private static final String BASE_URL = System.getProperty("dryv.api.base_url", "https://api.laundry-service.example/");

    //Holder that lazily builds the singleton service
    private static class InstanceHolder{
        /**
         * The JVM initializes this nested class only when getInstance first touches it, and runs
         * that initializer once, so build() runs once per process.
         */
        public static DryvServices instance = ServiceBuilder.build();
    }

    //Public accessor for the singleton
    public static DryvServices getInstance(){
        return InstanceHolder.instance;
    }


    /**
     * Builds the Retrofit service with token refresh and header handling.
     */
    private static DryvServices build(){

        // Unknown JSON properties are ignored, so extra server fields do not fail parsing.
        // JodaModule lets Jackson read and write the DateTime fields in the models.
        final ObjectMapper objectMapper = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        objectMapper.registerModule(new JodaModule());
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // At level NONE the logger passes traffic through without logging anything. Raise the
        // level to see requests and bodies.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);


        final OkHttpClient client = new OkHttpClient.Builder()
            .authenticator(new Authenticator() {
                @Override
                public synchronized Request authenticate(Route route, Response response) throws IOException {

                    // OkHttp calls this on a 401, one request at a time. The token endpoint itself
                    // is excluded so a failing refresh cannot loop; returning null hands the 401
                    // to the caller.
                    if (!response.request().url().toString().contains("access-token")) {

                        // Another request refreshed the tokens while this one waited: retry with
                        // the new access token instead of spending the used refresh token again.
                        String accessToken = SecureStorageManager.getString("dryv_access_token");
                        if (accessToken != null && !("Bearer " + accessToken).equals(response.request().header("Authorization"))) {
                            return response.request().newBuilder()
                                .header("Authorization", "Bearer " + accessToken)
                                .build();
                        }

                        // This client has neither this authenticator nor the header interceptor.
                        // The refresh call therefore cannot trigger another refresh, and it
                        // carries no stale bearer token.
                        OkHttpClient getAccessTokenClient = new OkHttpClient.Builder()
                            .addInterceptor(loggingInterceptor)
                            .build();

                        OAuthRequest creds = new OAuthRequest("refresh_token");
                        creds.refresh_token = SecureStorageManager.getString("dryv_refresh_token");

                        Retrofit retrofit = new Retrofit.Builder()
                            .baseUrl(BASE_URL)
                            .addConverterFactory(JacksonConverterFactory.create(objectMapper)) //use objectMapper from above
                            .client(getAccessTokenClient)
                            .build();

                        DryvServices apiClient = retrofit.create(DryvServices.class);
                        // execute runs the refresh synchronously on the thread handling the 401,
                        // while the synchronized method holds other 401s back. An IOException from
                        // the refresh propagates out, and the original call fails with it.
                        retrofit2.Response<OAuthResponse> accessTokenResponse = apiClient.oauth_login(creds).execute();
                        OAuthResponse tokenResponse = accessTokenResponse.body();

                        // Retrofit gives a null body for a non-2xx reply, so a rejected refresh
                        // token lands here. The app is told to log out through a local user-logout
                        // broadcast, and the 401 is returned to the caller.
                        if (tokenResponse == null) {
                            Intent intent = new Intent("user-logout");
                            LocalBroadcastManager.getInstance(CoreApplication.getContext()).sendBroadcast(intent);
                            return null;
                        }

                        // Both tokens are replaced before the retry, so later requests and any 401
                        // waiting on the lock pick up the new access token.
                        SecureStorageManager.putString("dryv_access_token", tokenResponse.accessToken);
                        SecureStorageManager.putString("dryv_refresh_token", tokenResponse.refreshToken);

                        // header() replaces any value already on the request, so the retry carries
                        // only the new bearer token.
                        return response.request().newBuilder()
                            .header("User-Agent", getUserAgent())
                            .header("Authorization", "Bearer " + tokenResponse.accessToken)
                            .build();

                    }
                    return null;
                }
            })
            .addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request finalRequest = chain.request();
                    // The token request gets no Authorization header. Other requests get one only
                    // after a token has been stored, so calls made before login go out without it.
                    if (!finalRequest.url().toString().contains("access-token") && SecureStorageManager.hasKey("dryv_access_token")) {
                        finalRequest = finalRequest.newBuilder()
                            .addHeader("Authorization", "Bearer " + SecureStorageManager.getString("dryv_access_token"))
                            .build();
                    }

                    // addHeader appends instead of replacing, so an Accept or User-Agent set by a
                    // @Headers annotation stays alongside these.
                    finalRequest = finalRequest.newBuilder()
                            .addHeader("User-Agent", getUserAgent())
                            .build()
                            .newBuilder().addHeader("Accept", "application/json")
                            .build();

                    Response response = chain.proceed(finalRequest);

                    // Matches on the original request's URL. Any call whose URL contains
                    // access-token is read here, whether it succeeded or not.
                    if (chain.request().url().toString().contains("access-token")) {
                        // string() consumes the body stream, so the response is rebuilt below with
                        // a new body from the same text. Without that, the converter would find
                        // the body already read.
                        String bodyString = response.body().string();

                        try {
                            JSONObject json = new JSONObject(bodyString);
                            String accessToken = json.getString("access_token");
                            String refreshToken = json.getString("refresh_token");

                            SecureStorageManager.putString("dryv_access_token", accessToken);
                            SecureStorageManager.putString("dryv_refresh_token", refreshToken);
                        } catch (JSONException ex) {
                            Log.d("Access Token Exception", ex.getLocalizedMessage());
                        }

                        response = response.newBuilder()
                                .header("User-Agent", getUserAgent())
                                .body(ResponseBody.create(response.body().contentType(), bodyString))
                                .headers(response.headers())
                                .build();
                    }
                    return response;
                }


            })
            .addInterceptor(loggingInterceptor)
            .build();


        Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(client)
            .addConverterFactory(JacksonConverterFactory.create(objectMapper))//use objectMapper from above
            .build();

        return retrofit.create(DryvServices.class);
    }


    @NonNull
    private static String getUserAgent() {
        if (userAgent != null) {
            return userAgent;
        } else {
            Context context = CoreApplication.getContext();
            String packageName = context.getPackageName();
            PackageInfo packageInfo = null;
            try {
                packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            if (packageInfo != null) {
                String versionName = packageInfo.versionName;
                String appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
                int apiLevel = Build.VERSION.SDK_INT;

                // For example, label MyApp, version 2.1.0, API 26 and package com.example.app give
                // "MyApp/2.1.0 (Android API 26) com.example.app". Locale.US keeps the digits
                // ASCII.
                userAgent = String.format(
                        Locale.US,
                        "%s/%s (Android API %d) %s",
                        appName,
                        versionName,
                        apiLevel,
                        packageName
                );
                return userAgent;
            } else {
                // The empty string is returned but not cached, so the next call tries the lookup
                // again.
                return "";
            }
        }
    }
}
