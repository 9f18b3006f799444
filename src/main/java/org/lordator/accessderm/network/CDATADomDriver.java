/*
 * Wraps the text of elements whose names are in the given list in CDATA markers while writing XML
 * through a PrettyPrintWriter; each startNode decides this for the text that follows it.
 */
package org.lordator.accessderm.network;

import com.thoughtworks.xstream.core.util.QuickWriter;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.io.xml.PrettyPrintWriter;

import java.io.Writer;
import java.util.List;

/**
 * DomDriver whose writer puts the text of the named elements inside CDATA sections. The text is
 * still escaped as usual.
 */
public class CDATADomDriver extends DomDriver {

	private final List<String> cDataNames;

	public CDATADomDriver(List<String> cDataNames) {
		this.cDataNames = cDataNames;
	}

	@Override
	public HierarchicalStreamWriter createWriter(Writer out) {
		return new PrettyPrintWriter(out, getNameCoder()) {
			private boolean cData;

			@Override
			public void startNode(String name) {
				super.startNode(name);
				// Checked after super.startNode for each element; the name must match a list entry
				// exactly.
				cData = cDataNames.contains(name);
			}

			@Override
			protected void writeText(QuickWriter writer, String text) {
				if (cData) {
					writer.write("<![CDATA[");
					// Escaping still happens here, so a value holding "<" is written as "&lt;"
					// inside the section.
					super.writeText(writer, text);
					writer.write("]]>");
				} else {
					super.writeText(writer, text);
				}
			}
		};
	}
}
