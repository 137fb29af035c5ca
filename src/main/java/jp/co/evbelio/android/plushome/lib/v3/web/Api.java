/*
 * Provides one shared HTTP client and the callbacks that turn its replies into strings, XML
 * parsers or JSON values. getInstance builds the client once, with a disk cache sized from free
 * storage, and records whether the app holds the INTERNET permission. get and post queue their
 * requests on that client; without the permission they skip the network and report failure through
 * a placeholder Call. Callback reads each reply into a string on the network thread, then hands it
 * to onCompleted or onFailed, either on the main looper or on that thread. Static helpers build
 * URLs, query maps and the inquiry link, URL-encode text and check connectivity.
 */
package jp.co.evbelio.android.plushome.lib.v3.web;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Xml;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import jp.co.evbelio.android.plushome.lib.v3.util.Localizer;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * <p>
 * 通信APIクラス<br>
 * </p>
 */
public final class Api {

    // 設定定数
    private static final String HTTP_PROTOCOL = "http://"; //NON-NLS
    private static final String HTTPS_PROTOCOL = "https://"; //NON-NLS
    private static final String DISK_CACHE_NAME = "okHttpDiskCache"; //NON-NLS
    /**
     * Bounds for calculateDiskCacheSize: whatever it derives from storage is clamped into 5 MB to
     * 50 MB.
     */
    private static final int MIN_DISK_CACHE_SIZE = 5 * 1024 * 1024; // 5MB
    private static final int MAX_DISK_CACHE_SIZE = 50 * 1024 * 1024; // 50MB

    // クエリー定数
    private static final String QUERY_COUNTRY = "country"; //NON-NLS
    private static final String QUERY_LANGUAGE = "language"; //NON-NLS
    private static final String QUERY_SIZE = "size"; //NON-NLS
    private static final String QUERY_ANDROID_VERSION_CODE = "androidVersionCode"; //NON-NLS
    private static final String QUERY_APP_VERSION_CODE = "appVersionCode"; //NON-NLS

    // JSONタイプ
    private static final MediaType TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    // クライアントインスタンス
    @Nullable
    private static Api sInstance;

    // OKHttpClientインスタンス
    @NonNull
    private final OkHttpClient mClient;

    // パーミッションなし？
    private boolean mPermissionDenied;

    /**
     * インスタンス取得
     * @param context コンテキスト
     * @return インスタンス
     */
    @NonNull
    public static synchronized Api getInstance(@NonNull Context context) {
        // The first caller's context fixes the cache directory and the permission result; contexts
        // passed to later calls are ignored.
        if (sInstance == null) {
            sInstance = new Api(context);
        }
        return sInstance;
    }

    /**
     * コンストラクタ<br>
     * インターネットパーミッションチェック、クライアント作成
     * @param context コンテキスト
     */
    private Api(@NonNull Context context) {
        File cacheDirectory = new File(context.getCacheDir(), DISK_CACHE_NAME);
        // The cache size is worked out once, when the singleton is built, and does not follow
        // later changes in storage.
        Cache diskCache = new Cache(cacheDirectory, calculateDiskCacheSize(cacheDirectory));
        mClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .cache(diskCache)
                .build();
        // The result is cached for the life of the singleton; get, post and getClient all branch
        // on it instead of checking again.
        mPermissionDenied = context.getApplicationContext().checkCallingOrSelfPermission(
                Manifest.permission.INTERNET) == PackageManager.PERMISSION_DENIED;
    }

    /**
     * OKHttpClientのゲッター
     * @return OKHttpClient
     */
    @Nullable
    public OkHttpClient getClient() {
        // Callers must null-check the result, because it is null whenever the INTERNET permission
        // was missing at construction.
        return mPermissionDenied ? null : mClient;
    }

