package ml.model.info;

import androidx.annotation.NonNull;

import com.google.firebase.ml.common.FirebaseMLException;

import java.nio.MappedByteBuffer;

/** Loads model. */
public interface MappedModelLoader {
  /** Loads model from the given file and returns the {@link MappedByteBuffer}. */
  MappedByteBuffer zzbz(@NonNull String filePath) throws FirebaseMLException;
}
