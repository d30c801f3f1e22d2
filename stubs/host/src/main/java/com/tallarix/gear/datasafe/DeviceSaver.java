// Stand-in for the host's device saver: writes one parameter into an XML element.
package com.tallarix.gear.datasafe;

import com.tallarix.gear.param.Param;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DeviceSaver {
	/**
	 * Writes the parameter's oid and value into the element, and its name unless only the value
	 * is asked for.
	 */
	public static void dumpParam(Document document, Element element, Param<?> param, boolean valueOnly) {
		element.setAttribute("oid", param.getOid().toString());
		if (!valueOnly) {
			element.setAttribute("name", param.getName());
		}
		element.appendChild(document.createTextNode(String.valueOf(param.getValue())));
	}
}
