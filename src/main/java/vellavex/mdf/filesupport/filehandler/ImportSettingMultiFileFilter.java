/*
 * Accepts a file if any per-name pattern filter matches, or if its name equals one of the given
 * strings literally, which covers names without placeholders.
 */
package vellavex.mdf.filesupport.filehandler;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

public class ImportSettingMultiFileFilter implements FileFilter {

  private List<String> fileNames;

  private List<ImportSettingFileFilter> fileFilters;

  public ImportSettingMultiFileFilter(List<String> fileNames) {
    // Copies the list, so later changes to the caller's list do not alter the literal-name check.
    this.fileNames = new ArrayList<>(fileNames);
    this.fileFilters = new ArrayList<>();
    for (String fileName : fileNames) {
      fileFilters.add(new ImportSettingFileFilter(fileName));
    }
  }

  @Override
  public boolean accept(File pathname) {
    for (ImportSettingFileFilter filter : fileFilters) {
      if (filter.accept(pathname)) {
        return true;
      }
    }
    for (String fileName: fileNames) {
      if (fileName.equals(pathname.getName())) {
        return true;
      }
    }
    return false;
  }

}
