/*
 * Stores rich-text files in an embedded HSQLDB database, one per workspace directory, each row
 * keyed by an entity uuid and a filename. Connections are opened once per directory and cached in
 * a static map. On first open the schema is created, or else migrated to the current version.
 * Content up to 4096 bytes goes into a VARBINARY column and larger content into a BLOB, and every
 * reader picks whichever column is set. Copy and merge operations move rows from another
 * workspace's database into this one, flagged as deletion candidates so a later cleanup can keep
 * or drop them. All shared state is guarded by one static reentrant lock.
 */
package ru.jallezo.mdf.impl;

import vellavex.log.Log;
import vellavex.utilities.Pair;
import vellavex.utilities.collections.HashSet;
import vellavex.utilities.io.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.locks.ReentrantLock;

import org.eclipse.core.runtime.IProgressMonitor;
import org.hsqldb.jdbc.JDBCDriver;

import ru.jallezo.mdf.ext.MDFOutermostPackage;

public class MDFRichTextLocalDataBaseManager
{

  public static final String RICHTEXT_DB_NAME = "richtextDB"; //$NON-NLS-1$

  public static final String RICHTEXT_LOBS = RICHTEXT_DB_NAME + ".lobs"; //$NON-NLS-1$

  public static final String RICHTEXT_DATA = RICHTEXT_DB_NAME + ".data"; //$NON-NLS-1$

  public static final String RICHTEXT_PROPERTIES = RICHTEXT_DB_NAME + ".properties"; //$NON-NLS-1$

  public static final String RICHTEXT_SCRIPT = RICHTEXT_DB_NAME + ".script"; //$NON-NLS-1$

  /**
   * Sets hsqldb.reconfig_logging to false only when no value was given, so a value supplied at
   * launch is kept. This block comes before the block that touches the driver class, so it runs
   * first.
   */
  static
  {
    if (System.getProperty("hsqldb.reconfig_logging") == null)
    {
      System.setProperty("hsqldb.reconfig_logging", "false");
    }
  }

  /**
   * Open connections keyed by workspace directory. Keys compare as File paths do, so a relative
   * path and an absolute path to the same directory are different keys. Guarded by _lock.
   */
  private static Map<File, Connection> workspaceConnections = new HashMap<File, Connection>();

  /**
   * Per-connection cache from SQL text to a reusable PreparedStatement, filled by
   * getCachedStatement and emptied by closeCachedStatements.
   */
  private static Map<Connection, Map<String, PreparedStatement>> statementCache =
      new HashMap<Connection, Map<String, PreparedStatement>>();

  private static final String uuidColumn = "uuid"; //$NON-NLS-1$

  private static final String filenameColumn = "filename"; //$NON-NLS-1$

  private static final String fileColumn = "file"; //$NON-NLS-1$

  private static final String shortFileColumn = "shortfile"; //$NON-NLS-1$

  // files up to this size are stored in the shortfile column instead of the blob column
  private static final int shortFileLimit = 4096;

  /**
   * Boolean column that marks a row as an HTML preview rather than a regular rich-text file.
   */
  private static final String htmlPreviewColumn = "isHTMLPreviewFile";

  /**
   * Boolean column set to true on rows copied in from another database. cleanupRichTextDatabase
   * later either clears it or deletes the rows.
   */
  private static final String deletionCandidateColumn = "fileIsCandidateForDeletion";

  private static final String tableName = "RICHTEXT_TABLE"; //$NON-NLS-1$

  /**
   * Used by copy and merge to see whether an entity already has any rows in the target database.
   */
  private static final String countByUuidSql = "SELECT COUNT(*) FROM " + tableName + " WHERE "
                                               + uuidColumn + "=?";

  private static final String selectAllSql = "SELECT * FROM " + tableName;

  private static final String markDeletionCandidateSql = "UPDATE " + tableName + " SET "
                                                         + deletionCandidateColumn + "=? " + "WHERE " + uuidColumn
                                                         + "=?";

  /**
   * DISTINCT is needed because one entity has one row per file, and all of those rows share the
   * flag.
   */
  private static final String selectDeletionCandidatesSql = "SELECT DISTINCT " + uuidColumn + " FROM " + tableName
                                                            + " " + "WHERE " + deletionCandidateColumn + "=true";

  private static final String selectDistinctUuidsSql = "SELECT DISTINCT " + uuidColumn + " FROM " + tableName;

  private static final String deleteByUuidSql = "DELETE FROM " + tableName + " WHERE " + uuidColumn + "=?";

  private static final String deletePreviewsByUuidSql = "DELETE FROM " + tableName + " WHERE " + uuidColumn
                                                        + "=? AND " + htmlPreviewColumn + "=true";

  private static final String deleteByUuidAndFilenameSql = "DELETE FROM " + tableName + " WHERE " + uuidColumn + "=? AND "
                                                    + filenameColumn + "=?";

  private static final String selectByUuidAndFilenameSql = "SELECT * FROM " + tableName + " WHERE " + uuidColumn
                                                           + "=? AND " + filenameColumn + "=?";

  /**
   * The second parameter picks previews (true) or regular files (false).
   */
  private static final String selectPreviewsByUuidSql = "SELECT * FROM " + tableName + " WHERE " + uuidColumn
                                                        + "=? AND " + htmlPreviewColumn + "=?";

  private static final String selectByUuidSql = "SELECT * FROM " + tableName + " WHERE " + uuidColumn + "=?";

