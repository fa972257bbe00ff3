/*
 * Finds the installed activities that accept a shared video and wraps each one, paired with the
 * video, as a ShareInfo. The constructor runs the package query once and stores the result.
 * getShareInfos returns the general list with a fixed set of packages left out, while each named
 * getter returns the first match for one such package. ShareInfo can be Java-serialized by packing
 * its two platform objects into a Parcel byte array.
 */
package com.video.master.function.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Parcel;

import com.video.master.function.edit.bean.VideoInfo;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShareSource {

    /**
     * Query results, filled in by the constructor; every getter reads this list without querying
     * again.
     */
    private List<ResolveInfo> resolveInfos = new ArrayList<>();
    private VideoInfo videoInfo;
    private ArrayList<ShareInfo> shareInfos;


    public ShareSource(Context context, VideoInfo videoInfo) {
        // queryShareActivities also assigns the field itself, so both assignments store the same
        // list.
        resolveInfos = queryShareActivities(context, "video/*");
        this.videoInfo = videoInfo;
    }

    private List<ResolveInfo> queryShareActivities(Context context, String filter) {
        // Only activities that declare ACTION_SEND with the default category and a matching MIME
        // type are returned; a flags value of 0 adds no extra filtering.
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND, null);
        shareIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        shareIntent.setType(filter);
        PackageManager pm = context.getPackageManager();
        resolveInfos = pm.queryIntentActivities(shareIntent, 0);
        return resolveInfos;
    }


    /**
     * Scans in query order and returns the first activity whose package contains the fixed name;
     * an empty query result or no match gives null. The named getters below follow the same steps
     * with other package names.
     */
    public ShareInfo getTikTokShareInfo() {
        ShareInfo shareInfo = new ShareInfo();
        if (resolveInfos.size() == 0) {
            return null;
        }
        for (int i = 0; i < resolveInfos.size(); i++) {
            if (resolveInfos.get(i).activityInfo.packageName.contains("com.zhiliaoapp.musically")) {
                shareInfo.resolveInfo = resolveInfos.get(i);
                shareInfo.postBean = videoInfo;
                return shareInfo;
            }
        }
        return null;
    }

    public ShareInfo getWhatsAppShareInfo() {
        ShareInfo shareInfo = new ShareInfo();
        if (resolveInfos.size() == 0) {
            return null;
        }
        for (int i = 0; i < resolveInfos.size(); i++) {
            if (resolveInfos.get(i).activityInfo.packageName.contains("com.whatsapp")) {
                shareInfo.resolveInfo = resolveInfos.get(i);
                shareInfo.postBean = videoInfo;
                return shareInfo;
            }
        }
        return null;
    }

    public ShareInfo getFacebookShareInfo() {
        ShareInfo shareInfo = new ShareInfo();
        if (resolveInfos.size() == 0) {
            return null;
        }
        for (int i = 0; i < resolveInfos.size(); i++) {
            if (resolveInfos.get(i).activityInfo.packageName.contains("com.facebook.katana")) {
                shareInfo.resolveInfo = resolveInfos.get(i);
                shareInfo.postBean = videoInfo;
                return shareInfo;
            }
        }
        return null;
    }

    public ShareInfo getInstagramShareInfo() {
        ShareInfo shareInfo = new ShareInfo();
        if (resolveInfos.size() == 0) {
            return null;
        }
        for (int i = 0; i < resolveInfos.size(); i++) {
            if (resolveInfos.get(i).activityInfo.packageName.contains("com.instagram.android")) {
                shareInfo.resolveInfo = resolveInfos.get(i);
                shareInfo.postBean = videoInfo;
                return shareInfo;
            }
        }
        return null;
    }

    public ShareInfo getMessengerShareInfo() {
        ShareInfo shareInfo = new ShareInfo();
        if (resolveInfos.size() == 0) {
            return null;
        }
        for (int i = 0; i < resolveInfos.size(); i++) {
            if (resolveInfos.get(i).activityInfo.packageName.contains("com.facebook.orca")) {
                shareInfo.resolveInfo = resolveInfos.get(i);
                shareInfo.postBean = videoInfo;
                return shareInfo;
            }
        }
        return null;
    }

    public ShareInfo getYoutubeShareInfo() {
        ShareInfo shareInfo = new ShareInfo();
        if (resolveInfos.size() == 0) {
            return null;
        }
        for (int i = 0; i < resolveInfos.size(); i++) {
            if (resolveInfos.get(i).activityInfo.packageName.contains("com.google.android.youtube")) {
                shareInfo.resolveInfo = resolveInfos.get(i);
                shareInfo.postBean = videoInfo;
                return shareInfo;
            }
        }
        return null;
    }

    public ArrayList<ShareInfo> getShareInfos() {
        shareInfos = new ArrayList<>();
        // With no query results this returns null, not an empty list.
        if (resolveInfos.size() == 0) {
            return null;
        }
        for (int i = 0; i < resolveInfos.size(); i++) {
            ShareInfo shareInfoTemp = new ShareInfo();
            shareInfoTemp.resolveInfo = resolveInfos.get(i);
            // Some packages are compared with equals and others with contains, so the contains
            // checks also drop any package whose name includes that text; this includes the
            // namespace of the R class imported here.
            if (shareInfoTemp.resolveInfo.activityInfo.packageName.equals("com.facebook.katana")
                    || shareInfoTemp.resolveInfo.activityInfo.packageName.contains("com.whatsapp")
                    || shareInfoTemp.resolveInfo.activityInfo.packageName.contains("com.facebook.orca")
                    || shareInfoTemp.resolveInfo.activityInfo.packageName.contains("com.instagram.android")
                    || shareInfoTemp.resolveInfo.activityInfo.packageName.contains("com.zalmevik.video.master")
                    || shareInfoTemp.resolveInfo.activityInfo.packageName.equals("com.google.android.youtube")
                    || shareInfoTemp.resolveInfo.activityInfo.packageName.equals("com.zhiliaoapp.musically")) {
                continue;
            }
            shareInfoTemp.postBean = videoInfo;
            shareInfos.add(shareInfoTemp);
        }
        // Reversing puts the last query result first, so targets A, B, C in query order are shown
        // as C, B, A.
        Collections.reverse(shareInfos);
        return shareInfos;
    }

    /**
     * resolveInfo and postBean are transient, so default serialization carries only the three int
     * fields, and writeObject adds the two objects by hand.
     */
    public static class ShareInfo implements Serializable {
        public transient ResolveInfo resolveInfo;
        public transient VideoInfo postBean;
        public int type;
        public int times;
        public int priority;

        // Neither ResolveInfo nor VideoInfo is Serializable, so both travel as one parcel.
        private void writeObject(ObjectOutputStream out) throws IOException {
            // Default fields go first, and readObject must read them back before the byte array.
            out.defaultWriteObject();
            Parcel parcel = Parcel.obtain();
            try {
                // The write order fixes the read order: resolveInfo, then postBean.
                parcel.writeParcelable(resolveInfo, 0);
                parcel.writeParcelable(postBean, 0);
                // The whole parcel goes out as a single byte array object.
                out.writeObject(parcel.marshall());
            } finally {
                // The parcel returns to the pool even if writing fails.
                parcel.recycle();
            }
        }

        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            in.defaultReadObject();
            byte[] data = (byte[]) in.readObject();
            Parcel parcel = Parcel.obtain();
            try {
                parcel.unmarshall(data, 0, data.length);
                // unmarshall leaves the read position at the end of the data, so it is reset
                // before reading.
                parcel.setDataPosition(0);
                // Each read uses the class loader of the expected type so the object can be
                // rebuilt.
                resolveInfo = parcel.readParcelable(ResolveInfo.class.getClassLoader());
                postBean = parcel.readParcelable(VideoInfo.class.getClassLoader());
            } finally {
                parcel.recycle();
            }
        }

    }
}
