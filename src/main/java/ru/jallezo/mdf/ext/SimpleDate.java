/*
 * A java.util.Date subtype whose two constructors just delegate to Date's.
 */
package ru.jallezo.mdf.ext;

import java.util.Date;

public class SimpleDate extends Date {

	private static final long serialVersionUID = -3263885118030693915L;

	public SimpleDate(){
		super();
	}

	public SimpleDate(long value){
		super(value);
	}
}
