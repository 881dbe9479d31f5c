package almeRel;

import vellavex.mdf.IMDFModelAccess;
import vellavex.mmregistry.IMetamodelIdentifier;
import vellavex.utilities.concurrent.ICallable;

import com.elredor.generalStore.model.ContextRunStateRegistry;
import com.elredor.generalStore.model.IModelContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;

/**
 * Holds the context id, the metamodel identifier and the model access. Run states are looked up by
 * context id once, when the object is built.
 */
public class ModelContextBase implements IModelContext
{

    private IMDFModelAccess<?, ?> modelAccess;

    private String _contextId;
    
    private IMetamodelIdentifier metamodelIdentifier;
    
    private ContextRunStateRegistry.ContextRunStates    runStates;
    
    public ModelContextBase(String contextId, IMetamodelIdentifier metamodelIdentifier)
    {
        super();
        
        this._contextId = contextId;
        this.metamodelIdentifier = metamodelIdentifier;
        
        // The registry is asked only here, so the run states stay bound to the id given at
        // construction.
        this.runStates   = ContextRunStateRegistry.getContextRunStates(_contextId);
    }

    @Override
    public IMDFModelAccess<?, ?> getDB()
    {
        return modelAccess;
    }

    public void setDB(IMDFModelAccess<?, ?> modelAccess)
    {
        this.modelAccess = modelAccess;
    }

    @Override
    public String toString()
    {
        // The database is shown through getDB, so a subclass that overrides getDB changes this
        // text too.
        return super.toString() + " DB=" + getDB();
    }

    public String getId()
    {
        return _contextId;
    }

    
    public IMetamodelIdentifier getMetamodelIdentifier()
    {
        return metamodelIdentifier;
    }
    
    public void setMetamodelIdentifier(IMetamodelIdentifier metamodelIdentifier)
    {
        this.metamodelIdentifier = metamodelIdentifier;
    }

    
    
    
    /**
     * Returns {@code true} if the context currently in given state, {@code false} else.
     * @param state State to test.
     * @return {@code true} if the context currently in given state, {@code false} else.
     */
    public boolean isInState(ContextRunStateRegistry.ContextRunStates.State state)
    {
        return this.runStates.isActive(state);
    }
    
    /**
     * Executes the given {@code callable} in a given {@code state}.
     * @param callable Callable to call.
     * @return Result from callable.
     * @throws T_CallException
     */
    public <T_Result, T_CallException extends Exception>
        T_Result                    runInState(
                                            ContextRunStateRegistry.ContextRunStates.State  state,
                                            ICallable<T_Result, T_CallException>                    callable
                                            )
        throws T_CallException
    {
        return this.runStates.runWithState(state, callable);
    }
    
    /**
     * Executes the given {@code callable} in a given {@code states}.
     * @param callable Callable to call.
     * @return Result from callable.
     * @throws T_CallException
     */
    public <T_Result, T_CallException extends Exception>
        T_Result                    runInStates(
                                            List<ContextRunStateRegistry.ContextRunStates.State>  states,
                                            ICallable<T_Result, T_CallException>                  callable
                                            )
        throws T_CallException
    {
        // Reverses a copy of the caller's list, so the caller's list keeps its order.
        states = new ArrayList<ContextRunStateRegistry.ContextRunStates.State>(states);
        Collections.reverse(states);
        
        ICallable<T_Result, T_CallException>    realCallable = callable;
        // Wrapping goes from the last state to the first, so the first state in the original list
        // becomes the outermost. For the states A and B, state A is entered around state B, and
        // state B is entered around the callable.
        for (final ContextRunStateRegistry.ContextRunStates.State  state : states)
        {
            // A separate final copy is needed because the anonymous class must capture the
            // callable as it is now, not as it is later reassigned.
            final ICallable<T_Result, T_CallException>  inner_callable = realCallable;
            
            realCallable = new ICallable<T_Result, T_CallException>()
            {
                @Override
                public T_Result call() throws T_CallException
                {
                    return runInState(state, inner_callable);
                }
            };
        }
        // With an empty list, the callable runs directly without entering any state.
        return realCallable.call();
    }
    
    
    /**
     * Enters the context in the given state. Every enter call has to be balanced with 
     * a close call. The easiest way to do this is to use the try{}-finally{} construct.
     * @param state State to enter.
     * @return A auto closeable object. Make sure that you close this object in a 
     *         balanced way. Else there is no guarantee that the context is in a 
     *         sane state. 
     */
    public MDFOutermostPackageImpl.MDFAutoCloseable    enterState(ContextRunStateRegistry.ContextRunStates.State  state)
    {
        // Whatever is returned must be closed on every path. An unclosed state leaves the context
        // in a state that was never left.
        return this.runStates.enterState(state);
    }
    
    

}
