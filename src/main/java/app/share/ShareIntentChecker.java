/*
 * Decides whether a shared intent carries a usable MP4 video and shows a toast when it does not.
 * The first ClipData item gives a provisional verdict. A usable getData URI then overrides that
 * verdict or falls back to it. hasLocalVideoFile resolves content URIs to file paths through a
 * MediaStore DATA query.
 */
package app.share;

import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.video.master.utils.FileMediaUtils;
import com.video.master.utils.file.FileUtils;
import com.video.master.utils.logging.DebugLog;
import com.zalmevik.video.master.R;

import java.io.File;

public class ShareIntentChecker {

    /**
     * Runs the query on the calling thread and reads only the first row. Any exception, including
     * one from an empty cursor or a missing column, yields false.
     */
    private static boolean hasLocalVideoFile(Context context, Uri uri) {
        try {
            String[] proj = new String[]{MediaStore.Images.Media.DATA};
            CursorLoader loader = new CursorLoader(context, uri, proj, null, null, null);
            Cursor cursor = loader.loadInBackground();
            if (cursor != null) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                String path = cursor.getString(columnIndex);
                DebugLog.verbose("GDPR", "GDPRHelper openActivity share path=" + path);
                return (!TextUtils.isEmpty(path) && FileMediaUtils.isMp4File(new File(path)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // 返回 true 表示分享内容中没有可用的视频文件（并已弹出提示）
    public static boolean checkShareIntent(Intent intent, Context context) {
        boolean shouldToast = true;
        if (intent != null) {
            ClipData clipData = intent.getClipData();
            shouldToast = false;
            boolean clipShouldToast;
            Uri uri;
            // Only the first clip item is inspected.
            if (clipData != null && intent.getClipData().getItemCount() != 0
                    && (uri = intent.getClipData().getItemAt(0).getUri()) != null) {
                // A file URI is judged by its path. Any other scheme starts as unusable and can
                // only be rescued by the cursor lookup below.
                if (uri.getScheme().equals(ContentResolver.SCHEME_FILE)) {
                    File file = new File(uri.getPath());
                    String path = file.getAbsolutePath();
                    DebugLog.verbose("GDPR", "GDPRHelper openActivity play11 path=" + path);
                    clipShouldToast = TextUtils.isEmpty(path) || !FileMediaUtils.isMp4File(file);
                } else {
                    clipShouldToast = true;
                }
                // For example, a content URI whose DATA column ends in a valid MP4 clears the flag
                // whatever its scheme.
                if (hasLocalVideoFile(context, uri)) {
                    clipShouldToast = false;
                }
                DebugLog.verbose("GDPR", "GDPRHelper openActivity CursorLoader getClipData end");
                if (clipShouldToast) {
                    Toast.makeText(context, context.getResources().getString(R.string.gdpr_home_share_intent_has_video), Toast.LENGTH_LONG).show();
                }
            } else {
                // With no clip item, the verdict depends entirely on getData.
                clipShouldToast = true;
            }
            Uri uriData = intent.getData();
            if (uriData != null && !TextUtils.isEmpty(uriData.getPath())) {
                // For media URIs, a local MP4 keeps the result false. Otherwise the clip verdict
                // decides.
                if (uriData.getPath().contains("media")) {
                    if (!hasLocalVideoFile(context, uriData)) {
                        shouldToast = clipShouldToast;
                    }
                    DebugLog.verbose("GDPR", "GDPRHelper openActivity CursorLoader getData end");
                } else {
                    String path;
                    // On API 19 and later the path is resolved through FileUtils; older versions
                    // use the raw URI path.
                    if (Build.VERSION.SDK_INT >= 19) {
                        path = FileUtils.getPathFromUri(context, uriData);
                    } else {
                        path = uriData.getPath();
                    }
                    // This branch ignores the clip verdict. For example, a non-MP4 data path
                    // returns true even when the clip held a video.
                    shouldToast = TextUtils.isEmpty(path) || !FileMediaUtils.isMp4File(new File(path));
                    DebugLog.verbose("GDPR", "GDPRHelper openActivity play222 path=" + path);
                }
                // This toast is independent of the clip toast above, so both can appear for one
                // intent.
                if (shouldToast) {
                    Toast.makeText(context, context.getResources().getString(R.string.gdpr_home_share_intent_has_video), Toast.LENGTH_LONG).show();
                }
            } else {
                // No data URI, or an empty path, leaves the clip verdict as the result.
                shouldToast = clipShouldToast;
            }
        }
        return shouldToast;
    }
}
