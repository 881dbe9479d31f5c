package ru.jallezo.mdf.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.jmi.reflect.InvalidCallException;
import javax.jmi.reflect.RefAssociation;
import javax.jmi.reflect.RefBaseObject;
import javax.jmi.reflect.RefObject;
import javax.jmi.reflect.RefPackage;

import ru.jallezo.mdf.ext.MDFPackage;

/**
 * Base implementation of the packages nested in an outermost package. Generated package classes
 * extend it and supply the reflective package methods; they are created by the outermost package,
 * which they keep as their repository.
 */
public abstract class MDFPackageImpl extends MDFBaseObjectImpl implements MDFPackage {

    /**
     * @param repository the outermost package this package belongs to
     */
    public MDFPackageImpl(MDFOutermostPackageImpl repository) {
        // The outermost package passed here becomes the repository that the association methods
        // below delegate to.
        super(repository);
    }

    /**
     * Only valid for a package that is its own outermost package; every nested package must be
     * created with its outermost package.
     */
    protected MDFPackageImpl() {
        super();
    }

    private RefObject metaobject;

    /**
     * Resolves lazily from the immediate package's metaobject "contents" by the MOF name and
     * caches the result; stays null and is retried on each call while that package has no
     * metaobject.
     */
    @Override
    public RefObject refMetaObject() {
        if (metaobject == null) {
            RefPackage immediate = refImmediatePackage();
            RefObject pkg = (immediate == null) ? null : immediate.refMetaObject();
            if (pkg != null) {
                // Assumes the immediate package's metaobject is an MDFObjectImpl; its "contents"
                // are searched by this package's MOF name.
                Collection contents = (Collection) ((MDFObjectImpl) pkg).mdfGetValue("contents");
                metaobject = MDFOutermostPackageImpl.lookup(contents, mdfGetMofName());
            }
        }
        return metaobject;
    }

    public abstract String mdfGetMofName();

    /**
     * The defaults of a package generated without association meta access, as in the outermost
     * package: the association proxies of this package created so far.
     */
    @Override
    public RefAssociation refGetAssociation(RefObject association) {
        // Delegates to the outermost package as is; unlike the name lookup, nothing checks that
        // the result belongs to this package.
        return repository.refGetAssociation(association);
    }

    @Override
    public RefAssociation refGetAssociation(String associationName) {
        // A null name fails at once, even when this package has no associations.
        if (associationName == null) {
            throw new NullPointerException();
        }
        for (Object proxy : refGetAllAssociations()) {
            // Only MDFAssociationImpl proxies of this package are matched, and the first one with
            // the name wins.
            if (proxy instanceof MDFAssociationImpl && associationName.equals(((MDFAssociationImpl) proxy).mdfGetMofName())) {
                return (RefAssociation) proxy;
            }
        }
        // An unknown name throws rather than returning null.
        throw new InvalidCallException(null);
    }

    @Override
    public Collection refGetAllAssociations() {
        List<Object> result = new ArrayList<Object>();
        for (Object proxy : repository.refGetAllAssociations()) {
            // Identity check: proxies of nested packages are left out, even though the repository
            // lists them.
            if (((RefBaseObject) proxy).refImmediatePackage() == this) {
                result.add(proxy);
            }
        }
        // A read-only snapshot; proxies created later are not seen by earlier callers.
        return Collections.unmodifiableList(result);
    }
}