  /**
   * Columns in bind order. bindAndExecuteInsert sets exactly one of the file and shortfile columns
   * and leaves the other null.
   */
  private static final String insertSql = "INSERT INTO " + tableName + " (" + uuidColumn + "," + filenameColumn + ","
                                          + fileColumn + "," + shortFileColumn + "," + htmlPreviewColumn + "," + deletionCandidateColumn
                                          + ") values (?,?,?,?,?,?)";

  private static final String countDistinctUuidSql = "SELECT COUNT(DISTINCT " + uuidColumn + ") FROM " + tableName;

  /**
   * VERSION holds a single row whose three integers readSchemaVersion joins with dots.
   */
  private static final String versionSelectSql = "SELECT MAJOR, MINOR, MICRO FROM VERSION"; //$NON-NLS-1$

  /**
   * Target schema version. createSchema and migrateSchema split it on dots into the three VERSION
   * integers, so it must keep exactly three numeric parts.
   */
  private static String schemaVersion = "1.1.2";

  /**
   * Reentrant, so public methods that already hold it can still call the connection getters, which
   * lock it again.
   */
  private static ReentrantLock _lock = new ReentrantLock();


  /**
   * Logs the driver's major and minor version once, when the class is loaded.
   */
  static
  {
    int major = JDBCDriver.driverInstance.getMajorVersion();
    int minor = JDBCDriver.driverInstance.getMinorVersion();

    Log.printInfoText("Using HSQL DB Driver {0}.{1}", major, minor);

  }

  /**
   * Returns the cached connection for the package's rich-text directory if it is still open.
   * Otherwise it opens a new one, switches off auto-commit, and ensures the schema before caching
   * it. When doPostOpCheckpoints is true and the database already existed, a checkpoint and defrag
   * run on open.
   */
  public static Connection getConnectionToRichTextDataBase(MDFOutermostPackage mdf, boolean doPostOpCheckpoints)
      throws SQLException
  {
    _lock.lock();
    try
    {

      File richTextWorkspaceDirectory = mdf.getRichTextWorkspaceDirectory();

      // A cached connection that has been closed is not removed here. It is replaced by the put
      // below.
      if (workspaceConnections.containsKey(richTextWorkspaceDirectory))
      {
        Connection connection = workspaceConnections.get(richTextWorkspaceDirectory);
        if (!connection.isClosed())
        {
          return connection;
        }
      }

      // The URL ends in <dir>/richtextDB. The shutdown=true property makes HSQLDB shut the
      // database down when its last connection closes.
      StringBuilder urlBuffer = new StringBuilder();
      urlBuffer.append("jdbc:hsqldb:file:"); //$NON-NLS-1$
      urlBuffer.append(richTextWorkspaceDirectory.getAbsolutePath());
      urlBuffer.append(File.separator);
      urlBuffer.append(RICHTEXT_DB_NAME);
      urlBuffer.append(";shutdown=true");

      Connection connection = DriverManager.getConnection(urlBuffer.toString(), "SA", ""); //$NON-NLS-1$ //$NON-NLS-2$
      // Auto-commit is off, so every write on this connection stays pending until some caller
      // commits. Several public methods here deliberately leave the commit to others.
      connection.setAutoCommit(false);

      ensureSchema(connection, doPostOpCheckpoints);

      // Stored only after ensureSchema succeeds, so a failed schema step never leaves a
      // half-initialised connection in the cache.
      workspaceConnections.put(richTextWorkspaceDirectory, connection);

      return connection;
    }
    finally
    {
      _lock.unlock();
    }
  }

  public static Connection getConnectionToRichTextDataBase(MDFOutermostPackage mdf) throws SQLException
  {
    return getConnectionToRichTextDataBase(mdf, true);
  }

  /**
   * Same lookup and open sequence as the package overload, keyed by the File built from the given
   * path string. Copy and merge use it to reach a second workspace's database.
   */
  public static Connection getConnectionToRichTextDataBase(String mdfWorkspaceDirectory, boolean doPostOpCheckpoints)
      throws SQLException
  {
    _lock.lock();
    try
    {
      File mdfWorkspaceDir = new File(mdfWorkspaceDirectory);

      if (workspaceConnections.containsKey(mdfWorkspaceDir))
      {
        Connection connection = workspaceConnections.get(mdfWorkspaceDir);
        if (!connection.isClosed())
        {
          return connection;
        }
      }

      StringBuilder urlBuffer = new StringBuilder();
      urlBuffer.append("jdbc:hsqldb:file:"); //$NON-NLS-1$
      urlBuffer.append(mdfWorkspaceDir.getAbsolutePath());
      urlBuffer.append(File.separator);
      urlBuffer.append(RICHTEXT_DB_NAME);
      urlBuffer.append(";shutdown=true");

      Connection connection = DriverManager.getConnection(urlBuffer.toString(), "SA", ""); //$NON-NLS-1$ //$NON-NLS-2$
      connection.setAutoCommit(false);

      ensureSchema(connection, doPostOpCheckpoints);

      workspaceConnections.put(mdfWorkspaceDir, connection);

      return connection;
    }
    finally
    {
      _lock.unlock();
    }
  }

  public static Connection getConnectionToRichTextDataBase(String mdfWorkspaceDirectory) throws SQLException
  {
    return getConnectionToRichTextDataBase(mdfWorkspaceDirectory, true);
  }

