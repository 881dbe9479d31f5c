package ru.jallezo.mdf.generator.impl;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.jmi.model.Association;
import javax.jmi.model.AssociationEnd;
import javax.jmi.model.Attribute;
import javax.jmi.model.DataType;
import javax.jmi.model.EnumerationType;
import javax.jmi.model.MofClass;
import javax.jmi.model.PrimitiveType;
import javax.jmi.model.TypedElement;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFTag;
import ru.jallezo.mdf.generator.NameUtil;
import ru.jallezo.mdf.generator.impl.object.GenImplListSetAssociation;
import ru.jallezo.mdf.generator.jmi.Constants;
import ru.jallezo.mdf.generator.jmi.GenMMInterfaceWriter;
import ru.jallezo.mdf.impl.MDFListImpl;

public class GenMMImplObject extends GenMMInterfaceWriter
{
    public MofClass thisCls;
    protected GenImplListSetAssociation genListSet = null;

    /**
     * Emits one switch case of the generated elementAdded for an association end whose opposite
     * end is multiple. It emits nothing when srcEnd is itself a list. In that situation a
     * single-valued source is required, so that the back reference can be set directly.
     */
    private void elementAddedCase( AssociationEnd srcEnd, AssociationEnd targetEnd)
    {
        if (!_jmi.isList( srcEnd )) {
            _jmi.genName( targetEnd );
            String targetCollectionId = _jmi.genCollectionId( targetEnd );
            line( "case " + targetCollectionId + " : " );
            sblock();
            // In the generated code, a proxy element leaves the case at once. No ref, undo,
            // container sync, change log, event or structured sync registration happens for a
            // proxy.
            sif("newElement instanceof "+ Constants.ABSTRACT_MDFOBJECT_PROXY);
            line("break;");
            eif();
            String targetRefName = getRefName( targetEnd );
            String srcRefName = _jmi.genName( srcEnd );
            String targetImplFqn = _jmi.implType( targetEnd.getType() );
            line("// GenMMImplObject.elementAddedCase (1)");
            
            
            // Primitive and enumeration ends carry no implementation object to hold a back
            // reference, so only a marker comment is emitted.
            if (targetEnd.getType() instanceof PrimitiveType) {
                line("// ignore ref if end is a primitive: "+targetEnd.getType().getName());
            }
            else if (targetEnd.getType() instanceof EnumerationType) {
                line("// ignore ref if end is a enum: "+targetEnd.getType().getName());
            }
            else {
                genRefThis( srcRefName, "((" + targetImplFqn + ")newElement)",
                        isComposite( srcEnd ), targetRefName, _jmi.getRelationInfoFullyQualified(targetEnd, srcEnd) );
            }
            // Set and list ends need different undo, sync and change-log calls. Only the list
            // variants carry the insertion position.
            if (_jmi.isSet(targetEnd)) {
            	sif("needUndo()");
                line("logItemAdd((" + MDFListImpl.class.getCanonicalName()+ ")" + _jmi.getter(_jmi.genName(targetEnd)) + "," +
                		"_addMethod, _removeMethod, newElement);");
                eif();
                if (_jmi.isGenerateContainerSupport()) {
                	sif(" needContainerSync((" + MDFObject.class.getCanonicalName() + ") newElement) ");
                	line("syncRelationAdd(this, \"" + getRefName(srcEnd) + "\", \"" + targetRefName + "\", (" + MDFObject.class.getCanonicalName()  + ") newElement);");
                    eif();
                    // For a composite source, the new element's container is updated first. Only
                    // after that is its remembered last parent dropped, so the update still sees
                    // the old parent.
                    if (isComposite(srcEnd)) {
                        line("((" + targetImplFqn + ")newElement).updateMDFContainerFor" + NameUtil.uname(_jmi.genName(srcEnd)) + "(this, ((" + MDFObject.class.getCanonicalName() + ") newElement).mdfGetMDFContainer());");
                        generateRemoveRememberedLastParent("(" + targetImplFqn + ")newElement");
                    }
                }
                // In every generated branch, the order is undo log, container sync, change log,
                // modification documentation, then event. Listeners are therefore notified only
                // after the change is recorded.
                sif("mdfNeedChangeLog()");
        		line("mdfChangeLogRelationAdd(this, \"" + getRefName(srcEnd) + "\", \"" + targetRefName + "\", (" + MDFObject.class.getCanonicalName()  + ") newElement);");
        		eif();
                generateModificationDocumentation(thisCls);
                sif(" needEvent() ");
                line("fireItemAdd(\"" + targetRefName + "\", newElement);");
                eif();
            } else if (_jmi.isList(targetEnd)) {
                sif("needUndo()");
                line("logItemAddAt((" + MDFListImpl.class.getCanonicalName()+ ")" + _jmi.getter(_jmi.genName(targetEnd)) + "," +
                		"_addAtMethod, _removeAtMethod, (" + MDFObject.class.getCanonicalName()  + ") newElement, position);");
                eif();
                if (_jmi.isGenerateContainerSupport()) {
                	sif(" needContainerSync((" + MDFObject.class.getCanonicalName() + ") newElement) ");
                    line("syncRelationInsertAt(this, \"" + getRefName(srcEnd) + "\", \"" + targetRefName + "\", (" + MDFObject.class.getCanonicalName()  + ") newElement, position);");
                    eif();
                    if (isComposite(srcEnd)) {
                        line("((" + targetImplFqn + ")newElement).updateMDFContainerFor" + NameUtil.uname(_jmi.genName(srcEnd)) + "(this, ((" + MDFObject.class.getCanonicalName() + ") newElement).mdfGetMDFContainer());");
                        generateRemoveRememberedLastParent("(" + targetImplFqn + ")newElement");
                    }
                }
                sif("mdfNeedChangeLog()");
                line("mdfChangeLogRelationInsertAt(this, \"" + getRefName(srcEnd) + "\", \"" + targetRefName + "\", (" + MDFObject.class.getCanonicalName()  + ") newElement, position);");
                eif();
                generateModificationDocumentation(thisCls);
                sif(" needEvent() ");
                line("fireItemAddAt(\"" + targetRefName + "\", newElement, position);");
                eif();

                // The tag of srcEnd feeds the target flag and the tag of targetEnd feeds the
                // "this" flag. The generated call takes them in the order (this, target), so keep
                // this pairing if the arguments change.
                boolean isAs_is_targetEnd = _generator.hasTag( srcEnd, MDFTag.TYPE_OF );
                boolean isAs_is_thisEnd = _generator.hasTag( targetEnd, MDFTag.TYPE_OF );
                
                
                // On add, the scope flag update is emitted only for list ends. The removal case
                // emits it for both sets and lists.
                line( "mdfInternalUpdateScopeFlagAddedCase(newElement," + isComposite(targetEnd) + "," + isComposite(srcEnd) + "," + isAs_is_thisEnd + "," + isAs_is_targetEnd + ");");
            }

            genStructuredSyncCheckRegistration(srcEnd, targetEnd, "newElement");
            eblock();
            line( "break;" );
        }
    }

