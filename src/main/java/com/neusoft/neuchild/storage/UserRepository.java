package com.neusoft.neuchild.storage;

import android.content.Context;

import com.android.volley.Request;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.data.VipStatus;
import com.neusoft.neuchild.net.ApiUrls;
import com.neusoft.neuchild.net.RequestSender;
import com.neusoft.neuchild.net.ResponseCallback2;
import com.neusoft.neuchild.utils.DeviceUtils;

/**
 * The signed-in user with the VIP state the server knows now.
 */
public class UserRepository {

    /**
     * Asks the server for the user's VIP state, stores it with the user and hands the user on;
     * the stored user when the server cannot be asked, null for a guest.
     */
    public static void fetchUser(Context context, final UserCallback<User> callback) {
        final AccountManager accountManager = new AccountManager(context);
        final User user = accountManager.getUser();
        if (DeviceUtils.isGuest(context, user)) {
            callback.onResult(null);
            return;
        }
        new RequestSender(context, context).sendRequest(Request.Method.GET, ApiUrls.getVipStatusUrl(user.getUserId()), null,
                VipStatus.class, new ResponseCallback2<VipStatus>(context) {
                    @Override
                    public void onSuccess(VipStatus status) {
                        accountManager.saveVipStatus(status);
                        callback.onResult(accountManager.getUser());
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        super.onFailure(errorCode, errorMsg);
                        callback.onResult(user);
                    }
                }.setShowLoading(false));
    }
}
