/*
 * Writes each string of lines in order, each followed by the writer's line separator; an empty
 * list writes nothing.
 */
package ml.model.info;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.List;

public final class LineListWriter implements FileContentWriter {

  public final List<String> lines;

  @Override
  public final void writeTo(BufferedWriter writer) throws IOException {
    for (String line : lines) {
      writer.write(line);
      writer.newLine();
    }
  }

  public LineListWriter(List<String> lines) {
    this.lines = lines;
  }
}
