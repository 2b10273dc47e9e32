// Stand-in for the host login module's manager: who is signed in (the setting crn.user signs a
// member in from the start; the login screen stand-in signs one in), and the event its login
// screen answers with; the country code picker answers through CountryCodeSelCallBack.
package ctrip.business.login;

public class CtripLoginManager {
    /** Answers the country calling code the user picked. */
    public interface CountryCodeSelCallBack {
        void onItemClick(GetCountryCode.CountryCodeInfoModel model);
    }

    /** Posted on the event bus when the login screen closes: signed in, or not. */
    public static class CtripLoginEvent {
        public boolean success;

        public CtripLoginEvent(boolean success) {
            this.success = success;
        }
    }

    private static String sUserId = System.getProperty("crn.user");
    private static boolean sNonMember;

    public static boolean isMemberLogin() {
        return sUserId != null && !sNonMember;
    }

    public static boolean isNonMemberLogin() {
        return sUserId != null && sNonMember;
    }

    /** Signs the user in (null signs out). */
    public static void login(String userId, boolean nonMember) {
        sUserId = userId;
        sNonMember = nonMember;
    }

    public static String getUserId() {
        return sUserId;
    }
}
