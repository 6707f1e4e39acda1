// Stands in for DownloaderClientMarshaller of Google's APK expansion downloader library: starts the
// download service when needed, and gives the client a stub that binds to the service and passes the
// service's messages on to the IDownloaderClient.
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

public class DownloaderClientMarshaller {
    /** Service to client: arg1 is the new state code. */
    public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;

    // Return value of startDownloadServiceIfRequired: the service was started to check the licence.
    private static final int LVL_CHECK_REQUIRED = 1;

    /**
     * Starts the download service. The real library skips this (and returns 0) only when its own
     * record says a licensed download completed; no download ever completes here, as the licence is
     * always refused, so the licence check is always required. Whether the files are already there
     * is decided by the caller before it calls this.
     */
    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
            Class<?> serviceClass) throws PackageManager.NameNotFoundException {
        context.startService(new Intent(context, serviceClass));
        return LVL_CHECK_REQUIRED;
    }

    /** Variant for an alarm receiver that got the intent of the download service's alarm. */
    public static int startDownloadServiceIfRequired(Context context, Intent notificationClient,
            Class<?> serviceClass) throws PackageManager.NameNotFoundException {
        return startDownloadServiceIfRequired(context, (PendingIntent) null, serviceClass);
    }

    public static IStub CreateStub(final IDownloaderClient itf, final Class<?> downloaderService) {
        return new IStub() {
            private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
                @Override public void handleMessage(Message msg) {
                    if (msg.what == MSG_ONDOWNLOADSTATE_CHANGED) {
                        itf.onDownloadStateChanged(msg.arg1);
                    }
                }
            });
            private boolean bound;
            private final ServiceConnection connection = new ServiceConnection() {
                @Override public void onServiceConnected(ComponentName name, IBinder service) {
                    // a bind that brings no binder leaves the client unconnected
                    if (service != null) {
                        itf.onServiceConnected(new Messenger(service));
                    }
                }

                @Override public void onServiceDisconnected(ComponentName name) {
                }
            };

            @Override public Messenger getMessenger() {
                return messenger;
            }

            @Override public void connect(Context c) {
                bound = c.bindService(new Intent(c, downloaderService), connection,
                        Context.BIND_AUTO_CREATE);
            }

            @Override public void disconnect(Context c) {
                if (bound) {
                    c.unbindService(connection);
                    bound = false;
                }
            }
        };
    }
}