  /**
   * The database counts as new when the metadata reports no table of type TABLE at all. A new
   * database gets the full schema; an existing one is migrated, then optionally checkpointed.
   */
  private static void ensureSchema(Connection connection, boolean doPostOpCheckpoints) throws SQLException
  {

    DatabaseMetaData metaData = connection.getMetaData();

    ResultSet resultSet = metaData.getTables(null, null, null, new String[] {
      "TABLE"
    });

    // For example, a directory that had only an empty database created in it returns no rows here,
    // so createSchema builds everything.
    if (!resultSet.next())
    {
      createSchema(connection);
    }
    else
    {
      migrateSchema(connection);
      if (doPostOpCheckpoints)
      {
        PreparedStatement statement = connection.prepareStatement("CHECKPOINT");
        statement.execute();

        // CHECKPOINT writes the current state to the data files, and CHECKPOINT DEFRAG also
        // compacts them. This is the work skipped when doPostOpCheckpoints is false, as copy and
        // merge request for the source database.
        statement = connection.prepareStatement("CHECKPOINT DEFRAG");
        statement.execute();
      }
    }

  }

  /**
   * Builds the whole current schema in one pass and ends by writing schemaVersion into VERSION.
   * That way migrateSchema on the next open sees an exact match and does nothing.
   */
  private static void createSchema(Connection connection) throws SQLException
  {
    // Makes HSQLDB's internal LOB tables cached, so they live on disk rather than in memory.
    // migrateSchema repeats this for databases created at 1.0.0 or 1.1.0.
    connection.createStatement().execute("SET TABLE SYSTEM_LOBS.BLOCKS TYPE CACHED");
    connection.createStatement().execute("SET TABLE SYSTEM_LOBS.LOBS TYPE CACHED");
    connection.createStatement().execute("SET TABLE SYSTEM_LOBS.LOB_IDS TYPE CACHED");

    // No key or unique constraint is declared, so the same uuid and filename pair can be inserted
    // more than once.
    connection.createStatement()
        .execute("CREATE CACHED TABLE " + tableName + " (" + uuidColumn + " VARCHAR(50), "
                 + filenameColumn + " VARCHAR(200), " + fileColumn + " BLOB, " + shortFileColumn
                 + " VARBINARY(" + shortFileLimit + ") DEFAULT NULL, " +
                 htmlPreviewColumn + " BOOLEAN, " + deletionCandidateColumn + " BOOLEAN)");
    connection.createStatement().execute("SET FILES LOB SCALE 16");
    // Turns off HSQLDB's redo log for this database.
    connection.createStatement().execute("SET FILES LOG FALSE");

    // Almost every query filters by uuid, so this index backs them.
    connection.createStatement().execute("CREATE INDEX " + "UUID_INDEX" + " ON " + tableName + "(" + uuidColumn + ")");

    connection.createStatement().execute("CREATE TABLE VERSION (MAJOR INTEGER,MINOR INTEGER, MICRO INTEGER)");
    PreparedStatement insertVersion = connection
        .prepareStatement("INSERT INTO VERSION (MAJOR,MINOR,MICRO) values(?,?,?)");
    try
    {
      // For "1.1.2" the tokens give MAJOR=1, MINOR=1 and MICRO=2.
      StringTokenizer stringTokenizer = new StringTokenizer(schemaVersion, ".");
      insertVersion.setInt(1, Integer.parseInt(stringTokenizer.nextToken()));
      insertVersion.setInt(2, Integer.parseInt(stringTokenizer.nextToken()));
      insertVersion.setInt(3, Integer.parseInt(stringTokenizer.nextToken()));
      insertVersion.execute();
      connection.commit();
    }
    finally
    {
      insertVersion.close();
    }
  }

  /**
   * Upgrades an existing database step by step, then rewrites the VERSION row to schemaVersion and
   * commits. Each step sets migrationDone, so a later step also runs once an earlier one has.
   */
  private static void migrateSchema(Connection connection) throws SQLException
  {
    String actualSchemaVersion = readSchemaVersion(connection);

    PreparedStatement insertVersion = null;

    if (schemaVersion.equals(actualSchemaVersion))
    {
      return;
    }
    else
    {
      boolean migrationDone = false;
      try
      {
        // 1.0.0 lacks the shortfile column. It is added in front of the preview column as
        // nullable, so existing rows keep their content in the blob column, and readFileBytes
        // falls back to that column.
        if ("1.0.0".equals(actualSchemaVersion))
        {
          connection
              .createStatement()
              .execute(
                  "ALTER TABLE " + tableName + " ADD COLUMN " + shortFileColumn + " VARBINARY(" + shortFileLimit
                      + ") DEFAULT NULL BEFORE " + htmlPreviewColumn);

          connection.createStatement().execute("SET FILES LOG FALSE");

          connection.createStatement().execute("SET TABLE " + tableName + " TYPE CACHED");

          migrationDone = true;
        }

        // Reached from 1.0.0 through migrationDone, or directly from 1.1.0.
        if (migrationDone || "1.1.0".equals(actualSchemaVersion))
        {
          connection.createStatement().execute("SET TABLE SYSTEM_LOBS.BLOCKS TYPE CACHED");
          connection.createStatement().execute("SET TABLE SYSTEM_LOBS.LOBS TYPE CACHED");
          connection.createStatement().execute("SET TABLE SYSTEM_LOBS.LOB_IDS TYPE CACHED");

          migrationDone = true;
        }

        // The 1.1.1 step changes nothing in the database; it only lets the version row be updated
        // below.
        if (migrationDone || "1.1.1".equals(actualSchemaVersion))
        {
          migrationDone = true;
        }



        // Runs for every version that is not current, including one matched by none of the steps
        // above. For example, starting at 1.1.0 runs the LOB step, then the 1.1.1 step, then
        // writes 1,1,2.
        insertVersion = connection.prepareStatement("UPDATE VERSION SET MAJOR=?, MINOR=?, MICRO=?");

        StringTokenizer stringTokenizer = new StringTokenizer(schemaVersion, ".");
        insertVersion.setInt(1, Integer.parseInt(stringTokenizer.nextToken()));
        insertVersion.setInt(2, Integer.parseInt(stringTokenizer.nextToken()));
        insertVersion.setInt(3, Integer.parseInt(stringTokenizer.nextToken()));

        insertVersion.execute();
        connection.commit();
      }
      finally
      {
        closeStatement(insertVersion);
      }

    }
  }

