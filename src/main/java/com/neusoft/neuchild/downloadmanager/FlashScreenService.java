package com.neusoft.neuchild.downloadmanager;

import android.app.IntentService;
import android.content.Intent;

import com.neusoft.neuchild.app.AppConfig;
import com.neusoft.neuchild.data.ScreenModel;
import com.neusoft.neuchild.net.ApiUrls2;
import com.neusoft.neuchild.net.FileDownloader;
import com.neusoft.neuchild.net.RequestSender;
import com.neusoft.neuchild.storage.BookDatabase;

import java.io.File;

/**
 * Fetches the coming splash image: its record goes into the screens table and the image into
 * ROOT_PATH/FlashScreen/, where the start page looks for it on a later launch.
 */
public class FlashScreenService extends IntentService {

    public FlashScreenService() {
        super("FlashScreenService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ScreenModel screen = new RequestSender(this, this).sendSync(ApiUrls2.FLASH_SCREEN, null, ScreenModel.class);
        if (screen == null || screen.getImageUrl() == null) {
            return;
        }
        String url = screen.getImageUrl();
        File file = new File(AppConfig.ROOT_PATH + "FlashScreen/" + url.substring(url.lastIndexOf("/")));
        if (file.exists() || FileDownloader.download(RequestSender.toUrl(url), file)) {
            new BookDatabase(this).saveScreen(screen);
        }
    }
}
