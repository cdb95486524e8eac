package org.quademex.support.example;

import java.io.Serializable;
import java.util.Date;

/**
 * An item of the example: a name and a date.
 */
public class Item implements Serializable {

	private static final long serialVersionUID = 4475381637394618405L;

	/**
	 * 0 until ItemAction.doAdd assigns one.
	 */
	private int id;
	private String name;
	private Date created;

	public Item() {
	}

	public Item(int id, String name, Date created) {
		this.id = id;
		this.name = name;
		this.created = created;
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Date getCreated() {
		return created;
	}
	/**
	 * The Date is stored as given, so the caller and this item hold the same mutable instance.
	 */
	public void setCreated(Date created) {
		this.created = created;
	}
}
