/*
 * Decides which objects in a binary delta are connected to the core model. The constructor creates
 * one reader and hands it to a helper, so both read the same stream. analyseCompositeRelations
 * reads the strings section, then the object records through the helper, then the relation
 * records, in that order. It runs with authority management and dynamic loading disabled. Results
 * are kept in objectInfos, which the getters scan; before a successful analysis they return empty
 * lists, and finish closes the reader.
 */
package vellavex.mdf.mdfdeltamodel;

import vellavex.deltamodel.data.IBinaryModelWrapper;
import vellavex.deltamodel.io.IBinaryReader;
import vellavex.log.Log;
import vellavex.mdf.bridge.IMDFModelBridge;
import vellavex.mm.impl.m2m.rm3.core.IOutermostPackage;
import vellavex.uuid.ComposedUUIDParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFOutermostPackage;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;
import ru.jallezo.mdf.impl.RunStates;

public class MDFDeltaMergeAnalyser {

  private final IBinaryReader reader;
  private final MDFOutermostPackage _outermostPackage;
  private final IMDFModelBridge<?, ?, ?> bridge;
  private final MDFDeltaMergeHelper helper;


  // Map mit allen relavanten Objekten, die in der Delta enthalten sind.
  private Map<String, DeltaObjectInfo> objectInfos;

  private final Collection<String> classNames;

  public MDFDeltaMergeAnalyser(IBinaryModelWrapper binaryModelWrapper,
                               IOutermostPackage<MDFObject> model,
                               Collection<String> ignoredClassNames) throws IOException {
    reader = binaryModelWrapper.createReader();
    this.helper = new MDFDeltaMergeHelper(this.reader);
    _outermostPackage = (MDFOutermostPackage) model;
    bridge = _outermostPackage.getBridge();
    // Stays null until analyseRelations runs; the getters test this to return empty results.
    objectInfos = null;
    // Matched against lowercased class names, so only lowercase entries can ever match.
    classNames = ignoredClassNames;
  }

  public void analyseCompositeRelations() throws Exception {
    List flags = new ArrayList();
    flags.add(RunStates.AUTHORITY_MANAGMENT_DISABLED);
    flags.add(RunStates.DISABLED_DYNAMIC_LOAD);
    ((MDFOutermostPackageImpl) _outermostPackage)
            .runWithStates(new Callable<Object>() {
              @Override
              public Object call() throws Exception {
                try {
                  // If this or the object read throws an IOException, it is logged, objectInfos
                  // stays null and every getter returns an empty list.
                  reader.readStringsByteArray();
                  Map<String, DeltaObjectInfo> delta = helper.readContainedObjectsFromDelta();
                  analyseRelations(delta);
                } catch (IOException e) {
                  Log.logException("unexpected error while reading/analizing binary-delta",
                          e, new Object[0]);
                }
                return null;
              }

            }, flags, Collections.emptyMap());

  }


