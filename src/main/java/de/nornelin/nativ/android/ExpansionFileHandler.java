/*
 * Downloads the app's expansion files and switches the app over to them when done. handleOnCreate
 * checks that the main and patch files exist with their expected sizes. If they do not, it starts
 * this class as the download service and wraps a new instance in a client stub, which
 * handleOnResume and handleOnStop connect and disconnect. Once onServiceConnected stores the
 * service proxy, state changes update the splash screen, and the completed state installs an
 * expansion-file asset manager and creates the framework. Splash button presses come back through
 * action.
 */
package de.nornelin.nativ.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Messenger;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;

import de.daltatra.alhambra.R;
import de.nornelin.gen.ActionReceiver;
import de.nornelin.nativ.Nativ;

import java.io.IOException;

public class ExpansionFileHandler extends DownloaderService  implements IDownloaderClient, ActionReceiver{
    /**
     * Key and salt are handed to the downloader library through getPublicKey and getSALT.
     */
    public static final String PUBLIC_KEY="YOUR_BASE64_PUBLIC_KEY";
    public static final byte[] SALT= new byte[]{1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20};
    /**
     * Versions and exact byte sizes expected for the main and patch files; expansionFilesDelivered
     * compares against them, and ExpansionfileAssetManagerWrapper opens the files by these
     * versions.
     */
    public static final int MAIN_EXPANSION_FILE_VERSION = Integer.parseInt("7");
    public static final long MAIN_EXPANSION_FILE_LENGTH = Long.parseLong("44734899");
    public static final int PATCH_EXPANSION_FILE_VERSION = Integer.parseInt("7");
    public static final long PATCH_EXPANSION_FILE_LENGTH = Long.parseLong("108");
    /**
     * Android creates the service instance with this constructor, and handleOnCreate builds
     * another instance to act as the client.
     */
    public ExpansionFileHandler() {
        System.err.println("ExpansionFileHandler");
    }
    static boolean expansionFilesDelivered(Context c){
        XAPKFile[] xAPKS = {
                new XAPKFile(true,MAIN_EXPANSION_FILE_VERSION,MAIN_EXPANSION_FILE_LENGTH),
                new XAPKFile(false,PATCH_EXPANSION_FILE_VERSION,PATCH_EXPANSION_FILE_LENGTH)
        };
        // Stops at the first file that is missing or has another size, so true needs both files
        // present.
        for (XAPKFile xf:xAPKS){
            String fileName = Helpers.getExpansionAPKFileName(c,xf.mIsMain,xf.mFileVersion);
            if (!Helpers.doesFileExist(c,fileName,xf.mFileSize,false) ) {
                return false;
            }
        }
        return true;
    }
    public IDownloaderService remoteService;
    @Override public void onServiceConnected(Messenger m) {
        // remoteService stays null until this runs, and both action and the cellular dialog
        // buttons call it.
        remoteService= DownloaderServiceMarshaller.CreateProxy(m);
        // Registering the stub's messenger lets the service send state and progress updates back
        // to this client.
        remoteService.onClientUpdated(stubInstance.getMessenger());
    }
    @Override public String getPublicKey() {
        return PUBLIC_KEY;
    }
    @Override public byte[] getSALT() {
        return SALT;
    }
    /**
     * Names the Receiver class below, which starts the download service again when it gets a
     * broadcast.
     */
    @Override public String getAlarmReceiverClassName() {
        return Receiver.class.getName();
    }
    /**
     * Starts at 0, which none of the cases uses, so any first state from 1 to 19 counts as a
     * change.
     */
    protected int currentDownloadState=0;
    @Override public void onDownloadStateChanged(int i) {
        // Repeated reports of the same state are ignored; on a real change any open cellular
        // dialog is dismissed before the new state is shown.
        if (i!=currentDownloadState){
          if (dialog!=null){
            dialog.dismiss();
            dialog=null;
          }
          currentDownloadState=i;
          if (Nativ.activity!=null){
            if (Nativ.activity.splashScreen!=null){
                // -1 means no status text or no button; each case picks the string resources for
                // its state.
                int txtId=-1;
                int buttonTextId=-1;

                switch(currentDownloadState){
                case 1:
                                  txtId=R.string.state_idle;
                                  break;
                case 2:
                                  txtId=R.string.state_fetching_url;
                                  break;
                case 3:
                                  txtId=R.string.state_connecting;
                                  break;
                case 4:
                                  txtId=R.string.state_downloading;
                                  buttonTextId=R.string.text_button_pause;
                                  break;
                case 5:
                                  txtId=R.string.state_completed;
                                  break;
                case 6:
                                  txtId=R.string.state_paused_network_unavailable;
                                  break;
                case 7:
                                  txtId=R.string.state_paused_by_request;
                                  buttonTextId=R.string.text_button_resume;
                                  break;
                // Both states ask before downloading over a cellular connection: resume sets the
                // download flags to 1 and continues, and cancel aborts the download.
                case 8:
                case 9:
                  // download over the cellular network needs the user's consent
                  AlertDialog.Builder builder=new AlertDialog.Builder(Nativ.activity);
                  builder.setTitle(R.string.text_paused_cellular_header)
                      .setMessage(Nativ.activity.getResources().getString(R.string.text_paused_cellular)+
                          "\n"+Nativ.activity.getResources().getString(R.string.text_paused_cellular_2))
                      .setCancelable(false)
                      .setPositiveButton(R.string.text_button_resume_cellular, new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog1, int which) {
                          dialog1.dismiss();
                          remoteService.setDownloadFlags(1);
                          remoteService.requestContinueDownload();
                        }
                      })
                      .setNegativeButton(R.string.text_button_cancel, new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog1, int which) {
                          dialog1.dismiss();
                          remoteService.requestAbortDownload();
                        }
                      });
                  // Only state 8 gets the extra button that opens the Wi-Fi settings.
                  if (currentDownloadState==8) {
                    builder.setNeutralButton(R.string.text_button_wifi_settings,
                      new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog1, int which) {
                          dialog1.dismiss();
                          final Intent intent= new Intent("android.settings.WIFI_SETTINGS");
                          Nativ.activity.startActivity(intent);
                        }
                      });
                  }
                  // The dialog is kept so the next state change can dismiss it. These states set
                  // no text ids, so the splash screen gets an empty status and its button is
                  // hidden.
                  dialog=builder.show();
                  break;
                case 10:
                                  txtId=R.string.state_paused_wifi_disabled;
                                  buttonTextId=R.string.text_button_resume;
                                  break;
                case 11:
                                  txtId=R.string.state_paused_wifi_unavailable;
                                  buttonTextId=R.string.text_button_resume;
                                  break;
                case 12:
                                  txtId=R.string.state_paused_roaming;
                                  buttonTextId=R.string.text_button_resume;
                                  break;
                case 13:
                                  txtId=R.string.state_paused_network_setup_failure;
                                  buttonTextId=R.string.text_button_resume;
                                  break;
                case 14:
                                  txtId=R.string.state_paused_sdcard_unavailable;
                                  buttonTextId=R.string.text_button_resume;
                                  break;
                case 15:
                                  txtId=R.string.state_failed_unlicensed;
                                  break;
                case 16:
                                  txtId=R.string.state_failed_fetching_url;
                                  break;
                case 17:
                                  txtId=R.string.state_failed_sdcard_full;
                                  break;
                case 18:
                                  txtId=R.string.state_failed_cancelled;
                                  break;
                case 19:
                                  txtId=R.string.state_failed;
                                  break;

                }
                String statusString="";
                if (txtId>=0){
                    statusString=Nativ.activity.getResources().getString(txtId);
                }
                Nativ.activity.splashScreen.downloadStateChanged(i,statusString);
                // With a button, this handler becomes the splash screen's action receiver, and the
                // state passed along comes back as the argument of action.
                if (buttonTextId>=0){
                    Nativ.activity.splashScreen.setButtonText(Nativ.activity.getResources().getString(buttonTextId),currentDownloadState);
                    Nativ.activity.splashScreen.setActionReceiver(this);
                }else{
                    Nativ.activity.splashScreen.setButtonText(null,-1);
                }
            }

            // State 5 is the one shown with state_completed, and from here on assets are read from
            // the expansion files. If opening them fails, the error is only logged, the earlier
            // asset manager stays, and the framework is still created.
            if (i==5){
                try {
                    Nativ.assetManager=new ExpansionfileAssetManagerWrapper(Nativ.activity);
                } catch (IOException e) {
                    Log.e(getClass().getName(),"Error starting ExpansionfileAssetManagerWrapper",e);
                }
                Nativ.activity.createFramework(null);
            }
          }
        }
    }

    @Override public void onDownloadProgress(DownloadProgressInfo downloadProgressInfo) {
        // Progress is shown only while an activity with a splash screen exists; otherwise it is
        // dropped.
        if (Nativ.activity!=null){
            if (Nativ.activity.splashScreen!=null){
                Nativ.activity.splashScreen.updateProgress(downloadProgressInfo.mOverallTotal,
                    downloadProgressInfo.mOverallProgress,
                    downloadProgressInfo.mTimeRemaining,
                    downloadProgressInfo.mCurrentSpeed);
            }
        }
    }
    /**
     * Describes one expected expansion file: whether it is the main or the patch file, its version
     * and its exact size.
     */
    private static class XAPKFile {
        public final boolean mIsMain;
        public final int mFileVersion;
        public final long mFileSize;

        XAPKFile(boolean isMain, int fileVersion, long fileSize) {
            mIsMain = isMain;
            mFileVersion = fileVersion;
            mFileSize = fileSize;
        }
    }

    /**
     * Returns true when both files are already present, so the activity can go on; false means the
     * activity must wait for the download.
     */
    public static boolean handleOnCreate(Activity a){
        if (!expansionFilesDelivered(a)) {
            Intent launchIntent = a.getIntent();
            Intent intentToLaunchThisActivityFromNotification =
                new Intent(a, a.getClass());
            // The notification relaunches this activity class with the same action and categories,
            // and the flags clear any activities above an existing instance of it instead of
            // stacking a new one.
            intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());
            if (launchIntent.getCategories() != null) {
                for (String category : launchIntent.getCategories()) {
                    intentToLaunchThisActivityFromNotification.addCategory(category);
                }
            }

            PendingIntent pendingIntent =
                PendingIntent.getActivity(a, 0, intentToLaunchThisActivityFromNotification,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // Stays -1 if the package lookup fails, which also leads to the stub being created and
            // false returned.
            int startResult=-1;
            try {
                startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(a,
                    pendingIntent,
                    ExpansionFileHandler.class);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // Any result other than 0 makes the activity wait; the client stub is created here and
            // connected later by handleOnResume.
            if (startResult != 0) {
                stubInstance=DownloaderClientMarshaller.CreateStub(new ExpansionFileHandler(),ExpansionFileHandler.class);
                return false;
            }
        }
        return true;
    }
    /**
     * Null while no download was started, in which case handleOnResume and handleOnStop do
     * nothing.
     */
    public static IStub stubInstance;
    public static void handleOnResume(Activity a){
        if (stubInstance!=null){
            stubInstance.connect(a);
        }
    }
    public static void handleOnStop(Activity a){
        if (stubInstance!=null){
            stubInstance.disconnect(a);
        }
    }
    public static class Receiver extends BroadcastReceiver{

        /**
         * Passes the broadcast intent on, so the library can decide whether the download service
         * has to run again.
         */
        @Override public void onReceive(Context context, Intent intent) {
            try {
                DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, ExpansionFileHandler.class);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

  /**
   * Holds the cellular dialog while it is open, so a state change can close it.
   */
  protected AlertDialog dialog=null;
    // i is the download state the splash screen button was shown for
    @Override public void action(int i) {
        // State 4, shown with the pause button, pauses the download; 6, 7 and 10 to 14 ask the
        // service to continue; any other value is ignored.
        switch(i){
        case 4:
          remoteService.requestPauseDownload();
          break;
        case 6:
        case 7:
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
          remoteService.requestContinueDownload();
          break;
        default:
          break;
        }

    }
}
