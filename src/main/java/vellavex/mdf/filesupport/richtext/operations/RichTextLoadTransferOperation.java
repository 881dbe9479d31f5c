package vellavex.mdf.filesupport.richtext.operations;

import vellavex.mdf.filesupport.IMDFFileManager;
import vellavex.mdf.filesupport.Messages;
import vellavex.mdf.filesupport.richtext.IRichTextResource;

import java.util.Set;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class RichTextLoadTransferOperation extends RichTextTransferOperation {
	public static final String uniqueAuthenticationId = "a30ec571359f0d342945";
	private boolean asynchronous = false;
	private Set<IRichTextResource> resources;
	
	/**
	 * Creates a new RichTextLoadTransferOperation which is synchronous.
	 * 
	 * @param name Name of this operation.
	 * @param resources Rich text resources to load.
	 */
	public RichTextLoadTransferOperation(final String name, final Set<IRichTextResource> resources) {
		super(name);
		this.resources = resources;
	}
	/**
	 * Creates a new RichTextLoadTransferOperation which is asynchronous or synchronous.
	 * 
	 * @param name Name of this operation.
	 * @param asynchronous Whether this operation shall be asynchronous or not.
	 * @param resources Rich text resources to load.
	 */
	public RichTextLoadTransferOperation(final String name, final boolean asynchronous, final Set<IRichTextResource> resources) {
		super(name);
		this.asynchronous = asynchronous;
		this.resources = resources;
	}
	
	@Override
	public IStatus execute(final IProgressMonitor monitor, final IAdaptable adaptable) throws ExecutionException {
		return loadFiles();
	}
	
	private IStatus loadFiles() {
		IStatus status = Status.OK_STATUS;
		
		IMDFFileManager fileManager = null;
		// Nothing happens for an empty set and the result stays OK.
		if(resources.size() > 0) {
			// The first resource whose package has a file manager is used for the whole set. The
			// set's iteration order decides which package that is.
			for(IRichTextResource resource:resources) {
				fileManager = resource.getRichText().getOutermostPackage().getFileManager();
				if(fileManager != null) {
					break;
				}
			}
			
			if(fileManager == null) {
				status = new Status(IStatus.ERROR, "vellavex.mdf", Messages.getString("RichTextTransfer.no.file.manager")); //$NON-NLS-1$
			} else {
				if(asynchronous) {
					// Asynchronous loading returns at once, so OK here does not mean the files
					// have been loaded.
					fileManager.getFiles(resources);
				} else {
					fileManager.getFilesSynchronous(resources, false, null);
				}
			}
		}
		
		return status;
	}
}
