package org.lordator.accessderm.xml;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

public class ParserInstance {

	private static ParserInstance mParserInstance = null;
	private XStream mXstream = null;

	private ParserInstance() {

		mXstream = new XStream(new DomDriver());
		XStream.setupDefaultSecurity(mXstream);
		// Beyond what setupDefaultSecurity allows, only types under org.lordator.accessderm, at any
		// package depth, may be read.
		mXstream.allowTypesByWildcard(new String[] { "org.lordator.accessderm.**" });
		mXstream.autodetectAnnotations(true);
	}

	/**
	 * Builds a fresh ParserInstance and XStream on every call, so callers never share one.
	 */
	public static synchronized XStream getXStreamInstance() {
		
		mParserInstance = new ParserInstance();
		return mParserInstance.mXstream;
	}
}
