package ru.jallezo.mdf.ext.event;

import java.util.EventListener;

/**
 * Listener a repository keeps for changes of its branches
 * (MDFOutermostPackage#addMDFBranchChangedListener).
 */
public interface IMDFBranchChangedListener extends EventListener {
}
