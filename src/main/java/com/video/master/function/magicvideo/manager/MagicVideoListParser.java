/*
 * Turns server module beans into MagicVideoListData items, keeping the input order. Each bean
 * supplies the id and cover. Its extra JSON must be non-empty, not "{}" and parseable, or the bean
 * is dropped. That JSON gives the resource and gif URLs. For kept items, the extra JSON of the
 * first nested resource then sets the need-pay flag.
 */
package com.video.master.function.magicvideo.manager;

import android.text.TextUtils;

import com.video.master.function.magicvideo.entity.MagicVideoListData;
import com.video.master.utils.ListUtils;
import com.video.master.wowhttp.bean.WowHttpModuleResBean;
import com.video.master.wowhttp.bean.WowHttpResourceBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MagicVideoListParser {
    private List<WowHttpModuleResBean> resBeans;

    public static List<MagicVideoListData> parse(List<WowHttpModuleResBean> resBeans) {
        // Each call uses a fresh parser instance, so no state carries over between lists.
        return new MagicVideoListParser(resBeans).buildList();
    }

    private MagicVideoListParser(List<WowHttpModuleResBean> resBeans) {
        this.resBeans = resBeans;
    }

    public List<MagicVideoListData> buildList() {
        List<MagicVideoListData> items = new ArrayList<>();
        for (WowHttpModuleResBean res : resBeans) {
            MagicVideoListData item = new MagicVideoListData();
            item.setMagicId((int) res.getId());
            item.setCoverUrl(res.getIcon());

            String resourceJson = res.getExtra();
            boolean result = applyResourceJson(resourceJson, item);
            // Pay info is read only for beans that passed the resource check; a failure there does
            // not drop the item.
            if (result) {
                applyPayInfo(res, item);
                items.add(item);
            }
        }
        return items;
    }

    private boolean applyResourceJson(String resourceJson, MagicVideoListData item) {
        if (!TextUtils.isEmpty(resourceJson)
            && !"{}".equals(resourceJson)) {
            try {
                JSONObject obj = new JSONObject(resourceJson);
                // optString yields an empty string for a missing key, so JSON with only "resUrl"
                // still passes, and the item gets an empty gif URL that GifDownloadManager skips.
                String url = obj.optString("resUrl");
                item.setResourceUrl(url);
                // 获取下载gif的地址
                String gifUrl = obj.optString("gif");
                item.setGifZipUrl(gifUrl);
                return true;
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
        }
        return false;
    }

    private void applyPayInfo(WowHttpModuleResBean res, MagicVideoListData item) {
        try {
            List<?> list = res.getResources();
            if (ListUtils.isEmpty(list)) {
                return;
            }

            // Only the first nested resource is consulted; any later resources are ignored.
            Object resource = list.get(0);
            if (!(resource instanceof WowHttpResourceBean)) {
                return;
            }

            // 直接解析json
            String json = ((WowHttpResourceBean) resource).getExtra();
            if (TextUtils.isEmpty(json) || "{}".equals(json)) {
                return;
            }

            JSONObject obj = new JSONObject(json);
            // Any non-zero need_pay marks the item as paid. A missing key counts as 0, and
            // malformed JSON leaves the flag at its default.
            item.setNeedPay(obj.optInt("need_pay", 0) != 0);

            String log = "MagicVideoListData.isNeedPay : " + item.isNeedPay();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
