/*
 * Fetches a promo banner description as JSON over HTTP GET in the background. On the main thread,
 * a non-empty response becomes a BannerInfo, and a DownloadBannerTask starts for its image, with a
 * BannerHandler carrying the listener and the info. Execute it with the URL as the first argument.
 * A missing URL, a network or read error, or a body that is not a JSON object all end with no
 * banner and no call to the listener.
 */
package app.project.save;

import android.content.Context;
import android.os.AsyncTask;

import app.core.BannerHandler;
import app.media.BitmapUtils;

import br.com.eltara.JavaActivity;
import br.com.eltara.free.R;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

public class BannerLoadTask extends AsyncTask<String, String, JSONObject> {

    public JSONObject response;
    public String url;
    public BannerListener listener;
    public Context context;

    public BannerLoadTask(Context context, BannerListener bannerListener) {
        this.context = context;
        this.listener = bannerListener;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public JSONObject doInBackground(String... uri) {
        // With no URL the task cancels itself, so AsyncTask calls onCancelled instead of
        // onPostExecute.
        if (uri.length == 0) {
            this.cancel(true);
            return null;
        }

        try {
            url = uri[0];
            URL url = new URL(this.url);
            // The connection is wrapped by Firebase Performance so the request is measured.
            HttpURLConnection client = (HttpURLConnection) (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            client.setRequestMethod("GET");
            InputStream in = new BufferedInputStream(client.getInputStream());
            String json;
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                StringBuilder builder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line).append('\n');
                }
                json = builder.toString();
            } finally {
                try {
                    in.close();
                } catch (Exception ex) {
                    throw ex;
                }
            }

            if (json != null) {
                response = new JSONObject(json);
            }

        } catch (Exception ex) {
            return null;
        }

        return response;
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
    }

    @Override
    public void onPostExecute(JSONObject response) {
        super.onPostExecute(response);

        if (response == null) {
            if (!this.isCancelled()) {
                // a mensagem de erro é carregada mas não é repassada
                this.context.getString(R.string.error_load_content);
            }
        } else {
            // The listener given to the constructor must be a JavaActivity.PromoBannerListener;
            // its activity hosts the image download.
            JavaActivity.PromoBannerListener bannerListener = (JavaActivity.PromoBannerListener) listener;
            try {
                // An empty object such as {} means there is no banner to show.
                if (response.length() > 0) {
                    BannerInfo info = new BannerInfo(response);
                    BitmapUtils.DownloadBannerTask download = new BitmapUtils.DownloadBannerTask(bannerListener.activity, "bannerPromo", "BannerPromo");
                    download.listener = new BannerHandler(bannerListener, info);
                    download.execute(new String[]{info.imageUrl});
                }
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().log(response.toString());
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }
    }

    public interface BannerListener {
    }
}
