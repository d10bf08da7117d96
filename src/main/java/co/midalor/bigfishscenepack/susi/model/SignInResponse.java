/*
 * Holds a sign-in reply: success flag, email and password validation, and user details.
 */
package co.midalor.bigfishscenepack.susi.model;

public class SignInResponse {
	public boolean success;

	public ValidationResponse email_login;
	public ValidationResponse pass;

	public String useremail;

	public String username;
	public String usertoken;
	public String redirect;

	/**
	 * Joins the email message, then the password message, with no separator; null parts are
	 * skipped, so the result is empty when both are null.
	 */
	public String getValidationText() {
		String text = "";
		if (email_login != null) {
			text += email_login.msg;
		}
		if (pass != null) {
			text += pass.msg;
		}
		return text;
	}

}
