/*
 * Holds one cast name in three forms, castName, eCastName and lCastName, and returns castName from
 * toString, so anything that renders the bean through toString shows that value.
 */
package braralor.member43020.all_data.model;

public class CastBean {

	private String castName;
	private String eCastName;
	private String lCastName;

	public String getlCastName() {
		return lCastName;
	}

	public void setlCastName(String lCastName) {
		this.lCastName = lCastName;
	}

	public String geteCastName() {
		return eCastName;
	}

	public void seteCastName(String eCastName) {
		this.eCastName = eCastName;
	}

	@Override
	public String toString() {
		return castName;
	}

	public String getCastName() {
		return castName;
	}

	public void setCastName(String castName) {
		this.castName = castName;
	}

}
