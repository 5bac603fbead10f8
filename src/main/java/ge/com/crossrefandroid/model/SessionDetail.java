/*
 * Holds login and selection state in one lazily created shared instance whose public fields any
 * code can read or change. The region, type and vendor fields start as placeholder labels.
 */
package ge.com.crossrefandroid.model;

public class SessionDetail{
    private static SessionDetail _instance = null;

    public String uid = "";
    public String email = "";
    public Boolean isLogedIn = false;
    public Boolean domained = false;
    public String region = "Region";
    public String utype = "User Type";
    public String vendor = "Vendor Name";

    public static SessionDetail getInstance(){
        // The first call creates the instance. Every later call returns that same object, so all
        // changes are shared.
        if (_instance == null)
            _instance = new SessionDetail();

        return _instance;
    }
}
