package braralor.member43020.all_data.model;

/**
 * A row of table languages: name is the prefix of the label and description columns
 * (local, hindi, english), prefix the one of the data columns (l, e).
 */
public class LanguageBean {

	private String name;
	private String description;
	/**
	 * The data column prefix (l or e); label and description columns use name instead.
	 */
	private String prefix;
	private boolean selected;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The text shown in the language picker.
	 */
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
