/*
 * Finds, for one object of the first model, every object in the second model that a subclass
 * judges identical by their parsed composed UUIDs, and passes those objects to
 * ModelCompareUtil.build to form the matches. The loop and the result building are shared here, so
 * a subclass supplies only the identity rule through isIdentical.
 */
package vellavex.mdf.modelcompare.module.versionidentity;

import vellavex.mdf.modelcompare.IIdentityFunctionModelInfo;
import vellavex.mdf.modelcompare.helper.ICompareEnvironment;
import vellavex.mdf.modelcompare.helper.IIdentityFunctionMatch;
import vellavex.mdf.modelcompare.helper.ModelCompareUtil;
import vellavex.mdf.modelcompare.module.AbstractIdentityFunctionBlock;
import vellavex.uuid.ComposedUUID;
import vellavex.uuid.ComposedUUIDParser;

import java.util.ArrayList;
import java.util.Collection;

import ru.jallezo.mdf.ext.MDFObject;

public abstract class AbstractVersionIdentityFunctionBlock extends AbstractIdentityFunctionBlock
{
    // ====================================== constructor =============================================================

    public AbstractVersionIdentityFunctionBlock (ICompareEnvironment environment)
    {
        super(environment);
    }

    // ===================================== instance methods =========================================================

    @Override
    protected Collection<IIdentityFunctionMatch> calculateIdentityMatches (IIdentityFunctionModelInfo modelInfo)
    {
        Collection<MDFObject> results = new ArrayList<MDFObject> ();
        for (MDFObject modelObject : modelInfo.getModel2())
        {
            // The first model's UUID is parsed again on every pass; isIdentical always gets the
            // first-model UUID as its first argument and the candidate's UUID as its second, so a
            // rule that is not symmetric must respect that order.
            boolean isIdentical = isIdentical(ComposedUUIDParser.parseComposedUUID(modelInfo.getModel1MdfObject()
                    .getUUID()), ComposedUUIDParser.parseComposedUUID(modelObject.getUUID()));

            if (isIdentical)
            {
                results.add(modelObject);
            }
        }
        return ModelCompareUtil.build(results);
    }

    public abstract boolean isIdentical (ComposedUUID uuid1, ComposedUUID uuid2);
}
