/*
 * Loads images into ImageViews with Glide, from a drawable resource or a URL string, bound to an
 * Activity, a fragment or a plain Context. Each loader first checks that its host is still alive,
 * since Glide.with on a destroyed Activity throws. When the check fails, the load is skipped, with
 * a toast in some cases. One shared instance comes from getInstance.
 */
package com.sydedex.sdk.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.util.Util;

public class ImageLoader {
    private static Glide sGlideInstance;
    private String tag = "ImageLoader";

    public static ImageLoader getInstance() {
        // The holder class is loaded on the first call, so the class loader creates the instance
        // lazily and thread-safely.
        return SingletonHolder.INSTANCE;
    }

    public void loadResourceImage(Activity activity, int resourceId, ImageView imageView) {
        // Loads only while the activity is neither finishing nor destroyed and its fragment
        // manager is not destroyed; isDestroyed needs API 17. A null activity does nothing, and a
        // dying one gets a toast.
        if (activity != null && !activity.isFinishing() && !activity.getFragmentManager().isDestroyed() && !activity.isDestroyed()) {
            Glide.with(activity).load(resourceId).into(imageView);
        } else if (activity != null) {
            Toast.makeText(activity, "Picture loading failed,activity is null", Toast.LENGTH_SHORT).show();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void loadUrlImage(Activity activity, String url, ImageView imageView) {
        if (activity != null && !activity.isFinishing() && !activity.getFragmentManager().isDestroyed() && !activity.isDestroyed()) {
            Glide.with(activity).load(url).into(imageView);
        } else if (activity != null) {
            Toast.makeText(activity, "Picture loading failed,activity is null", Toast.LENGTH_SHORT).show();
        }
    }

    public void loadFragmentImage(Fragment fragment, String url, ImageView imageView) {

        // Fragment loads check only that the host activity exists and is not finishing. With no
        // activity, nothing happens.
        if (fragment != null && fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
            Glide.with(fragment).load(url).into(imageView);
        } else if (fragment != null && fragment.getActivity() != null) {
            Toast.makeText(fragment.getActivity(), "Picture loading failed,android.app.Fragment is null", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Does nothing below API 17 or off the main thread. On the main thread, an Application context
     * shows a toast, and an Activity, including a FragmentActivity, loads only if it is not
     * destroyed or finishing. A null or other context returns silently.
     */
    public void loadContextImage(Context context, String url, ImageView imageView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (Util.isOnMainThread() && !(context instanceof Application)) {
                if (context instanceof FragmentActivity) {
                    if (context == null) {
                        return;
                    }
                    if (((Activity) context).isDestroyed() || ((Activity) context).isFinishing()
                            || ((Activity) context).getFragmentManager().isDestroyed()) {
                        return;
                    }
                } else if (context instanceof Activity) {
                    if (context == null) {
                        return;
                    }
                    if (((Activity) context).isDestroyed() || ((Activity) context).isFinishing()
                            || ((Activity) context).getFragmentManager().isDestroyed()) {
                        return;
                    }
                } else {
                    return;
                }
                // Reached only with a live Activity context, so Glide ties the request to that
                // activity's lifecycle.
                Glide.with(context).load(url).into(imageView);
            } else if (Util.isOnMainThread()) {
                Toast.makeText(context, "请用Activity上下文", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Applies the same checks as loadFragmentImage, for support-library fragments.
     */
    public void loadSupportFragmentImage(android.support.v4.app.Fragment fragment, String url, ImageView imageView) {
        if (fragment != null && fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
            Glide.with(fragment).load(url).into(imageView);
        } else if (fragment != null && fragment.getActivity() != null) {
            Toast.makeText(fragment.getActivity(), "Picture loading failed,android.support.v4.app.Fragment is null", Toast.LENGTH_SHORT).show();
        }
    }

    private static class SingletonHolder {
        private final static ImageLoader INSTANCE = new ImageLoader();
    }
}
