/*
 * Reads a banner's image URL and link from a JSON object; each field is null when its key is
 * missing or holds JSON null, otherwise it holds the value as a string.
 */
package app.project.save;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerInfo {
    public String link;
    public String imageUrl;

    public BannerInfo(JSONObject obj) throws JSONException {
        Object valueOpt;
        if (obj.isNull("url_imagem")) {
            valueOpt = null;
        } else {
            valueOpt = obj.getString("url_imagem");
        }
        imageUrl = (String) valueOpt;

        if (obj.isNull("link")) {
            valueOpt = null;
        } else {
            valueOpt = obj.getString("link");
        }
        link = (String) valueOpt;
    }
}
