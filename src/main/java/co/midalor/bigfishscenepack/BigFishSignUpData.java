/*
 * Holds sign-up answers handed to BigFishSignUpListener. toString reports the age fields when
 * birthYear is set, and only the newsletter choice otherwise.
 */
package co.midalor.bigfishscenepack;

public class BigFishSignUpData {
    public String birthYear;
    public boolean passedCoppaCheck;

    public boolean acceptedNewsletter;

    public String toString() {
        if (birthYear != null) {
            return "BigFishSignUpData {" +
                    "birthYear = " + birthYear +
                    " passedCoppaCheck = " + passedCoppaCheck + "}";
        } else {
            return "BigFishSignUpData {" +
                    "acceptedNewsletter = " + acceptedNewsletter + "}";
        }
    }
}