    /**
     * GETメソッド呼び出し
     * @param url   URL
     * @param queryParams クエリーパラメータ
     * @param callback   コールバック
     */
    public void get(@NonNull String url, @Nullable Map<String, Object> queryParams, @NonNull Callback callback) {
        // URL+クエリーパラメータをエンコードして作成
        String requestUrl = addParametersToUrl(url, queryParams);

        // リクエスト作成
        Request request = new Request.Builder().url(requestUrl).get().build();

        // 非同期リクエスト
        if (mPermissionDenied) {
            // The placeholder Call returns null from request() and execute(), so onFailed code
            // must not use the call on this path. With a UI-thread callback, onFailed still runs
            // later on the main looper, not inside this call.
            callback.onFailure(createCall(), new IOException("permission denied."));// NON-NLS
        } else {
            // OkHttp calls back on its own worker thread; Callback then decides whether to move
            // the result to the main thread.
            mClient.newCall(request).enqueue(callback);
        }
    }

    /**
     * POSTメソッド呼び出し<br>
     * RequestBodyにContentType=application/jsonでjson文字列がセットされる。<br>
     * @param url   url
     * @param json   JSON
     * @param callback   コールバック
     */
    public void post(@NonNull String url, @NonNull JSONObject json, @NonNull Callback callback) {
        // The JSON is sent as its toString() text with the UTF-8 JSON media type and goes through
        // the RequestBody overload below.
        RequestBody body = RequestBody.create(TYPE_JSON, json.toString());
        post(url, body, callback);
    }

    /**
     * POSTメソッド呼び出し
     * @param url  url
     * @param body     RequestBody
     * @param callback   コールバック
     */
    public void post(@NonNull String url, @NonNull RequestBody body, @NonNull Callback callback) {
        // No query string is added here: the url is used as given and all data travels in the
        // body.
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        // 非同期リクエスト
        if (mPermissionDenied) {
            callback.onFailure(createCall(), new IOException("permission denied."));// NON-NLS
        } else {
            mClient.newCall(request).enqueue(callback);
        }
    }

    /**
     * URL生成
     * @param   host  ホスト名
     * @param   path  リソースパス
     * @param   ssl   sslを使用するならtrue
     */
    @NonNull
    public static String createUrl(@NonNull String host, @NonNull String path, boolean ssl) {
        String url = ssl ? HTTPS_PROTOCOL : HTTP_PROTOCOL;
        url += host;
        url += path;
        return url;
    }

    /**
     * デフォルトのクエリーパラメータを作成<br>
     * 国コードと言語コード、画像サイズとAndroidのOSバージョンコードとアプリのバージョンコードを設定する。
     * @param context コンテキスト
     * @param imageSize 画像サイズ
     */
    @NonNull
    public static Map<String, Object> createDefaultQuery(@NonNull Context context, @NonNull String imageSize) {
        // Values are mixed types: the two version codes are Integers, the rest Strings;
        // addParametersToUrl turns each into text with toString().
        Map<String, Object> query = new HashMap<>();
        query.put(QUERY_COUNTRY, Localizer.getCountryCode(context));
        query.put(QUERY_LANGUAGE, Localizer.getLanguageCodeWithCountry());
        query.put(QUERY_SIZE, imageSize);
        query.put(QUERY_ANDROID_VERSION_CODE, Build.VERSION.SDK_INT);
        // Becomes 0 when the package lookup fails, so the server can receive appVersionCode=0.
        query.put(QUERY_APP_VERSION_CODE, getVersionCode(context));
        return query;
    }

    /**
     * お問い合わせURL生成
     * @param domain url codeまでのドメイン
     * @param appVersionName アプリバージョン
     * @param qrCode    QRコード
     * @return お問い合わせURL
     */
    @NonNull
    public static String createInquiryUrl(@NonNull String domain, @NonNull String appVersionName, @Nullable String qrCode) {
        // A null or empty QR code becomes an empty userId parameter rather than a missing one.
        qrCode = (TextUtils.isEmpty(qrCode) ? "" : qrCode);
        StringBuilder url = new StringBuilder(domain);
        // domain gets "?" appended directly, so it must not already carry a query string.
        url.append("?version=").append(encode(appVersionName));
        url.append("&board=").append(encode(Build.BOARD));
        url.append("&brand=").append(encode(Build.BRAND));
        url.append("&os=").append(encode(Build.VERSION.RELEASE));
        // The SDK level is an int, so it needs no encoding, unlike the string fields around it.
        url.append("&sdk=").append(Build.VERSION.SDK_INT);
        url.append("&userId=").append(encode(qrCode));
        return url.toString();
    }

