/*
 * Plain holder for a text line, its language and an optional list of parts. The constructor sets
 * only the line and the language, so lineParts stays null until setLineParts is called.
 */
package braralor.member43020.all_data.searchvoter;

import java.util.ArrayList;

public class Line {

    public String line;
    public ArrayList<String> lineParts;
    public  String language;

    public Line(String line,String language) {
        this.line = line;
        this.language=language;
    }

    public String getLine() {
        return line;
    }

    public void setLine(String line) {
        this.line = line;
    }

    public ArrayList<String> getLineParts() {
        return lineParts;
    }

    public void setLineParts(ArrayList<String> lineParts) {
        this.lineParts = lineParts;
    }
    
    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

}
