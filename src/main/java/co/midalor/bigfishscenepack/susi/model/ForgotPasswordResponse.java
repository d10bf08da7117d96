/*
 * Holds a forgot-password reply; JSON key "email_forgot" fills forgotPassword.
 */
package co.midalor.bigfishscenepack.susi.model;

import org.codehaus.jackson.annotate.JsonProperty;

public class ForgotPasswordResponse{
	public boolean success;
	public String msg;
	
	@JsonProperty("email_forgot")
	public ValidationResponse forgotPassword;
}
