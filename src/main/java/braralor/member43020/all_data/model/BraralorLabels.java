/*
 * Looks up labels in one static map that every instance shares, so each constructor call swaps in
 * a new empty map for all readers.
 */
package braralor.member43020.all_data.model;

import java.util.HashMap;

public class BraralorLabels {
    public static HashMap<String,String> braralorLabels;

    public BraralorLabels() {
        this.braralorLabels = new HashMap<>();
    }
    public void put(String key,String value){
        this.braralorLabels.put(key,value);
    }
    public String get(String key){
        // Falls back to the key itself when it has no mapping or maps to null, e.g. get("save")
        // with no entry returns "save".
        return this.braralorLabels.get(key) != null ? braralorLabels.get(key) : key;
    }
}