    /**
     * Emits a case for replacing one element of a list end. The generator fails unless srcEnd is
     * single-valued and targetEnd is an ordered list.
     */
    private void elementSetAtCase( AssociationEnd srcEnd, AssociationEnd targetEnd)
    {
        assertGen( "associaton end may not be a list: '" + srcEnd.getName() + "' - other end: '" + targetEnd.getName() + "'", !_jmi.isList( srcEnd ) );
        assertGen( "associaton end should be a list: '" + targetEnd.getName() + "' - other end: '" + srcEnd.getName() + "'", _jmi.isList( targetEnd ) );
        _jmi.genName( targetEnd );
        line( "case " + _jmi.genCollectionId( targetEnd ) + ": " );
        sblock();

        String srcRefName = _jmi.genName( srcEnd );
        String targetImplType = _jmi.implType( targetEnd.getType() );
        // Any DataType end skips ref and unref here, which is a wider test than the primitive/enum
        // checks in the add and remove cases. The back reference is set on the added element
        // before it is cleared on the removed one.
        if (!(targetEnd.getType() instanceof DataType)){
        	genRefThis( srcRefName, "((" + targetImplType + ")added)", isComposite( srcEnd ), getRefName( targetEnd ), _jmi.getRelationInfoFullyQualified(targetEnd, srcEnd) );
            genUnrefThis( srcRefName, "((" + targetImplType + ")removed)", isComposite( srcEnd ), getRefName( targetEnd ) );
        }
        else {
        	line("// is primitive: no generation of ref and unref ");
        }
        sif("needUndo()");
        line("logItemSetAt((" + MDFListImpl.class.getCanonicalName() + ")" + _jmi.getter( _jmi.genName( targetEnd ) ) + "," +
        		"_setAtMethod, removed, added, position);");
        eif();
        if (_jmi.isGenerateContainerSupport()) {
            sif(" needContainerSync((" + MDFObject.class.getCanonicalName() + ") removed, (" + MDFObject.class.getCanonicalName() + ") added) ");
            line("syncRelationSetAt(this, \"" + getRefName(srcEnd) + "\", \"" + getRefName(targetEnd) + "\", (" + MDFObject.class.getCanonicalName() + ") removed, (" + MDFObject.class.getCanonicalName() + ") added, position);");
            eif();
        }
        sif("mdfNeedChangeLog()");
		line("mdfChangeLogRelationSetAt(this, \"" + getRefName(srcEnd) + "\", \"" + getRefName(targetEnd) + "\", (" + MDFObject.class.getCanonicalName()  + ") removed, (" + MDFObject.class.getCanonicalName()  + ") added, position);");
		eif();
        generateModificationDocumentation(thisCls);
        sif(" needEvent() ");
        line("fireItemSetAt(\"" + getRefName(targetEnd) + "\", removed, added, position);");
        eif();

        eblock();
        line( "break;" );
    }

