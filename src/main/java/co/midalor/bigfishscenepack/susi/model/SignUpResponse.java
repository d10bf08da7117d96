/*
 * Holds a sign-up reply: success flag and any errors.
 */
package co.midalor.bigfishscenepack.susi.model;

public class SignUpResponse{
	public boolean success;
	public ErrorResponse errors;
}