  /**
   * Writes one row on the caller's connection, using the array length as the known content size.
   * It does not commit, so the caller owns the transaction.
   */
  public static void insertFileInRichTextDB(String uuidOfEntity, String filename, byte[] fileContent, boolean isPreview,
                                            Connection connection) throws SQLException, IOException
  {
    final InputStream bais = new ByteArrayInputStream(fileContent);
    try
    {
      insertRichTextLocked(uuidOfEntity, filename, bais, fileContent.length, isPreview, false, connection);
    }
    finally
    {
      closeQuietly(bais);
    }
  }

  /**
   * Opens or reuses the connection for the directory and inserts one row. It commits on success
   * and rolls back on SQLException, which undoes any other pending work on that shared connection
   * too.
   */
  public static void insertFileInRichTextDB(String mdfWorkspaceDir, String uuidOfEntity, String filename,
      byte[] fileContent, boolean isPreview) throws SQLException, IOException
  {
    Connection connection = getConnectionToRichTextDataBase(mdfWorkspaceDir);
    final InputStream bais = new ByteArrayInputStream(fileContent);
    try
    {
      insertRichTextLocked(uuidOfEntity, filename, bais, fileContent.length, isPreview, false, connection);
      connection.commit();
    }
    catch (SQLException e)
    {
      connection.rollback();
      throw e;
    }
    finally
    {
      closeQuietly(bais);
    }
  }

  /**
   * Length -1 tells bindAndExecuteInsert to buffer the whole stream first. This overload does not
   * commit.
   */
  public static void insertFileInRichTextDB(String uuidOfEntity, String filename, InputStream inputStream,
      boolean isPreview, Connection connection) throws SQLException, IOException
  {
    insertRichTextLocked(uuidOfEntity, filename, inputStream, -1, isPreview, false, connection);
  }

  /**
   * Prepares a fresh insert statement under _lock and closes it afterwards. It is used by the
   * public insert methods.
   */
  private static void insertRichTextLocked(String uuidOfEntity, String filename, InputStream inputStream, int dataLength,
      boolean isPreview, boolean isCandidateForDeletion, Connection connection) throws SQLException, IOException
  {
    _lock.lock();
    try
    {
      PreparedStatement insertStatement = connection.prepareStatement(insertSql);
      try
      {
        bindAndExecuteInsert(uuidOfEntity, filename, inputStream, dataLength, isPreview, isCandidateForDeletion, insertStatement);
      }
      finally
      {
        if (insertStatement != null)
        {
          insertStatement.close();
        }
      }
    }
    finally
    {
      _lock.unlock();
    }

  }

  /**
   * Same as insertRichTextLocked without taking _lock. Copy and merge call it while they already
   * hold the lock.
   */
  private static void insertRichTextNoLock(String uuidOfEntity, String filename, InputStream inputStream,
      int dataLength, boolean isPreview, boolean isCandidateForDeletion, Connection connection) throws SQLException, IOException
  {
    PreparedStatement insertStatement = connection.prepareStatement(insertSql);
    try
    {
      bindAndExecuteInsert(uuidOfEntity, filename, inputStream, dataLength, isPreview,
          isCandidateForDeletion, insertStatement);
    }
    finally
    {
      if (insertStatement != null)
      {
        insertStatement.close();
      }
    }

  }

  /**
   * Binds uuid and filename, then routes the content by size: at most 4096 bytes goes into
   * shortfile with file set to null, anything larger goes into the blob with shortfile set to
   * null. Finally it binds both flags and executes.
   */
  private static void bindAndExecuteInsert(String uuidOfEntity, String filename, InputStream inputStream,
      int dataLength, boolean isPreview, boolean isCandidateForDeletion, PreparedStatement insertStatement)
      throws SQLException, IOException
  {
    InputStream blobbedInputStream = inputStream;
    int blobbedDataLength = dataLength;

    insertStatement.setString(1, uuidOfEntity);
    insertStatement.setString(2, filename);

    byte[] bytes = null;
    // For example, a 10000-byte stream of unknown length is buffered to a 10000-byte array, so the
    // blob is bound with its exact length.
    if (dataLength < 0)
    {
      // input stream has unknown length
      // read complete stream into byte buffer
      // needed to set expected LOB length when passing input stream as LOB to prepared statement
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      IOUtils.copy(inputStream, bos);
      bytes = bos.toByteArray();
      blobbedInputStream = new ByteArrayInputStream(bytes);
      blobbedDataLength = bytes.length;
    }

    // 4096 bytes goes to shortfile and 4097 to the blob. An empty file ends up as a zero-length
    // array in shortfile, not as null.
    if (blobbedDataLength <= shortFileLimit)
    {
      if (bytes == null)
      {
        // Only a caller-supplied length reaches here, and the stream is read once into an array of
        // that size.
        bytes = new byte[blobbedDataLength];
        blobbedInputStream.read(bytes);
      }


      insertStatement.setNull(3, java.sql.Types.BLOB);
      insertStatement.setBytes(4, bytes);
    }
    else
    {
      insertStatement.setBlob(3, blobbedInputStream, blobbedDataLength);
      insertStatement.setNull(4, java.sql.Types.VARBINARY);
    }


    insertStatement.setBoolean(5, isPreview);
    insertStatement.setBoolean(6, isCandidateForDeletion);
    insertStatement.executeUpdate();
  }

