package vellavex.mdf.filesupport.richtext.operations;

import vellavex.mdf.filesupport.IMDFFileManager;
import vellavex.mdf.filesupport.ResourceResult;
import vellavex.mdf.filesupport.richtext.StorableRichText;
import vellavex.utilities.status.IResultStatus;
import vellavex.utilities.status.ResultStatus;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

public class RichTextStoreTransferOperation extends RichTextTransferOperation {
	public static final String uniqueAuthenticationId = "a30ec571359f0d342944";
	private List<StorableRichText> storableRichTexts;
	private boolean keepFileId = false;
	
	/**
	 * Creates a new RichTextStoreTransferOperation which does not keep the file ids.
	 * 
	 * @param name The name of this operation.
	 * @param storableRichTexts The rich texts to be transferred.
	 */
	public RichTextStoreTransferOperation(final String name, final List<StorableRichText> storableRichTexts) {
		super(name);
		this.storableRichTexts = storableRichTexts; 
	}
	
	/**
	 * Creates a new RichTextStoreTransferOperation which can be set to keep the file ids.
	 * 
	 * @param name The name of this operation.
	 * @param storableRichTexts The rich texts to be transferred.
	 * @param  keepFileId Whether the rich texts are stored keeping their file ids.
	 */
	public RichTextStoreTransferOperation(final String name, final List<StorableRichText> storableRichTexts, final boolean keepFileId) {
		this(name, storableRichTexts);
		this.keepFileId = keepFileId;
	}
	
	@Override
	public IResultStatus<Set<String>> execute(final IProgressMonitor monitor, final IAdaptable adaptable) throws ExecutionException {
		return storeRichTexts(monitor);
	}
	
	/**
	 * The returned set collects the file ids that the file manager reports as committed.
	 */
	private IResultStatus<Set<String>> storeRichTexts(final IProgressMonitor monitor) {
		Set<String> committedFileId = new HashSet<String>();
		monitor.beginTask("", 100);
		if(storableRichTexts.size() > 0) {
			try {
				// All texts go through the file manager of the first one, so they are expected to
				// share one package.
				IMDFFileManager fileManager = fileManagerFor(storableRichTexts.iterator().next());
				
				// Without a file manager nothing is stored, yet the result is still OK with an
				// empty id set.
				if(fileManager != null) {
					ResourceResult result;
					if(keepFileId){
						result = fileManager.putRichTextsKeepFileId(storableRichTexts, new SubProgressMonitor(monitor, 100), committedFileId);
					}else{
						result= fileManager.putRichTexts(storableRichTexts, new SubProgressMonitor(monitor, 100), committedFileId);
					}
					
					if(result.getType() != ResourceResult.ResultType.OK) {
						switch (result.getType()) {
						case CANCELED:
							return ResultStatus.createCancel(null, result.getDescription());
						case ERROR:
							return ResultStatus.createError(result.getDescription());
						// Any result type other than CANCELED or ERROR counts as success.
						default:
							break;
						}
					}
				}
			} finally {
				// The temporary resource files are deleted even after an error, a cancel or an
				// exception. A later retry must provide new files.
				monitor.done();
				// Clean up all files:
				for(StorableRichText storableRichText:storableRichTexts) {
					if(storableRichText.getRichTextResource().getFile().exists()) {
						storableRichText.getRichTextResource().getFile().delete();
					}
				}
			}
		}
		return ResultStatus.createOK(committedFileId);
	}
	
	private IMDFFileManager fileManagerFor(final StorableRichText richText) {
		return richText.getRichTextResource().getRichText().getOutermostPackage().getFileManager();
	}
}
