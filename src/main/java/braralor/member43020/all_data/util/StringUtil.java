/*
 * Expands part-number strings such as "1-3,5" into the single numbers, returned as a list of
 * Integers or as a comma-joined string. Both methods split on commas, expand each "low-high" range
 * inclusively and take single items one by one.
 */
package braralor.member43020.all_data.util;

import java.util.ArrayList;

public class StringUtil {
	
	public static ArrayList<Integer> GetPartsListFromPartsString(String partsString) {
		ArrayList<Integer> finalPartsList = new ArrayList<Integer>();
		String[] parts = partsString.split(",");
		// The try wraps the whole loop, so a bad item stops parsing there and returns what was
		// collected before it: "1-3,x,7" gives [1,2,3], and "5-" fails because splitting it yields
		// no upper bound.
		try {
			for (String item : parts) {
				if (item.contains("-")) {
					String[] itemarr = item.split("-");
					int lower = Integer.parseInt(itemarr[0]);
					int higher = Integer.parseInt(itemarr[1]);
					// A range whose low end is above its high end, such as "5-3", adds nothing.
					for (int i = lower; i <= higher; i++) {
						finalPartsList.add(i);
					}
				} else {
					finalPartsList.add(Integer.parseInt(item));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return finalPartsList;
	}
	
	public static String GetCommaPartsStringFromPartsString(String partsString) {
		String[] parts = partsString.split(",");
		String newPartString = "";
		try {
			for (String item : parts) {
				if (item.contains("-")) {
					String[] itemarr = item.split("-");
					int lower = Integer.parseInt(itemarr[0]);
					int higher = Integer.parseInt(itemarr[1]);
					for (int i = lower; i <= higher; i++) {
						if (newPartString.trim().equals("")) {
							newPartString = i + "";
						} else {
							newPartString += "," + i;
						}
					}
				} else {
					if (newPartString.trim().equals("")) {
						// Unlike the list method, single items are appended as their original text
						// without parsing, so "07,x" comes back as "07,x".
						newPartString = item;
					} else {
						newPartString += "," + item;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return newPartString;
	}
}