    /**
     * Emits a case for adding to a multi-valued attribute. Attribute undo calls take no list
     * argument, unlike association ends.
     */
    private void elementAddedAttributeCase( Attribute attr )
    {
        _jmi.genName( attr );
        line( "case " + _jmi.genCollectionId( attr ) + " : " );
        sblock();
        
        line("// GenMMImplObject.elementAddedCase (3)");
        
        if (_jmi.isSet(attr)) {
			sif("needUndo()");
			line("logItemAdd(_addMethod, _removeMethod, newElement);");
			eif();
			Enum attributeKind = getAttributeKind(attr);
			if (_jmi.isGenerateContainerSupport()) {
				sif(" needContainerSync() ");
				line("syncAttributeAdd(this, \"" + getName(attr)
						+ "\", " + attributeKind.getClass().getCanonicalName()
						+ "." + attributeKind.name() + ", newElement);");
				eif();
			}
			sif("mdfNeedChangeLog()");
			line("mdfChangeLogAttributeAdd(this, \"" + name(attr) + "\", "
					+ attributeKind.getClass().getCanonicalName() + "."
					+ attributeKind.name() + ", newElement);");
			eif();
			generateModificationDocumentation(thisCls);
			sif(" needEvent() ");
			line("fireItemAdd(\"" + getName(attr) + "\", newElement);");
			eif();
		} else if (_jmi.isList(attr)) {
			sif("needUndo()");
            line("logItemAddAt(_addAtMethod, _removeAtMethod, newElement, position);");
            eif();
            Enum attributeKind = getAttributeKind(attr);
            if (_jmi.isGenerateContainerSupport()) {
            	sif(" needContainerSync() ");
            	line("syncAttributeInsertAt(this, \"" + getName(attr) + "\", " + attributeKind.getClass().getCanonicalName() + "." + attributeKind.name() + ", newElement, position);");
            	eif();
            }
            sif("mdfNeedChangeLog()");
            line("mdfChangeLogAttributeInsertAt(this, \"" + name(attr) + "\", " + attributeKind.getClass().getCanonicalName() + "." + attributeKind.name() + ", newElement, position);");
            eif();
            generateModificationDocumentation(thisCls);
            sif(" needEvent() ");
            line("fireItemAddAt(\"" + getName(attr) + "\", newElement, position);");
            eif();
        }

        eblock();
        line( "break;" );
    }

