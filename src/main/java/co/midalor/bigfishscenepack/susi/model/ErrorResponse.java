/*
 * Plain mutable holder for an error reply: a code and a message string.
 */
package co.midalor.bigfishscenepack.susi.model;

public class ErrorResponse {
	public String code;
	public String message;
}
