package ru.jallezo.mdf.generator.impl;

import java.io.IOException;
import java.util.Collection;

import ru.jallezo.mdf.generator.jmi.GenTemplateOperation;

/**
 * Writes the implementation methods of operations into an implementation class (instance
 * operations) or class proxy (classifier operations), with the signatures GenTemplateOperation
 * gives them in the JMI interfaces. The metamodel gives no behaviour for an operation, so the
 * body throws; a behaviour hook class (see GenMMBehaviorHook) overrides the method with the real
 * one.
 */
public class GenImplOperation extends GenTemplateOperation
{
	public GenImplOperation( final CommonState state, final Collection operations ) throws IOException
	{
		super( state, operations );
	}

	/**
	 * Ends the signature with the body instead of ";".
	 */
	@Override
	public void finish()
	{
		println();
		block();
	}
}
