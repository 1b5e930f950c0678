/*
 * Accepts any path that is not a regular file, such as a directory. The project argument is
 * ignored.
 */
package app.sky;

import com.talranix.eltara.core.beans.Projeto;

import java.io.File;
import java.io.FileFilter;

public class DirectoryFilter implements FileFilter {
  public DirectoryFilter(Projeto projeto) {}

  @Override
  public boolean accept(File file) {
    return !file.isFile();
  }
}