  /**
   * Liest aus der Binären Delta die Relationen aus. Bei Kompositionsrelationen wird das
   * Elternobjekt gesetzt; Objekte, die über eine Kompositionsrelation oder einen
   * wiederverwendeten Container mit dem Kernmodell verbunden sind, werden markiert.
   *
   * @param oi liste mit ObjectInfos
   * @throws IOException Fehler beim Lesen
   */
  private void analyseRelations(Map<String, DeltaObjectInfo> oi)
          throws IOException {
    // Stored before the loop, so a failure partway through leaves partially flagged entries
    // visible to the getters.
    objectInfos = oi;
    int marker = reader.readNextRelationBegin();
    // -2: neue Relation, >= 0: Fortsetzung einer Relation
    while (marker == -2 || marker >= 0) {
      if (marker == -2) {
        reader.readNextRelation();
      } else if (marker >= 0) {
        reader.readNextRelationContinue(marker);
      }
      // Non-null only when the related object already exists in the core model.
      MDFObject model_relObj = _outermostPackage.getElementByXmiId(reader.getRelationObject());
      String orn = reader.getRelationName();
      // True when the relation object contains the source object.
      boolean isComposite = bridge.isOppositeComposite(orn);
      // Relations whose source is not a delta object are skipped entirely.
      DeltaObjectInfo targetObject = objectInfos.get(reader.getSourceObject());
      if (targetObject != null){
        if (isComposite){
         // May be null when the container is outside the delta.
         DeltaObjectInfo parentObject = objectInfos.get(reader.getRelationObject());
         targetObject.setParent(parentObject);
        }
        // An object whose context UUID names a reused container counts as linked whatever the
        // relation is; the lookup is skipped once the flag is set.
        if (!targetObject.hasRefenceToModel()
                && _outermostPackage.getReusedContainerByUUID(ComposedUUIDParser.parseComposedUUID(targetObject.getUuid()).getContextUUID()) != null){
          targetObject.hasRefenceToModel(true);
        }
        // Contained directly in an existing core-model object.
        if (model_relObj != null && isComposite){
          targetObject.hasRefenceToModel(true);
        }
      }
      marker = reader.readNextRelationBegin();
    }

    // Second pass over still-unlinked objects of the given classes: each is marked linked and
    // add-instead-of-change, then its ancestors are walked. Example: C (class listed) has parent
    // B, whose parent A is already linked; C gets both flags, B is marked linked and, if its XMI
    // id is absent from the core model, add-instead-of-change, and the walk stops at A.
    if (classNames != null && !classNames.isEmpty()){
    for (DeltaObjectInfo oi_entry : objectInfos.values()){
      if (!oi_entry.hasRefenceToModel() && classNames.contains(oi_entry.getClassName().toLowerCase())){
        oi_entry.hasRefenceToModel(true);
        oi_entry.setAddInsteadOfChanged(true);
        //Elterelemente in AddInsteadOfChange mit übernehmen
        DeltaObjectInfo parentEntry = oi_entry.getParent();
        // Stopping at the first linked ancestor also keeps shared parent chains from being walked
        // twice.
        while (parentEntry != null && !parentEntry.hasRefenceToModel()){
          if(_outermostPackage.getElementByXmiId(parentEntry.getXmiid())==null){
            parentEntry.setAddInsteadOfChanged(true);
          }
          parentEntry.hasRefenceToModel(true);
          parentEntry = parentEntry.getParent();
        }
      }
    }
    }
  }

  /**
   * @return Alle XMI-ID der Objekte, die keine Beziehungen zum Kernmodell besitzen.
   */
  public Collection<String> getXmiIdsOfObjectsWithoutRelationsToMainModel() {
    // Returns a new list each call; order follows the map's iteration order.
    if (objectInfos == null)
    {
      return Collections.emptyList();
    }
      List<String> result = new ArrayList<String>();
      for (DeltaObjectInfo deltaObjectInfo : objectInfos.values()) {
        // XMIID von allen Objekten aus dem Map, die keine Verbindung zum Kernmodell aufweisen.
        if (!deltaObjectInfo.hasRefenceToModel())
          result.add(deltaObjectInfo.getXmiid());
      }
    return result;
  }

  public Collection<DeltaObjectInfo> getObjectsWithoutRelationsToMainModel() {
    if (objectInfos == null)
    {
      return Collections.emptyList();
    }
    List<DeltaObjectInfo> result = new ArrayList<DeltaObjectInfo>();
    for (DeltaObjectInfo deltaObjectInfo : objectInfos.values()) {
      if (!deltaObjectInfo.hasRefenceToModel())
        result.add(deltaObjectInfo);
    }
    return result;
  }


  /**
   * Diese Methode liefert alle XMI-IDs der Objekte, die hinzugefügt statt geändert werden müssen.
   */
  public Collection<? extends String> getAddInsteadOfChange() {
    // Only the second pass in analyseRelations sets this flag, so the list is empty when no
    // ignored class names were given.
    if (objectInfos == null)
    {
      return Collections.emptyList();
    }
    List<String> result = new ArrayList<String>();
    for (DeltaObjectInfo targetObject : objectInfos.values()){
      if (targetObject.getAddInsteadOfChange())
      {
        result.add(targetObject.getXmiid());
      }
    }
    return result;
  }
  
  public void finish() {
    if (reader == null)
    {
      return;
    }
    try
    {
      reader.finish();
    }
    catch (IOException e)
    {
      // A failure while finishing is only logged, never rethrown.
      Log.logException("", e, new Object[0]);
    }
  }
}
