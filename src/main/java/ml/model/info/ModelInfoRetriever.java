/*
 * Resolves where a remote model can be downloaded and its hash by querying the ML Kit backend over
 * HTTPS. retrieveModelInfo takes one of two paths: base models query a fixed endpoint by name and
 * must match a known hash, while other models build a project-scoped URL from the app options and
 * instance id and token, then read the response body to tell AutoML from custom models. Both paths
 * share openModelConnection, which rejects bad statuses and turns timeouts and network failures
 * into logged events and FirebaseMLException. On success the ETag is stored in
 * remoteModel.activeModelHash and returned in a ModelInfo with the model key, download URI and
 * source.
 */
package ml.model.info;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.android.gms.common.internal.GmsLogger;
import com.google.android.gms.common.util.IOUtils;
import com.google.android.gms.internal.firebase_ml.zznq;
import com.google.android.gms.internal.firebase_ml.zzoa;
import com.google.android.gms.internal.firebase_ml.zzqn;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.common.FirebaseMLException;

import sdk.platform.core.FirebaseAppHandle;
import sdk.platform.core.instanceid.InstanceIdClient;
import sdk.platform.core.instanceid.InstanceIdResult;
import sdk.platform.core.ml.model.remote.BaseModel;
import sdk.platform.core.ml.model.remote.RemoteModel;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Retrieves the model information for a remote model from the server. */
@WorkerThread
public final class ModelInfoRetriever {
  
  /**
   * Inside the methods below, a parameter named logger hides this field, so this one has to be
   * referred to as ModelInfoRetriever.logger.
   */
  public static final GmsLogger logger = new GmsLogger("RmModelInfoRetriever", "");

  /**
   * Retrieves the model information for a remote model from the server.
   *
   * @return the model info, or null if no download URL was received.
   * @throws FirebaseMLException if error occurs.
   */
  @Nullable
  @WorkerThread
  public static ModelInfo retrieveModelInfo(
      @NonNull zzqn sharedPrefManager,
      @NonNull RemoteModel remoteModel,
      @NonNull ModelEventLogger logger)
      throws FirebaseMLException {
    // Remains null when no connection is opened or the response has no Content-Location header; it
    // is set to a ModelInfo only after the hash checks pass.
    ModelInfo modelInfo;
    String modelHash;
    // It's a base model.
    if (remoteModel.baseModel != null) {
      ModelSource modelSource = ModelSource.BASE;
      // Base models are addressed only by name, so a model named "m" queries ...?n=m; the download
      // target comes back in the Content-Location header and the hash in the ETag header.
      String modelUrl = String.format(
          "https://mlkit.googleapis.com/_i/v1/1p/m?n=%s", remoteModel.getModelName());
      HttpsURLConnection httpsURLConnection = openModelConnection(modelUrl, logger);
      if (httpsURLConnection != null) {
        String downloadURL = httpsURLConnection.getHeaderField("Content-Location");
        modelHash = httpsURLConnection.getHeaderField("ETag");
        BaseModelInfoLogger.logger.d(
            "BaseModelInfoRetriever",
            new StringBuilder(String.valueOf(downloadURL).length() + 27)
                .append("Received download URL: ")
                .append(downloadURL)
                .toString());
        // A missing download URL is not treated as an error: null is returned and no success event
        // is logged.
        if (downloadURL == null) {
          modelInfo = null;
        } else {
          if (modelHash == null) {
            logger.logEvent(zzoa.MODEL_INFO_DOWNLOAD_NO_HASH, false, modelSource,
                zznq.zzak.zzb.MODEL_INFO_RETRIEVAL_FAILED);
            throw new FirebaseMLException(
                "No hash value for the base model", FirebaseMLException.INTERNAL);
          }
          BaseModel baseModel = remoteModel.baseModel;
          // The ETag must equal the hash recorded for this base model in
          // RemoteModel.baseModelHashes; a mismatch, or no recorded hash, throws before
          // activeModelHash is changed.
          if (baseModel == null
              || !modelHash.equals(RemoteModel.baseModelHashes.get(baseModel))) {
            throw new FirebaseMLException(
                "Downloaded model hash doesn't match the expected. ",
                FirebaseMLException.INTERNAL);
          }
          // Writes to the caller's RemoteModel, and only once the hash has been checked.
          remoteModel.activeModelHash = modelHash;
          modelInfo =
              new ModelInfo(
                  remoteModel.getModelKey(),
                  Uri.parse(downloadURL),
                  modelHash,
                  modelSource);
        }
      } else {
        modelInfo = null;
      }
    } else {
      // Any model without a base model goes through the project-scoped lookup, whose source is
      // decided later from the response body.
      FirebaseAppHandle firebaseApp = sharedPrefManager.zzos();
      modelInfo = getModelInfo(sharedPrefManager, firebaseApp, remoteModel, logger);
    }

    // The success event carries the source chosen on the path taken: BASE, AUTOML or CUSTOM.
    if (modelInfo != null) {
      logger.logEvent(
          zzoa.NO_ERROR, false, modelInfo.modelSource,
          zznq.zzak.zzb.MODEL_INFO_RETRIEVAL_SUCCEEDED);
    }
    return modelInfo;
  }

