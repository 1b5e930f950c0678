package ml.model.info;

import java.io.BufferedWriter;
import java.io.IOException;

/** Writes content to a {@link BufferedWriter}. */
public interface FileContentWriter {

  /**
   * Both implementations here only write; flushing and closing the writer are left to the caller.
   */
  void writeTo(BufferedWriter writer) throws IOException;
}
