/*
 * Holds an immutable name/value pair whose equality and hash use both parts. The static
 * valueGetter mapper pulls the value out inside mapping chains, as NodeAttributes.lookup does.
 */
package app.editor;

public final class Attribute {

	public static final Mapper<Attribute, String> valueGetter = new Mapper<Attribute, String>() {
		@Override
		public String apply(Attribute attribute) {
			return attribute.value;
		}
	};

	public final String name;
	public final String value;

	/**
	 * Both parts pass through ArgumentCheck.requireNonNull before they are stored, because equals
	 * and hashCode dereference them with no checks of their own.
	 */
	private Attribute(String name, String value) {
		ArgumentCheck.requireNonNull(name);
		ArgumentCheck.requireNonNull(value);
		this.name = name;
		this.value = value;
	}

	public static Attribute of(String name, String value) {
		return new Attribute(name, value);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		Attribute attribute = (Attribute) o;
		return name.equals(attribute.name) && value.equals(attribute.value);
	}

	@Override
	public int hashCode() {
		int result = name.hashCode();
		result = 31 * result + value.hashCode();
		return result;
	}

	@Override
	public String toString() {
		return "Attribute key: " + name + ", Value: " + value;
	}
}
