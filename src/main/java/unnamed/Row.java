package unnamed;

/**
 * A row of the filter rule tables: three text columns and a suffix that orders equal rows. A
 * missing column part reads as "", as the tables show it.
 */
public abstract class Row {
	String name;
	String value;
	String comment;
	public String suffix;

	public final String getName() {
		return this.name == null ? "" : this.name;
	}

	public final String getValue() {
		return this.value == null ? "" : this.value;
	}

	public final String getComment() {
		return this.comment == null ? "" : this.comment;
	}

	public final String getSuffix() {
		return this.suffix;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public void setValue(final String value) {
		this.value = value;
	}

	public void setComment(final String comment) {
		this.comment = comment;
	}
}
