/*
 * Writes five attribution fields of a UserInfo as one JSON object to a fixed file in the app's
 * files directory, replacing any earlier content.
 */
package prinerel.upload;

import android.content.Context;

import com.cs.bd.prinerel.data.http.model.vrf.UserInfo;
import com.cs.bd.prinerel.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** Keeps the attribution the server returned as JSON in files/prinerel_user_info.json. */
public class UserInfoWriter {

    public static void write(Context context, UserInfo info) {
        File file = new File(context.getFilesDir(), "prinerel_user_info.json");
        try (FileOutputStream out = new FileOutputStream(file)) {
            JSONObject o = new JSONObject();
            o.put("userFrom", info.getUserFrom());
            o.put("channel", info.getChannel());
            o.put("campaign", info.getCampaign());
            o.put("aid", info.getAid());
            o.put("aidName", info.getAidName());
            out.write(o.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            // Failures are only logged. The stream truncated the file when it opened, so a failure
            // can leave the file empty or incomplete.
            LogUtils.logError("UserInfoWriter: " + e);
        }
    }
}
