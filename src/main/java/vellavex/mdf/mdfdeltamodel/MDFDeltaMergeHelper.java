/*
 * Reads the object records at the start of a binary delta through a caller-supplied reader and
 * also offers a static helper that writes text into a log file. readContainedObjectsFromDelta
 * loops over type markers. It builds one DeltaObjectInfo per changed or created object, keyed by
 * XMI id, and reads past the other known metadata records. It stops at marker -1 or at the first
 * non-negative marker, leaving the shared reader where the relation records begin.
 */
package vellavex.mdf.mdfdeltamodel;

import vellavex.deltamodel.io.IBinaryReader;
import vellavex.log.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MDFDeltaMergeHelper {

  private final IBinaryReader reader;


  public MDFDeltaMergeHelper(IBinaryReader reader) {
    this.reader = reader;
  }


  private Map<String, DeltaObjectInfo> filterObjects(Map<String, DeltaObjectInfo> oi) {
    return null;
  }

  /**
   *  lese alle contained objektbeschreibungen und
   *  registriere sie als objekte (ohne ds und ohne modelelement!)
   */
  public Map<String, DeltaObjectInfo> readContainedObjectsFromDelta() throws IOException {
    // objId->ObjectInfo
    Map<String, DeltaObjectInfo> result = new HashMap<String, DeltaObjectInfo>();
    boolean running = true;
    int marker = reader.readNextType();
    while (running) {
      // A non-negative marker is left unprocessed and ends the object section.
      if (marker >= 0) {
        break;
      }
      int type = marker;
      switch (type) {
        // Type -8 marks a changed object and -7 a created one; both carry the same object
        // layout.
        case -8:
        case -7:
          // Objekt + ausgewaehlte Attribute
          reader.readObjectInfo();  // objId, className
          String uuid = reader.getUuid();
          String xmiId = reader.getObjectName();
          // Stays null when no attributes follow, the name attribute is missing, or its value is
          // the literal text "null".
          String name = null;
          if (reader.areAttributesFollowed()) {
            while (reader.readNextAttribute()) {
              String attName = reader.getAttName();
              if ("vellavex.mm.commoncore.NamedArtefact.name".equals(attName)) {
                String val = reader.getAttValue();
                if (!"null".equals(val)) {
                  name = val;
                }
              }
            }
          }

          // Marker -8 yields changedObject true, -7 false.
          DeltaObjectInfo oi = DeltaObjectInfo.createInstance(xmiId, uuid, name, reader.getObjectClass(),
            marker == -8);

          // A repeated XMI id replaces the earlier entry.
          result.put(xmiId, oi);
          break;
        case -9:
          reader.readChangedUUID();
          break;
        case -20:
          reader.readNoReadAccessMetaData();
          break;
        case -19:
          reader.readReadOnlyMetaData();
          break;
        case -6:
          reader.readRemovedMetaData();
          break;
        case -1:
          running = false;
          break;
        // Unknown negative markers are passed over without reading any record body.
        default:
          break;
      }
      // Later markers come from getNextMarker, not readNextType, which is used only for the first
      // one.
      marker = reader.getNextMarker();
    }
    return result;
  }

    public static void saveLogToFile(String logData, String fileName){
      FileWriter writer = null;

      try {
        // The temp-directory property and fileName are joined with no separator added, so any
        // separator must come from one of them.
        String path = System.getProperty("java.io.tmpdir")+(fileName)+".log";
        File file = new File(path);
        // An existing file is replaced, not appended to; write or close failures are logged, not
        // thrown.
        if (file.exists()) file.delete();
        file.createNewFile();

        writer = new FileWriter(file);
        writer.write(logData.toString());



      } catch (IOException e) {
        Log.logException("", e, new Object[0]);
      } finally {
        if (writer != null) {
          try {
            writer.close();
          } catch (IOException ex) {
            Log.logException("", ex, new Object[0]);
          }
        }
      }


    }

  }
