/*
 * Yields, lazily, only those references from a collection whose relation info matches at least one
 * of the requested kinds. It reads one element ahead: the constructor and each next() call
 * findNext, which advances the underlying iterator to the next match and stores it in
 * nextReference, or stores null once the collection is exhausted. The kinds are OR-ed, so a
 * reference is returned as soon as any requested test passes, and ALL accepts every reference.
 */
package ru.jallezo.mdf.impl;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class MDFReferenceIterator implements Iterator<MDFReference> {

	/**
	 * instance_of		   - направление от "дочернего" экземпляра к "родительскому" type_of
	 * type_of			   - направление от "родителя" к "дочернему" типу
	 * composite_children  - составной тип, указывает на всех детей
	 * composite_parent    - указывает на родительский составной тип
	 */
	public enum MDFReferenceIteratorKind {
		ALL,
		COMPOSITE_CHILDREN,
		COMPOSITE_PARENT,
		ALL_ASSOCIATIONS,
		TYPE_OF,
		INSTANCE_OF,
		STRUCTURE_SYNC
	}
	private final Iterator<MDFReference> references;
	/**
	 * Pre-fetched match that next() will return; null means no match is left, and hasNext relies
	 * on exactly that.
	 */
	private MDFReference nextReference;
	private final EnumSet<MDFReferenceIteratorKind> kinds;
	
	/**
	 * Neither argument may be null; an empty kinds set yields nothing because no test can pass.
	 */
	public MDFReferenceIterator(final Collection<MDFReference> references,  EnumSet<MDFReferenceIteratorKind> kinds) {
		this.references = references.iterator();
		this.kinds = kinds;
		findNext(); 
	}

	private void findNext() {
		MDFReference reference;
		for(;;) {
			if (!references.hasNext()) {
				nextReference = null;
				return;
			}		
			reference = references.next();
			
			// Если все роли - не задумываясь возвращаем все
			if (kinds.contains(MDFReferenceIteratorKind.ALL)) {
				nextReference = reference; return;
			}
			
			// COMPOSITE_CHILDREN tests the source-side composite flag and COMPOSITE_PARENT the
			// target-side one; TYPE_OF and INSTANCE_OF are likewise paired with the target and
			// source type flags.
			if (kinds.contains(MDFReferenceIteratorKind.COMPOSITE_CHILDREN) 
					&& reference.getRelationInfo().isToSourceIsComposite())  {
				nextReference = reference; return;
			}
			
			if (kinds.contains(MDFReferenceIteratorKind.COMPOSITE_PARENT) 
					&& reference.getRelationInfo().isToTargetIsComposite())  {
				nextReference = reference; return;
			}
			
			if (kinds.contains(MDFReferenceIteratorKind.TYPE_OF) 
					&& reference.getRelationInfo().isToTargetIsTypeOf())  {
				nextReference = reference; return;
			}
			
			if (kinds.contains(MDFReferenceIteratorKind.INSTANCE_OF) 
					&& reference.getRelationInfo().isToSourceIsTypeOf())  {
				nextReference = reference; return;
			}
			
			// ассоциации - все некомпозитные связи
			if (kinds.contains(MDFReferenceIteratorKind.ALL_ASSOCIATIONS)
					&& !reference.getRelationInfo().isToSourceIsComposite() 
					&& !reference.getRelationInfo().isToTargetIsComposite()) {
				nextReference = reference; return;
			}
			
			// Flags 0x4000 pass with {STRUCTURE_SYNC}, but also with {ALL_ASSOCIATIONS}, because
			// neither composite bit is set.
			if (reference.getRelationInfo().isStructureSyncRelation() 
					&& kinds.contains(MDFReferenceIteratorKind.STRUCTURE_SYNC)) {
				nextReference = reference; return;
			}
		}
	}

			
	@Override
	public boolean hasNext() {
		if(nextReference != null)
			return true;
		return false;
	}

	@Override
	public MDFReference next() {
		if (nextReference == null)
			throw new NoSuchElementException();
		MDFReference result;
		result = nextReference;
		// Advancing before returning keeps the underlying iterator one match ahead of the caller.
		findNext();
		return result;
	}

	@Override
	public void remove() {
		// The underlying iterator has already moved past the returned element, so removal is not
		// offered.
		throw new UnsupportedOperationException();
	}

}
