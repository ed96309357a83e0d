/*
 * Turns the watch later request result into one short toast. Code 0 shows a fixed success text,
 * any other code shows the server message or a fixed failure text, and a result that is not a
 * BaseResponse shows the failure text.
 */
package C5;

import android.content.Context;
import android.text.TextUtils;

import com.xx.blbl.network.NetResultCallback;
import com.xx.blbl.network.response.BaseResponse;

public final class WatchLaterToastCallback implements NetResultCallback {
    public final Context context;

    public WatchLaterToastCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onResponse(Object obj) {
        if (obj instanceof BaseResponse) {
            BaseResponse baseResponse = (BaseResponse) obj;
            if (baseResponse.getCode() != 0) {
                String message = baseResponse.getMessage();
                if (TextUtils.isEmpty(message)) {
                    message = "\u6dfb\u52a0\u7a0d\u540e\u518d\u770b\u5931\u8d25";
                }
                WatchLaterLongPressHelper.showToast(this.context, message);
                return;
            }
            WatchLaterLongPressHelper.showToast(this.context, "\u5df2\u6dfb\u52a0\u5230\u7a0d\u540e\u518d\u770b");
            return;
        }
        WatchLaterLongPressHelper.showToast(this.context, "\u6dfb\u52a0\u7a0d\u540e\u518d\u770b\u5931\u8d25");
    }

    @Override
    public void onFailure(Throwable e) {
        String str = "\u6dfb\u52a0\u7a0d\u540e\u518d\u770b\u5931\u8d25";
        if (e != null) {
            String message = e.getMessage();
            // These two exact error messages switch the toast to a separate fixed text; any other
            // message, or a null error, keeps the default failure text.
            if (TextUtils.equals(message, "No cookies") || TextUtils.equals(message, "Missing bilibili csrf")) {
                str = "\u8bf7\u5148\u767b\u5f55\u540e\u518d\u6dfb\u52a0";
            }
        }
        WatchLaterLongPressHelper.showToast(this.context, str);
    }
}
