/*
 * Generates Java source for the JMI implementation of association ends whose opposite end is a
 * list or a set. Each method writes text through the inherited line, sline, print, sif/eif and
 * sblock/eblock helpers, so every sif must be closed by an eif and every sblock by an eblock in
 * the same method. The case methods emit switch branches keyed by the collection id of the
 * opposite end. One branch checks an element before it is added; the others do the bookkeeping
 * after an add or remove: undo log, container sync, change log, events and scope flags.
 * generateAssociationEnd emits the backing field, getter and ref/unref methods, and the container
 * methods emit nothing unless container support is on.
 */
package ru.jallezo.mdf.generator.impl.object;

import vellavex.utilities.Pair;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

import javax.jmi.model.Association;
import javax.jmi.model.AssociationEnd;
import javax.jmi.model.MofClass;
import javax.jmi.model.MofContainer;
import javax.jmi.model.TypedElement;
import javax.jmi.reflect.TypeMismatchException;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFTag;
import ru.jallezo.mdf.generator.GGenException;
import ru.jallezo.mdf.generator.impl.CommonState;
import ru.jallezo.mdf.generator.jmi.Constants;
import ru.jallezo.mdf.impl.MDFBaseObjectImpl;
import ru.jallezo.mdf.impl.MDFListImpl;

public class GenImplListSetAssociation extends GenImplAsc {

	/**
	 * Takes the list of association ends to reuse, along with the shared state and the class being
	 * generated, and stores the list in _thisReuseAsssociationEnds.
	 */
	public GenImplListSetAssociation( CommonState state, MofClass mc,
			List<AssociationEnd> list )
			throws IOException {
		super( state, mc );
		_thisReuseAsssociationEnds = list;
	}

	/**
	 * Emits one case that checks newElement before it enters the collection of oppositeEnd. The
	 * checks run in a fixed order: upper bound, instance check, incoming-object list, outermost
	 * package equality, duplicates, and then type; any failure throws out of the generated case
	 * before its break.
	 */
	public void canBeElementAddedCase( AssociationEnd thisEnd,
			AssociationEnd oppositeEnd ) {
		String implType = _jmi.implType( oppositeEnd.getType() );
		String name = _jmi.genName( oppositeEnd );
		line( "case " + _jmi.genCollectionId( oppositeEnd ) + ":" );

		// check upper bound control
		upperBoundsControl( oppositeEnd );

		mdfInstance( "newElement", "" );
		// check that newElement is not already in collection

		checkIncomingObjectList( thisEnd, oppositeEnd, true );

		line( "outermostPackageFromNewElement = (("
				+ MDFBaseObjectImpl.class.getCanonicalName()
				+ ")newElement).mdfGetOutermostPackage();" );
		line( "outermostPackageEquals(outermostPackageFromNewElement, newElement);" );
		// Unique ends reject an element already in list. Otherwise ordered ends reject newElement
		// when this object already sits in newElement's collection for thisEnd, which is the
		// reverse side. A non-unique, unordered end gets no duplicate check.
		if (isUnique( oppositeEnd )) {
			sif( "list.contains( newElement )" );
			line( "throw new javax.jmi.reflect.DuplicateException( newElement, this);" );
			eif();
		}
		else if (_jmi.isOrdered( oppositeEnd )) {
			String t = _jmi.implType( oppositeEnd.getType() );
			String n = _jmi.getter( _jmi.genName( thisEnd ) );
			sif( "((" + t + ")newElement)." + n + ".contains( this )" );
			line( "throw new javax.jmi.reflect.DuplicateException( newElement, this);" );
			eif();
		}

		// The type check is emitted after the duplicate checks, so an element already in a unique
		// list raises DuplicateException rather than TypeMismatchException.
		sif( " ! (newElement instanceof " + _jmi.type( oppositeEnd.getType() )
				+ ") " );
		line( "throw new "
				+ TypeMismatchException.class.getCanonicalName()
				+ "(newElement, " + _jmi.type( oppositeEnd.getType() )
				+ ".class, this);" );
		eif();

		line( "break;" );

	}

