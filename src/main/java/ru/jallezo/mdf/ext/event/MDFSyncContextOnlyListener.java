package ru.jallezo.mdf.ext.event;

import java.util.EventListener;

/**
 * Listener a repository keeps for its sync-context-only artifacts
 * (MDFOutermostPackage#addSyncContextOnlyArtifactListener).
 */
public interface MDFSyncContextOnlyListener extends EventListener {
}
