/*
 * Holds app-wide settings as mutable statics: Facebook ad placement IDs, share and privacy-policy
 * links, and the flag that lets the exit screen load an interstitial. PRIVACY_POLICY1 is HTML that
 * both ad screens render with Html.fromHtml.
 */
package pop.explorer.hdmanager;

public class popConst {
    public static String FB_INTRESTITIAL_AD_PUB_ID="YOUR_FB_INTERSTITIAL_PLACEMENT_ID";
    public static String FB_NATIVE_PUB_ID="YOUR_FB_NATIVE_PLACEMENT_ID";
    public static String FB_BANNER_PUB_ID="YOUR_FB_BANNER_PLACEMENT_ID";
    public static String SHARE_APP="https://play.google.com/store/apps/developer?id=Example+Developer";
    public static String PRIVACY_POLICY1="<a href='http://privacy.example/privacy-policy.html'>Ads by Example Developer</a>";
    public static String PRIVACY_POLICY2="http://privacy.example/privacy-policy.html";
    public static boolean isActive_adMob=true;


}