  // Request a HTTP connection from the given URL string. It also checks the backend server's
  // response. If the response is successful, then we have the real model download URL.
  // If the response status is neither 200 nor 304, or the connection fails, a
  // FirebaseMLException is thrown.
  @Nullable
  public static HttpsURLConnection openModelConnection(@Nullable String modelUrl,
      @NonNull ModelEventLogger logger)
      throws FirebaseMLException {
    // Failure events from this method are tagged UNKNOWN, since the kind of model is not passed
    // in.
    ModelSource modelSource = ModelSource.UNKNOWN;
    // A null URL comes from getModelDownloadUrl when no instance id client is available, and
    // yields null rather than an exception.
    if (modelUrl == null) {
      return null;
    }
    try {
      URL url = new URL(modelUrl);
      // The query string may carry the API key and the instance token, so it is not logged.
      int queryStart = modelUrl.indexOf('?');
      String loggedUrl = queryStart >= 0 ? modelUrl.substring(0, queryStart) : modelUrl;
      ModelInfoRetriever.logger.d(
          "RmModelInfoRetriever",
          new StringBuilder(String.valueOf(loggedUrl).length() + 20)
              .append("Checking model URL: ")
              .append(loggedUrl)
              .toString());
      HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url.openConnection();
      // Connect timeout of 2000 ms; exceeding it raises SocketTimeoutException, handled by the
      // first catch below.
      httpsURLConnection.setConnectTimeout(2000);
      httpsURLConnection.connect();
      int responseCode = httpsURLConnection.getResponseCode();
      // Only 200 and 304 count as success; 408 is logged as a metadata timeout, and any other
      // code, such as 404, is logged as an unsuccessful HTTP status together with the code.
      if (responseCode != 200 && responseCode != 304) {
        logger.logEventWithStatus(
            responseCode == 408 /* HTTP Request Timeout */
                ? zzoa.TIME_OUT_FETCHING_MODEL_METADATA
                : zzoa.MODEL_INFO_DOWNLOAD_UNSUCCESSFUL_HTTP_STATUS,
            "NA", false, false, modelSource, zznq.zzak.zzb.MODEL_INFO_RETRIEVAL_FAILED,
            httpsURLConnection.getResponseCode());
        // The error body may be absent, in which case the message part is empty; the bytes are
        // decoded with the platform default charset.
        InputStream errorStream = httpsURLConnection.getErrorStream();
        String errorMessage =
            errorStream == null ? "" : new String(IOUtils.readInputStreamFully(errorStream));
        throw new FirebaseMLException(
            String.format(
                Locale.getDefault(),
                "Failed to connect to Firebase ML console server with HTTP status code: %d and "
                    + "error message: %s",
                httpsURLConnection.getResponseCode(),
                errorMessage),
            FirebaseMLException.INTERNAL);
      }
      return httpsURLConnection;
    } catch (SocketTimeoutException e) {
      // This catch has to come before the IOException catch because SocketTimeoutException is a
      // subclass; the status is 0 since no HTTP response was received.
      logger.logEventWithStatus(zzoa.TIME_OUT_FETCHING_MODEL_METADATA, "NA", false, false,
          modelSource, zznq.zzak.zzb.MODEL_INFO_RETRIEVAL_FAILED, 0);
      throw new FirebaseMLException(
          "Failed to get model URL due to time out",
          FirebaseMLException.INTERNAL,
          e);
    } catch (IOException e) {
      zzoa modelDownloadErrorCode = zzoa.MODEL_INFO_DOWNLOAD_CONNECTION_FAILED;
      String errorMessage = "Failed to get model URL";
      // An unknown host is reported as having no network; every other I/O failure is reported as a
      // connection failure.
      if (e instanceof UnknownHostException) {
        modelDownloadErrorCode = zzoa.NO_NETWORK_CONNECTION;
        errorMessage =
            "Failed to retrieve model info due to no internet connection.";
      }
      logger.logEventWithStatus(modelDownloadErrorCode, "NA", false, false, modelSource,
          zznq.zzak.zzb.MODEL_INFO_RETRIEVAL_FAILED, 0);

      throw new FirebaseMLException(
          errorMessage, FirebaseMLException.INTERNAL, e);
    }
  }