  /**
   * Stream variant of the directory overload. The stream is fully buffered because its length is
   * passed as unknown. Any Exception triggers a rollback of the shared connection before being
   * rethrown.
   */
  public static void insertFileInRichTextDB(String mdfWorkspaceDir, String uuidOfEntity, String filename,
      InputStream inputStream, boolean isPreview) throws Exception
  {
    Connection connection = getConnectionToRichTextDataBase(mdfWorkspaceDir);
    try
    {
      insertRichTextLocked(uuidOfEntity, filename, inputStream, -1, isPreview, false, connection);
      connection.commit();
    }
    catch (Exception e)
    {
      connection.rollback();
      throw e;
    }
  }

  /**
   * Returns the files of one entity of the chosen kind, preview or regular, keyed by filename. An
   * unknown uuid gives an empty map.
   */
  public static Map<String, byte[]> getRichTextFiles(MDFOutermostPackage mdfOut, String uuid, boolean isHTMLPreviewFile)
      throws SQLException
  {
    Connection connection = getConnectionToRichTextDataBase(mdfOut);
    PreparedStatement statement = connection.prepareStatement(selectPreviewsByUuidSql);
    ResultSet resultSet = null;

    try
    {

      statement.setString(1, uuid);
      statement.setBoolean(2, isHTMLPreviewFile);
      resultSet = statement.executeQuery();

      Map<String, byte[]> allFiles = new HashMap<String, byte[]>();

      // If two rows share a filename, the later row's content replaces the earlier one in the map.
      while (resultSet.next())
      {
        String filename = resultSet.getString(filenameColumn);
        byte[] fileBytes = readFileBytes(resultSet);
        allFiles.put(filename, fileBytes);
      }

      return allFiles;

    }
    finally
    {
      statement.close();
      closeResultSet(resultSet);
    }
  }

  /**
   * Returns every file of an entity with its preview flag. It uses the cached select statement
   * under _lock, so it never closes that statement itself.
   */
  public static Map<String, Pair<byte[], Boolean>> getAllRichTextFiles(MDFOutermostPackage mdfOut, String uuid)
      throws SQLException
  {
    Connection connection = getConnectionToRichTextDataBase(mdfOut);
    boolean fail = false;
    PreparedStatement statement = null;
    ResultSet resultSet = null;
    _lock.lock();

    try
    {
      // The statement is reused across calls and rebinding the parameter replaces the previous
      // uuid.
      statement = getCachedStatement(connection, selectByUuidSql);
      statement.setString(1, uuid);
      resultSet = statement.executeQuery();

      Map<String, Pair<byte[], Boolean>> allFiles = new HashMap<String, Pair<byte[], Boolean>>();

      while (resultSet.next())
      {
        String filename = resultSet.getString(filenameColumn);
        byte[] fileBytes = readFileBytes(resultSet);
        boolean isHtmlPrev = resultSet.getBoolean(htmlPreviewColumn);
        allFiles.put(filename, new Pair<byte[], Boolean>(fileBytes, isHtmlPrev));
      }

      return allFiles;

    }
    catch (SQLException e)
    {
      fail = true;
      throw e;
    }
    finally
    {
      try
      {
        // After a failed query, all cached statements of this connection are closed and dropped,
        // so the next call prepares fresh ones.
        if (fail)
        {
          closeCachedStatements(connection);
        }
        closeResultSet(resultSet);
      }
      finally
      {
        _lock.unlock();
      }
    }
  }

  /**
   * Removing the map first means a later getCachedStatement starts with an empty cache for this
   * connection.
   */
  private static void closeCachedStatements(Connection connection) throws SQLException
  {
    Map<String, PreparedStatement> preparedMap = statementCache.remove(connection);

    if (preparedMap != null)
    {
      for (PreparedStatement preparedStatement : preparedMap.values())
      {
        closeStatement(preparedStatement);
      }
    }
  }

  /**
   * Looks up the statement for this SQL text in the connection's map, creating the map on first
   * use. A statement is only prepared on a cache miss. Callers hold _lock, because the maps are
   * shared static state.
   */
  private static PreparedStatement getCachedStatement(Connection connection, String sqlStatement) throws SQLException
  {
    PreparedStatement toReturn = null;

    // 1. check the cache for existing statements
    Map<String, PreparedStatement> preparedMap = statementCache.get(connection);
    if (preparedMap != null)
    {
      toReturn = preparedMap.get(sqlStatement);
    }
    else
    {
      preparedMap = new HashMap<String, PreparedStatement>();
      statementCache.put(connection, preparedMap);
    }

    // 2. in case of no result in cache, we have to create the prepared statement
    if (toReturn == null)
    {
      toReturn = connection.prepareStatement(sqlStatement);

      preparedMap = statementCache.get(connection);
      preparedMap.put(sqlStatement, toReturn);
    }

    return toReturn;
  }

  /**
   * Does nothing for a directory with no cached connection. Otherwise it closes that connection's
   * cached statements, then commits and closes it if still open, and drops the entry. A
   * SQLException is logged and not thrown.
   */
  public static void closeConnection(File richTextWorkspaceDir)
  {
    _lock.lock();

    try
    {
      if (workspaceConnections.containsKey(richTextWorkspaceDir))
      {
        Connection connection = workspaceConnections.get(richTextWorkspaceDir);
        if (!connection.isClosed())
        {
          closeCachedStatements(connection);
          // Commits any writes still pending, such as deletes from removeRichText, before the
          // connection is closed.
          connection.commit();
          connection.close();
        }
        // Also runs for a connection that was already closed, so the stale entry is cleared.
        workspaceConnections.remove(richTextWorkspaceDir);
      }
    }
    catch (SQLException ex)
    {
      Log.logException("Could not close connection to richtext database stored in: "
                       + richTextWorkspaceDir.getAbsolutePath(), ex);
    }
    finally
    {
      _lock.unlock();
    }
    return;
  }

