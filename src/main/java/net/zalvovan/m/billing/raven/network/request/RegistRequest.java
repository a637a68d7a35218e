/*
 * Posts a transaction registration form to a URL and hands the server's resCode and raw body to an
 * OnRegistCallback. content is built only by setParameters, so that call has to come before send.
 * The callback is posted to the looper of the thread that called send.
 */
package net.zalvovan.m.billing.raven.network.request;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.network.HttpAsyncTask;

import java.util.HashMap;
import java.util.Map;

import net.zalvovan.m.billing.raven.network.callback.OnRegistCallback;
import net.zalvovan.m.billing.raven.refer.TransactionData;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistRequest {
    private static final String TAG = "REGIST";

    private final String url;
    private final OnRegistCallback callback;
    private Map<String, String> content;

    public RegistRequest(String url, OnRegistCallback callback) {
        this.url = url;
        this.callback = callback;
    }

    public void setParameters(TransactionData parameters) {
        // Each call replaces the whole content map. A null TransactionData gives an empty form.
        content = new HashMap<>();

        try {
            if (null != parameters) {
                Map<String, String> getParams;
                content.put("storeType", parameters.getStoreType());
                content.put("gameCode", parameters.getGameCode());
                content.put("userType", parameters.getPlatformCode());
                content.put("userKey", parameters.getPlatformId());
                content.put("itemId", parameters.getItemId());
                content.put("worldId", parameters.getWorldId());
                content.put("modeFlag", parameters.getModeFlag());

                getParams = parameters.getParams();
                if (null != getParams) {
                    // Extra params are added last, so they overwrite fixed fields of the same
                    // name, such as itemId.
                    content.putAll(getParams);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected int parseResult(String data) {
        Log.d(TAG, "server response : " + data);

        // -999 is returned for an empty body, for JSON that cannot be parsed, and for a body
        // without resCode.
        int resCode = -999;

        if (TextUtils.isEmpty(data)) {
            return resCode;
        }

        try {
            JSONObject jsonObj = new JSONObject(data);

            resCode = jsonObj.optInt("resCode", -999);
        }catch(JSONException e) {
            e.printStackTrace();
        }

        return resCode;
    }

    public void send() {
        // Uses the calling thread's looper when it has one, and otherwise the main looper.
        Handler handler = new Handler(Looper.myLooper() == null ? Looper.getMainLooper() : Looper.myLooper());

        HttpAsyncTask task = new HttpAsyncTask(this.url, "POST");
        task.execute(this.content, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(final Result result, final String data) {
                // On a transport failure, the transport code is reported and the body is not
                // parsed. On success, the resCode from the body is reported.
                final int resCode = result.isSuccess() ? parseResult(data) : result.getCode();

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onRegist(resCode, data);
                        }
                    }
                });
            }
        });
    }
}