    /**
     * バージョンコード取得
     * @param context コンテキスト
     * @return  バージョンコード
     */
    private static int getVersionCode(@NonNull Context context) {
        PackageManager pm = context.getPackageManager();
        // Stays 0 if the NameNotFoundException is caught, which is the only failure handled here.
        int versionCode = 0;
        try {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        return versionCode;
    }

    /**
     * URLエンコード
     * @param data エンコード対象
     * @return 変換後文字列
     */
    @NonNull
    public static String encode(@Nullable CharSequence data) {
        // Null and empty input both give "", so the result is never null.
        if (TextUtils.isEmpty(data)) {
            data = "";
        } else {
            try {
                // URLEncoder applies form encoding: "a b&c" becomes "a+b%26c", with the space as
                // "+" rather than "%20".
                data = URLEncoder.encode(data.toString(), "utf-8"); //NON-NLS
            } catch (UnsupportedEncodingException e) {
                data = data.toString(); // utf-8なので基本呼ばれない
            }
        }
        return data.toString();
    }

    /**
     * URLデコード
     * @param data デコード対象
     * @return 変換後文字列
     */
    @NonNull
    public static String decode(@Nullable CharSequence data) {
        if (TextUtils.isEmpty(data)) {
            data = "";
        } else {
            try {
                // URLDecoder turns "+" back into a space, so decode("a+b%26c") returns "a b&c".
                data = URLDecoder.decode(data.toString(), "utf-8"); //NON-NLS
            } catch (UnsupportedEncodingException e) {
                data = data.toString(); // utf-8なので基本呼ばれない
            }
        }
        return data.toString();
    }

    /**
     * ネットワーク接続確認
     * @param context コンテキスト
     * @return 接続済みならtrue
     */
    public static boolean isOnline(@NonNull Context context) {
        boolean result = false;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo info = manager.getActiveNetworkInfo();// 有効なネットワーク化を取得（WiFi、モバイルを問わず
            // Both checks are required: a network that is available but still connecting counts as
            // offline.
            result = ((info != null) && info.isAvailable() && info.isConnected());
        }
        return result;
    }

    /**
     * 利用可能なディスクキャッシュサイズを計算<br>
     * 使用可能なアプリケーとディスクキャッシュのサイズを計算する。<br>
     * 下限と上限を設定。<br>
     * {@link #MIN_DISK_CACHE_SIZE} ～ {@link #MAX_DISK_CACHE_SIZE}
     * @param dir   ベースとなるディレクトリ
     * @return  利用可能なディスクキャッシュサイズ
     */
    private static long calculateDiskCacheSize(File dir) {
        // This value survives if StatFs throws IllegalArgumentException, giving the 5 MB floor.
        long size = MIN_DISK_CACHE_SIZE;
        try {
            StatFs statFs = new StatFs(dir.getAbsolutePath());
            // Uses one fiftieth of the volume's total size: a 1 GiB volume (1073741824 bytes)
            // gives 21474836 bytes, about 20.5 MB. The long cast keeps large volumes from
            // overflowing int.
            size = ((long) statFs.getBlockCount() * statFs.getBlockSize()) / 50;
        } catch (IllegalArgumentException ignored) {
        }
        // Clamps into range: a 100 MB volume gives 2 MB, raised to 5 MB; a 4 GB volume gives 80
        // MB, cut to 50 MB.
        size = Math.max(Math.min(size, MAX_DISK_CACHE_SIZE), MIN_DISK_CACHE_SIZE);
        return size;
    }