  public static void closeConnection(MDFOutermostPackage mdfOut)
  {
    closeConnection(mdfOut.getRichTextWorkspaceDirectory());
    return;
  }

  /**
   * Sets or clears the flag on every row of the entity and commits. Because the connection is
   * shared, that commit also commits any earlier uncommitted work on it.
   */
  public static void markRichTextAsDeletionCandidate(MDFOutermostPackage mdfOut, String entityUuid,
      boolean isCandidateForDeletion) throws SQLException
  {
    Connection connection = getConnectionToRichTextDataBase(mdfOut);
    PreparedStatement markDeletionCandidate = connection.prepareStatement(markDeletionCandidateSql);

    try
    {
      markDeletionCandidate.setBoolean(1, isCandidateForDeletion);
      markDeletionCandidate.setString(2, entityUuid);
      markDeletionCandidate.executeUpdate();
      connection.commit();
    }
    finally
    {
      markDeletionCandidate.close();
    }
  }

  /**
   * Walks all entities with flagged rows. Entities still in keptUuids are unflagged (and that
   * commits), the rest are deleted. Deletes after the last unflag stay pending until a later
   * commit on this connection, such as closeConnection. The monitor is advanced by 100 once,
   * before the query.
   */
  public static void cleanupRichTextDatabase(MDFOutermostPackage mdfOut, Set<String> keptUuids, IProgressMonitor monitor)
      throws SQLException
  {
    Connection connection = getConnectionToRichTextDataBase(mdfOut);
    PreparedStatement selectDeletionCandidates = connection.prepareStatement(selectDeletionCandidatesSql);
    ResultSet resultSet = null;
    monitor.worked(100);

    try
    {
      resultSet = selectDeletionCandidates.executeQuery();
      String uuid;

      while (resultSet.next())
      {
        uuid = resultSet.getString(uuidColumn);
        // there is still an entity existing with this uuid
        if (keptUuids.contains(uuid))
        {
          markRichTextAsDeletionCandidate(mdfOut, uuid, false);
        }
        else
        {
          // removeRichText reuses this same cached connection, so the delete joins the open
          // transaction.
          removeRichText(mdfOut, uuid);
        }
      }
    }
    finally
    {
      selectDeletionCandidates.close();
      closeResultSet(resultSet);
    }
  }


  /**
   * Deletes every entity not in keptUuids, whether flagged or not. Nothing here commits; the
   * deletes wait for a later commit on the connection.
   */
  public static void cleanupAllRichTextsInDatabase(MDFOutermostPackage mdfOut, Set<String> keptUuids)
      throws SQLException
  {
    Connection connection = getConnectionToRichTextDataBase(mdfOut);
    PreparedStatement selectDeletionCandidates = connection.prepareStatement(selectDistinctUuidsSql);
    ResultSet resultSet = null;

    try
    {
      resultSet = selectDeletionCandidates.executeQuery();
      String uuid;

      while (resultSet.next())
      {
        uuid = resultSet.getString(uuidColumn);
        if (!keptUuids.contains(uuid))
        {
          removeRichText(mdfOut, uuid);
        }
      }
    }
    finally
    {
      selectDeletionCandidates.close();
      closeResultSet(resultSet);
    }
  }

  /**
   * Deletes all rows of the entity, previews included, without committing.
   */
  public static void removeRichText(MDFOutermostPackage mdfOut, String uuid) throws SQLException
  {
    Connection connection = getConnectionToRichTextDataBase(mdfOut);
    PreparedStatement deleteRichTextFiles = connection.prepareStatement(deleteByUuidSql);

    try
    {
      deleteRichTextFiles.setString(1, uuid);
      deleteRichTextFiles.execute();
    }
    finally
    {
      deleteRichTextFiles.close();
    }
  }

  /**
   * Returns the content of the first row that matches uuid and filename, or null if there is none.
   * Duplicates are possible because inserts do not check for existing rows.
   */
  public static byte[] getSingleFile(MDFOutermostPackage mdfOut, String uuid, String filename) throws SQLException
  {
    Connection connection = getConnectionToRichTextDataBase(mdfOut);

    PreparedStatement selectStatement = connection.prepareStatement(selectByUuidAndFilenameSql);
    ResultSet resultSet = null;

    try
    {
      selectStatement.setString(1, uuid);
      selectStatement.setString(2, filename);
      resultSet = selectStatement.executeQuery();

      if (!resultSet.next())
      {
        return null;
      }
      else
      {
        byte[] fileBytes = readFileBytes(resultSet);
        return fileBytes;
      }

    }
    finally
    {
      selectStatement.close();
      closeResultSet(resultSet);
    }
  }

  /**
   * Deletes every row with this uuid and filename without committing.
   */
  public static void removeSingleFileFromDB(MDFOutermostPackage mdfOut, String uuid, String filename) throws SQLException
  {
    Connection connection = getConnectionToRichTextDataBase(mdfOut);

    PreparedStatement deleteStatement = connection.prepareStatement(deleteByUuidAndFilenameSql);
    deleteStatement.setString(1, uuid);
    deleteStatement.setString(2, filename);
    deleteStatement.execute();
    deleteStatement.close();
  }

