/*
 * Stand-in for the shop server's model type (the server library can't be had): a data model and
 * the names of its topics.
 */
package ch.infogrips.geoshop.server;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

public class IServerModel implements Serializable {

	private String modelName;
	private String displayName;
	private Vector topicNames;

	public IServerModel(String modelName, String displayName, Vector topicNames) {
		this.modelName = modelName;
		this.displayName = displayName;
		this.topicNames = topicNames;
	}

	public IServerModel(IServerModel model) {
		this(model.modelName, model.displayName, new Vector(model.topicNames));
	}

	public String getModelName() {
		return modelName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public Enumeration getTopicNames() {
		return topicNames.elements();
	}
}
