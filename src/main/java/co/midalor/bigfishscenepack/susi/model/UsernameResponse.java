/*
 * Plain mutable holder for a reply: a success flag and a message string.
 */
package co.midalor.bigfishscenepack.susi.model;

public class UsernameResponse {
	public boolean success;
	public String msg;
}