    /**
     * Only list attributes support set-at. The generator asserts this before emitting anything.
     */
    private void elementSetAtAttributeCase( Attribute attr )
    {
        assertGen( _jmi.isList( attr ) );
        _jmi.genName( attr );
        line( "case " + _jmi.genCollectionId( attr ) + ": " );
        sblock();
        
        sif("needUndo()");
        line("logItemSetAt(_setAtMethod, removed, added, position);");
        eif();
        Enum attributeKind = getAttributeKind(attr);
        if (_jmi.isGenerateContainerSupport()) {
        	sif(" needContainerSync() ");
        	line("syncAttributeSetAt(this, \"" + getName(attr) + "\", " + attributeKind.getClass().getCanonicalName() + "." + attributeKind.name() + ", removed, added, position);");
        	eif();
        }
        sif("mdfNeedChangeLog()");
        line("mdfChangeLogAttributeSetAt(this, \"" + name(attr) + "\", " + attributeKind.getClass().getCanonicalName() + "." + attributeKind.name() + ", removed, added, position);");
        eif();
        generateModificationDocumentation(thisCls);
        sif("needEvent()");
        line("fireItemSetAt(\"" + getName(attr) + "\", removed, added, position);");
        eif();

        eblock();
        line( "break;" );
    }

    /**
     * Generates elementRemoved as a switch over collection ids. The map records every id already
     * emitted, because the same id can be reached from several classes or from both ends. A
     * duplicate case label would make the generated switch fail to compile.
     */
    private void generateElementRemoved()
    {
        line( "public void elementRemoved( "+MDFListImpl.class.getCanonicalName()+" list, int collectionId, int position, Object removedObject )" );
        sblock();
        line( "switch( collectionId )" );
        sblock();
        Map<String, TypedElement> genCollectionId = new HashMap<String, TypedElement>();
        // The attribute loop below reads thisCls on every pass over the base classes. After the
        // first pass its ids are already in the map, so later passes emit only "ignore" comments.
        for (MofClass baseCls : notImpl()) {
            Collection elements = (Collection) _jmi.elementsByType( baseCls );
            for (Iterator iter = elements.iterator(); iter.hasNext();) {
                TypedElement element = (TypedElement) iter.next();
                if (element instanceof AssociationEnd) {
                    AssociationEnd srcEnd = (AssociationEnd) element;
                    AssociationEnd targetEnd = _jmi.oppositeEnd(srcEnd);
                    Association association = (Association) srcEnd.getContainer();

                    // Derived associations get no case, so their removals fall through to the
                    // default.
                    if (!association.isDerived()) {
                        String str = _jmi.genCollectionId(targetEnd);

                        // List/set associations are delegated to genListSet. Their id is still
                        // recorded, so no second case is emitted for it.
                        if (isListSetAssociation(srcEnd, targetEnd)) {
                            if (genCollectionId.get(str) == null) {
                                genCollectionId.put(str, targetEnd);
                                genListSet.elementRemovedCase(srcEnd, targetEnd);
                            }
                            else {
                                line("// ignore elementRemovedCase10 for "+ str);
                            }
                        }
                        else if (_jmi.isMultiple(targetEnd)) {
                            if (genCollectionId.get(str) == null) {
                                genCollectionId.put(str, targetEnd);
                                // The id is recorded even when elementRemovedCase emits nothing
                                // for an ordered source end. Later ends sharing the id are then
                                // skipped as well.
                                elementRemovedCase(srcEnd, targetEnd);
                            }
                            else {
                                line("// ignore elementRemovedCase11 for "+ str);
                            }
                        }
                    }
                }
            }
            for (Iterator iter = ((Collection) thisCls.getContents()).iterator(); iter.hasNext();) {
                Object element = iter.next();
                if (element instanceof Attribute
                        && _jmi.isMultiple((Attribute) element)) {
                    String str = _jmi.genCollectionId(element);
                    if (genCollectionId.get(str) == null) {
                        genCollectionId.put(str, (TypedElement) element);
                        elementRemovedAttributeCase((Attribute) element);
                    }
                    else {
                        line("// ignore elementRemovedCase12 for "+ str);
                    }
                }

            }
        }
        // Ids not handled by this class are passed on to the superclass implementation.
        line( "default: super.elementRemoved( list, collectionId, position, removedObject );" );
        eblock();
        eblock();
    }