  /**
   * Copies the listed entities from another workspace's database into this package's database,
   * holding _lock throughout. A null or empty set returns before any connection is opened. The
   * source is opened without checkpoints.
   */
  public static void copyRichTexts(File oldRichTextWorkspaceDir, MDFOutermostPackage mdfPackage, Set<String> uuids)
      throws Exception
  {
    _lock.lock();

    try
    {
      if (uuids == null || uuids.isEmpty())
      {
        return;
      }

      Connection oldConnection = getConnectionToRichTextDataBase(oldRichTextWorkspaceDir.getAbsolutePath(), false);
      PreparedStatement selectStatement = oldConnection.prepareStatement(selectByUuidSql);
      Connection newConnection = getConnectionToRichTextDataBase(mdfPackage);
      PreparedStatement countStatement = newConnection.prepareStatement(countByUuidSql);

      copyRichTextsByUuids(uuids, selectStatement, newConnection, countStatement);

    }
    finally
    {
      _lock.unlock();
    }
  }

  public static void copyRichTexts(File oldRichTextWorkspaceDir, File mdfPackageDir, Set<String> uuids)
      throws Exception
  {
    _lock.lock();
    try
    {

      if (uuids == null || uuids.isEmpty())
      {
        return;
      }

      Connection oldConnection = getConnectionToRichTextDataBase(oldRichTextWorkspaceDir.getAbsolutePath(), false);
      PreparedStatement selectStatement = oldConnection.prepareStatement(selectByUuidSql);
      Connection newConnection = getConnectionToRichTextDataBase(mdfPackageDir.getAbsolutePath());
      PreparedStatement countStatement = newConnection.prepareStatement(countByUuidSql);

      copyRichTextsByUuids(uuids, selectStatement, newConnection, countStatement);

    }
    finally
    {
      _lock.unlock();
    }
  }

  /**
   * Copies rows for the given uuids through the prepared source select, skipping any entity that
   * already has rows in the target. It commits once at the end, so either all copied rows land or,
   * after a rollback, none do. It closes both prepared statements when done.
   */
  private static void copyRichTextsByUuids(Set<String> uuids, PreparedStatement selectStatement,
      Connection newConnection, PreparedStatement countStatement) throws Exception
  {
    ResultSet resultSet = null;
    // Tracks entities whose existence check has already been done, so the check runs only on an
    // entity's first row. Later rows would otherwise see the rows just inserted and skip
    // themselves.
    Set<String> copiedUuids = new HashSet<String>();
    Set<String> skippedUuids = new HashSet<String>();

    try
    {
      ByteArrayInputStream bais = null;
      for (String uuid : uuids)
      {
        selectStatement.setString(1, uuid);
        resultSet = selectStatement.executeQuery();

        while (resultSet.next())
        {
          String entityUuid = resultSet.getString(uuidColumn);
          // For example, if the target already holds entity A, A's first row lands in skippedUuids
          // and every later A row is skipped here.
          if (skippedUuids.contains(entityUuid))
          {
            continue;
          }
          if (copiedUuids.add(entityUuid))
          {
            countStatement.setString(1, entityUuid);
            ResultSet countResultSet = countStatement.executeQuery();
            if (countResultSet.next() && countResultSet.getInt(1) > 0)
            {
              // entity is already imported into this package
              // we skip importing the whole richtext
              skippedUuids.add(entityUuid);
              countResultSet.close();
              continue;
            }
            else
            {
              countResultSet.close();
            }
          }

          String filename = resultSet.getString(filenameColumn);
          byte[] fileBytes = readFileBytes(resultSet);
          boolean isPreview = resultSet.getBoolean(htmlPreviewColumn);

          try
          {
            bais = new ByteArrayInputStream(fileBytes);
            // Copied rows are flagged as deletion candidates, so a later cleanupRichTextDatabase
            // keeps them only if their uuid is still in use.
            insertRichTextNoLock(uuid, filename, bais, fileBytes.length, isPreview, true, newConnection);
          }
          finally
          {
            closeQuietly(bais);
          }

        }
      }

      newConnection.commit();

    }
    catch (Exception e)
    {
      // The rollback covers the target connection only; the source is read-only here.
      newConnection.rollback();
      throw e;
    }
    finally
    {
      closeResultSet(resultSet);
      selectStatement.close();
      countStatement.close();
    }
  }

