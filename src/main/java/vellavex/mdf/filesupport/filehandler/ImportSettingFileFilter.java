/*
 * Matches file names against a MessageFormat pattern whose first argument must be a non-blank
 * string, by default name.properties. Without a result set it accepts matches; with one it
 * collects each matched argument and rejects every file.
 */
package vellavex.mdf.filesupport.filehandler;

import java.io.File;
import java.io.FileFilter;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.SortedSet;

public class ImportSettingFileFilter implements FileFilter {

  public static final String DEFAULT_FILE_NAME_PATTERN = "{0}.properties";

  private String fileNamePattern;

  private MessageFormat fileNameFormatter;

  private SortedSet<String> result;

  public ImportSettingFileFilter() {
    this(DEFAULT_FILE_NAME_PATTERN);
  }

  public ImportSettingFileFilter(String fileNamePattern) {
    this.fileNamePattern = fileNamePattern;
    fileNameFormatter = new MessageFormat(this.fileNamePattern);
  }

  @Override
  public boolean accept(final File pathname) {
    if (pathname.isFile()) {
      try {
        // The text must fit the pattern, so "db.properties" yields "db", while "db.txt" throws
        // ParseException and is rejected.
        Object[] parsed = fileNameFormatter.parse(pathname.getName());
        if (parsed != null && parsed.length > 0 && parsed[0] != null) {
          if ((parsed[0] instanceof String) && (((String) parsed[0]).trim().length() > 0)) {
            if (result == null) {
              return true;
            }
            // In collecting mode it returns false, so the caller's listing stays empty while the
            // names gather in the sorted set.
            result.add((String) parsed[0]);
            return false;
          }
        }
      } catch (ParseException e) {
        return false;
      }
    }
    return false;
  }

  public MessageFormat getFileNameFormatter() {
    return fileNameFormatter;
  }

  public void setResult(SortedSet<String> result) {
    this.result = result;
  }
}