	/**
	 * Emits internalGetOppositeCollection, which maps a collection id and an object o to the list
	 * on o that holds this object. It gets a case only for the ordered association ends of
	 * thisCls, found by walking its typed elements.
	 */
	public void generateInternalGetOppositeCollection() {
		line( "public java.util.List internalGetOppositeCollection( int collectionId, Object o )" );
		sblock();

		line( "switch( collectionId )" );
		sblock();

		for (TypedElement e : (Collection<TypedElement>) _jmi.elementsByType( thisCls )) {

			if (e instanceof AssociationEnd) {
				AssociationEnd th = (AssociationEnd) e;
				AssociationEnd op = _jmi.oppositeEnd( th );
				if (_jmi.isOrdered( th )) {
					String name = _jmi.genName( op );
					// The case label uses the opposite end's id, but the returned getter belongs
					// to th, so the result is o's collection on this object's side of the link.
					sline( "case " + _jmi.genCollectionId( op ) + " : " );
					print( "return ((" + _jmi.implType( op.getType() ) + ")o)." );
					println( _jmi.getter( _jmi.genName( th ) ) + ";" );

				}
			}
		}
		eblock();

		// Emitted after the switch block closes, so any id without a case falls through to the
		// superclass implementation.
		line( "return super.internalGetOppositeCollection( collectionId, o );" );

		eblock();
	}

