package com.aldedor.ezcalc.data;

/**
 * Base of the stored entries: the row id, with equality by class and id.
 */
public class ModelBase {

	protected long id;

	public ModelBase() {
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	@Override
	public int hashCode() {
		return (int) (id ^ (id >>> 32));
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		return id == ((ModelBase) obj).id;
	}
}
