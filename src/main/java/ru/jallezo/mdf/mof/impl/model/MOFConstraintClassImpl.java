/*
 * Acts as the class proxy for Constraint metaobjects. It creates constraints through the
 * repository, either blank or with all five attributes set, and `refCreateInstance` chooses
 * between these two by argument count. It maps EvaluationKind literals to their enum constants for
 * both the name and the meta-object forms of `refCreateEnum`, and rejects every struct request.
 * Named feature access passes to `MDFClassImpl`, while the package lookups and the all-of-type
 * collection are fetched from the repository on first use and cached.
 */
package ru.jallezo.mdf.mof.impl.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.jmi.model.Constraint;
import javax.jmi.model.ConstraintClass;
import javax.jmi.model.EvaluationKind;
import javax.jmi.model.EvaluationKindEnum;
import javax.jmi.model.ModelPackage;
import javax.jmi.reflect.RefEnum;
import javax.jmi.reflect.RefObject;
import javax.jmi.reflect.TypeMismatchException;
import javax.jmi.reflect.WrongSizeException;

import ru.jallezo.mdf.impl.MDFAllTypeCollection;
import ru.jallezo.mdf.impl.MDFClassImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;

@SuppressWarnings("rawtypes")
public class MOFConstraintClassImpl
    extends MDFClassImpl
    implements ConstraintClass
{
    /**
    override
    */
    public void mdfSetValue(java.lang.String i_featureName, java.lang.Object i_value)
    {
        // The class proxy handles no features itself, so named feature calls pass to
        // `MDFClassImpl` unchanged.
        super.mdfSetValue(i_featureName, i_value);
    }

    /**
    override
    */
    public void mdfSetValueByID(int featureID, java.lang.Object i_value)
    {
    }

    /**
    override
    */
    public java.lang.Class mdfGetFeatureElementType(java.lang.String i_featureName)
    {
        return super.mdfGetFeatureElementType(i_featureName);
    }

    /**
    override
    */
    public java.lang.Class mdfGetFeatureType(java.lang.String i_featureName)
    {
        return super.mdfGetFeatureType(i_featureName);
    }

    /**
    override
    */
    public java.lang.Object mdfGetValue(java.lang.String i_featureName)
    {
        return super.mdfGetValue(i_featureName);
    }

    /**
    override
    */
    public void mdfGetReferences(java.util.Map o_references)
    {
        super.mdfGetReferences(o_references);
    }

    /**
    override
    */
    public void mdfRemoveValue(java.lang.String i_featureName, java.lang.Object i_value)
    {
        super.mdfRemoveValue(i_featureName, i_value);
    }



    public MOFConstraintClassImpl(MDFOutermostPackageImpl i_outermostPackage)
    {
        super(i_outermostPackage);
    }

    public final Constraint createConstraint()
    {
        // Returns a new Constraint with every attribute at its default; the cast assumes the
        // repository object implements Constraint.
        return (Constraint) repository.create(Constraint.class);
    }

    public final Constraint createConstraint(java.lang.String name, java.lang.String annotation, java.lang.String expression, java.lang.String language, javax.jmi.model.EvaluationKind evaluationPolicy)
    {
        // The repository creates the object, then the attributes are set in the order name,
        // annotation, expression, language, evaluation policy; each cast needs a
        // `MOFConstraintImpl`.
        Constraint object = (Constraint) repository.create(Constraint.class);
        ((MOFConstraintImpl)object).setName(name);
        ((MOFConstraintImpl)object).setAnnotation(annotation);
        ((MOFConstraintImpl)object).setExpression(expression);
        ((MOFConstraintImpl)object).setLanguage(language);
        ((MOFConstraintImpl)object).setEvaluationPolicy(evaluationPolicy);

        return object;
    }

    public final EvaluationKind createEvaluationKind(String i_kindname)
    {
        // Exact, case-sensitive match on the lower-case literal, so 'Immediate', an unknown key or
        // null all give null rather than an exception.
        if("immediate".equals(i_kindname))
        {
            return EvaluationKindEnum.IMMEDIATE;
        }
        else
        if("deferred".equals(i_kindname))
        {
            return EvaluationKindEnum.DEFERRED;
        }

        return null;
    }


    public java.lang.Object refGetValue(javax.jmi.reflect.RefObject i_rat)
    {
        return super.refGetValue(i_rat);
    }

    public java.lang.Object refGetValue(String i_attrName)
    {
        // String-keyed reads go through `mdfGetValue`, so they share the MDF name dispatch.
        return mdfGetValue(i_attrName);
    }

    public void refSetValue(javax.jmi.reflect.RefObject i_rat, java.lang.Object i_val)
    {
        super.refSetValue(i_rat, i_val);
    }

    public void refSetValue(String i_attrName, java.lang.Object i_val)
    {
        mdfSetValue(i_attrName, i_val);
    }

    public java.lang.Object refInvokeOperation(javax.jmi.reflect.RefObject i_rop, java.util.List i_args)
    {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    public java.lang.Object refInvokeOperation(String i_opername, java.util.List i_args)
    {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }    

    public RefObject refCreateInstance(java.util.List i_args)
    {
        if (i_args == null)
            throw new NullPointerException();

        RefObject object = null;
        // An empty list gives `createConstraint()`; five elements are read as name, annotation,
        // expression, language and EvaluationKind. Three elements, for example, throw
        // `WrongSizeException`, and elements of the wrong type fail their cast with
        // `ClassCastException`.
        switch (i_args.size()) {
        case 0:
            object = createConstraint();
            break;
        case 5:
            object = createConstraint((java.lang.String) i_args.get(0), (java.lang.String) i_args.get(1), (java.lang.String) i_args.get(2), (java.lang.String) i_args.get(3), (javax.jmi.model.EvaluationKind) i_args.get(4));
            break;
        default:
            throw new WrongSizeException(null);
        }
        return object;
    }


    /**
     * No struct type is recognised, so after the null check every request ends in
     * `TypeMismatchException`.
     */
    public javax.jmi.reflect.RefStruct refCreateStruct(java.lang.String i_sname, java.util.List i_args)
    {
        if (i_sname == null)
            throw new NullPointerException();

        throw new TypeMismatchException(null, null, null);
    }

    public javax.jmi.reflect.RefStruct refCreateStruct(RefObject i_st, java.util.List i_args)
    {
        if (i_st == null)
            throw new NullPointerException();

        throw new TypeMismatchException(null, null, null);
    }


    public RefEnum refCreateEnum(java.lang.String i_ename, java.lang.String i_key)
    {
        if (i_ename == null)
            throw new NullPointerException();

        // Only the enum named EvaluationKind is recognised, and its key goes to
        // `createEvaluationKind`; an unknown key therefore returns null, while an unknown enum
        // name throws `TypeMismatchException`.
        if ("EvaluationKind".equals(i_ename)) {
            return createEvaluationKind(i_key);
        }

        throw new TypeMismatchException(null, null, null);
    }

    public RefEnum refCreateEnum(RefObject i_et, java.lang.String i_key)
    {
        if (i_et == null)
            throw new NullPointerException();

        // Same as the name form, but the enum type is matched by the qualified name Model,
        // Constraint, EvaluationKind.
        if (checkQualifiedName(i_et, "Model", "Constraint", "EvaluationKind")) {
            return createEvaluationKind(i_key);
        }

        throw new TypeMismatchException(null, null, null);
    }


    /**
     * Each package field caches the `ModelPackage` meta-object on its first lookup that returns
     * non-null; while the repository returns null, the lookup repeats.
     */
    private ModelPackage outermostPackage = null;
    public javax.jmi.reflect.RefPackage refOutermostPackage()
    {
        if (outermostPackage == null) {
            outermostPackage = (ModelPackage) repository.getMetaObject(ModelPackage.class);
        }
        return outermostPackage;
    }

    private ModelPackage immediatePackage = null;

    public javax.jmi.reflect.RefPackage refImmediatePackage()
    {
        if (immediatePackage == null) {
            immediatePackage = (ModelPackage) repository.getMetaObject(ModelPackage.class);
        }
        return immediatePackage;
    }

    /**
     * Gives the instances' MOF name, Constraint, which pairs with `mdfGetInstanceInterfaceClass`;
     * `mdfGetInterfaceClass` reports the proxy interface instead.
     */
    public java.lang.String mdfGetMofName()
    {
        return "Constraint";
    }

    public java.lang.String refMofId()
    {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    public java.lang.Class mdfGetInstanceInterfaceClass()
    {
        return Constraint.class;
    }

    public void mdfAddValueBefore(java.lang.String i_featureName, java.lang.Object i_value, java.lang.Object i_beforeValue)
    {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    public void mdfModifyValue(java.lang.String i_featureName, java.lang.Object i_oldValue, java.lang.Object i_newValue)
    {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    public java.lang.Object mdfInvokeOperation(java.lang.String i_operName, java.util.List i_args)
    {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    public java.lang.Class mdfGetInterfaceClass()
    {
        return ConstraintClass.class;
    }

    private Collection allOfType = null;

    /**
     * Built once, as a one-element list with the `ConstraintClass` meta-object wrapped in
     * `MDFAllTypeCollection`; later calls return the same collection object.
     */
    public Collection refAllOfType()
    {
        if (allOfType == null) {
            List objects = new ArrayList();
            Object object = repository.getMetaObject(ConstraintClass.class);
            objects.add(object);

            allOfType = new MDFAllTypeCollection(objects);
        }
        return allOfType;
    }
}