    /**
     * Used as a type filter: it accepts only classes that have no root containers. Every class it
     * is given must have an entry in the generator's root-to-containers map, because the lookup
     * result is cast and sized without a null check.
     */
    class NonRootTypesFilter implements ITypesFilter
    {
        @Override
        public boolean shouldAddType( MofClass mc )
        {
            if(((Collection) _generator.getRootClassesToContainers().get(mc)).size()>0){
                return false;
            }
            return true;
        }
    }

    /**
     * Emits a removal case for an association end. It is skipped entirely when srcEnd is ordered;
     * the add case checks isList instead. All bookkeeping is wrapped in a non-proxy check, so
     * removing a proxy emits only the structured sync registration.
     */
    private void elementRemovedCase( AssociationEnd srcEnd, AssociationEnd targetEnd)
    {
        if (!isOrdered(srcEnd)) {
            _jmi.genName( targetEnd );
            line( "case " + _jmi.genCollectionId( targetEnd ) + " : " );
            sblock();

            String targetRefName = getRefName( targetEnd );
            String srcRefName = _jmi.genName( srcEnd );
            String targetImplFqn = _jmi.implType( targetEnd.getType() );
            line("// GenMMImplObject.elementRemovedCase (1)");
            
            sif("!(removedObject instanceof "+ Constants.ABSTRACT_MDFOBJECT_PROXY+")");
            //
            //  do unref
            //
            	if (targetEnd.getType() instanceof PrimitiveType) {
                    line("// ignore unref if end is a primitive: "+ targetEnd.getType().getName() );
            	}
            	else if (targetEnd.getType() instanceof EnumerationType) {
            				line("// ignore unref if end is a enum: "+targetEnd.getType().getName());
            	}
            	else 
            		genUnrefThis( srcRefName, "((" + targetImplFqn + ")removedObject)", isComposite( srcEnd ), targetRefName );

            if (_jmi.isSet(targetEnd)) {
                sif(" needUndo() ");
                line("logItemRemove((" + MDFListImpl.class.getCanonicalName()+ ")" + _jmi.getter(_jmi.genName(targetEnd)) + "," +
                		"_removeMethod, _addMethod, removedObject);");
                eif();
                if (_jmi.isGenerateContainerSupport()) {
                	sif(" needContainerSync((" + MDFObject.class.getCanonicalName() + ") removedObject) ");
                    line("syncRelationRemove(this, \"" + getRefName(srcEnd) + "\", \"" + targetRefName + "\", (" + MDFObject.class.getCanonicalName()  + ") removedObject);");
                    eif();
                    if (isComposite(srcEnd)) {
                        // A removed composite part gets a null owner, and this object's container
                        // is passed along with it.
                        line("((" + targetImplFqn + ")removedObject).updateMDFContainerFor" + NameUtil.uname(_jmi.genName(srcEnd)) + "(null, mdfGetMDFContainer());");
                    }
                }
                sif("mdfNeedChangeLog()");
                line("mdfChangeLogRelationRemove(this, \"" + getRefName(srcEnd) + "\", \"" + targetRefName + "\", (" + MDFObject.class.getCanonicalName()  + ") removedObject);");
                eif();
                generateModificationDocumentation(thisCls);
                sif(" needEvent() ");
                line("fireItemRemove(\"" + targetRefName + "\", removedObject);");
                eif();
            } else if (_jmi.isList(targetEnd)) {
                sif(" needUndo() ");
                line("logItemRemoveAt((" + MDFListImpl.class.getCanonicalName()+ ")" + _jmi.getter(_jmi.genName(targetEnd)) + "," +
                		"_removeAtMethod, _addAtMethod, removedObject, position);");
                eif();
                if (_jmi.isGenerateContainerSupport()) {
                	sif(" needContainerSync((" + MDFObject.class.getCanonicalName() + ") removedObject) ");
                	line("syncRelationRemoveAt(this, \"" + getRefName(srcEnd) + "\", \"" + targetRefName + "\", (" + MDFObject.class.getCanonicalName()  + ") removedObject, position);");
                	eif();
                	if (isComposite(srcEnd)) {
						line("((" + targetImplFqn + ")removedObject).updateMDFContainerFor" + NameUtil.uname(_jmi.genName(srcEnd)) +"(null, mdfGetMDFContainer());");
                	}
                }
                sif("mdfNeedChangeLog()");
                line("mdfChangeLogRelationRemoveAt(this, \"" + getRefName(srcEnd) + "\", \"" + targetRefName + "\", (" + MDFObject.class.getCanonicalName()  + ") removedObject, position);");
                eif();
                generateModificationDocumentation(thisCls);
                sif(" needEvent() ");
                line("fireItemRemoveAt(\"" + targetRefName + "\", removedObject, position);");
                eif();
            }
            
            boolean isAs_is_targetEnd = _generator.hasTag( srcEnd, MDFTag.TYPE_OF );
            boolean isAs_is_thisEnd = _generator.hasTag( targetEnd, MDFTag.TYPE_OF );
            
            // The scope flag update runs for set and list ends alike. It stays inside the
            // non-proxy guard.
            line( "mdfInternalUpdateScopeFlagRemovedCase(removedObject," + isComposite(targetEnd) + "," + isComposite(srcEnd) + "," + isAs_is_thisEnd + "," + isAs_is_targetEnd + ");");
            
            eif();
            eblock();
            // This registration is emitted after the case block closes but before break. It
            // therefore runs for proxies too, unlike in the add case, where it sits inside the
            // block after the proxy check.
            genStructuredSyncCheckRegistration(srcEnd, targetEnd, "removedObject");
            line( "break;" );
        }
    }

