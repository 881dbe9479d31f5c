package ru.jallezo.mdf.impl;

import ru.jallezo.mdf.ext.MDFOutermostPackage;

/**
 * Skeleton (being written).
 */
public abstract class MDFOutermostPackageImpl extends MDFBaseObjectImpl implements MDFOutermostPackage {
	protected MDFOutermostPackageImpl() {
		super();
	}

	protected MDFOutermostPackageImpl(MDFOutermostPackageImpl proxied) {
		super(proxied);
	}

	public interface MDFAutoCloseable extends AutoCloseable {
		@Override
		void close();
	}

	public static class SerializationEnvironment {
	}
}
