// Stands in for impl.DownloaderService of Google's APK expansion downloader library. The real service
// asks Google Play's licence server (with the app's public key and salt) where the expansion files
// are, then downloads them. Neither Play's licence server nor its download service is rebuilt here:
// the licence server's stand-in refuses every request, so this service reports the unlicensed state
// (15) to its client and never downloads anything. Nothing lets a download start past that check.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;

public abstract class DownloaderService extends Service {
    private static final int STATE_FAILED_UNLICENSED = 15;
    private static final int STATE_FAILED_CANCELED = 18;

    /** Base64 public key of the app's licence (for checking the licence server's answer). */
    public abstract String getPublicKey();

    /** Salt for storing the licence server's answer. */
    public abstract byte[] getSALT();

    /** Receiver that restarts the service on its retry alarm. */
    public abstract String getAlarmReceiverClassName();

    private int state = 0; // 0: the licence was not asked yet by this instance
    private Messenger client;
    private Messenger serviceMessenger;

    @Override public void onCreate() {
        super.onCreate();
        serviceMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override public void handleMessage(Message msg) {
                switch (msg.what) {
                case DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE:
                    client = msg.replyTo;
                    if (state == 0) {
                        checkLicence();
                    } else {
                        sendState();
                    }
                    break;
                case DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD:
                    // a download can only go on after the licence check
                    checkLicence();
                    break;
                case DownloaderServiceMarshaller.MSG_REQUEST_ABORT_DOWNLOAD:
                    state = STATE_FAILED_CANCELED;
                    sendState();
                    stopSelf();
                    break;
                case DownloaderServiceMarshaller.MSG_REQUEST_PAUSE_DOWNLOAD:
                case DownloaderServiceMarshaller.MSG_SET_DOWNLOAD_FLAGS:
                    // these steer a running transfer; none is ever started
                    break;
                }
            }
        });
    }

    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        checkLicence();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override public IBinder onBind(Intent intent) {
        return serviceMessenger.getBinder();
    }

    /**
     * The licence request would go to Google Play's licence server, which is not rebuilt: its
     * stand-in refuses, so the state becomes unlicensed and no download follows.
     */
    private void checkLicence() {
        state = STATE_FAILED_UNLICENSED;
        sendState();
    }

    private void sendState() {
        if (client != null) {
            try {
                client.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED,
                        state, 0));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
