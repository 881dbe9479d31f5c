package ru.jallezo.mdf.generator.impl.object;

import vellavex.utilities.Pair;

import java.util.List;

import javax.jmi.model.AssociationEnd;
import javax.jmi.model.MofClass;
import javax.jmi.model.MofContainer;

import ru.jallezo.mdf.generator.GGenException;
import ru.jallezo.mdf.generator.impl.CommonState;
import ru.jallezo.mdf.generator.impl.GenMMImplObject;

/**
 * Base of the generators that write, into the implementation class of thisCls, the code of the
 * association ends of one kind of association (ref-ref, ref-list/ref-set, set-set, list-set).
 * GenMMImplObject hands every pair of ends (the end typed by the class, the opposite end) to each
 * of them; each one writes code only for the pairs of its kind.
 */
public abstract class GenImplAsc extends GenMMImplObject {

    /**
     * thisCls is the class whose implementation class gets the association code; state goes on
     * unchanged to GenMMImplObject. Each subclass must itself skip the pairs of ends that are not
     * of its kind.
     */
    public GenImplAsc(CommonState state, MofClass thisCls) {
        super(state, thisCls);
    }

    /**
     * Writes the field, accessors and ref/unref methods for the opposite end oe of the end te.
     */
    public abstract void generateAssociationEnd(AssociationEnd te, AssociationEnd oe) throws GGenException;

    /**
     * Writes the case of updateMDFContainerFor that handles the objects at oe.
     */
    public abstract void generateCaseUpdateMDFContainerFor(AssociationEnd te, AssociationEnd oe, Pair<List<MofContainer>, MofClass> containersAndRoot);

    /**
     * Writes the code that morphs the objects at oe along with this object.
     */
    public abstract void generateMorphRelated(AssociationEnd te, AssociationEnd oe);
}