    /**
     * Emits a removal case for a multi-valued attribute. Sets log without a position, while lists
     * pass the removal position to undo, sync, change log and event.
     */
    private void elementRemovedAttributeCase( Attribute attr )
    {
        _jmi.genName( attr );
        line( "case " + _jmi.genCollectionId( attr ) + " : " );
        sblock();
        line("// GenMMImplObject.elementRemovedCase (2)");

        if (_jmi.isSet(attr)) {
            sif("needUndo()");
            line("logItemRemove(_removeMethod, _addMethod, removedObject);");
            eif();
            Enum attributeKind = getAttributeKind(attr);
            if (_jmi.isGenerateContainerSupport()) {
            	sif(" needContainerSync() ");
            	line("syncAttributeRemove(this, \"" + getName(attr) + "\", " + attributeKind.getClass().getCanonicalName() + "." + attributeKind.name() + ", removedObject);");
            	eif();
            }
            sif("mdfNeedChangeLog()");
            line("mdfChangeLogAttributeRemove(this, \"" + name(attr) + "\", " + attributeKind.getClass().getCanonicalName() + "." + attributeKind.name() + ", removedObject);");
            eif();
            generateModificationDocumentation(thisCls);
        
            sif(" needEvent() ");
            line("fireItemRemove(\"" + getName(attr) + "\", removedObject);");
            eif();
        } else if (_jmi.isList(attr)) {
            sif("needUndo()");
            line("logItemRemoveAt(_removeAtMethod, _addAtMethod, removedObject, position);");
            eif();
            Enum attributeKind = getAttributeKind(attr);
            if (_jmi.isGenerateContainerSupport()) {
            	sif(" needContainerSync() ");
            	line("syncAttributeRemoveAt(this, \"" + getName(attr) + "\", " + attributeKind.getClass().getCanonicalName() + "." + attributeKind.name() + ", removedObject, position);");
            	eif();
            }
            sif("mdfNeedChangeLog()");
            line("mdfChangeLogAttributeRemoveAt(this, \"" + name(attr) + "\", " + attributeKind.getClass().getCanonicalName() + "." + attributeKind.name() + ", removedObject, position);");
            eif();
            generateModificationDocumentation(thisCls);
            sif(" needEvent() ");
            line("fireItemRemoveAt(\"" + getName(attr) + "\", removedObject, position);");
            eif();
        }

        eblock();
        line( "break;" );
    }

}
