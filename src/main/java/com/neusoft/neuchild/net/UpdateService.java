/*
 * Runs each intent on the IntentService worker thread. When the "action" extra is 1 and the
 * application holds a VersionInfo, it downloads that version's file to update.apk under
 * AppConfig.ROOT_PATH. On success it sends a local broadcast with the file path and the force
 * flag.
 */
package com.neusoft.neuchild.net;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.neusoft.neuchild.app.AppConfig;
import com.neusoft.neuchild.app.MainApplication;
import com.neusoft.neuchild.data.VersionInfo;

import java.io.File;

/**
 * Action 1 downloads the new version's package, then asks the screen in front to install it.
 */
public class UpdateService extends IntentService {

    public UpdateService() {
        super("UpdateService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        VersionInfo versionInfo = ((MainApplication) getApplication()).getVersionInfo();
        // A missing "action" extra defaults to 0, so only intents started with action 1 download
        // anything.
        if (intent == null || intent.getIntExtra("action", 0) != 1 || versionInfo == null) {
            return;
        }
        File file = new File(AppConfig.ROOT_PATH + "update.apk");
        // toUrl lets the version URL be either an absolute URL or a path on the server.
        if (FileDownloader.download(RequestSender.toUrl(versionInfo.getUrl()), file)) {
            Intent install = new Intent("com.neusoft.neuchild.update.hint.install");
            install.putExtra("path", file.getPath());
            install.putExtra("force", versionInfo.isForce());
            LocalBroadcastManager.getInstance(this).sendBroadcast(install);
        }
    }
}
