package vellavex.mdf.filesupport;

/**
 * OSGi service to which the editing of managed files is delegated; {@link FileEditorDelegateRegistry}
 * looks it up.
 */
public interface IFileEditorDelegate {
}