	/**
	 * Emits the case run after removedObject leaves the collection of oppositeEnd. Proxy instances
	 * break out at once and skip all bookkeeping. The branch taken depends on whether the opposite
	 * end is ordered.
	 */
	public void elementRemovedCase( AssociationEnd thisEnd,
			AssociationEnd oppositeEnd ) {
		String oName = _jmi.genName( oppositeEnd );
		line( "case " + _jmi.genCollectionId( oppositeEnd ) + " : " );
		sblock();

		sif( "removedObject instanceof "
				+ Constants.ABSTRACT_MDFOBJECT_PROXY );
		line( "break;" );
		eif();

		String refFunName = getRefName( oppositeEnd );
		String tName = _jmi.genName( thisEnd );
		String in = _jmi.implType( oppositeEnd.getType() );

		line( "// GenImplListSetAssociation.elementRemovedCase" );
		// Ordered branch: this object's own list supplies the position, so undo, container sync,
		// change log and event all record the same position after genUnrefThis drops the back
		// reference.
		if (_jmi.isOrdered( oppositeEnd )) {

			genUnrefThis( tName,
					"((" + in + ")removedObject)",
					isComposite( thisEnd ),
					refFunName );

			sif( " needUndo() " );
			line( "logItemRemoveAt((" + MDFListImpl.class.getCanonicalName() + ")" + _jmi.getter( _jmi.genName( oppositeEnd ) ) + "," +
					"_removeAtMethod, _addAtMethod, removedObject, position);" );
			eif();

			// containment mode aware
			// relation container stuff
			if (_jmi.isGenerateContainerSupport()) {
				String mo = MDFObject.class.getCanonicalName();
				sif( " needContainerSync((" + mo + ") removedObject) " );
				line( "syncRelationRemoveAt(this, \"" + getRefName( thisEnd ) +
						"\", \"" + refFunName + "\"," +
						" (" + mo + ") removedObject, position);" );
				eif();
			}

			// regular post
			sif( "mdfNeedChangeLog()" );
			line( "mdfChangeLogRelationRemoveAt(this, \"" + getRefName( thisEnd ) +
					"\", \"" + refFunName + "\"," +
					" (" + MDFObject.class.getCanonicalName() + ") removedObject, position);" );
			eif();
			generateModificationDocumentation( thisCls );

			sif( " needEvent() " );
			line( "fireItemRemoveAt(\"" + refFunName + "\", removedObject, position);" );
			eif();

		}
		else {

			// Unordered branch: the generated code looks up this object's index in removedObject's
			// list before genUnrefThis changes that list, so the logged index is the one held
			// before the removal. For example, if this sits at index 2, the undo entry and
			// container sync both get 2.
			line( MDFListImpl.class.getCanonicalName() +
					" oppositeList = (" + MDFListImpl.class.getCanonicalName() + ")" +
					"((" + in + ")removedObject)." + _jmi.getter( _jmi.genName( thisEnd ) ) + ";" );
			line( "int index = oppositeList.indexOfUnmanagedList(this);" );
			genUnrefThis( tName,
					"((" + in + ")removedObject)",
					isComposite( thisEnd ),
					refFunName );

			sif( " needUndo() " );
			// An index of -1 means this object is not in removedObject's list, so undo logging is
			// skipped. The container-sync step below applies the same check.
			sif( "index != -1" );
			line( "logItemRemoveAt(oppositeList,_removeAtMethod, _addAtMethod, this, index);" );
			eif();
			eif();

			// containment mode aware
			// relation container stuff
			if (_jmi.isGenerateContainerSupport()) {
				String mo = MDFObject.class.getCanonicalName();
				sif( " needContainerSync((" + mo + ") removedObject) " );
				sif( "index != -1" );
				line( "syncRelationRemoveAt((" + mo + ") removedObject, \"" + refFunName +
						"\", \"" + getRefName( thisEnd ) + "\", this, index);" );
				eif();
				eif();
			}

			// Unlike the ordered branch, this branch ends with internalElementRemoved on this
			// object's own collection instead of change-log and event calls.
			line( "internalElementRemoved((" + MDFListImpl.class.getCanonicalName() +
					") " + _jmi.getter( _jmi.genName( oppositeEnd ) ) + ", collectionId, removedObject);" );
		}

		// add for composite flags calculation
		final boolean forTypeOfThis = _generator.hasTag( thisEnd, MDFTag.TYPE_OF );
		final boolean forTypeOfOpposite = _generator.hasTag( oppositeEnd, MDFTag.TYPE_OF );
		// Both branches finish by updating scope flags. The arguments are composite for the
		// opposite end, then for this end, then TYPE_OF for the opposite end, then for this end.
		line( "mdfInternalUpdateScopeFlagRemovedCase(removedObject," + isComposite( oppositeEnd ) + "," +
				isComposite( thisEnd ) + "," + forTypeOfOpposite + "," + forTypeOfThis + ");" );

		// Emitted inside the case block, before it closes; elementAddedCase emits the same call
		// after its block closes.
		genStructuredSyncCheckRegistration( thisEnd, oppositeEnd, "removedObject" );

		eblock();
		line( "break;" );
	}

