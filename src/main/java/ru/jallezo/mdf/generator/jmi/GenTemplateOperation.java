/*
 * Writes one interface method declaration per MOF operation, in the order of a copied operation
 * list. finish() ends each one with ";". writeOperation scans the operation's contents. The
 * return-direction parameter sets the return type, which is void when there is none. Other
 * parameters go into paramsBuffer and exceptions into throwsBuffer; both buffers are fields and
 * are emptied after each declaration.
 */
package ru.jallezo.mdf.generator.jmi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.jmi.model.DirectionKindEnum;
import javax.jmi.model.MofException;
import javax.jmi.model.Operation;
import javax.jmi.model.Parameter;

import ru.jallezo.mdf.generator.GenMM;
import ru.jallezo.mdf.generator.impl.CommonState;

public class GenTemplateOperation extends GenMMInterfaceWriter
{
	protected JMIUtil jmi;
	protected Collection operations;
	protected GenMM generator;
	private StringBuffer paramsBuffer;
	private StringBuffer throwsBuffer;

	public GenTemplateOperation(CommonState cS, Collection operations) throws IOException
	{
		super(cS);
		this.jmi = cS.jmi;
		this.operations = new ArrayList(operations);
		this.generator = cS.generator;
		paramsBuffer = new StringBuffer();
		throwsBuffer = new StringBuffer();
	}

	public void generate()
	{
		for (Iterator it = operations.iterator(); it.hasNext();)
		{
			Operation op = (Operation)it.next();
			writeOperation(op);
			finish();
		}
	}
	
	private void writeOperation(Operation op)
	{
		String returnType = "void ";
		
		for (Iterator it = op.getContents().iterator(); it.hasNext();)
		{
			Object obj = it.next();
			if (obj instanceof Parameter)
			{
				Parameter p = (Parameter)obj;
				if (p.getDirection() == DirectionKindEnum.RETURN_DIR)
					returnType = (jmi.isMultiple(p) ? colType(p) : jmi.type(p.getType())) + " ";
				else
				{
					if (jmi.isMultiple(p))
						paramsBuffer.append(colType(p));
					else
						paramsBuffer.append(jmi.type(p.getType()));
					paramsBuffer.append(" ");
					paramsBuffer.append(p.getName());
					paramsBuffer.append(", ");
				}
			}
			else if (obj instanceof MofException)
			{
				MofException exc = (MofException)obj;
				throwsBuffer.append(jmi.type(exc));
				throwsBuffer.append(", ");
			}
		}
		//delete extra ", " in the end of the buffer
		if (paramsBuffer.length() > 2)
			paramsBuffer.delete(paramsBuffer.length() - 2, paramsBuffer.length());

		// JmiException is always appended last, so the throws clause is never empty: an exception
		// E gives "throws E, javax.jmi.reflect.JmiException".
		throwsBuffer.append("javax.jmi.reflect.JmiException");
		
		sline("public " + returnType + getName(op) + "(" + paramsBuffer + ") throws " + throwsBuffer);
		// The buffers are reset here so that the next operation does not inherit these parameters
		// and exceptions.
		paramsBuffer.delete(0, paramsBuffer.length());
		throwsBuffer.delete(0, throwsBuffer.length());
	}

	public void finish() {
		println(";");
	}
}
