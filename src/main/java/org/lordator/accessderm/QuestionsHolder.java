/*
 * Holds one shared list of Param questions in display order. setParamList empties the held list,
 * copies the input, sorts the copy with ParamComparator and refills the same list object, so
 * callers that kept the reference from getParamList see the new contents. clearAllParamValues
 * blanks each param's value and additional description but keeps the params and their order.
 */
package org.lordator.accessderm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.lordator.accessderm.xml.Param;

public class QuestionsHolder {

	private static QuestionsHolder instance;
	private List<Param> paramList;

	private QuestionsHolder() {
		paramList = new ArrayList<Param>();
	}

	public static QuestionsHolder getInstance() {
		if (instance == null) {
			instance = new QuestionsHolder();
		}
		return instance;
	}

	public void clearAllParamValues() {
		for (int i = 0; i < paramList.size(); i++) {
			paramList.get(i).setValue("");
			paramList.get(i).setAdditional_description("");
		}
	}

	public List<Param> getParamList() {
		return paramList;
	}

	public void setParamList(List<Param> inputList) {
		this.paramList.clear();

		List<Param> tempList = new ArrayList<Param>();
		for (int i = 0; i < inputList.size(); i++) {
			tempList.add(inputList.get(i));
		}

		// sort them with display order
		Collections.sort(tempList, new ParamComparator());

		for (Param param : tempList) {
			this.paramList.add(param);
		}
	}

	/**
	 * Orders params numerically, so "2" sorts before "10". An empty order sorts after every
	 * numeric one, and a null or non-numeric order throws NumberFormatException.
	 */
	class ParamComparator implements Comparator<Param> {
		@Override
		public int compare(Param object1, Param object2) {

			int result = 0;
			Integer o1 = 0, o2 = 0;

			String dispOrder1 = object1.getDisplayOrder();
			String dispOrder2 = object2.getDisplayOrder();

			if (!("".equals(dispOrder1)) && !("".equals(dispOrder2))) {
				o1 = Integer.parseInt(object1.getDisplayOrder());
				o2 = Integer.parseInt(object2.getDisplayOrder());
				result = o1.compareTo(o2);
			} else {
				// Worked case: orders "" and "3" give Boolean.compare(true, false) = 1, so the
				// empty one goes second; two empty orders give 0.
				result = Boolean.compare("".equals(dispOrder1), "".equals(dispOrder2));
			}
			return result;
		}
	}
}