  /**
   * Copies every row of another workspace's database into this package's database, for uuids that
   * have no rows here yet. Copied rows are flagged as deletion candidates, committed in one
   * transaction, and the source connection is closed at the end, holding _lock throughout.
   */
  public static void mergeRichTextDatabases(File richTextWorkspaceDirectory, MDFOutermostPackage mdfPackage)
      throws Exception
  {
    _lock.lock();
    try
    {
      Connection oldConnection = getConnectionToRichTextDataBase(richTextWorkspaceDirectory.getAbsolutePath(), false);
      PreparedStatement oldSelectAllStatement = oldConnection.prepareStatement(selectAllSql);
      Connection newConnection = getConnectionToRichTextDataBase(mdfPackage);
      PreparedStatement countStatement = newConnection.prepareStatement(countByUuidSql);

      ResultSet resultSet = null;
      // Caches the per-uuid copy decision, so the count query runs once per entity rather than
      // once per row.
      Map<String, Boolean> uuidsToCopy = new HashMap<String, Boolean>();

      try
      {
        ByteArrayInputStream bais = null;
        resultSet = oldSelectAllStatement.executeQuery();

        while (resultSet.next())
        {
          String uuid = resultSet.getString(uuidColumn);
          Boolean copyFiles = uuidsToCopy.get(uuid);

          // The decision is made before any of this uuid's rows are inserted, so rows copied
          // during this merge never cause the entity's own later rows to be skipped.
          if (copyFiles == null)
          {
            copyFiles = Boolean.TRUE;
            countStatement.setString(1, uuid);
            ResultSet countRS = countStatement.executeQuery();
            // The decision is cached only when the count query returned a row. Otherwise the uuid
            // defaults to being copied and is checked again on its next row.
            if (countRS.next())
            {
              if (countRS.getInt(1) > 0)
              {
                copyFiles = Boolean.FALSE;
              }
              uuidsToCopy.put(uuid, copyFiles);
            }
            countRS.close();
          }

          if (copyFiles)
          {
            String filename = resultSet.getString(filenameColumn);
            byte[] fileBytes = readFileBytes(resultSet);
            boolean isPreview = resultSet.getBoolean(htmlPreviewColumn);

            try
            {
              bais = new ByteArrayInputStream(fileBytes);
              insertRichTextNoLock(uuid, filename, bais, fileBytes.length, isPreview, true, newConnection);
            }
            finally
            {
              closeQuietly(bais);
            }
          }

        }

        newConnection.commit();
      }
      catch (Exception e)
      {
        newConnection.rollback();
        throw e;
      }
      finally
      {
        closeResultSet(resultSet);
        oldSelectAllStatement.close();
        countStatement.close();
        // Closing the source commits and closes it and clears its cache entry. With shutdown=true,
        // HSQLDB also shuts that database down once it has no connections left.
        closeConnection(richTextWorkspaceDirectory);
      }
    }
    finally
    {
      _lock.unlock();
    }
  }

  /**
   * Swallows and logs close failures, so cleanup in finally blocks cannot hide the original
   * exception.
   */
  private static void closeQuietly(InputStream bais)
  {
    if (bais != null)
    {
      try
      {
        bais.close();
      }
      catch (IOException e)
      {
        Log.logException("", e);
      }
    }
  }

  private static void closeResultSet(ResultSet resultSet) throws SQLException
  {
    if (resultSet != null)
    {
      resultSet.close();
    }
  }

  private static void closeStatement(Statement statement) throws SQLException
  {
    if (statement != null)
    {
      statement.close();
    }
  }

  /**
   * Closes every cached connection and its cached statements without taking _lock and without
   * clearing workspaceConnections. The getters see the closed connections and reopen them on next
   * use.
   */
  public static void closeAllOpenConnections() throws SQLException
  {
    for (Map.Entry<File, Connection> entry : workspaceConnections.entrySet())
    {
      closeCachedStatements(entry.getValue());
      entry.getValue().close();
    }
  }

  /**
   * An HSQLDB file database keeps a richtextDB.script file in its directory, so its presence
   * stands in for an existing database without opening it.
   */
  public static boolean directoryHasRichTextDatabase(File outermostPackageDirectory)
  {
    final File dataFile = new File(outermostPackageDirectory, RICHTEXT_SCRIPT);
    return dataFile.exists();
  }

  /**
   * Deletes only the entity's preview rows, leaving its regular files, without committing.
   */
  public static void deleteHTMLPreviewFiles(MDFOutermostPackage mdfOut, String uuid) throws SQLException
  {
    Connection connection = getConnectionToRichTextDataBase(mdfOut);
    PreparedStatement deleteHTMLPreviews = connection.prepareStatement(deletePreviewsByUuidSql);
    try
    {
      deleteHTMLPreviews.setString(1, uuid);
      deleteHTMLPreviews.execute();
    }
    finally
    {
      deleteHTMLPreviews.close();
    }
  }

  /**
   * Returns the single VERSION row as dotted text, for example 1, 1, 0 becomes "1.1.0", or null
   * when the table is empty.
   */
  private static String readSchemaVersion(Connection connection) throws SQLException
  {
    PreparedStatement statement = connection.prepareStatement(versionSelectSql);
    ResultSet resultSet = null;
    try
    {
      resultSet = statement.executeQuery();
      String version = null;
      if (resultSet.next())
      {
        version =
            resultSet.getString("MAJOR") + "." + resultSet.getString("MINOR") + "."
                + resultSet.getString("MICRO");
      }

      return version;
    }
    finally
    {
      statement.close();
      closeResultSet(resultSet);
    }
  }

  /**
   * Reads shortfile first and falls back to the blob column. This works because inserts fill
   * exactly one of the two, and rows migrated from 1.0.0 have shortfile null.
   */
  private static byte[] readFileBytes(ResultSet resultSet) throws SQLException
  {
    byte[] fileBytes = resultSet.getBytes(shortFileColumn);
    if (fileBytes == null)
    {
      fileBytes = resultSet.getBytes(fileColumn);
    }
    return fileBytes;
  }

  /**
   * Counts distinct entity uuids rather than rows, so an entity with five files counts once.
   */
  public static long countRichTexts(MDFOutermostPackage mdfOut) throws SQLException
  {
    Connection connection = getConnectionToRichTextDataBase(mdfOut);
    PreparedStatement countStatement = connection.prepareStatement(countDistinctUuidSql);
    ResultSet countResultSet = null;
    try
    {
      // Stays -1 only if the count query returned no row.
      long count = -1l;
      countResultSet = countStatement.executeQuery();
      if (countResultSet.next())
      {
        count = countResultSet.getLong(1);
      }
      return count;
    }
    finally
    {
      countStatement.close();
      closeResultSet(countResultSet);
    }
  }

}