	/**
	 * Emits the case run after newElement is added to the collection of oppositeEnd. Proxies break
	 * out early, then genRefThis links the element back to this object. Undo, container sync,
	 * change log and events follow, in a form chosen by the kind of the opposite end.
	 */
	public void elementAddedCase( AssociationEnd thisEnd,
			AssociationEnd oppositeEnd ) {

		if (_jmi.isOrdered( oppositeEnd )) {
			String oName = _jmi.genName( oppositeEnd );
			line( "case " + _jmi.genCollectionId( oppositeEnd ) + " : " );
			sblock();

			sif( "newElement instanceof "
					+ Constants.ABSTRACT_MDFOBJECT_PROXY );
			line( "break;" );
			eif();

			String refFunName = getRefName( oppositeEnd );
			String tName = _jmi.genName( thisEnd );
			String in = _jmi.implType( oppositeEnd.getType() );

			// The ordered branch passes false as the composite flag and builds the relation info
			// from the opposite end, then this end. The unordered branch below passes
			// isComposite(thisEnd) and the reverse order.
			genRefThis( tName,
					"((" + in + ")newElement)",
					false,
					refFunName,
					_jmi.getRelationInfoFullyQualified( oppositeEnd, thisEnd ) );

			sif( "needUndo()" );
			line( "logItemAddAt((" + MDFListImpl.class.getCanonicalName() + ")" +
					_jmi.getter( _jmi.genName( oppositeEnd ) ) +
					",_addAtMethod, _removeAtMethod, newElement, position);" );
			eif();

			// containment mode aware
			// relation container stuff
			if (_jmi.isGenerateContainerSupport()) {
				String mo = MDFObject.class.getCanonicalName();
				sif( " needContainerSync((" + mo + ") newElement) " );
				line( "syncRelationInsertAt(this, \"" + getRefName( thisEnd ) +
						"\", \"" + refFunName + "\"," +
						" (" + mo + ") newElement, position);" );
				eif();
			}

			// regular post
			sif( "mdfNeedChangeLog()" );
			line( "mdfChangeLogRelationInsertAt(this, \"" + getRefName( thisEnd ) +
					"\", \"" + refFunName + "\"," +
					" (" + MDFObject.class.getCanonicalName() + ") newElement, position);" );
			eif();
			generateModificationDocumentation( thisCls );

			sif( " needEvent() " );
			line( "fireItemAddAt(\"" + refFunName + "\", newElement, position);" );
			eif();

		}
		else {

			String oName = _jmi.genName( oppositeEnd );
			line( "case " + _jmi.genCollectionId( oppositeEnd ) + " : " );
			sblock();

			sif( "newElement instanceof "
					+ Constants.ABSTRACT_MDFOBJECT_PROXY );
			line( "break;" );
			eif();

			String refFunName = getRefName( oppositeEnd );
			String tName = _jmi.genName( thisEnd );
			String in = _jmi.implType( oppositeEnd.getType() );

			genRefThis( tName,
					"((" + in + ")newElement)",
					isComposite( thisEnd ),
					refFunName,
					_jmi.getRelationInfoFullyQualified( thisEnd, oppositeEnd ) );

			// Set ends log, sync and fire without a position, through logItemAdd, syncRelationAdd
			// and fireItemAdd. List ends use the AddAt and InsertAt variants with position. An
			// unordered end that is neither a set nor a list gets only the back reference and the
			// scope-flag update.
			if (_jmi.isSet( oppositeEnd )) {

				sif( "needUndo()" );
				line( "logItemAdd((" + MDFListImpl.class.getCanonicalName() + ")" +
						_jmi.getter( _jmi.genName( oppositeEnd ) ) +
						",_addMethod, _removeMethod, newElement" + ");" );
				eif();

				// relation container stuff
				if (_jmi.isGenerateContainerSupport()) {
					String mo = MDFObject.class.getCanonicalName();
					sif( " needContainerSync((" + mo + ") newElement) " );
					line( "syncRelationAdd(this, \"" + getRefName( thisEnd ) + "\"," +
							" \"" + refFunName + "\", (" + mo + ") newElement);" );
					eif();
				}

				// regular post
				sif( "mdfNeedChangeLog()" );
				line( "mdfChangeLogRelationAdd(this, \"" + getRefName( thisEnd ) +
						"\", \"" + refFunName + "\"," +
						" (" + MDFObject.class.getCanonicalName() + ") newElement);" );
				eif();
				generateModificationDocumentation( thisCls );

				sif( " needEvent() " );
				line( "fireItemAdd(\"" + refFunName + "\", newElement);" );
				eif();

			}
			else if (_jmi.isList( oppositeEnd )) {
				sif( "needUndo()" );
				line( "logItemAddAt((" + MDFListImpl.class.getCanonicalName() + ")" +
						_jmi.getter( _jmi.genName( oppositeEnd ) ) +
						",_addAtMethod, _removeAtMethod, newElement, position);" );
				eif();

				// containment mode aware
				// relation container stuff
				if (_jmi.isGenerateContainerSupport()) {
					String mo = MDFObject.class.getCanonicalName();
					sif( " needContainerSync((" + mo + ") newElement) " );
					line( "syncRelationInsertAt(this, \"" + getRefName( thisEnd ) +
							"\", \"" + refFunName + "\"," +
							" (" + mo + ") newElement, position);" );
					eif();
				}

				// regular post
				sif( "mdfNeedChangeLog()" );
				line( "mdfChangeLogRelationInsertAt(this, \"" + getRefName( thisEnd ) +
						"\", \"" + refFunName + "\"," +
						" (" + MDFObject.class.getCanonicalName() + ") newElement, position);" );
				eif();
				generateModificationDocumentation( thisCls );

				sif( " needEvent() " );
				line( "fireItemAddAt(\"" + refFunName + "\", newElement, position);" );
				eif();

			}
		}
		final boolean forTypeOfThis = _generator.hasTag( thisEnd, MDFTag.TYPE_OF );
		final boolean forTypeOfOpposite = _generator.hasTag( oppositeEnd, MDFTag.TYPE_OF );
		line( "mdfInternalUpdateScopeFlagAddedCase(newElement," + isComposite( oppositeEnd ) + "," +
				isComposite( thisEnd ) + "," + forTypeOfOpposite + "," + forTypeOfThis + ");" );
		// The case block closes here, so the structured sync registration and the break are
		// emitted after the closing brace but still belong to this case.
		eblock();

		genStructuredSyncCheckRegistration( thisEnd, oppositeEnd, "newElement" );
		line( "break;" );
	}