    /**
     * URLにパラメータを付加<br>
     * パラメータが空の場合は何もつかない。<br>
     * @param url    URL
     * @param params パラメータ
     * @return パラメータ付きURL
     */
    @NonNull
    private String addParametersToUrl(@NonNull String url, @Nullable Map<String, Object> params) {
        // A null or empty map returns url unchanged, with no "?" added.
        if ((params != null) && (params.size() != 0)) {
            // クエリーパラメータ付を開始する
            StringBuilder requestUrl = new StringBuilder(url);
            // A url that already has a query gets the new pairs joined with "&" instead of
            // starting a second "?".
            if (url.contains("?")) {
                requestUrl.append("&"); //NON-NLS
            } else {
                requestUrl.append("?"); //NON-NLS
            }

            // Each pair ends with "&", and the final character is cut off after the loop. Map
            // order decides pair order, which a HashMap does not fix.
            for (Map.Entry<String, Object> p : params.entrySet()) {
                Object value = p.getValue();
                // A List value becomes one "key[]=item" pair per element, so ids=[1,2] yields
                // "ids[]=1&ids[]=2": only the key is encoded, the "[]" stays literal. An
                // empty list adds nothing but the separator may still be trimmed.
                if (value instanceof List) {
                    //noinspection unchecked
                    List<Object> data = (List<Object>) value;
                    for (Object c : data) {
                        requestUrl.append(encode(p.getKey())).append("[]="); //NON-NLS
                        requestUrl.append(encode(c.toString())).append("&"); //NON-NLS
                    }
                } else {
                    // Key and value are both encoded, so {q: "a b"} on "/s" yields "/s?q=a+b".
                    requestUrl.append(encode(p.getKey()));
                    requestUrl.append("=");
                    requestUrl.append(encode(value.toString())).append("&");
                }
            }
            // 最後の&を除去
            url = requestUrl.substring(0, requestUrl.length() - 1);
        }
        return url;
    }

    /**
     * ダミー用のcall生成
     * @return  call
     */
    @NonNull
    private Call createCall() {
        // Stands in for a real Call only on the permission-denied path, so the callback API still
        // receives a non-null argument; every method is a no-op.
        return new Call() {
            @Override
            public Request request() {
                return null;
            }

            @Override
            public Response execute() throws IOException {
                return null;
            }

            @Override
            public void enqueue(okhttp3.Callback responseCallback) {
                // nothing
            }

            @Override
            public void cancel() {
                // nothing
            }

            @Override
            public boolean isExecuted() {
                return false;
            }

            @Override
            public boolean isCanceled() {
                return false;
            }
        };
    }

    /**
     * <p>
     * コールバック<br>
     * 非同期通信のコールバックインターフェース<br>
     * </p>
     */
    private static abstract class Callback implements okhttp3.Callback {

        // UIスレッド実行なら真
        private boolean mUiThread;

        /**
         * コンストラクタ
         * UIスレッドで処理する
         */
        private Callback() {
            // The default constructor sends results to the main thread; XmlCallback always uses
            // it.
            mUiThread = true;
        }

        /**
         * コンストラクタ
         * @param uiThread UIスレッドで処理するなら真
         */
        private Callback(boolean uiThread) {
            mUiThread = uiThread;
        }

