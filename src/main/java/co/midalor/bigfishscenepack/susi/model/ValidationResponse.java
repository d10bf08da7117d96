package co.midalor.bigfishscenepack.susi.model;

import org.codehaus.jackson.JsonNode;

public class ValidationResponse {
	public String validation;
	public String selector;
	public String type;
	public String msg;

	/**
	 * Both "validation" and "msg" must be present; a missing key makes get return null and the
	 * next call throw. A missing "selector" or "type" leaves its field null.
	 */
	public void parse(JsonNode node) {
		JsonNode validation = node.get("validation");
		this.validation = validation.getTextValue();
		this.selector = node.path("selector").getTextValue();
		this.type = node.path("type").getTextValue();
		this.msg = node.get("msg").getTextValue();
	}

}