  /**
   * Builds the project-scoped URL, opens it, checks the header fields and then parses the JSON
   * body to pick AUTOML or CUSTOM, saving AutoML labels in order under the model key. Returns null
   * when no URL can be built or no Content-Location is returned.
   */
  @Nullable
  private static ModelInfo getModelInfo(
      @NonNull zzqn sharedPrefManager,
      @NonNull FirebaseAppHandle firebaseApp,
      @NonNull RemoteModel remoteModel,
      @NonNull ModelEventLogger logger)
      throws FirebaseMLException {
    // This initial value is always replaced after the body is parsed, before it is used in the
    // result.
    ModelSource modelSource = ModelSource.AUTOML;
    String modelUrl = getModelDownloadUrl(
        firebaseApp, remoteModel.getModelName(), logger);
    HttpsURLConnection httpsURLConnection = openModelConnection(modelUrl, logger);
    if (httpsURLConnection != null) {
      String downloadURL = httpsURLConnection.getHeaderField("Content-Location");
      String modelHash = httpsURLConnection.getHeaderField("ETag");
      CustomModelInfoLogger.logger.d(
          "ModelInfoRetriever",
          new StringBuilder(String.valueOf(downloadURL).length() + 27)
              .append("Received download URL: ")
              .append(downloadURL)
              .toString());
      if (downloadURL == null) {
        return null;
      }
      if (modelHash == null) {
        // Tagged UNKNOWN because the body that decides the source has not been read yet.
        logger.logEvent(zzoa.MODEL_INFO_DOWNLOAD_NO_HASH, false, ModelSource.UNKNOWN,
            zznq.zzak.zzb.MODEL_INFO_RETRIEVAL_FAILED);
        throw new FirebaseMLException(
            "No hash value for the custom model", FirebaseMLException.INTERNAL);
      }
      // Assigned before the body is read, so it stays set even if parsing below throws.
      remoteModel.activeModelHash = modelHash;
      try {
        InputStream is = httpsURLConnection.getInputStream();
        String result = new String(IOUtils.readInputStreamFully(is));
        // An empty body is parsed as "{}", which has no inferenceInfo, so the model is treated as
        // CUSTOM.
        if (TextUtils.isEmpty(result)) {
          result = "{}";
        }
        JSONObject resultJSON = new JSONObject(result);
        // The presence of the inferenceInfo key alone decides the source:
        // {"inferenceInfo":{"labels":["cat","dog"]}} gives AUTOML and saves [cat, dog], while
        // {"foo":1} gives CUSTOM.
        if (resultJSON.has("inferenceInfo")) {
          modelSource = ModelSource.AUTOML;
        } else {
          modelSource = ModelSource.CUSTOM;
        }
        if (modelSource.equals(ModelSource.AUTOML)) {
          JSONObject inferenceInfo = resultJSON.getJSONObject("inferenceInfo");
          if (inferenceInfo != null) {
            JSONArray labelJSONArray = inferenceInfo.getJSONArray("labels");
            // A missing or non-array labels field makes getJSONArray throw JSONException, reported
            // as a parse failure; an empty array throws this message instead.
            if (labelJSONArray == null || labelJSONArray.length() == 0) {
              throw new FirebaseMLException(
                  "Cannot parse AutoML model's labels from model downloading backend.",
                  FirebaseMLException.INTERNAL);
            }

            ArrayList<String> labelList = new ArrayList<>();
            for (int i = 0; i < labelJSONArray.length(); i++) {
              labelList.add(labelJSONArray.getString(i));
            }
            LabelStore.saveLabels(sharedPrefManager, remoteModel.getModelKey(), labelList);
          }
        }
        return new ModelInfo(
            remoteModel.getModelKey(),
            Uri.parse(downloadURL),
            modelHash,
            modelSource);
      } catch (IOException | JSONException e) {
        // Covers both reading the body and malformed JSON, keeping the original exception as the
        // cause.
        throw new FirebaseMLException(
            "Failed to parse the model backend response message",
            FirebaseMLException.INTERNAL,
            e);
      }
    }
    // Reached only when openModelConnection returned null, meaning no URL could be built.
    return null;
  }

