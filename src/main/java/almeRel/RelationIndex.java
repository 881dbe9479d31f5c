/*
 * Collects relation data between model objects in three indexes: a name per object, links from one
 * container type to another, and the UUIDs seen under each container type. relate fills the latter
 * two from one pair of objects. The getters hand out the live structures, so callers see and can
 * change the index contents.
 */
package almeRel;

import vellavex.core.mm.container.MContainerType;
import vellavex.utilities.collections.MultiValueSetMap;

import java.util.HashMap;
import java.util.Map;

import ru.jallezo.mdf.ext.MDFObject;

/**
 * Index zum speichern von Relationen zwischen Elementen.
 */
public class RelationIndex
{
    // Objekt - name
    private Map<MDFObject, String>                                       objectNames;
    // Typ_from - typ_to
    private MultiValueSetMap<MContainerType<?>, MContainerType<?>>           containerTypeRelations;
    // Typ - Uuids
    private MultiValueSetMap<MContainerType<?>, String>                  containerUuids;

    public RelationIndex()
    {
        objectNames = new HashMap<MDFObject, String>();
        containerTypeRelations = new MultiValueSetMap<MContainerType<?>, MContainerType<?>>();
        containerUuids = new MultiValueSetMap<MContainerType<?>, String>();
    }

    public Map<MDFObject, String> getObjectNames()
    {
        return objectNames;
    }

    public void putObjectName(MDFObject object, String name)
    {
        this.objectNames.put(object, name);
    }

    public MultiValueSetMap<MContainerType<?>, MContainerType<?>> getContainerTypeRelations()
    {
        return containerTypeRelations;
    }

    /**
     * If either side is null, nothing is recorded. Otherwise from's container type is linked to
     * to's, and each UUID is filed under its own container type. For example, relating A in
     * container type X to B in Y records X to Y, A's UUID under X and B's under Y.
     */
    public void relate(MDFObject from, MDFObject to)
    {
        if (from == null || to == null)
            return;
        containerTypeRelations.put(from.mdfGetMDFContainer().mdfGetContainerType(),
                to.mdfGetMDFContainer().mdfGetContainerType());
        containerUuids.put(from.mdfGetMDFContainer().mdfGetContainerType(), from.getUUID());
        containerUuids.put(to.mdfGetMDFContainer().mdfGetContainerType(), to.getUUID());
    }

    public MultiValueSetMap<MContainerType<?>, String> getContainerUuids()
    {
        return containerUuids;
    }
}