	/**
	 * это инициализатор: группа методов генерится только для одной стороны
	 */
	public void generateAssociationEnd( AssociationEnd curr,
			AssociationEnd opp )
					throws GGenException {
		// Pairs that are not list/set associations produce nothing. Lazy features get no field
		// declaration here but still get a getter, container update and ref/unref methods. An
		// ordered end's field uses colType and any other end's field is a plain
		// java.util.Collection. Both start as null, and the generated getter creates them.
		if (isListSetAssociation( curr, opp )) {
			if (!_generator.isLazyFeature( opp )) {
				String collectionId = _jmi.genCollectionId( opp );
				String name = _jmi.genName( opp );
				line( "// generated in " + this.getClass().getSimpleName() + "#generateAssociationEnd" );
				if (_jmi.isOrdered( opp )) {
					sline( "protected " +
							colType( opp ) + " " + vname( opp ) + " = null; " +
							"// will be generated in get" + _jmi.getter( _jmi.genName( opp ) ) + " (1)" );
				}
				else {
					sline( "protected " +
							"java.util.Collection " + vname( opp ) + " = null; " +
							"// will be generated in get" + _jmi.getter( _jmi.genName( opp ) ) + " (2)" );
				}
			}
			generateGetter( opp );
			genUpdateMDFContainerForAssociationEnd( curr, opp, false );
			line( "// gen ref-unref structure" );
			generateRefUnrefMethods( curr, opp );
		}
	}