  // SDK call to get the model download url.
  @Nullable
  private static String getModelDownloadUrl(
      @NonNull FirebaseAppHandle firebaseApp,
      @NonNull String modelName,
      @NonNull ModelEventLogger logger)
      throws FirebaseMLException {
    ModelSource modelSource = ModelSource.UNKNOWN;
    firebaseApp.ensureUsable();
    // A missing sender id is rejected with code 9 before any instance id or network call.
    if (firebaseApp.options.gcmSenderId == null) {
      throw new FirebaseMLException(
          "GCM sender id cannot be null in FirebaseOptions. "
              + "Please configure FirebaseApp properly.",
          9);
    }
    InstanceIdClient firebaseInstanceId = InstanceIdClient.getInstance(firebaseApp);
    // Returning null here makes the whole retrieval return null model info rather than fail.
    if (firebaseInstanceId == null) {
      CustomModelInfoLogger.logger.w(
          "ModelInfoRetriever",
          "Cannot get a valid instance of FirebaseInstanceId. Cannot retrieve model info.");
      return null;
    }
    String appInstanceId;
    InstanceIdResult instanceIdResult;
    try {
      // Tasks.await blocks the calling thread until the id is available, which is why these
      // methods are worker-thread only; the task's cause is unwrapped into the thrown exception.
      appInstanceId = Tasks.await(firebaseInstanceId.getId());
    } catch (ExecutionException e) {
      CustomModelInfoLogger.logger.w(
          "ModelInfoRetriever",
          "Failed to retrieve Firebase instance id. Cannot retrieve model info.",
          e.getCause());
      throw new FirebaseMLException(
          "Error while retrieving model info",
          FirebaseMLException.INTERNAL,
          e.getCause());
    } catch (InterruptedException unused) {
      throw new FirebaseMLException(
          "Interrupted while retrieving model info", FirebaseMLException.INTERNAL);
    }
    try {
      // Unlike the id lookup above, a token failure is also recorded as a model event, with an
      // unknown host reported as having no network.
      instanceIdResult = Tasks.await(firebaseInstanceId.getInstanceIdResult(false));
    } catch (ExecutionException e) {
      zzoa modelDownloadErrorCode = zzoa.MODEL_INFO_DOWNLOAD_CONNECTION_FAILED;
      String errorMessage = "Failed to get model URL";
      if (e.getCause() instanceof UnknownHostException) {
        modelDownloadErrorCode = zzoa.NO_NETWORK_CONNECTION;
        errorMessage =
            "Failed to retrieve model info due to no internet connection.";
      }
      logger.logEvent(modelDownloadErrorCode, false, modelSource,
          zznq.zzak.zzb.MODEL_INFO_RETRIEVAL_FAILED);

      throw new FirebaseMLException(errorMessage, FirebaseMLException.INTERNAL, e.getCause());
    } catch (InterruptedException unused) {
      throw new FirebaseMLException(
          "Interrupted while retrieving model info", FirebaseMLException.INTERNAL);
    }

    firebaseApp.ensureUsable();
    String projectId = firebaseApp.options.projectId;
    firebaseApp.ensureUsable();
    String apiKey = firebaseApp.options.apiKey;
    // Places the project id and model name in the path and the API key, instance id and token in
    // the query, e.g. project "p" and model "m" give
    // .../projects/p/models/m/versions/active?key=...
    return String.format(
        "https://mlkit.googleapis.com/v1beta1/projects/%s/models/%s/versions/active?key=%s&app_instance_id=%s&app_instance_token=%s",
        new Object[] {
          projectId,
          modelName,
          apiKey,
          appInstanceId,
          instanceIdResult.getToken()
        });
  }
}
