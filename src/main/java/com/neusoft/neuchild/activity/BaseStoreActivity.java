/*
 * Store screens send every activity result through the inherited handling first and then through
 * handleCustomResult.
 */
package com.neusoft.neuchild.activity;

import android.content.Intent;

public abstract class BaseStoreActivity extends BaseActivity {

    protected static final int storeRequestCode = 150;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        handleCustomResult(requestCode, resultCode, data);
    }
}
