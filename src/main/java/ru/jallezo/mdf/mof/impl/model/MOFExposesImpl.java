/*
 * Implements the MOF Exposes association between a Reference (the referrer end) and an
 * AssociationEnd (the exposedEnd end) without a link table of its own. The exposed end is read
 * from MOFReferenceImpl.getExposedEnd113, and the referrers are read from
 * MOFAssociationEndImpl.getReferrer101. Removing and adding a link both edit that referrer
 * collection. refQuery selects the queried end either by a qualified meta-object or by a plain
 * name and returns either the referrer collection or a one-element list holding the exposed end.
 */
package ru.jallezo.mdf.mof.impl.model;

import java.util.Collection;

import javax.jmi.model.AssociationEnd;
import javax.jmi.model.Exposes;
import javax.jmi.model.ModelPackage;
import javax.jmi.model.Reference;
import javax.jmi.reflect.RefPackage;

import ru.jallezo.mdf.impl.MDFAssociationImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;

public class MOFExposesImpl extends MDFAssociationImpl implements Exposes {

	public MOFExposesImpl(MDFOutermostPackageImpl outermostPackage) {
		super(outermostPackage);
	}

	public Class mdfGetInterfaceClass() {
		return Exposes.class;
	}

	private ModelPackage outermostPackage = null;

	/**
	 * Both package fields are filled lazily by the same ModelPackage lookup and kept for later
	 * calls.
	 */
	public RefPackage refOutermostPackage() {
		if (outermostPackage == null)
			outermostPackage = (ModelPackage) repository.getMetaObject_2(ModelPackage.class);
		return outermostPackage;
	}

	private ModelPackage immediatePackage = null;

	public RefPackage refImmediatePackage() {
		if (immediatePackage == null)
			immediatePackage = (ModelPackage) repository.getMetaObject_2(ModelPackage.class);
		return immediatePackage;
	}

	public String mdfGetMofName() {
		return "Exposes";
	}

	public String refMofId() {
		throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
	}

	/**
	 * Wrong argument types give false rather than an exception; otherwise the link exists only
	 * when the reference's exposed end is the very same object as obj2.
	 */
	public final boolean refLinkExists(Object obj1, Object obj2) {
		if (obj1 instanceof Reference && obj2 instanceof AssociationEnd) {
			Reference p0 = (Reference) obj1;
			AssociationEnd p1 = (AssociationEnd) obj2;
			return exists(p0, p1);
		} else {
			return false;
		}
	}

	/**
	 * obj1 names the end to query and obj2 is the object at the opposite end: "referrer" takes an
	 * AssociationEnd and yields its references, while "exposedEnd" takes a Reference and yields
	 * its end.
	 */
	public final Collection refQuery(Object obj1, Object obj2) {
		if (checkQualifiedName(obj1, "Model", "Exposes", "referrer")) {
			obj1 = obj2;
			if (obj1 instanceof AssociationEnd) {
				AssociationEnd p0 = (AssociationEnd) obj1;
				return getReferrer(p0);
			} else {
				throw new javax.jmi.reflect.TypeMismatchException(null, null, null);
			}
		}
		if (checkQualifiedName(obj1, "Model", "Exposes", "exposedEnd")) {
			obj1 = obj2;
			if (obj1 instanceof Reference) {
				Reference p0 = (Reference) obj1;
				// singletonList accepts null, so a reference with no exposed end yields a
				// one-element list holding null rather than an empty list.
				return java.util.Collections.singletonList(getExposedEnd(p0));
			} else {
				throw new javax.jmi.reflect.TypeMismatchException(null, null, null);
			}
		}
		// Reached when obj1 matches neither end of the association.
		throw new javax.jmi.reflect.InvalidCallException(null);
	}

	public final Collection refQuery(String obj1, Object obj2) {
		if ("referrer".equals(obj1)) {
			if (obj2 instanceof AssociationEnd) {
				AssociationEnd p0 = (AssociationEnd) obj2;
				return getReferrer(p0);
			} else {
				throw new javax.jmi.reflect.TypeMismatchException(null, null, null);
			}
		}
		if ("exposedEnd".equals(obj1)) {
			if (obj2 instanceof Reference) {
				Reference p0 = (Reference) obj2;
				return java.util.Collections.singletonList(getExposedEnd(p0));
			} else {
				throw new javax.jmi.reflect.TypeMismatchException(null, null, null);
			}
		}
		throw new javax.jmi.reflect.InvalidCallException(null);
	}

	/**
	 * Each argument is type-checked separately, and either mismatch throws TypeMismatchException
	 * before anything is removed.
	 */
	public final void refRemoveLink(Object obj1, Object obj2) throws javax.jmi.reflect.NotFoundException {
		if (obj1 instanceof Reference) {
			Reference p0 = (Reference) obj1;
			if (obj2 instanceof AssociationEnd) {
				AssociationEnd p1 = (AssociationEnd) obj2;
				remove(p0, p1);
			} else {
				throw new javax.jmi.reflect.TypeMismatchException(null, null, null);
			}
		} else {
			throw new javax.jmi.reflect.TypeMismatchException(null, null, null);
		}
	}

	public final void refAddLink(Object obj1, Object obj2) {
		throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
	}

	/**
	 * Compares by identity, so an equal but distinct AssociationEnd object does not count as
	 * linked.
	 */
	public final boolean exists(Reference reference, AssociationEnd exposedEnd) {
		if (((MOFReferenceImpl)reference).getExposedEnd113() == exposedEnd) return true;
		return false;
	}

	public final AssociationEnd getExposedEnd(Reference reference) {
		return ((MOFReferenceImpl)reference).getExposedEnd113();
	}

	public final java.util.Collection getReferrer(AssociationEnd exposedEnd) {
		return ((MOFAssociationEndImpl)exposedEnd).getReferrer101();
	}

	public final void remove(Reference reference, AssociationEnd exposedEnd) {
		((MOFAssociationEndImpl)exposedEnd).getReferrer101().remove(reference);
	}

	public final void add(Reference reference, AssociationEnd exposedEnd) {
		((MOFAssociationEndImpl)exposedEnd).getReferrer101().add(reference);
	}

}
