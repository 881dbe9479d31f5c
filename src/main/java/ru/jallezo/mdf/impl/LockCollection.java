/*
 * Holds four sets of artifact XMI-IDs, one per lock kind: tree or single, each either full or
 * shared. The add methods merge into these sets, so duplicates collapse. The getters return
 * read-only live views, and isEmpty and contains check all four sets together. The class is
 * Serializable, so a collection can be sent or stored as a whole.
 */
package ru.jallezo.mdf.impl;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

public class LockCollection implements Serializable {
    
    private static final long serialVersionUID = 2813032355594256187L;

    private Collection<String> _artifactsTreeLockFull;
    private Collection<String> _artifactsTreeLockShared;
    private Collection<String> _artifactsSingleLockFull;
    private Collection<String> _artifactsSingleLockShared;
    
	/**
	 * Puts the given artifacts into exactly one set, chosen by the two flags. Example: isTreeLock
	 * true and isShared false fills only the full tree-lock set; both false fills the full
	 * single-lock set.
	 */
	public LockCollection(Collection<String> artifacts, boolean isTreeLock, boolean isShared) {
	    _artifactsTreeLockFull = new HashSet<String>();
	    _artifactsTreeLockShared = new HashSet<String>();
	    _artifactsSingleLockFull = new HashSet<String>();
	    _artifactsSingleLockShared = new HashSet<String>();
	    
		// Without braces, each else binds to the nearest if, and the layout here matches that
		// binding.
		if (isTreeLock)
		    if (isShared)
		        addTreeLockShared(artifacts);
		    else
		        addTreeLockFull(artifacts);
		else
		    if (isShared)
		        addSingleLockShared(artifacts);
		    else
		        addSingleLockFull(artifacts);
	}

    public LockCollection() {
        _artifactsTreeLockFull = new HashSet<String>();
        _artifactsTreeLockShared = new HashSet<String>();
        _artifactsSingleLockFull = new HashSet<String>();
        _artifactsSingleLockShared = new HashSet<String>();
    }
    
    public boolean isEmpty() {
        if (   _artifactsTreeLockFull.isEmpty() 
            && _artifactsTreeLockShared.isEmpty()
            && _artifactsSingleLockFull.isEmpty()
            && _artifactsSingleLockShared.isEmpty())
        {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * addAll throws a NullPointerException when given null, so callers must pass a collection,
     * though it may be empty.
     */
    public void addTreeLockFull(Collection<String> artifacts) {
        _artifactsTreeLockFull.addAll(artifacts);
    }

    public void addTreeLockShared(Collection<String> artifacts) {
        _artifactsTreeLockShared.addAll(artifacts);
    }

    public void addSingleLockFull(Collection<String> artifacts) {
        _artifactsSingleLockFull.addAll(artifacts);
    }

    public void addSingleLockShared(Collection<String> artifacts) {
        _artifactsSingleLockShared.addAll(artifacts);
    }
    
    /**
     * The view is live, so artifacts added later also appear in it.
     */
    public Collection<String> getArtifactsTreeLockFull() {
        return Collections.
            unmodifiableCollection(_artifactsTreeLockFull);
    }
    
    public Collection<String> getArtifactsTreeLockShared() {
        return Collections.
            unmodifiableCollection(_artifactsTreeLockShared);
    }
    
    public Collection<String> getArtifactsSingleLockFull() {
        return Collections.
            unmodifiableCollection(_artifactsSingleLockFull);
    }
    
    public Collection<String> getArtifactsSingleLockShared() {
        return Collections.
            unmodifiableCollection(_artifactsSingleLockShared);
    }
    
    /**
     * Returns true when the XMI-ID is in any one of the four sets, whatever kind of lock it has.
     */
    public boolean contains(String xmiid) {
        if (   ! _artifactsTreeLockFull.contains(xmiid)
            && ! _artifactsTreeLockShared.contains(xmiid)
            && ! _artifactsSingleLockFull.contains(xmiid)
            && ! _artifactsSingleLockShared.contains(xmiid))
        {
            return false;
        } else {
            return true;
        }
    }
}
