/*
 * Gives a MofFile a fileExtensions list, under feature id 1879054845, and links it both ways with
 * FileExtension.mofFiles. getFileExtensions hands out the stored list, or a wrapper tied to this
 * object and id when none is stored. Changes to that list call back into elementAdded,
 * elementRemoved and elementSetAt, which update the extension's mofFiles side, log undo and fire
 * events. The reflective mdf methods route the name "fileExtensions" to the list and pass every
 * other name to MOFMofClassImpl.
 */
package ru.jallezo.mdf.mof.impl.model;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jmi.model.FileExtension;
import javax.jmi.model.MofClass;
import javax.jmi.model.MofFile;
import javax.jmi.model.MofFileClass;
import javax.jmi.reflect.RefClass;

import ru.jallezo.mdf.ext.MDFClass;
import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.impl.MDFFeatureListWrapper;
import ru.jallezo.mdf.impl.MDFListImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;

public class MOFMofFileImpl extends MOFMofClassImpl
	implements MofFile
{
	public MOFMofFileImpl(MDFOutermostPackageImpl p)
	{
		super(p);
	}

	public final void setName(java.lang.String name)
	{
		super.setName(name);
	}

	/**
	* Redirects the references held by the original object to this one.
	*/
	public void mdfReplaceData(MDFObject orig, Class intf)
	{
		super.mdfReplaceData(orig, intf);

		// Runs only when orig is a MofFile and intf is MofClass or a subtype of it; otherwise only
		// the inherited replacement runs.
		if(orig instanceof MofFile && MofClass.class.isAssignableFrom(intf))
		{
			//Class this - MofFile
			//orig - MofFile
			MOFMofFileImpl origMofFile = (MOFMofFileImpl)orig;
			//fileExtension -> mofFiles
			for(FileExtension ext: origMofFile.getFileExtensions().toArray(new FileExtension[0]))
			{
				// Each extension's reference to orig is overwritten at its own index, so this file
				// takes orig's position in mofFiles.
				int index = ext.getMofFiles().indexOf(origMofFile);
				ext.getMofFiles().set(index, this); //reference
			}

			return;
		}
	}

	public Set mdfGetElementContents()
	{
		Set res = super.mdfGetElementContents();

		res.remove(null);

		return res;
	}

	public Class mdfGetInterfaceClass()
	{
		return MofFile.class;
	}

	public void cleanup()
	{
		// The list is emptied before the inherited cleanup, so this file's links to its extensions
		// are taken down before the rest of the object is cleaned up.
		getFileExtensions().clear();

		super.cleanup();
	}

	public void canBeElementAdded(MDFListImpl lst, int id, Object val)
	{
		super.canBeElementAdded(lst, id, val);
	}

	public void canBeElementRemoved(MDFListImpl lst, int id, Object val)
	{
		super.canBeElementRemoved(lst, id, val);
	}

	public void mdfSetValue(String feat, Object val)
	{
		super.mdfSetValue(feat, val);
	}

	public void mdfSetValueByID(int id, Object val)
	{
		switch (id)
		{
			//fileExtensions
			case 1879054845 : fileExtensions = (List) val;
				break;
			default : super.mdfSetValueByID(id, val);
		}
	}

	public Class mdfGetFeatureType(String feat)
	{
		return super.mdfGetFeatureType(feat);
	}

	public Class mdfGetFeatureElementType(String feat)
	{
		if("fileExtensions".equals(feat))
			return FileExtension.class;
		return super.mdfGetFeatureElementType(feat);
	}

	public Object mdfGetValue(String feat)
	{
		if("fileExtensions".equals(feat))
			return getFileExtensions();
		return super.mdfGetValue(feat);
	}

	public Object mdfGetValueAt(String feat, int i)
	{
		if("fileExtensions".equals(feat))
			return getFileExtensions().get(i);
		return super.mdfGetValueAt(feat, i);
	}

	public void mdfGetReferences(java.util.Map mapRefs)
	{
		if(mdfIsRemoved())
			return;
		// Skipped once the object is removed; the key holds the same list that getFileExtensions
		// returns.
		mapRefs.put("Model.MofFile.fileExtensions", getFileExtensions());
		super.mdfGetReferences(mapRefs);
	}

	public void mdfRemoveValue(String feat, Object val)
	{
		if("fileExtensions".equals(feat))
		{
			getFileExtensions().remove(val);
			return;
		}
		super.mdfRemoveValue(feat, val);
	}

	public void	mdfGetReferencesInternal(Map<String, Object> mapRefs)
	{
		// Unlike mdfGetReferences, this puts the list's internal backing list under the key and
		// does not check whether the object was removed.
		mapRefs.put("Model.MofFile.fileExtensions", ((MDFListImpl)getFileExtensions()).internalGetList());
		super.mdfGetReferencesInternal(mapRefs);
	}

	private MDFClass mofFileClass = null;
	public RefClass refGetClass()
	{
		// The class object is looked up once in the repository and cached for later calls.
		if(mofFileClass == null)
			mofFileClass = (MDFClass)repository.getMetaObject(MofFileClass.class);
		return mofFileClass;
	}

	private List<FileExtension> fileExtensions = null;
	public List<FileExtension> getFileExtensions()
	{
		checkExists();

		// While no list is stored, each call builds a new wrapper, so two calls can return
		// different objects for the same data.
		if(fileExtensions == null)
			return new MDFFeatureListWrapper(this, 1879054845, true);
		else
			return fileExtensions;
	}

	public void elementAdded(MDFListImpl lst, int id, int index, Object val)
	{
		switch (id)
		{
			case 1879054845 :
				{
				//Add "this" to reference "mofFiles" list from opposite site (FileExtension.mofFiles)
				((MOFFileExtensionImpl)val).internalRefByMofFiles484973443(this);
				// The extension's mofFiles side is updated first, then the undo entry is logged
				// with removeAt as the inverse of addAt, then the event fires.
				if(needUndo())
					logItemAddAt((MDFListImpl)getFileExtensions(), _addAtMethod, _removeAtMethod, val, index);
				if(needEvent())
					fireItemAddAt("fileExtensions", val, index);
				break;
				}
			default : super.elementAdded(lst, id, index, val);
		}
	}

	public void elementRemoved(MDFListImpl lst, int id, int index, Object val)
	{
		switch (id)
		{
			case 1879054845 :
				{
				//Remove "this" from reference "mofFiles" list from opposite site (FileExtension.mofFiles)
				((MOFFileExtensionImpl)val).internalUnrefByMofFiles484973443(this);
				// Mirrors elementAdded: undo is logged with addAt as the inverse, so undoing puts
				// val back at the same index.
				if(needUndo())
					logItemRemoveAt((MDFListImpl)getFileExtensions(), _removeAtMethod, _addAtMethod, val, index);
				if(needEvent())
					fireItemRemoveAt("fileExtensions", val, index);
				break;
				}
			default : super.elementRemoved(lst, id, index, val);
		}
	}

	public void elementSetAt(MDFListImpl lst, int id, int index, Object oldVal, Object newVal)
	{
		switch (id)
		{
			// Replacing one entry links newVal to this file before oldVal is unlinked from it.
			case 1879054845 :
				{
				//Add this to reference mofFiles list from opposite site (FileExtension.mofFiles)
				((MOFFileExtensionImpl)newVal).internalRefByMofFiles484973443(this);
				//Remove this from reference mofFiles list from opposite site (FileExtension.mofFiles)
				((MOFFileExtensionImpl)oldVal).internalUnrefByMofFiles484973443(this);
				if(needUndo())
					logItemSetAt((MDFListImpl)getFileExtensions(), _setAtMethod, oldVal, newVal, index);
				if(needEvent())
					fireItemSetAt("fileExtensions", oldVal, newVal, index);
				break;
				}
			default : super.elementSetAt(lst, id, index, oldVal, newVal);
		}
	}
	//Internal add/remove of file extensions
	public void internalRefByFileExtensions1879054845(FileExtension val)
	{
		((MDFListImpl)getFileExtensions()).internalAdd(val);
	}

	/**
	 * These change only this list, through internalAdd and internalRemove; unlike elementAdded,
	 * they do not touch the extension's mofFiles side.
	 */
	public void internalUnrefByFileExtensions1879054845(FileExtension val)
	{
		((MDFListImpl)getFileExtensions()).internalRemove(val);
	}

}
