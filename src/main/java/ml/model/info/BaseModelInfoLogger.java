package ml.model.info;

import androidx.annotation.WorkerThread;

import com.google.android.gms.common.internal.GmsLogger;

/** Logger for the base model info retriever. */
@WorkerThread
public final class BaseModelInfoLogger {
  
  /**
   * Shared logger for the base-model branch of ModelInfoRetriever, tagged BaseModelInfoRetriever.
   */
  public static final GmsLogger logger = new GmsLogger("BaseModelInfoRetriever", "");
}
