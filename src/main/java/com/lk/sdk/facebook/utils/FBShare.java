/*
 * Opens the Facebook share dialog for either a link or a single bitmap and passes the dialog's
 * outcome back to the caller. Each share call stores the caller's listener in one field, builds a
 * new ShareDialog on the given activity and registers the shared shareCallback with
 * FBClient.callbackManager, so results arrive only if the host forwards onActivityResult through
 * FBClient. Because the listener is a single field, starting a second share before the first
 * finishes sends both outcomes to the newer listener. A cancel and an error both map to
 * onShareFailed.
 */
package com.lk.sdk.facebook.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.lk.sdk.facebook.FBClient;
import com.lk.sdk.facebook.listener.FBShareListener;

import java.util.ArrayList;

public class FBShare {
    private String TAG = "LK_Platform";

    private static FBShare _instance = new FBShare();
    private ShareDialog shareDialog;
    private FBShareListener listener;

    public static FBShare getInstance() {
        if (_instance == null) _instance = new FBShare();
        return _instance;
    }

    private FBShare() {
    }

    /**
     * @param activity    必填
     * @param shareUrl    分享链接      必填
     * @param imgUrl      分享图片链接   选填
     * @param title       分享标题      选填
     * @param description 分享的描述     选填
     * @param flistener   回执
     */
    public void share(Activity activity, String shareUrl, String imgUrl, String title, String description, FBShareListener flistener) {
        this.listener = flistener;
        // A new dialog is built per call because it is bound to the activity that was passed in.
        shareDialog = new ShareDialog(activity);
        // this part is optional
        shareDialog.registerCallback(
                FBClient.callbackManager,
                shareCallback);

        // Title and description may be null; shareUrl is parsed as given, and a null imgUrl leaves
        // the image unset instead of parsing null.
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentTitle(title)
                .setContentDescription(description)  //描述
                .setContentUrl(Uri.parse(shareUrl))
                .setImageUrl(imgUrl == null ? null : Uri.parse(imgUrl))
                .build();
        shareDialog.show(content);
    }

    public void share(Activity activity, Bitmap bitmap, FBShareListener flistener) {
        this.listener = flistener;
        shareDialog = new ShareDialog(activity);
        // this part is optional
        shareDialog.registerCallback(
                FBClient.callbackManager,
                shareCallback);

        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(bitmap)
                .build();
        // The photo content takes a list, here holding just the one bitmap.
        ArrayList<SharePhoto> photos = new ArrayList<>();
        photos.add(photo);
        SharePhotoContent content = new SharePhotoContent.Builder()
                .setPhotos(photos)
                .build();
        shareDialog.show(content);
    }

    /**
     * Initialized with the instance, so it exists before any share call registers it.
     */
    private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onCancel() {
            FBLog.d("FacebookCallback onCancel");
            listener.onShareFailed();
        }

        @Override
        public void onError(FacebookException error) {
            FBLog.d("FacebookCallback onError");
            listener.onShareFailed();
        }

        @Override
        public void onSuccess(Sharer.Result result) {
            FBLog.d("FacebookCallback onSuccess");
            listener.onShareSuccess();
        }

    };
}
