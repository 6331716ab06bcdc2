import java.awt.Checkbox;

/**
 * Checkbox labelled with a topic name that also remembers the model the topic belongs to.
 */
public class TopicCheckbox extends Checkbox {

	private String topicName;
	private String modelName;

	public TopicCheckbox(String topicName, String modelName) {
		super(topicName);
		this.topicName = topicName;
		this.modelName = modelName;
	}

	public String getModelName() {
		return modelName;
	}

	public String getTopicName() {
		return topicName;
	}
}