        @Override
        public void onFailure(final Call call, final IOException e) {
            // The main-thread path posts to the main looper, so onFailed runs later even when
            // onFailure is already called on the main thread.
            if (!mUiThread) {
                onFailed(call, e);
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onFailed(call, e);
                    }
                });
            }
        }

        /**
         * The body is read to a string here on OkHttp's thread, so main-thread handlers never do
         * network I/O. A non-2xx status or a missing body goes to onFailure with a message-less
         * IOException.
         */
        @Override
        public void onResponse(final Call call, Response response) throws IOException {
            // 正常終了
            if (response.isSuccessful() && (response.body() != null)) {
                // とりあえずレスポンスの文字配列を生成しておく
                final String responseString = response.body().string();
                if (!mUiThread) {
                    try {
                        onCompleted(call, responseString);
                    } catch (IOException e) {
                        // An IOException thrown by onCompleted is sent to onFailure, so the
                        // subclass sees a single error path through onFailed.
                        onFailure(call, e);
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                onCompleted(call, responseString);
                            } catch (IOException e) {
                                // onFailure posts again in UI mode, so onFailed runs on a later
                                // main-looper turn, not inside this runnable.
                                onFailure(call, e);
                            }
                        }
                    });
                }
            } else {
                // The unread response is closed before reporting failure, which releases its
                // connection.
                response.close();
                onFailure(call, new IOException());
            }
        }

        /**
         * メインスレッド実行
         * @param r 実行タスク
         */
        private void runOnUiThread(Runnable r) {
            // A new Handler on the main looper is created per post; this works from any thread,
            // including OkHttp's.
            new Handler(Looper.getMainLooper()).post(r);
        }

        /**
         * 完了
         * @param call   call
         * @param responseString レスポンス文字配列
         * @throws IOException 何らかエラーがあればこれを吐くとonFailedに行く
         */
        protected abstract void onCompleted(@NonNull Call call, @NonNull String responseString) throws IOException;

        /**
         * 失敗
         * @param call call
         * @param e 例外
         */
        protected abstract void onFailed(@NonNull Call call, @NonNull IOException e);
    }

    /**
     * <p>
     * XMLコールバック<br>
     * レスポンスをXML形式データに変換して、コールバックする。<br>
     * </p>
     */
    public static abstract class XmlCallback extends Callback {

        /**
         * コンストラクタ
         * メインスレッド実行
         */
        public XmlCallback() {
            super();
        }

        @Override
        protected void onCompleted(@NonNull Call call, @NonNull String responseString) throws IOException {
            // A fresh pull parser is made for each response, so parsers are never shared between
            // calls.
            XmlPullParser parser = Xml.newPullParser();
            try {
                parser.setInput(new StringReader(responseString));
                onCompleted(parser);
            } catch (XmlPullParserException e) {
                // Only setInput can raise XmlPullParserException here; it is wrapped so the
                // subclass gets it through onFailed.
                onFailure(call, new IOException(e));
            }
        }

        /**
         * 成功通知
         * @param parser xmlパーサー
         */
        protected abstract void onCompleted(@NonNull XmlPullParser parser);
    }

    /**
     * <p>
     * JSONコールバック<br>
     * レスポンスをJSONデータに変換して、コールバックする。<br>
     * </p>
     */
    public static abstract class JsonCallback<T> extends Callback {

        // json型
        @NonNull
        private TypeToken<T> mToken;

        /**
         * コンストラクタ
         * @param token json型
         */
        public JsonCallback(@NonNull TypeToken<T> token) {
            super();
            // The token's raw type selects the parser in onCompleted, so it must describe the
            // whole response, e.g. a List type for a top-level array.
            mToken = token;
        }

        /**
         * コンストラクタ
         * @param token      json型
         * @param mainThread メインスレッド実行
         */
        public JsonCallback(@NonNull TypeToken<T> token, boolean mainThread) {
            super(mainThread);
            mToken = token;
        }

        @Override
        public void onCompleted(@NonNull Call call, @NonNull String responseString) throws IOException {
            try {
                T value;
                // JSONObject and JSONArray tokens are parsed with org.json rather than Gson, so
                // callers can ask for untyped trees.
                if (mToken.getRawType().equals(JSONObject.class)) {
                    //noinspection unchecked
                    value = (T) new JSONObject(responseString);
                    onCompleted(value);
                } else if (mToken.getRawType().equals(JSONArray.class)) {
                    //noinspection unchecked
                    value = (T) new JSONArray(responseString);
                    onCompleted(value);
                } else {
                    // Gson生成
                    Gson gson = new GsonBuilder().create();
                    // A new Gson is built per response; Gson returns null for an empty body, which
                    // is why onCompleted(T) allows null.
                    value = gson.fromJson(responseString, mToken.getType());
                    // Syntax errors from Gson or org.json are wrapped as IOException and routed to
                    // onFailure, so onCompleted(T) is called only after a successful parse.
                    onCompleted(value);
                }
            } catch (JsonSyntaxException e) {
                // JSON変換エラー
                onFailure(call, new IOException(e));
            } catch (JSONException e) {
                // JSON変換エラー
                onFailure(call, new IOException(e));
            }
        }

        /**
         * 成功通知
         * @param value JSONオブジェクト
         */
        protected abstract void onCompleted(@Nullable T value);
    }
}
