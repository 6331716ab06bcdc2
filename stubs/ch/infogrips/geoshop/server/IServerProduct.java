/*
 * Stand-in for the shop server's product type (the server library can't be had): a data product
 * with its parameters, its models and, for dataset orders, the files chosen.
 */
package ch.infogrips.geoshop.server;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

public class IServerProduct implements Serializable {

	private String name;
	private String displayName;
	private Hashtable params;
	private Vector models;
	private Vector files;

	public IServerProduct(String name, String displayName, Hashtable params, Vector models) {
		this.name = name;
		this.displayName = displayName;
		this.params = params;
		this.models = models;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public Hashtable getParams() {
		return params;
	}

	public Vector getModels() {
		return models;
	}

	public Vector getFiles() {
		return files;
	}

	public void setFiles(Vector files) {
		this.files = files;
	}
}