	private void generateRefUnrefMethods( AssociationEnd curr,
			AssociationEnd opp ) {
		// The cast assumes every association end is owned by an Association; any other container
		// fails with ClassCastException during generation.
		Association a = (Association) curr.getContainer();
		String name = _jmi.genName( opp );
		String oType = _jmi.type( opp.getType() );
		// The generated ref method adds __arg through internalAdd on the list returned by the
		// getter. When the opposite end has the TYPE_OF tag, it first calls evaluateChangeOfType
		// with __arg as the first argument.
		line( "public final void " + _jmi.ref( name, oType + " __arg" ) );
		sblock();

		if (_generator.hasTag( opp, MDFTag.TYPE_OF )) {
			line( "evaluateChangeOfType(__arg,null);" );
		}
		line( "// internal add (GenImplListSetAssociation)" );
		line( "((" +
				" " + MDFListImpl.class.getCanonicalName() + ")" +
				_jmi.getter( _jmi.genName( opp ) ) + ").internalAdd( __arg );" );
		if (_jmi.isAssociationMetaAccess()) {
			generateAddLinkSupport( a );
		}
		eblock();

		// The unref method mirrors ref: it calls evaluateChangeOfType with null first and then
		// __arg, and removes through internalRemove. Link support is emitted only when association
		// meta access is enabled.
		line( "public final void " + _jmi.unref( name, oType + " __arg" ) );
		sblock();

		if (_generator.hasTag( opp, MDFTag.TYPE_OF )) {
			line( "evaluateChangeOfType(null,__arg);" );
		}

		line( "// internal remove (GenImplListSetAssociation)" );
		line( "((" +
				" " + MDFListImpl.class.getCanonicalName() + ")" +
				_jmi.getter( _jmi.genName( opp ) ) + ").internalRemove( __arg );" );

		if (_jmi.isAssociationMetaAccess()) {
			generateRemoveLinkSupport( a );
		}
		eblock();
	}

	/**
	 * Returns without output when container support is off. For a list/set pair whose opposite end
	 * is single-valued, generation stops with a RuntimeException that reports the upper bound,
	 * because the list update handles only multi-valued ends.
	 */
	@Override
	public void generateUpdateMDFContainerOfRelatedObjects(
			AssociationEnd curr, AssociationEnd opp,
			Pair<List<MofContainer>, MofClass> p ) {
		if (!_jmi.isGenerateContainerSupport()) {
			return;
		}
		if (isListSetAssociation( curr, opp )) {
			line( "// generated by " + this.getClass().getSimpleName() + "#" +
					"generateUpdateMDFContainerOfRelatedObjects: " + curr.getType().getName() +
					" over " + curr.getName() + " - " + opp.getName() + " to " + opp.getType().getName() );
			if (!_jmi.isMultiple( opp )) {
				throw new RuntimeException( "cannot process: " + upper( opp ) );
			}

			generateListUpdateMDFContainerOfRelatedObjects( curr, opp, p );

		}
	}

	/**
	 * Follows the same guards as generateUpdateMDFContainerOfRelatedObjects: no output without
	 * container support, and a RuntimeException with the upper bound if the opposite end is not
	 * multiple. It then emits the collection case.
	 */
	public void generateCaseUpdateMDFContainerFor(
			AssociationEnd curr, AssociationEnd opp,
			Pair<List<MofContainer>, MofClass> p ) {
		if (!_jmi.isGenerateContainerSupport()) {
			return;
		}
		if (isListSetAssociation( curr, opp )) {
			line( "// generated by " + this.getClass().getSimpleName() + "#" +
					"generateCaseUpdateMDFContainerFor: " + curr.getType().getName() +
					" over " + curr.getName() + " - " + opp.getName() + " to " + opp.getType().getName() );
			if (!_jmi.isMultiple( opp )) {
				throw new RuntimeException( "cannot process: " + upper( opp ) );
			}

			generateCollectionCaseUpdateMDFContainerFor( curr, opp, p );

		}
	}

	/**
	 * Applies the same container-support and multiplicity guards before emitting the list morph
	 * code for the pair.
	 */
	public void generateMorphRelated(
			AssociationEnd thisEnd, AssociationEnd oppositeEnd ) {
		if (!_jmi.isGenerateContainerSupport()) {
			return;
		}
		if (isListSetAssociation( thisEnd, oppositeEnd )) {
			line( "// generated by " + this.getClass().getSimpleName() + "#" +
					"generateMorphRelated" );
			if (!_jmi.isMultiple( oppositeEnd )) {
				throw new RuntimeException( "cannot process: " + upper( oppositeEnd ) );
			}

			generateMorphRelatedList( thisEnd, oppositeEnd );

		}
	}

}
