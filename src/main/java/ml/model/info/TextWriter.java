/*
 * Writes the single text string to the writer unchanged, adding no line separator.
 */
package ml.model.info;

import java.io.BufferedWriter;
import java.io.IOException;

public final class TextWriter implements FileContentWriter {

  public final String text;

  @Override
  public final void writeTo(BufferedWriter writer) throws IOException {
    writer.write(text);
  }

  public TextWriter(String text) {
    this.text = text;
  }
}
